/*
 * Shows one category's prizes as a two-column grid, fetched page by page from PremiosService, and
 * reacts to pull-to-refresh, end-of-list scrolling, retries and filter changes. State lives in
 * shared fields: filtro holds page, limit and done flag, listaPremios accumulates results, and
 * isLoading, firstLoad and tentarNovamente choose which loader or error panel carregarPremios and
 * its callbacks show. A page starts from a list passed in its arguments, from a fresh request, or
 * from what onSaveInstanceState stored. Each load path resets or advances filtro before calling
 * carregarPremios, and refreshListView then binds listaPremios to the adapter and toggles the
 * empty panel.
 */
package app.beldeno.menu.carteira.premios.listapremios.viewpager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.beldeno.R;
import app.beldeno.managers.FiltroPremiosManager;
import app.beldeno.menu.carteira.premios.detalhespremios.DetalhesPremioController;
import app.beldeno.menu.carteira.premios.listapremios.PremioAdapter;
import app.beldeno.model.Categoria;
import app.beldeno.model.Premio;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;
import app.beldeno.webservice.model.FiltroPremios;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaPremios;
import app.beldeno.webservice.resources.PremiosService;
import app.beldeno.webservice.util.RestUtil;
import app.beldeno.webservice.util.Service;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment utilizado para listar prêmios. Cada aba possui um fragment desse para criar a listagem.
 * Quando é selecionado uma categoria na tela da carteira são carregados os prêmios já nos
 * fragments adjacentes utilizando uma instância separada de FragmentListaPremios para cada lista.
 * Desta forma quando o fragment for chamado a lista já estará carregada ao acessá-lo pela primeira
 * vez.
 */
