/*
 * Shows the signed-in user's active coupons in one page of the coupon pager, loading them with
 * CupomService.ativos and a filter that holds the logged-in user's id. The first load shows a
 * shimmer placeholder and a swipe refresh shows the swipe spinner. Each response either fills the
 * RecyclerView or shows the empty frame, and tapping that frame reloads from scratch. A successful
 * response appends the activated items and then the available ones to one mixed list, and for the
 * ATIVOS page reports the activated count to a host that implements
 * OnAtualizouQuantidadePendentesListener. A row tap opens DetalhesCupomController, passing the
 * item under the extra key that matches its type.
 */
package app.beldeno.menu.conta.cupons.viewpager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.conta.cupons.detalhes.DetalhesCupomController;
import app.beldeno.model.Cupom;
import app.beldeno.model.PromocaoCupom;
import app.beldeno.model.Usuario;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;
import app.beldeno.webservice.model.FiltroCuponsAtivos;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaCuponsAtivos;
import app.beldeno.webservice.resources.CupomService;
import app.beldeno.webservice.util.Service;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to CuponsAtivosAdapter as the row listener and to the SwipeRefreshLayout as the
 * refresh listener.
 */
public class FragmentListaCupons extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CustomRecyclerViewListener {

    private static final String ARG_PAGINA = "pagina";
    private boolean isLoading = false;

    /**
     * Page this fragment was created for; only ATIVOS reports the activated count to the listener.
     */
    private PaginaCupons pagina;
    /**
     * Holds both Cupom and PromocaoCupom objects in one list, so row taps dispatch on runtime
     * type; null until the first successful response or a reset.
     */
    private List<Object> listaCupons;
    /**
     * True from onCreate and recarregarLista until a response or connection error arrives; it
     * selects the shimmer over the swipe spinner both when a load starts and when it ends.
     */
    private boolean firstLoad;
    private RecyclerView recyclerCupons;
    private CuponsAtivosAdapter adapter;
    private ImageButton btnOkCupons;
    private SwipeRefreshLayout swipeRefreshCupons;
    private ShimmerFrameLayout cupomAtivoShimmer;
    private FiltroCuponsAtivos filtro;
    private ConstraintLayout frameEmpty;
    /**
     * Host context cast in onAttach; stays null when the host does not implement the interface.
     */
    private OnAtualizouQuantidadePendentesListener listenerPendentes;

    public FragmentListaCupons() {
        // Required empty public constructor
    }

    /**
     * The page goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment through the empty constructor.
     */
    public static FragmentListaCupons newInstance(PaginaCupons cupons) {
        FragmentListaCupons fragment = new FragmentListaCupons();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGINA, cupons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pagina = (PaginaCupons) getArguments().getSerializable(ARG_PAGINA);
        }

