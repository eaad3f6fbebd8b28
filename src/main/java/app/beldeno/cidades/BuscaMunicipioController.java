/*
 * Shows the municipalities of the state passed in the "estado" extra, filtered by the search box
 * and loaded page by page as the user scrolls to the bottom. carregarMunicipios is the single
 * loading path: onCreate, text changes, the keyboard search action and loadMore all call it. It
 * appends one page to listaMunicipios, updates the total count and rebuilds the adapter while
 * keeping the scroll position. The page counter in paginacao must be set back to 1 before a new
 * query, which makes the next load clear the list. Tapping a row returns that municipality, with
 * its state attached, in the activity's launch intent.
 */
package app.beldeno.cidades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.dao.MunicipioDAO;
import app.beldeno.dao.Paginacao;
import app.beldeno.model.Estado;
import app.beldeno.model.Municipio;
import app.beldeno.util.Util;
import app.beldeno.util.font.FontManager;
import app.beldeno.webservice.util.IndicadorProgresso;

import java.util.ArrayList;
import java.util.List;

public class BuscaMunicipioController extends AppCompatActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private EditText edtBuscaMunicipio;
    private ListView listViewMunicipios;
    private Button btnLimpar;
    private List<Municipio> listaMunicipios;
    private Estado estado;
    /**
     * Holds the current page; it starts at 1, is advanced by loadMore and is reset to 1 by each
     * new query.
     */
    Paginacao paginacao;
    /**
     * Request code checked in onActivityResult; a cancelled result under it closes this screen.
     */
    private final int REQUEST_NENHUM_ESTADO_SELECIONADO = 1;

    /**
     * Total rows matching the current query, compared with the loaded count to decide whether
     * another page exists.
     */
    private long countTotalRegistros;
    /**
     * Latest values from the scroll callbacks, plus the position and pixel offset saved and
     * restored around each adapter rebuild.
     */
    private int currentFirstVisibleItem, currentVisibleItemCount, currentScrollState, scrollPosition, scrollTop;
    /**
     * Set for the duration of carregarMunicipios so that scroll callbacks do not start a second
     * page load.
     */
    private boolean isLoading = false;

    private boolean fromFiltro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.vermelhoHeader, false);
        setContentView(R.layout.busca_municipio_controller);

        // Created before the first load, because carregarMunicipios clears and appends to this
        // list.
        this.listaMunicipios = new ArrayList<>();
        this.paginacao = new Paginacao(1l, 20l);
        // Without this extra, estado stays null and the first load shows the alert that closes the
        // screen.
        if (this.getIntent().hasExtra("estado")) {
            estado = (Estado) this.getIntent().getSerializableExtra("estado");
        }

        this.fromFiltro = getIntent().getBooleanExtra("fromFiltro", false);

        initComponentes();
        configuraEventosBusca();

        carregarMunicipios();
    }


    private void initComponentes() {

        this.edtBuscaMunicipio = (EditText) findViewById(R.id.edtBuscaMunicipio);
        this.edtBuscaMunicipio.addTextChangedListener(new BuscaMunicipioController.CustomTextWatcher());
        FontManager.customFont(this, this.edtBuscaMunicipio, "Poppins_Regular.ttf");

        ImageButton btnFechar = (ImageButton) findViewById(R.id.btnFecharBuscaMunicipio);
        btnFechar.setOnTouchListener(Util.imgPressEscuro());
        this.listViewMunicipios = (ListView) findViewById(R.id.listViewMunicipios);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void configuraEventosBusca() {
        edtBuscaMunicipio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) BuscaMunicipioController.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Restarting at page 1 makes carregarMunicipios clear the list before adding
                    // the first page of the new query.
                    paginacao.setPagina(1l);
                    listaMunicipios = new ArrayList<Municipio>();
                    carregarMunicipios();
                }
                return false;
            }
        });
    }

    /**
     * With no state, the progress indicator is closed and a non-cancelable alert is shown whose OK
     * button finishes the activity. Otherwise one page and the total are fetched with the same
     * filter: by name when the text has three or more characters, else the whole state. Page 1
     * clears the list first and later pages are appended, so page 2 after 20 loaded rows adds its
     * rows after those 20.
     */
    private void carregarMunicipios() {

        final IndicadorProgresso loading = new IndicadorProgresso(this, "Carregando Municípios");
        loading.show();
        if(this.estado == null){
            loading.dismiss();
            new AlertDialog.Builder(this)
                    .setTitle("Alerta!")
                    .setMessage("Nenhum estado foi selecionado.")
                    .setCancelable(false)
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BuscaMunicipioController.this.finish();
                        }
                    })
                    .show();

            return;
        }

        isLoading = true;
        String nomeBusca = this.edtBuscaMunicipio.getText().toString();
        MunicipioDAO municipioDAO = new MunicipioDAO();
        List<Municipio> municipios = new ArrayList<Municipio>();
        if (paginacao.getPagina() == 1) {
            listaMunicipios.clear();
        }
        if (nomeBusca != null && nomeBusca.length() >= 3) {
            municipios = municipioDAO.findByEstadoAndNomePaginado(estado, nomeBusca, paginacao, this);
            // Counting with the same filter keeps countTotalRegistros in step with the rows being
            // paged.
            this.countTotalRegistros = municipioDAO.countByEstadoAndNome(estado, nomeBusca, this);
        } else {
            municipios = municipioDAO.findByEstadoPaginado(estado, paginacao, this);
            this.countTotalRegistros = municipioDAO.countByEstado(estado, this);
        }

        for (Municipio municipio : municipios) {
            listaMunicipios.add(municipio);
        }
        refreshListView();
        isLoading = false;
        loading.dismiss();
    }


    /**
     * Setting a new adapter would show the list from its top, so the first visible position and
     * that row's pixel offset are saved and then restored. For example, row 12 drawn 30 px above
     * the edge gives setSelectionFromTop(12, -30). With no child views the offset is 0.
     */
    private void refreshListView() {
        if (listaMunicipios != null) {
            scrollPosition = listViewMunicipios.getFirstVisiblePosition();
            View v = listViewMunicipios.getChildAt(0);
            scrollTop = (v == null) ? 0 : v.getTop();
            MunicipioAdapter adapter = new MunicipioAdapter(listaMunicipios, this);
            listViewMunicipios.setAdapter(adapter);
            listViewMunicipios.setOnItemClickListener(this);
            listViewMunicipios.setOnScrollListener(this);

            listViewMunicipios.setSelectionFromTop(scrollPosition, scrollTop);
        }
    }

    public void fecharBuscaMunicipio(View v){
        this.finish();
    }

    public void limparBuscaCidade(View v){

        Intent intent = this.getIntent();
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Municipio itemValue = listaMunicipios.get(position);
        // Attaches the state this screen was opened with, so the caller receives the municipality
        // together with its state.
        itemValue.setEstado(this.estado);

        Intent intent = this.getIntent();
        intent.putExtra("municipio", itemValue);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    // Loads the next page when the list has stopped at its last item and more records remain
    private void isScrollCompleted() {
        // Example: first visible 12 plus 8 visible equals 20 loaded, and 20 < 45 in total, so the
        // next page is requested. Once 45 are loaded the size check fails and no further page is
        // asked for. The visible-count check skips calls made while no row is laid out.
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE) {
            if (this.currentFirstVisibleItem + this.currentVisibleItemCount == this.listaMunicipios.size()
                    && this.listaMunicipios.size() < this.countTotalRegistros) {
                if (!isLoading) {
                    loadMore();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        // Only the idle state can trigger a load, so loading waits until a drag or fling has
        // ended.
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // These values are only stored here; the load decision is made once scrolling stops.
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
    }

    public void loadMore() {

        // The page is advanced before loading, so carregarMunicipios appends instead of clearing.
        paginacao.setPagina(paginacao.getPagina() + 1l);
        carregarMunicipios();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result under request code 1 closes this screen as well.
        if(requestCode == REQUEST_NENHUM_ESTADO_SELECIONADO && resultCode == Activity.RESULT_CANCELED){
            this.finish();
        }
    }

    private class CustomTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke restarts at page 1, dropping the rows gathered for the previous text.
            paginacao.setPagina(1l);
            carregarMunicipios();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
