/*
 * Shows one tab of the user's redemptions, pending or completed, as a paged list loaded from
 * ResgateService. The flow runs like this: newInstance stores the tab in the arguments, onCreate
 * reads it, and onViewCreated builds the request filter. The first onResume then schedules
 * carregarDados, and each reply is appended to listaResgates before refreshListView creates or
 * updates the adapter and switches between list, empty panel and retry panel. Swipe refresh, retry
 * and reload each install a new page-1 filter, and any reply for the old filter is ignored. On the
 * pending tab, the total count goes to the host activity when it implements the listener
 * interface.
 */
package app.beldeno.menu.resgates.viewpager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.resgates.ComoResgatarController;
import app.beldeno.menu.resgates.DetalhesPedidoController;
import app.beldeno.menu.resgates.DetalhesResgateController;
import app.beldeno.menu.resgates.ResgateAdapter;
import app.beldeno.model.Resgate;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;
import app.beldeno.webservice.model.FiltroResgates;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaResgates;
import app.beldeno.webservice.resources.ResgateService;
import app.beldeno.webservice.util.Service;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentListaResgates extends Fragment implements CustomRecyclerViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Key under which the tab travels in the fragment arguments.
     */
    private static final String ARG_PAGINA = "pagina";

    /**
     * Which tab this is; it stays null without arguments, and then initFiltro sets neither the
     * pending nor the completed flag.
     */
    private PaginaResgate pagina;

    /**
     * Holds every page loaded so far for the current filter; the adapter receives this same list
     * through its constructor or setItens.
     */
    private List<Resgate> listaResgates;

    /**
     * Current request filter; callbacks compare its identity with the filter captured at request
     * time to tell current replies from stale ones.
     */
    private FiltroResgates filtro;

    private ResgateAdapter adapter;

    private RecyclerView recyclerResgates;

    private SwipeRefreshLayout swipeRefreshResgates;

    /**
     * Set while a request is in flight, so that onBottomReached does not start a second page
     * request.
     */
    private boolean isLoading = false;

    // Variáveis de shimmers
    private ShimmerFrameLayout shimmerResgate;

    private TextView txtListaResgateVazia;
    private ConstraintLayout clListaResgatesVazia;

    private ConstraintLayout frameEmptyResgates;
    private TextView textEmptyResgates;
    private ImageButton btnTentarNovamenteResgates;
    /**
     * When true, the next load shows the shimmer placeholder instead of the list footer loader;
     * the first reply clears it.
     */
    private boolean firstLoad;

    /**
     * Host activity, set only when it implements the interface; otherwise it stays null and no
     * count is reported.
     */
    private OnAtualizouQuantidadePendentesListener listenerPendentes;

    /**
     * Makes only the first onResume start a load; later resumes keep the current list.
     */
    private boolean primeiroCarregamentoFragment;

    private ConstraintLayout frameNenhumResgate;

    /**
     * The tab is stored as a Serializable argument so the fragment manager can recreate the
     * fragment with the same tab.
     */
    public static FragmentListaResgates newInstance(PaginaResgate pagina) {
        FragmentListaResgates fragment = new FragmentListaResgates();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGINA, pagina);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstLoad = true;
        primeiroCarregamentoFragment = true;

        if (getArguments() != null) {
            pagina = (PaginaResgate) getArguments().getSerializable(ARG_PAGINA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lista_resgates, container, false);

        swipeRefreshResgates = rootView.findViewById(R.id.swipeRefreshResgates);
        swipeRefreshResgates.setColorSchemeResources(R.color.vermelho);
        swipeRefreshResgates.setOnRefreshListener(this);

        recyclerResgates = rootView.findViewById(R.id.recyclerResgates);

        shimmerResgate = rootView.findViewById(R.id.shimmerResgate);
        shimmerResgate.setVisibility(View.GONE);

        txtListaResgateVazia = rootView.findViewById(R.id.txtListaResgateVazia);
        clListaResgatesVazia = rootView.findViewById(R.id.clListaResgatesVazia);
        clListaResgatesVazia.setVisibility(View.GONE);

        frameEmptyResgates = rootView.findViewById(R.id.frameEmptyResgates);
        frameEmptyResgates.setVisibility(View.GONE);
        textEmptyResgates = rootView.findViewById(R.id.textEmptyResgates);
        btnTentarNovamenteResgates = rootView.findViewById(R.id.btnTentarNovamenteResgates);
        btnTentarNovamenteResgates.setOnTouchListener(Util.imgPressEscuro());
        btnTentarNovamenteResgates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tentarNovamenteResgates();
            }
        });

        // Tapping the "no redemptions" panel reloads from page 1.
        frameNenhumResgate = rootView.findViewById(R.id.frameNehumResgate);
        frameNenhumResgate.setVisibility(View.GONE);
        frameNenhumResgate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recarregarLista();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The filter needs the logged-in user's id, and it must exist before the delayed first
        // load in onResume runs.
        initFiltro();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (primeiroCarregamentoFragment) {
            primeiroCarregamentoFragment = false;

            // The first load is posted 100 ms later on this thread's looper instead of running
            // inside onResume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    carregarDados();
                }
            }, 100);
        }
    }

    /**
     * Shows the "no redemptions" state and hides the list, shimmer and retry panel.
     */
    private void exibirListaVazia() {
        txtListaResgateVazia.setText("");
        frameNenhumResgate.setVisibility(View.VISIBLE);
        clListaResgatesVazia.setVisibility(View.VISIBLE);
        shimmerResgate.setVisibility(View.GONE);
        swipeRefreshResgates.setVisibility(View.GONE);
        frameEmptyResgates.setVisibility(View.GONE);
    }

    private void esconderListaVazia() {
        frameNenhumResgate.setVisibility(View.GONE);
        clListaResgatesVazia.setVisibility(View.GONE);
        shimmerResgate.setVisibility(View.GONE);
        frameEmptyResgates.setVisibility(View.GONE);
        swipeRefreshResgates.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until the adapter exists, which happens only after the first RespostaResgates
     * reply.
     */
    private void mostrarLoading() {
        if (adapter != null)
            adapter.showLoading();
    }

    private void esconderLoading() {
        if (adapter != null)
            adapter.hideLoading();
    }

    /**
     * Chooses an indicator first: the shimmer on a first load, otherwise the footer loader unless
     * the swipe spinner is already showing; then it requests the current filter's page.
     */
    private void carregarDados() {
        if (firstLoad) {
            exibirShimmer();
        } else {
            if (!swipeRefreshResgates.isRefreshing()) {
                mostrarLoading();
            }
        }

        isLoading = true;
        // A refresh or retry replaces the filter, so a reply to the request it made stale is
        // dropped rather than mixed into the new list.
        final FiltroResgates filtroPedido = filtro;
        new ResgateService(new Handler()).recuperar(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                if (filtroPedido != filtro)
                    return;
                // Cleanup mirrors the indicator chosen at the start: shimmer, swipe spinner or
                // footer loader.
                isLoading = false;

                if (firstLoad) {
                    firstLoad = false;

                    esconderShimmer();
                } else {
                    if (swipeRefreshResgates.isRefreshing()) {
                        swipeRefreshResgates.setRefreshing(false);
                    } else {
                        esconderLoading();
                    }
                }

                // A RespostaResgates carries a page of data; a MensagemResposta carries a server
                // message, which is shown in the retry panel; any other object only hides the
                // indicators.
                if (object instanceof RespostaResgates) {
                    onResultCarregarDados((RespostaResgates) object);
                } else if (object instanceof MensagemResposta) {
                    MensagemResposta mensagemResposta = (MensagemResposta) object;

                    textEmptyResgates.setText(mensagemResposta.getMensagem());
                    mostrarTentarNovamente();
                }
            }

            @Override
            public void onConnectionError() {
                if (filtroPedido != filtro)
                    return;
                isLoading = false;

                if (firstLoad) {
                    firstLoad = false;

                    esconderShimmer();
                } else {
                    if (swipeRefreshResgates.isRefreshing()) {
                        swipeRefreshResgates.setRefreshing(false);
                    } else {
                        esconderLoading();
                    }
                }

                textEmptyResgates.setText("Ocorreu uma falha ao se conectar com o servidor, tente novamente.");
                mostrarTentarNovamente();
            }
        });
    }

    /**
     * Appends the page and marks the filter complete once the accumulated size reaches the server
     * total. For example, with limit 20 and total 45, pages 1 and 2 give 40, and page 3 brings it
     * to 45, which stops further loads. A null page skips the append and the count report but
     * still refreshes the view.
     */
    private void onResultCarregarDados(RespostaResgates resultado) {
        if (this.listaResgates == null) {
            this.listaResgates = new ArrayList<>();
        }

        if (resultado.getResgates() != null) {
            this.listaResgates.addAll(resultado.getResgates());

            if (this.listaResgates.size() >= resultado.getTotalRegistros())
                this.filtro.setCarregouTodos(true);

            // Reports the server total rather than the page size, and only from the pending tab.
            if (listenerPendentes != null && pagina == PaginaResgate.PENDENTES) {
                listenerPendentes.onAtualizouQuantidadePendentes(resultado.getTotalRegistros());
            }
        }

        refreshListView();
    }

    /**
     * The first call sets up the layout manager and adapter; later calls hand the adapter the
     * current list and redraw it.
     */
    private void refreshListView() {
        if (adapter == null) {
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            recyclerResgates.setLayoutManager(llm);

            adapter = new ResgateAdapter(getContext(), listaResgates, this, pagina);
            recyclerResgates.setAdapter(adapter);
            recyclerResgates.setHasFixedSize(true);
            recyclerResgates.setItemViewCacheSize(20);
            recyclerResgates.setDrawingCacheEnabled(true);
            recyclerResgates.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        } else {
            adapter.setItens(listaResgates);
            adapter.notifyDataSetChanged();
        }

        if (listaResgates != null && listaResgates.size() > 0) {
            esconderListaVazia();
        } else {
            exibirListaVazia();
        }
    }

    /**
     * Creates a new object on each call, so a reply still pending for the previous filter fails
     * the identity check and is dropped. It starts at page 1 with 20 items per page, and the tab
     * selects the pending or completed flag.
     */
    private void initFiltro() {
        Usuario usuario = UsuarioManager.recuperarUsuarioLogado(getContext());

        filtro = new FiltroResgates();
        filtro.setIdUsuario(usuario.getId());
        filtro.setPagina(1);
        filtro.setLimite(20);
        filtro.setCarregouTodos(false);
        if (pagina == PaginaResgate.PENDENTES) {
            filtro.setPendentes(true);
            filtro.setConcluidos(false);
        } else if (pagina == PaginaResgate.CONCLUIDOS) {
            filtro.setPendentes(false);
            filtro.setConcluidos(true);
        }
    }

    private void exibirShimmer() {
        frameEmptyResgates.setVisibility(View.GONE);
        frameNenhumResgate.setVisibility(View.GONE);
        swipeRefreshResgates.setVisibility(View.GONE);

        shimmerResgate.setVisibility(View.VISIBLE);
        shimmerResgate.startShimmer();
    }

    private void esconderShimmer() {
        frameEmptyResgates.setVisibility(View.GONE);
        swipeRefreshResgates.setVisibility(View.VISIBLE);
        shimmerResgate.setVisibility(View.GONE);
        shimmerResgate.stopShimmer();
    }

    /**
     * The bounds check ignores positions past the list, such as a footer row. Orders open their
     * details on either tab. Partner-exclusive prizes open redemption details, and all other
     * prizes open the how-to-redeem screen, but both only on the pending tab.
     */
    @Override
    public void onRecyclerViewItemClick(int posicao) {
        if (listaResgates != null && listaResgates.size() - 1 >= posicao) {
            Resgate item = listaResgates.get(posicao);
            if (item.getPedido() != null) {
                Intent intent = new Intent(getContext(), DetalhesPedidoController.class);
                intent.putExtra("resgate", item);
                startActivity(intent);
            } else if (item.getPremio() != null && item.getPremio().getPremioExclusivoParceiro() != null && item.getPremio().getPremioExclusivoParceiro()) {
                if (pagina == PaginaResgate.PENDENTES) {
                    Intent intent = new Intent(getContext(), DetalhesResgateController.class);
                    intent.putExtra("resgate", item);
                    startActivity(intent);
                }
            } else {
                if (pagina == PaginaResgate.PENDENTES) {
                    Intent intent = new Intent(getContext(), ComoResgatarController.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Loads the next page only when the last item is reached and the list holds at least a full
     * first page. With limit 20 and 20 items, position 19 passes; with 12 items, position 11 fails
     * the first test.
     */
    @Override
    public void onBottomReached(int position) {
        if (position >= filtro.getLimite() - 1 && position == listaResgates.size() - 1) {
            if (!isLoading && !this.filtro.isCarregouTodos()) {
                loadMore();
            }
        }
    }

    /**
     * Advances the page on the same filter object, so its reply still passes the staleness check.
     */
    private void loadMore() {
        this.filtro.setPagina(this.filtro.getPagina() + 1);
        carregarDados();
    }

    /**
     * firstLoad is left unchanged, so the swipe spinner, not the shimmer, marks the reload.
     */
    @Override
    public void onRefresh() {
        listaResgates = new ArrayList<>();
        initFiltro();
        carregarDados();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the failed cast is caught and the listener
        // keeps its previous value.
        try {
            this.listenerPendentes = (OnAtualizouQuantidadePendentesListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the retry panel; callers set its message text beforehand.
     */
    private void mostrarTentarNovamente() {
        frameEmptyResgates.setVisibility(View.VISIBLE);
        swipeRefreshResgates.setVisibility(View.GONE);
        clListaResgatesVazia.setVisibility(View.GONE);
        shimmerResgate.setVisibility(View.GONE);
    }

    /**
     * Full reset: empty list, new filter and shimmer placeholder.
     */
    private void tentarNovamenteResgates() {
        firstLoad = true;

        listaResgates = new ArrayList<>();
        initFiltro();
        carregarDados();
    }

    /**
     * Public reload that restarts from page 1 with the shimmer placeholder.
     */
    public void recarregarLista() {
        firstLoad = true;

        initFiltro();
        carregarDados();
    }

    /**
     * Implemented by the host activity to receive the total number of pending redemptions.
     */
    public interface OnAtualizouQuantidadePendentesListener {
        void onAtualizouQuantidadePendentes(int qtd);
    }
}