        // Each new instance starts on the shimmer path in carregarDados.
        firstLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lista_cupons, container, false);

        recyclerCupons = (RecyclerView) view.findViewById(R.id.recyclerCupons);
        swipeRefreshCupons = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshCupons);
        swipeRefreshCupons.setColorSchemeResources(R.color.vermelho);
        swipeRefreshCupons.setOnRefreshListener(this);

        cupomAtivoShimmer = (ShimmerFrameLayout) view.findViewById(R.id.cupomAtivoShimmer);
        frameEmpty = (ConstraintLayout) view.findViewById(R.id.frameEmptyCuponsAtivos);

        frameEmpty.setVisibility(View.GONE);

        frameEmpty = (ConstraintLayout) view.findViewById(R.id.frameEmptyCuponsAtivos);
        frameEmpty.setVisibility(View.GONE);

        // The empty frame shows after an empty list, an error message or a connection error, so
        // this tap is the retry for all three.
        frameEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recarregarLista();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initFiltro must run first because carregarDados sends the filter it builds; both need
        // the views that onCreateView has already assigned.
        initFiltro();
        preencheCampos();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // If the host does not implement the interface, the ClassCastException is caught and
            // the pending count is simply never reported.
            listenerPendentes = (OnAtualizouQuantidadePendentesListener) context;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void preencheCampos() {
        carregarDados();
    }

    private void initFiltro() {
        // Rebuilt on every reload, so the filter carries whichever user is logged in at that
        // moment.
        Usuario usuario = UsuarioManager.recuperarUsuarioLogado(getContext());

        filtro = new FiltroCuponsAtivos();
        filtro.setIdUsuario(usuario.getId());
    }

    private void carregarDados(){

        if(firstLoad){
            exibirShimmer();
        }else if(!swipeRefreshCupons.isRefreshing()){

        }
        isLoading = true;

        // new Handler() binds to the calling thread's looper; carregarDados runs from lifecycle,
        // refresh and click callbacks, all on the main thread.
        CupomService service = new CupomService(new Handler());
        service.ativos(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object resultado) {
                isLoading = false;

                // Only one of the two indicators is active for a given load, so only that one is
                // stopped.
                if (firstLoad) {
                    firstLoad = false;
                    esconderShimmer();
                } else {
                    if (swipeRefreshCupons.isRefreshing()) {
                        swipeRefreshCupons.setRefreshing(false);
                    }
                }

                // Only RespostaCuponsAtivos changes the list. A MensagemResposta is shown, over the
                // empty frame, since the list was not loaded.
                if (resultado instanceof RespostaCuponsAtivos) {
                    onResultCarregarDados((RespostaCuponsAtivos) resultado);
                } else if (resultado instanceof MensagemResposta) {
                    MensagemResposta mensagemErro = (MensagemResposta) resultado;
                    new Alerta(getActivity(), "Alerta!", mensagemErro.getMensagem(), Alerta.TIPO_COMUM).show();
                    exibirListaVazia();
                }
            }

            @Override
            public void onConnectionError() {
                // A connection error clears the indicators as on success, leaves the list
                // untouched and shows the tappable empty frame.
                isLoading = false;

                if (firstLoad) {
                    firstLoad = false;
                    esconderShimmer();
                } else {
                    if (swipeRefreshCupons.isRefreshing()) {
                        swipeRefreshCupons.setRefreshing(false);
                    }
                }
                exibirListaVazia();
            }
        });
    }

    private void exibirShimmer() {
        frameEmpty.setVisibility(View.GONE);
        swipeRefreshCupons.setVisibility(View.GONE);
        cupomAtivoShimmer.setVisibility(View.VISIBLE);
        cupomAtivoShimmer.startShimmer();
    }

    private void esconderShimmer() {
        frameEmpty.setVisibility(View.GONE);
        swipeRefreshCupons.setVisibility(View.VISIBLE);
        cupomAtivoShimmer.setVisibility(View.GONE);
        cupomAtivoShimmer.stopShimmer();
    }

    /**
     * The first call builds the layout manager and adapter; later calls give the existing adapter
     * the current list and redraw every row. In both cases a null or empty list shows the empty
     * frame instead of the list.
     */
    private void refreshListView() {

        if (adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerCupons.setLayoutManager(layoutManager);

            adapter = new CuponsAtivosAdapter(getContext(), listaCupons, this);
            recyclerCupons.setAdapter(adapter);
            recyclerCupons.setHasFixedSize(true);

            // Keeps up to 20 off-screen row views bound, so scrolling back over them skips
            // rebinding.
            recyclerCupons.setItemViewCacheSize(20);
            recyclerCupons.setDrawingCacheEnabled(true);
            recyclerCupons.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        } else {
            adapter.setItens(listaCupons);
            adapter.notifyDataSetChanged();
        }

        if(listaCupons != null && listaCupons.size() > 0){
            esconderListaVazia();
        }else{
            exibirListaVazia();
        }
    }

    /**
     * Appends rather than replaces; onRefresh and recarregarLista start a new list first. Example:
     * 2 activated and 3 available items give 5 entries, the activated ones at positions 0 and 1,
     * and report a pending count of 2.
     */
    private void onResultCarregarDados(RespostaCuponsAtivos cuponsAtivos) {
        if(listaCupons == null){
            listaCupons = new ArrayList<>();
        }

        listaCupons.addAll(cuponsAtivos.getAtivados());
        listaCupons.addAll(cuponsAtivos.getDisponiveis());

        if(this.listenerPendentes != null && this.pagina == PaginaCupons.ATIVOS){
            listenerPendentes.onAtualizouQuantidadePendentes(cuponsAtivos.getAtivados().size());
        }

        refreshListView();
    }

    @Override
    public void onRefresh() {
        // A new list keeps the response from being appended to old items. firstLoad stays false,
        // so only the swipe spinner shows. The adapter gets the new list at once, so its rows
        // always match the list that taps index.
        listaCupons = new ArrayList<>();
        if (adapter != null) {
            adapter.setItens(listaCupons);
            adapter.notifyDataSetChanged();
        }
        carregarDados();
    }

    @Override
    public void onBottomReached(int position) {
    }

    @Override
    public void onRecyclerViewItemClick(int position) {
        // position indexes listaCupons directly, so the adapter must show the same list in the
        // same order; items of any other type are ignored.
        Object cupomObj = listaCupons.get(position);

        if(cupomObj instanceof Cupom){
            Cupom cupom = ((Cupom)cupomObj);
            abrirCupomDetalhes(cupom);
        }else if(cupomObj instanceof PromocaoCupom){
            PromocaoCupom cupom = ((PromocaoCupom)cupomObj);
            abrirPromocaoDetalhes(cupom);
        }
    }

    public void abrirCupomDetalhes(Cupom cupom) {
        // A null item opens nothing.
        if(cupom != null) {
            Intent intent = new Intent(getContext(), DetalhesCupomController.class);

            // A Cupom travels under the key "cupom" and a PromocaoCupom under "promocaoCupom",
            // both to the same detail screen.
            intent.putExtra("cupom", cupom);
            getContext().startActivity(intent);
        }
    }

    public void abrirPromocaoDetalhes(PromocaoCupom cupom) {
        if(cupom != null){
            Intent intent = new Intent(getContext(), DetalhesCupomController.class);
            intent.putExtra("promocaoCupom", cupom);
            getContext().startActivity(intent);
        }
    }

    public void fecharListaCupons(View view) {
    }

    /**
     * Hides the list and the shimmer, leaving only the tappable empty frame.
     */
    private void exibirListaVazia(){
        frameEmpty.setVisibility(View.VISIBLE);
        cupomAtivoShimmer.setVisibility(View.GONE);
        swipeRefreshCupons.setVisibility(View.GONE);
    }

    private void esconderListaVazia(){
        frameEmpty.setVisibility(View.GONE);
        cupomAtivoShimmer.setVisibility(View.GONE);
        swipeRefreshCupons.setVisibility(View.VISIBLE);
    }

    /**
     * Public, and also the empty frame's tap action: drops loaded items, sets firstLoad so the
     * shimmer shows again, and rebuilds the filter before loading.
     */
    public void recarregarLista() {
        listaCupons = new ArrayList<>();
        firstLoad = true;
        initFiltro();
        carregarDados();
    }

    /**
     * Implemented by the host context to receive the activated-item count after each successful
     * load of the ATIVOS page.
     */
    public interface OnAtualizouQuantidadePendentesListener {
        void onAtualizouQuantidadePendentes(int quantidade);
    }
}
