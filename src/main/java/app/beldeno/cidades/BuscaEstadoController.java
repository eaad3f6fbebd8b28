/*
 * Lets the user pick a state from a list filtered by the search box. The chosen state is either
 * returned to the caller or passed on to the municipality search, and the municipality chosen
 * there is forwarded back. onCreate reads the fromFiltro flag, wires the views and loads the full
 * list. Every text change and the keyboard search action reload the list through carregarEstados,
 * which rebuilds the adapter. The activity's own launch intent is reused as the result intent, so
 * the caller gets back its original extras plus "estado" or "municipio".
 */
package app.beldeno.cidades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.dao.EstadoDAO;
import app.beldeno.model.Estado;
import app.beldeno.model.Municipio;
import app.beldeno.util.Util;
import app.beldeno.util.font.FontManager;

import java.util.ArrayList;
import java.util.List;

public class BuscaEstadoController extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private EditText edtBuscarEstados;
    private ListView listViewEstados;
    private Button btnLimpar;
    /**
     * Rows currently shown. The adapter holds this same list object, and onItemClick indexes into
     * it by position.
     */
    private List<Estado> listaEstados;
    /**
     * Request code for the municipality search, matched in onActivityResult to forward its result.
     */
    private final int REQUEST_BUSCA_MUNICIPIO = 1;
    /**
     * When true, a tapped state is returned at once; when false, it opens the municipality search.
     */
    private boolean fromFiltro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.vermelhoHeader, false);
        setContentView(R.layout.busca_estado_controller);

        this.fromFiltro = getIntent().getBooleanExtra("fromFiltro", false);

        initComponentes();
        configuraEventosBusca();

        carregarEstados();
    }

    private void initComponentes() {
        ImageButton btnFechar = (ImageButton) findViewById(R.id.btnFecharBuscaEstado);
        btnFechar.setOnTouchListener(Util.imgPressEscuro());
        edtBuscarEstados = (EditText) findViewById(R.id.edtBuscarEstados);
        FontManager.customFont(this, edtBuscarEstados, "Poppins_Regular.ttf");
        edtBuscarEstados.addTextChangedListener(new BuscaEstadoController.CustomTextWatcher());

        listViewEstados = (ListView) findViewById(R.id.listViewEstados);

        // Keeps the keyboard hidden when the screen opens, so the full list is visible first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void fecharBuscaEstados(View v){

        this.finish();
    }

    /**
     * Returns RESULT_OK but adds neither "estado" nor "municipio", so the result holds only the
     * extras the screen was launched with.
     */
    public void limparBuscaEstado(View v){

        Intent intent = this.getIntent();
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    private void configuraEventosBusca() {
        edtBuscarEstados.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) BuscaEstadoController.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden for any editor action, not only for search.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    listaEstados = new ArrayList<>();
                    carregarEstados();
                }
                // Returning false leaves the action to the default handling as well.
                return false;
            }
        });
    }

    /**
     * Below three characters, e.g. "Mi", every state is loaded; from three on, e.g. "Min", only
     * states matching by name are loaded. The old list is cleared first, which also empties the
     * adapter still showing it until refreshListView installs a new one.
     */
    private void carregarEstados() {
        String nomeBusca = edtBuscarEstados.getText().toString();
        EstadoDAO estadoDAO = new EstadoDAO();
        if (listaEstados != null) listaEstados.clear();
        if (nomeBusca != null && nomeBusca.length() >= 3) {
            listaEstados = estadoDAO.findAllByNome(nomeBusca, this);
        } else {
            listaEstados = estadoDAO.findAll(this);
        }
        refreshListView();
    }

    /**
     * A fresh adapter is built over the current list on each reload; a null list leaves the
     * previous adapter in place.
     */
    private void refreshListView() {
        if (listaEstados != null) {
            EstadosAdapter adapter = new EstadosAdapter(listaEstados, this);
            listViewEstados.setAdapter(adapter);
            listViewEstados.setOnItemClickListener(this);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes listaEstados directly, because the adapter reports id 0 for every
        // row.
        Estado itemValue = listaEstados.get(position);
        if (fromFiltro) {
            Intent intent = this.getIntent();
            intent.putExtra("estado", itemValue);
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        } else {
            // fromFiltro is not passed on, so the municipality screen is started with only the
            // "estado" extra.
            Intent intent = new Intent(this, BuscaMunicipioController.class);
            intent.putExtra("estado", itemValue);
            this.startActivityForResult(intent, REQUEST_BUSCA_MUNICIPIO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without "municipio" leaves this screen open. One example is the municipality
        // screen's clear button, which returns its launch intent holding only "estado".
        if (requestCode == REQUEST_BUSCA_MUNICIPIO && resultCode == Activity.RESULT_OK
                && data.hasExtra("municipio")) {

            Municipio municipio = (Municipio) data.getSerializableExtra("municipio");
            Intent intent = this.getIntent();
            intent.putExtra("municipio", municipio);
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    private class CustomTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Reloads on every keystroke, so the list follows the text without the search key
            // being pressed.
            carregarEstados();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
