/*
 * Shows the logged-in user's wallet items as a paged list loaded from the points service. The
 * first load shows a shimmer placeholder, later pages show a loading row at the foot of the list,
 * pull-to-refresh shows the swipe spinner, and errors show an empty panel with a retry button.
 * Every full reload (onResume reload flag, swipe refresh, retry button) rebuilds the filter at
 * page 1, empties itensCarteira and calls carregarCarteira. Each page is appended and pushed to
 * the adapter, and scrolling to the bottom of a full page requests the next one. Tapping an item
 * opens its prize list.
 */
package app.beldeno.menu.carteira;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.carteira.premios.listapremios.PremiosController;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;
import app.beldeno.webservice.model.Carteira;
import app.beldeno.webservice.model.FiltroCarteira;
import app.beldeno.webservice.model.ItemCarteira;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.resources.PontuacaoService;
import app.beldeno.webservice.util.Service;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CarteiraController extends AppCompatActivity implements CustomRecyclerViewListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerCarteira;
    private ConstraintLayout frameEmptyCarteira;
    private ShimmerFrameLayout shimmerCarteira;
    private ImageButton btnTentarNovamenteCarteira;
    private TextView textEmptyCarteira;

    private SwipeRefreshLayout swipeRefreshCarteira;

    private RecyclerView.LayoutManager layoutManager;
    private CarteiraAdapter adapter;

    private Usuario usuarioLogado;
    /**
     * Holds items from every page loaded so far; reloads replace it with a new list, and the
     * adapter is handed this same list.
     */
    private List<ItemCarteira> itensCarteira;
    /**
     * Request state: page number, page size, user id and whether the server total has been
     * reached; rebuilt by initFiltro on each full reload.
     */
    private FiltroCarteira filtro;

    /**
     * Set when a request starts and cleared in the success callback; onBottomReached will not page
     * while it is true.
     */
    private boolean isLoading = false;
    /**
     * True when the next request should use the full-screen shimmer; the callbacks set it to false
     * once a response or connection error arrives.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.carteira_controller);

        // initFiltro checks this for null, so the filter can go out without a user id.
        usuarioLogado = UsuarioManager.recuperarUsuarioLogado(this);

        initComponentes();
        initFiltro();
        carregarCarteira();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when another screen has flagged the wallet and the initial load is over;
        // the firstLoad check stops a second request right after onCreate.
        if (UsuarioManager.isRecarregarCarteira() && !firstLoad) {
            // Cleared first so the next resume does not reload again.
            UsuarioManager.setRecarregarCarteira(false);
            initFiltro();
            firstLoad = true;
            // A fresh list makes page 1 replace the old items instead of being appended to them.
            this.itensCarteira = new ArrayList<>();

            carregarCarteira();
        }
    }

    private void initComponentes() {
        recyclerCarteira = findViewById(R.id.recyclerCarteira);
        shimmerCarteira = findViewById(R.id.shimmerCarteira);
        frameEmptyCarteira = findViewById(R.id.frameEmptyCarteira);
        btnTentarNovamenteCarteira = findViewById(R.id.btnTentarNovamenteCarteira);
        btnTentarNovamenteCarteira.setOnTouchListener(Util.imgPressEscuro());
        textEmptyCarteira = findViewById(R.id.textEmptyCarteira);

        swipeRefreshCarteira = findViewById(R.id.swipeRefreshCarteira);
        swipeRefreshCarteira.setColorSchemeResources(R.color.vermelho);
        swipeRefreshCarteira.setOnRefreshListener(this);
    }

    private void initFiltro() {
        filtro = new FiltroCarteira();
        // Pages start at 1 and each asks for 20 items; onBottomReached uses this limit to tell
        // that a full page came back.
        filtro.setPagina(1);
        filtro.setCarregouTodos(false);
        filtro.setLimite(20);
        if (usuarioLogado != null && usuarioLogado.getId() != null) {
            filtro.setIdUsuario(usuarioLogado.getId());
        }
    }

    private void mostrarLoading() {
        // Before the first successful response there is no adapter, so no footer row is shown.
        if (adapter != null) {
            adapter.showLoading();
        }

    }

    private void esconderLoading() {
        if (adapter != null) {
            adapter.hideLoading();
        }
    }

    private void exibirShimmer() {
        swipeRefreshCarteira.setVisibility(View.GONE);
        shimmerCarteira.setVisibility(View.VISIBLE);
        shimmerCarteira.startShimmer();
        frameEmptyCarteira.setVisibility(View.GONE);
    }

    private void esconderShimmer() {
        swipeRefreshCarteira.setVisibility(View.VISIBLE);
        shimmerCarteira.setVisibility(View.GONE);
        shimmerCarteira.stopShimmer();
        frameEmptyCarteira.setVisibility(View.GONE);
    }

    private void carregarCarteira() {
        // Only one indicator is used: the shimmer for first and retry loads, none during
        // pull-to-refresh because the swipe spinner is already visible, otherwise the footer row
        // for the next page.
        if (firstLoad) {
            exibirShimmer();
        } else if (!swipeRefreshCarteira.isRefreshing()) {
            mostrarLoading();
        }
        isLoading = true;

        PontuacaoService pontuacaoService = new PontuacaoService(new Handler());
        pontuacaoService.carteira(this.filtro, new Service.ServiceListener() {

            @Override
            public void onSucess(Object object) {

                // Hides the same indicator carregarCarteira chose, using the same firstLoad and
                // refreshing checks.
                if (firstLoad) {
                    firstLoad = false;
                    esconderShimmer();
                } else {
                    if (swipeRefreshCarteira.isRefreshing()) {
                        swipeRefreshCarteira.setRefreshing(false);
                    } else {
                        esconderLoading();
                    }
                }

                isLoading = false;

                // A MensagemResposta in place of a Carteira carries a server message, which is
                // shown on the retry panel.
                if (object instanceof Carteira) {
                    Carteira response = (Carteira) object;
                    onResultCarregarDados(response);
                } else if (object instanceof MensagemResposta) {
                    MensagemResposta mensagemResposta = (MensagemResposta) object;

                    textEmptyCarteira.setText(mensagemResposta.getMensagem());
                    mostrarTentarNovamente();
                }
            }

            @Override
            public void onConnectionError() {

                if (firstLoad) {
                    firstLoad = false;
                    esconderShimmer();
                } else {
                    if (swipeRefreshCarteira.isRefreshing()) {
                        swipeRefreshCarteira.setRefreshing(false);
                    } else {
                        esconderLoading();
                    }
                }
                textEmptyCarteira.setText("Ocorreu uma falha ao se conectar com o servidor, tente novamente.");
                mostrarTentarNovamente();
            }
        });
    }


    /**
     * Appends the page and marks the filter complete once the running count reaches the server
     * total.
     */
    private void onResultCarregarDados(Carteira response) {
        if (this.itensCarteira == null) {
            this.itensCarteira = new ArrayList<>();
        }

        if (response.getItens() != null) {
            this.itensCarteira.addAll(response.getItens());

            // Verifica se carregou todos os itens
            if (this.itensCarteira.size() >= response.getTotalRegistros()) {
                this.filtro.setCarregouTodos(true);
            }
        }

        refreshListView();
    }

    private void refreshListView() {
        // The first call sets up the RecyclerView once, so the overlap decoration is added only
        // once; later calls pass the current list and redraw all rows.
        if (this.adapter == null) {
            this.layoutManager = new LinearLayoutManager(this);
            // Minus 40 dp pulls every row after the first up over the row above it.
            this.recyclerCarteira.addItemDecoration(new OverlapDecoration(-40, this));
            this.recyclerCarteira.setLayoutManager(this.layoutManager);
            this.adapter = new CarteiraAdapter(this.itensCarteira, this);

            this.recyclerCarteira.setAdapter(adapter);
            this.recyclerCarteira.setHasFixedSize(true);

            this.recyclerCarteira.setItemViewCacheSize(20);
            this.recyclerCarteira.setDrawingCacheEnabled(true);
            this.recyclerCarteira.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        } else {
            this.adapter.setItens(this.itensCarteira);
            this.adapter.notifyDataSetChanged();
        }
    }

    private void loadMore() {
        // Only the page number changes; the new page's items are appended by
        // onResultCarregarDados.
        this.filtro.setPagina(this.filtro.getPagina() + 1);
        carregarCarteira();
    }

    @Override
    public void onRecyclerViewItemClick(int position) {

        // Ignores positions outside the item list.
        if (this.itensCarteira == null || (position > this.itensCarteira.size() - 1)) {
            return;
        }

        ItemCarteira itemCarteira = this.itensCarteira.get(position);
        Intent intent = new Intent(this, PremiosController.class);
        intent.putExtra("itemCarteira", itemCarteira);

        startActivity(intent);
    }

    @Override
    public void onBottomReached(int position) {
        // Pages only when the visible bottom is the last loaded item, at least one full page is in
        // (position 19 or more, so 20 items), no request is running and the total is not reached;
        // a first page of 12 items never pages because 11 is below 19.
        if ((position >= filtro.getLimite() - 1) && (position == this.itensCarteira.size() - 1) && !isLoading && !filtro.isCarregouTodos()) {
            loadMore();
        }
    }


    @Override
    public void onRefresh() {
        atualizarLista();
    }

    /**
     * firstLoad is false so carregarCarteira keeps the swipe spinner instead of the shimmer, and
     * the callbacks stop that spinner.
     */
    private void atualizarLista() {
        initFiltro();
        firstLoad = false;
        this.itensCarteira = new ArrayList<>();
        carregarCarteira();
    }

    /**
     * Takes a View so it can serve as a click handler; restarts from page 1 with the shimmer, like
     * the first load.
     */
    public void tentarNovamenteCarteira(View view) {
        initFiltro();
        firstLoad = true;
        this.itensCarteira = new ArrayList<>();
        carregarCarteira();
    }

    private void mostrarTentarNovamente() {
        // Shows whatever message was written into textEmptyCarteira just before this call.
        frameEmptyCarteira.setVisibility(View.VISIBLE);
        shimmerCarteira.setVisibility(View.GONE);
        swipeRefreshCarteira.setVisibility(View.GONE);
    }
}