public class FragmentListaPremios extends Fragment implements CustomRecyclerViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key for the DadosFragmentListaPremios given to newInstance; the SAVED_ keys below
     * name the entries onSaveInstanceState writes and recuperarEstadoSalvo reads.
     */
    private static final String ARG_DADOS = "dados";
    private static final String SAVED_DADOS_LISTA = "DadosFragmentListaPremios";
    private static final String SAVED_IS_LOADING = "isLoading";
    private static final String SAVED_FIRST_LOAD = "firstLoad";
    private static final String SAVED_TENTAR_NOVAMENTE = "tentarNovamente";

    private Categoria categoria;
    private FiltroPremios filtro;
    private RecyclerView recyclerViewPremios;
    private PremioAdapter adapter;
    private List<Premio> listaPremios;
    private ConstraintLayout clListaPremiosVazia;
    private SwipeRefreshLayout swipeRefreshPremios;
    /**
     * True from the moment carregarPremios sends a request until either callback runs;
     * onBottomReached will not page while it is set.
     */
    private boolean isLoading = false;
    private boolean listaPreCarregada = false; //Sinaliza caso já venha uma lista carregada no fragment por já ter sido carregada na tela da carteira
    /**
     * Set when a request ends in a server message or a connection failure, so a recreated page
     * repeats the load instead of showing a stale list.
     */
    private boolean tentarNovamente = false;
    /**
     * Compared with the pre-loaded list's size in mostrarListaPreCarregada to decide whether more
     * pages exist.
     */
    private int totalRegistrosListaPreCarregada = 0;
    private ConstraintLayout clLoadingInicial;
    private LottieAnimationView animLoadingPremios;
    private ConstraintLayout frameEmptyPremios;
    private TextView textEmptyPremios;
    /**
     * While true, a load uses the full-screen animation instead of the in-list spinner; the first
     * response or failure sets it back to false.
     */
    private boolean firstLoad;

    /**
     * The data travels as a serializable argument, so the page can be rebuilt from it if the
     * system recreates the fragment.
     */
    public static FragmentListaPremios newInstance(DadosFragmentListaPremios dados) {
        FragmentListaPremios frag = new FragmentListaPremios();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DADOS, dados);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every new instance starts in first-load mode; a pre-loaded list or the saved-state path
        // turns this off later.
        firstLoad = true;
        if (getArguments() != null) {
            // The arguments must hold a DadosFragmentListaPremios with a non-null filter, since
            // initFiltro writes into it right away.
            DadosFragmentListaPremios dados = (DadosFragmentListaPremios) getArguments().getSerializable(ARG_DADOS);
            this.categoria = dados.getCategoria();
            this.filtro = dados.getFiltro();
            initFiltro();
            // Only a non-empty list counts as pre-loaded; an empty or null one leaves listaPremios
            // null and the page fetches its own first page.
            if (dados.getListaPremios() != null && dados.getListaPremios().size() > 0) {
                this.listaPremios = dados.getListaPremios();
                this.listaPreCarregada = true;
                this.totalRegistrosListaPreCarregada = dados.getTotalRegistros();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_lista_premios, container, false);
        recyclerViewPremios = root.findViewById(R.id.recyclerViewPremios);
        clListaPremiosVazia = root.findViewById(R.id.clListaPremiosVazia);
        swipeRefreshPremios = root.findViewById(R.id.swipeRefreshPremios);
        swipeRefreshPremios.setColorSchemeResources(R.color.vermelho);
        swipeRefreshPremios.setOnRefreshListener(this);
        clLoadingInicial = root.findViewById(R.id.clLoadingInicial);
        animLoadingPremios = root.findViewById(R.id.animLoadingPremios);
        frameEmptyPremios = root.findViewById(R.id.frameEmptyPremios);
        frameEmptyPremios.setVisibility(View.GONE);
        textEmptyPremios = root.findViewById(R.id.textEmptyPremios);
        ImageButton btnTentarNovamente = root.findViewById(R.id.btnTentarNovamentePremios);
        btnTentarNovamente.setOnTouchListener(Util.imgPressEscuro());
        btnTentarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tentarNovamentePremios();
            }
        });
        // Starts with the list visible and every empty, loading and error panel hidden;
        // onViewCreated then decides which state to show.
        esconderListaVazia();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state wins over the arguments, so a rotated page keeps its accumulated pages
        // instead of falling back to the pre-loaded list.
        if (savedInstanceState != null) {
            recuperarEstadoSalvo(savedInstanceState);
        } else if (listaPreCarregada) {
            mostrarListaPreCarregada();
        } else {
            initFiltro();
            carregarPremios();
        }
    }

    /**
     * Método chamado quando o fragment já possui uma lista carregada
     */
    private void mostrarListaPreCarregada() {
        // Clearing the flag means that if onViewCreated runs again without saved state, the page
        // fetches a fresh list rather than reusing this one.
        listaPreCarregada = false;
        firstLoad = false;
        initFiltro();
        // Example: 20 pre-loaded prizes with a total of 20 marks the filter complete, so reaching
        // the end never asks for page 2; with a total of 45 it stays open and page 2 is requested
        // at the bottom.
        if (listaPremios.size() >= totalRegistrosListaPreCarregada) {
            totalRegistrosListaPreCarregada = 0;
            filtro.setCarregouTodos(true);
        }
        refreshListView();
    }

    /**
     * Verifica se o filtro atual é diferente do filtro principal
     *
     * @return true = diferente
     */
    private boolean filtroDiferenteDoPrincipal() {
        // Compares only the three sort flags and the search text with the shared filter in
        // FiltroPremiosManager; page, limit and category are left out because initFiltro sets
        // those per page.
        FiltroPremios filtroAtual = filtro;
        FiltroPremios filtroPrincipal = FiltroPremiosManager.getFiltroPremios();
        if (filtroAtual.isOrdenarMaisRecentes() != filtroPrincipal.isOrdenarMaisRecentes()) {
            return true;
        }
        if (filtroAtual.isOrdenarMenorPontuacao() != filtroPrincipal.isOrdenarMenorPontuacao()) {
            return true;
        }
        if (filtroAtual.isOrdenarMaiorPontuacao() != filtroPrincipal.isOrdenarMaiorPontuacao()) {
            return true;
        }
        if (!filtroAtual.getBusca().equals(filtroPrincipal.getBusca())) {
            return true;
        }
        return false;
    }

    /**
     * Recupera estado salvo da classe. Ocorre em caso de alteração de configuração, como a rotação
     * da tela do aparelho. O Fragment é destruído e recriado, mas o savedInstanceState guardou
     * dados de uso do fragment além do argument, utilizando o método onSaveInstanceState
     */
    private void recuperarEstadoSalvo(Bundle savedInstanceState) {
        // The saved bundle replaces the category, filter and list read from the arguments in
        // onCreate; the filter keeps the page number it had at save time.
        DadosFragmentListaPremios dados = (DadosFragmentListaPremios) savedInstanceState.getSerializable(SAVED_DADOS_LISTA);
        // These locals hold the saved flags; the fields of the same names keep their
        // fresh-instance values (firstLoad true, isLoading false) until a branch below changes
        // them.
        boolean isLoading = savedInstanceState.getBoolean(SAVED_IS_LOADING, false);
        boolean firstLoad = savedInstanceState.getBoolean(SAVED_FIRST_LOAD, false);
        tentarNovamente = savedInstanceState.getBoolean(SAVED_TENTAR_NOVAMENTE, false);
        this.categoria = dados.getCategoria();
        this.filtro = dados.getFiltro();
        this.listaPremios = dados.getListaPremios();
        // Order matters: a filter change during recreation replaces everything, then a pending
        // retry, then an unfinished first load or page 1 request (a swipe refresh).
        if (filtroDiferenteDoPrincipal()) {
            //Verifica se algum filtro foi alterado durante a rotação da tela
            filtrar(FiltroPremiosManager.getFiltroPremios());
        } else if (tentarNovamente) {
            // Verifica se a tela estava clicando em tentar novamente
            tentarNovamentePremios();
        } else if (firstLoad || (isLoading && filtro.getPagina() == 1)) {
            // Verifica se o carregamento da lista ainda era o primeiro dela, ou a página 1 de uma atualização
            this.listaPremios = new ArrayList<>();
            // Example: a rotation during a swipe refresh saved isLoading true with page 1, so the
            // list is emptied and page 1 requested again; since the firstLoad field is still true
            // from onCreate, the full-screen loader is used.
            initFiltro();
            carregarPremios();
        } else {
            // Reconfigura o carregamento de uma tela extra em caso de scroll para baixo
            if (isLoading) {
                // A page request still running at save time never reached the list, so the page is
                // stepped back; example: saved page 3 with isLoading true becomes 2, and the next
                // bottom-of-list event asks for page 3 again.
                Log.d("1234", "Filtro era pag " + filtro.getPagina());
                if (filtro.getPagina() > 0) {
                    filtro.setPagina(filtro.getPagina() - 1);
                    Log.d("1234", "Filtro mudou para pag " + filtro.getPagina());
                }
            }
            // Ends first-load mode so later page loads use the in-list spinner rather than the
            // full-screen one.
            this.firstLoad = false;
            // refreshListView hands this list to the adapter and reads its size, so a null saved
            // list is replaced by an empty one.
            if (listaPremios == null) {
                listaPremios = new ArrayList<>();
            }
            refreshListView();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        //Salva variáveis do fragment para recuperação do estado em caso de rotação ou recriação do fragment pelo sistema.
        DadosFragmentListaPremios dados = new DadosFragmentListaPremios();
        // totalRegistros stays at zero here; after recreation, whether more pages exist is read
        // from the filter's carregouTodos flag in onBottomReached.
        dados.setCategoria(categoria);
        dados.setFiltro(filtro);
        dados.setListaPremios(listaPremios);
        outState.putSerializable(SAVED_DADOS_LISTA, dados);
        outState.putBoolean(SAVED_IS_LOADING, isLoading);
        outState.putBoolean(SAVED_FIRST_LOAD, firstLoad);
        outState.putBoolean(SAVED_TENTAR_NOVAMENTE, tentarNovamente);
        super.onSaveInstanceState(outState);
    }

    /**
     * Resets paging and the done flag and scopes the filter to this category when it has an id;
     * the sort flags and search text are left untouched.
     */
    private void initFiltro() {
        //Reseta os filtros de uma lista de prêmios da categoria
        filtro.setPagina(1);
        // The limit also sets the paging threshold in onBottomReached: with 20, no next page is
        // requested until at least 20 items are loaded.
        filtro.setLimite(20);
        filtro.setCarregarCategorias(false);
        filtro.setCarregouTodos(false);
        if (categoria != null && categoria.getId() != null) {
            filtro.setIdCategoria(categoria.getId());
        }
    }

    /**
     * Sends one request for the page currently in filtro and appends its result; callers set the
     * page and, for a fresh start, empty listaPremios beforehand.
     */
    private void carregarPremios() {
        // Cleared first so that saving state while this request runs does not replay a retry on
        // recreation.
        tentarNovamente = false;
        if (firstLoad) {
            exibirCarregamentoInicial();
        } else {
            // During a pull-to-refresh the swipe indicator is already spinning, so the in-list
            // spinner is skipped.
            if (!swipeRefreshPremios.isRefreshing())
                mostrarLoading();
        }
        // Set before the request so onBottomReached cannot start a second page request while this
        // one is in flight.
        isLoading = true;
        String log = String.format("carregarPremios - Categoria: %s filtro = %s", categoria.getNome(), RestUtil.objetoParaJson(filtro));
        Log.d("1234", log);
        new PremiosService(new Handler()).recuperar(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object respostaRequest) {
                // Undoes the loader chosen before the request: first load hides the full-screen
                // loader, a refresh stops the swipe indicator, any other load removes the in-list
                // spinner.
                if (firstLoad) {
                    firstLoad = false;
                    esconderCarregamentoInicial();
                } else {
                    if (swipeRefreshPremios.isRefreshing()) {
                        swipeRefreshPremios.setRefreshing(false);
                    } else {
                        esconderLoading();
                    }
                }
                isLoading = false;
                if (respostaRequest instanceof RespostaPremios) {
                    onResultCarregarDados((RespostaPremios) respostaRequest);
                } else if (respostaRequest instanceof MensagemResposta) {
                    MensagemResposta mensagemResposta = (MensagemResposta) respostaRequest;
                    tentarNovamente = true;
                    textEmptyPremios.setText(mensagemResposta.getMensagem());
                    mostrarTentarNovamente();
                }
            }

            @Override
            public void onConnectionError() {
                if (firstLoad) {
                    firstLoad = false;
                    esconderCarregamentoInicial();
                } else {
                    if (swipeRefreshPremios.isRefreshing()) {
                        swipeRefreshPremios.setRefreshing(false);
                    } else {
                        esconderLoading();
                    }
                }
                isLoading = false;
                tentarNovamente = true;
                textEmptyPremios.setText("Ocorreu uma falha ao se conectar com o servidor, tente novamente.");
                mostrarTentarNovamente();
            }
        });
    }

    /**
     * Appends the new page to what is loaded. Example: 20 held plus 15 received against a total of
     * 35 gives 35 >= 35, so carregouTodos is set and no further page is requested.
     */
    private void onResultCarregarDados(RespostaPremios resposta) {
        // On the first fetch of a page that had no pre-loaded list, listaPremios is still null
        // here.
        if (listaPremios == null) {
            listaPremios = new ArrayList<>();
        }
        // A null response or null prize list leaves the list as it is but still refreshes, so a
        // first load with nothing in it shows the empty panel.
        if (resposta != null && resposta.getPremios() != null) {
            listaPremios.addAll(resposta.getPremios());
            if (listaPremios.size() >= resposta.getTotalRegistros()) {
                filtro.setCarregouTodos(true);
            }
        }
        refreshListView();
    }

    /**
     * Builds the grid and adapter on the first call only; afterwards it hands the current list to
     * the existing adapter, since several paths replace listaPremios with a new object.
     */
    private void refreshListView() {
        if (adapter == null) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            recyclerViewPremios.setLayoutManager(layoutManager);
            // The fragment is passed as the CustomRecyclerViewListener, which is how item clicks
            // and onBottomReached reach this class.
            adapter = new PremioAdapter(listaPremios, getContext(), FragmentListaPremios.this);
            recyclerViewPremios.setAdapter(adapter);
            recyclerViewPremios.setHasFixedSize(true);
            recyclerViewPremios.setItemViewCacheSize(20);
            recyclerViewPremios.setDrawingCacheEnabled(true);
            recyclerViewPremios.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        } else {
            adapter.setItens(listaPremios);
            adapter.notifyDataSetChanged();
        }
        if (listaPremios != null && listaPremios.size() > 0) {
            esconderListaVazia();
        } else {
            exibirListaVazia();
        }
    }

    /**
     * Método chamado por {@link ViewPagerPremiosAdapter} quando o usuário mudar o filtro da lista
     */
    public void filtrar(FiltroPremios filtro) {
        // Resets this page's filter to page 1 for its category, copies over only the sort flags
        // and search text, then reloads from an empty list with the full-screen loader;
        // recuperarEstadoSalvo also calls it when the shared filter changed during recreation.
        initFiltro();
        this.filtro.setOrdenarMenorPontuacao(filtro.isOrdenarMenorPontuacao());
        this.filtro.setOrdenarMaiorPontuacao(filtro.isOrdenarMaiorPontuacao());
        this.filtro.setOrdenarMaisRecentes(filtro.isOrdenarMaisRecentes());
        this.filtro.setBusca(filtro.getBusca());
        firstLoad = true;
        listaPremios = new ArrayList<>();
        carregarPremios();
    }

    /**
     * The empty-list panel, initial loader, retry frame and swipe-refresh list are shown one at a
     * time, and each of these visibility helpers sets all four so no earlier state shows through.
     */
    private void exibirListaVazia() {
        clListaPremiosVazia.setVisibility(View.VISIBLE);
        clLoadingInicial.setVisibility(View.GONE);
        swipeRefreshPremios.setVisibility(View.GONE);
        frameEmptyPremios.setVisibility(View.GONE);
    }

    private void esconderListaVazia() {
        clListaPremiosVazia.setVisibility(View.GONE);
        clLoadingInicial.setVisibility(View.GONE);
        frameEmptyPremios.setVisibility(View.GONE);
        swipeRefreshPremios.setVisibility(View.VISIBLE);
    }

    private void exibirCarregamentoInicial() {
        clLoadingInicial.setVisibility(View.VISIBLE);
        frameEmptyPremios.setVisibility(View.GONE);
        clListaPremiosVazia.setVisibility(View.GONE);
        swipeRefreshPremios.setVisibility(View.GONE);
        // The Lottie animation is loaded from its asset and restarted each time the full-screen
        // loader appears.
        animLoadingPremios.setAnimation("loading_circles_vermelho.json");
        animLoadingPremios.playAnimation();
        animLoadingPremios.setVisibility(View.VISIBLE);
    }

    private void esconderCarregamentoInicial() {
        clLoadingInicial.setVisibility(View.GONE);
        clListaPremiosVazia.setVisibility(View.GONE);
        frameEmptyPremios.setVisibility(View.GONE);
        swipeRefreshPremios.setVisibility(View.VISIBLE);
        // Pausing stops the animation while its view is hidden.
        animLoadingPremios.pauseAnimation();
        animLoadingPremios.setVisibility(View.GONE);
    }

    private void mostrarLoading() {
        // The adapter only exists after the first refreshListView, so before that no spinner is
        // shown.
        if (adapter != null) {
            adapter.showLoading();
        }
    }

    private void esconderLoading() {
        if (adapter != null) {
            adapter.hideLoading();
        }
    }

    @Override
    public void onRecyclerViewItemClick(int position) {
        // Ignores positions with no matching prize, such as position 20 in a 20-item list.
        if (listaPremios == null || listaPremios.size() - 1 < position) {
            return;
        }
        Premio premio = listaPremios.get(position);
        Intent it = new Intent(getContext(), DetalhesPremioController.class);
        it.putExtra("premio", premio);
        startActivity(it);
    }

    @Override
    public void onBottomReached(int position) {
        // All four must hold: at least limite items are loaded, the event is for the last item, no
        // request is running and more remain. Example: 20 of 45 loaded with the last item at 19
        // requests page 2; 35 of 35 is blocked by carregouTodos.
        if (position >= filtro.getLimite() - 1 && position == listaPremios.size() - 1
                && !isLoading && !filtro.isCarregouTodos()) {
            loadMore();
        }
    }

    private void loadMore() {
        // The page is advanced before the request; recuperarEstadoSalvo steps it back if state is
        // saved before this page arrives.
        int nextPage = filtro.getPagina() + 1;
        filtro.setPagina(nextPage);
        carregarPremios();
    }

    @Override
    public void onRefresh() {
        // Drops every loaded page and restarts at page 1; once the first load is over, the swipe
        // indicator alone marks progress.
        listaPremios = new ArrayList<>();
        initFiltro();
        carregarPremios();
    }

    /**
     * Exibe mensagem de repetição de carregamento quando houver algum erro, como de conexão.
     */
    private void mostrarTentarNovamente() {
        // Callers put the message in textEmptyPremios before calling this.
        frameEmptyPremios.setVisibility(View.VISIBLE);
        swipeRefreshPremios.setVisibility(View.GONE);
        clListaPremiosVazia.setVisibility(View.GONE);
        clLoadingInicial.setVisibility(View.GONE);
    }

    /**
     * Repete a busca dos prêmios no servidor após falha
     */
    private void tentarNovamentePremios() {
        // Restarts from page 1 with an empty list and the full-screen loader.
        tentarNovamente = false;
        // Reached from the retry button and from recuperarEstadoSalvo when a failure was showing
        // at save time.
        firstLoad = true;
        listaPremios = new ArrayList<>();
        initFiltro();
        carregarPremios();
    }
}
