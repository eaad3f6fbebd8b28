/*
 * Shows the signed-in user's used coupons page by page in the coupon pager, fetching them with
 * CupomService.usados and a filter of user id, page number, page size 20 and an all-loaded flag.
 * The first load shows a shimmer, a swipe refresh the swipe spinner, and a further page a loading
 * row in CuponsUsadosAdapter. Each response appends to listaCupons and then shows either the list
 * or the empty frame. onBottomReached advances the page through loadMore, and a failed page is
 * stepped back. A swipe or a tap on the empty frame resets the filter to page 1 and starts a new
 * list.
 */
package app.beldeno.menu.conta.cupons.viewpager;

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
import app.beldeno.model.Cupom;
import app.beldeno.model.Usuario;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;
import app.beldeno.webservice.model.FiltroCuponsUsados;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaCuponsUsados;
import app.beldeno.webservice.resources.CupomService;
import app.beldeno.webservice.util.Service;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentListaCuponsUsados#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentListaCuponsUsados extends Fragment implements CustomRecyclerViewListener, SwipeRefreshLayout.OnRefreshListener{
    private static final String ARG_PAGINA = "pagina";
    /**
     * True while a request is outstanding; onBottomReached reads it so no second page request goes
     * out before the first answers.
     */
    private boolean isLoading = false;

    private PaginaCupons pagina;
    /**
     * Accumulates every page loaded since the last reset; its size is compared with the server's
     * total and with the last visible position.
     */
    private List<Cupom> listaCupons;
    private boolean firstLoad;
    private RecyclerView recyclerCupons;
    private CuponsUsadosAdapter adapter;
    private ImageButton btnOkCupons;
    private SwipeRefreshLayout swipeRefreshCupons;
    private ShimmerFrameLayout cupomUsadoShimmer;
    /**
     * Carries the paging state between requests: page number, limit and whether every record is
     * loaded.
     */
    private FiltroCuponsUsados filtro;
    private ConstraintLayout frameNenhumCupomUsado;

    public FragmentListaCuponsUsados() {
        // Required empty public constructor
    }

    public static FragmentListaCuponsUsados newInstance(PaginaCupons cupons) {
        FragmentListaCuponsUsados fragment = new FragmentListaCuponsUsados();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGINA, cupons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initFiltro();
        preencheCampos();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pagina = (PaginaCupons) getArguments().getSerializable(ARG_PAGINA);
        }

        firstLoad = true;
    }

    /**
     * The first call builds the adapter; later calls give it the grown list and redraw all rows.
     * The empty frame shows only when no coupons are loaded.
     */
    public void refreshListView(){
        if(adapter == null){
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerCupons.setLayoutManager( layoutManager );

            adapter = new CuponsUsadosAdapter(getContext(), listaCupons, this);
            recyclerCupons.setAdapter(adapter);
            recyclerCupons.setHasFixedSize(true);
        }else{
            adapter.setItens(listaCupons);
            adapter.notifyDataSetChanged();
        }

        if(listaCupons != null && listaCupons.size() > 0){
            esconderListaVazia();
        }else{
            exibirListaVazia();
        }
    }

    private void preencheCampos() {
        carregarDados();
    }

    private void initFiltro() {
        Usuario usuario = UsuarioManager.recuperarUsuarioLogado(getContext());

        filtro = new FiltroCuponsUsados();
        filtro.setIdUsuario(usuario.getId());
        // Page 1 and limit 20 are what onBottomReached measures against: a full first page ends at
        // position 19.
        filtro.setPagina(1);
        filtro.setLimite(20);
        filtro.setCarregouTodos(false);
    }

    private void carregarDados(){

        // Three kinds of load: first (shimmer), swipe (spinner already shown by
        // SwipeRefreshLayout) and next page (adapter loading row).
        if(firstLoad){
            exibirShimmer();
        }else{
            if(!swipeRefreshCupons.isRefreshing()){
                mostrarLoading();
            }
        }
        isLoading = true;

        CupomService services = new CupomService(new Handler());
        services.usados(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object resultado) {
                isLoading = false;

                if(firstLoad){
                    firstLoad = false;
                    esconderShimmer();
                }else{
                    if(swipeRefreshCupons.isRefreshing()){
                        swipeRefreshCupons.setRefreshing(false);
                    }else{
                        esconderLoading();
                    }
                }

                if(resultado instanceof RespostaCuponsUsados){
                    onResultCarregarDados((RespostaCuponsUsados) resultado);
                }else if(resultado instanceof MensagemResposta){
                    MensagemResposta mensagemErro = (MensagemResposta) resultado;
                    new Alerta(getActivity(), "Alerta!", mensagemErro.getMensagem(), Alerta.TIPO_COMUM).show();
                    // A message on a later page keeps the loaded pages visible and undoes the page
                    // advance; on page 1 nothing is loaded, so the empty frame shows.
                    if(filtro.getPagina() > 1){
                        voltarPaginaQueFalhou();
                    }else{
                        exibirListaVazia();
                    }
                }
            }

            @Override
            public void onConnectionError() {
                isLoading = false;

                // On the first load the empty frame offers a retry; a failed swipe only stops the
                // spinner; a failed next page hides its loading row and rolls the page back.
                if(firstLoad){
                    firstLoad = false;
                    esconderShimmer();
                    exibirListaVazia();
                }else{
                    if(swipeRefreshCupons.isRefreshing()){
                        swipeRefreshCupons.setRefreshing(false);
                    }else{
                        esconderLoading();
                        voltarPaginaQueFalhou();
                    }
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lista_cupons_usados, container, false);

        swipeRefreshCupons = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshCuponsUsados);
        swipeRefreshCupons.setColorSchemeResources(R.color.vermelho);
        swipeRefreshCupons.setOnRefreshListener(this);

        cupomUsadoShimmer = (ShimmerFrameLayout) view.findViewById(R.id.cupomUsadoShimmer);

        recyclerCupons = (RecyclerView) view.findViewById(R.id.recyclerCuponsUsados);
        frameNenhumCupomUsado = (ConstraintLayout) view.findViewById(R.id.frameEmptyCuponsUsados);
        frameNenhumCupomUsado.setVisibility(View.GONE);

        frameNenhumCupomUsado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recarregarLista();
            }
        });

        return view;
    }

    private void onResultCarregarDados(RespostaCuponsUsados result){
        if(listaCupons == null){
            listaCupons = new ArrayList<>();
        }

        // A null cupons field appends nothing and leaves carregouTodos unchanged.
        if(result.getCupons() != null){
            listaCupons.addAll(result.getCupons());

            // Example: with totalRegistros 35, page 1 leaves 20 items and more remain; page 2 adds
            // 15 to reach 35, so carregouTodos becomes true and onBottomReached stops asking.
            if(listaCupons.size() >= result.getTotalRegistros()){
                filtro.setCarregouTodos(true);
            }
        }

        refreshListView();
    }

    @Override
    public void onRefresh() {
        // The new list and reset filter make the next response the only content. firstLoad stays
        // false and the spinner is refreshing, so carregarDados shows neither the shimmer nor the
        // loading row.
        listaCupons = new ArrayList<>();
        initFiltro();
        carregarDados();
    }

    private void exibirShimmer() {
        frameNenhumCupomUsado.setVisibility(View.GONE);
        swipeRefreshCupons.setVisibility(View.GONE);
        cupomUsadoShimmer.setVisibility(View.VISIBLE);
        cupomUsadoShimmer.startShimmer();
    }

    private void esconderShimmer() {
        frameNenhumCupomUsado.setVisibility(View.GONE);
        swipeRefreshCupons.setVisibility(View.VISIBLE);
        cupomUsadoShimmer.setVisibility(View.GONE);
        cupomUsadoShimmer.stopShimmer();
    }

    @Override
    public void onBottomReached(int position) {
        // load the next page once the last item of a full page is reached
        if( (position >= filtro.getLimite() - 1) &&  (position == listaCupons.size() - 1) && !isLoading && !filtro.isCarregouTodos() ){
            loadMore();
        }
    }

    @Override
    public void onRecyclerViewItemClick(int position) {

    }

    /**
     * The page advances before the request, and the response is appended to listaCupons. A failed
     * request steps the page back.
     */
    private void loadMore() {
        filtro.setPagina(filtro.getPagina() + 1);
        carregarDados();
    }

    private void mostrarLoading(){
        if(adapter != null){
            // Does nothing until the first response has built the adapter.
            adapter.showLoading();
        }
    }

    /**
     * A failed next page: its loading row is redrawn hidden and the same page is asked again next
     * time.
     */
    private void voltarPaginaQueFalhou(){
        // Reached only from a next-page load, which onBottomReached starts from an adapter row, so
        // the adapter exists here; listaCupons.size() is the position just after the last coupon.
        adapter.notifyItemChanged(listaCupons.size());
        filtro.setPagina(filtro.getPagina() - 1);
    }

    private void esconderLoading(){
        if(adapter != null){
            adapter.hideLoading();
        }
    }

    public void fecharListaCupons(View view) {
    }

    private void exibirListaVazia(){
        frameNenhumCupomUsado.setVisibility(View.VISIBLE);
        cupomUsadoShimmer.setVisibility(View.GONE);
        swipeRefreshCupons.setVisibility(View.GONE);
    }

    private void esconderListaVazia(){
        frameNenhumCupomUsado.setVisibility(View.GONE);
        cupomUsadoShimmer.setVisibility(View.GONE);
        swipeRefreshCupons.setVisibility(View.VISIBLE);
    }

    /**
     * Tap on the empty frame: unlike onRefresh it sets firstLoad, so the shimmer covers the
     * reload.
     */
    public void recarregarLista() {
        listaCupons = new ArrayList<>();
        firstLoad = true;
        initFiltro();
        carregarDados();
    }
}
