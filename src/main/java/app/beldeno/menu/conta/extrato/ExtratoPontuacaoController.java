/*
 * Activity that shows the current user's points history one page at a time. onCreate finds the
 * views, builds a filter for the user (page 1, 20 per page) and calls carregarPontuacoes, which
 * asks PontuacaoService for one page. The first request shows a shimmer placeholder, and later
 * requests use the adapter's footer instead. Results are added to the pontuacoes list, which the
 * adapter also holds; when the adapter binds its last row it calls onBottomReached, which moves to
 * the next page and repeats the request. isLoading, firstLoad and the filter's carregouTodos flag
 * allow only one request at a time and stop paging after the last record.
 */
package app.beldeno.menu.conta.extrato;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.Pontuacao;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;
import app.beldeno.webservice.model.FiltroHistoricoPontuacao;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaHistoricoPontuacao;
import app.beldeno.webservice.resources.PontuacaoService;
import app.beldeno.webservice.util.Service;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ExtratoPontuacaoController extends AppCompatActivity implements CustomRecyclerViewListener {

    /**
     * Holds the user id, the current page, the page size and the carregouTodos flag; loadMore
     * changes its page in place before each further request.
     */
    private FiltroHistoricoPontuacao filtro;
    private List<Pontuacao> pontuacoes;
    /**
     * True from the moment a request is sent until either callback runs, and onBottomReached does
     * not page while it is set.
     */
    private boolean isLoading = false;
    /**
     * Chooses between the full-screen shimmer and the adapter footer; the first response clears
     * it, whether that response succeeds or fails.
     */
    private boolean firstLoad = true;
    private RecyclerView recyclerExtrato;
    private ShimmerFrameLayout shimmerExtrato;
    private ConstraintLayout frameEmpty;
    private RecyclerView.LayoutManager layoutManager;
    private ExtratoAdapter adapter;

    //------------------------
    // Life Circle
    //------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(),this,R.color.branco,true);
        setContentView(R.layout.extrato_pontuacao_controller);
        // initComponentes and initFiltro must both run before carregarPontuacoes, which reads
        // frameEmpty, recyclerExtrato, shimmerExtrato, the filter and the list.
        initComponentes();
        initFiltro();
        carregarPontuacoes();
    }


    /**
     * Takes a View so it can serve as a click handler; all it does is close the screen.
     */
    public void fecharExtrato(View view) {
        finish();
    }

    private void initFiltro() {
        this.filtro = new FiltroHistoricoPontuacao();
        // UsuarioManager.getUsuario() must return a user at this point, since its id is read
        // directly.
        this.filtro.setIdUsuario(UsuarioManager.getUsuario().getId());
        this.filtro.setPagina(1);
        // The limit of 20 also sets the threshold in onBottomReached: paging is considered only
        // once position 19 or later is bound.
        this.filtro.setLimite(20);
        this.pontuacoes = new ArrayList<>();
    }

    private void carregarPontuacoes() {
        this.frameEmpty.setVisibility(View.GONE);
        if (firstLoad) {
            this.exibirShimmer();
        } else {
            this.mostrarLoading();
        }

        // Set before the asynchronous call so that a bottom-reached callback arriving in the
        // meantime does not start a second request.
        isLoading = true;
        PontuacaoService pontuacaoService = new PontuacaoService(new Handler());
        pontuacaoService.historico(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                if (firstLoad) { // Sem Paginação
                    firstLoad = false;
                    esconderShimmer();
                } else { // Com paginação
                    esconderLoading();
                }
                isLoading = false;
                // A MensagemResposta shows the empty frame and then an alert whose OK button
                // closes the activity.
                if (object instanceof RespostaHistoricoPontuacao) {
                    onResultCarregarDados((RespostaHistoricoPontuacao) object);
                } else if (object instanceof MensagemResposta) {
                    MensagemResposta resposta = (MensagemResposta) object;
                    frameEmpty.setVisibility(View.VISIBLE);
                    alertaErro(resposta.getMensagem());
                }
            }

            @Override
            public void onConnectionError() {
                if (firstLoad) {
                    firstLoad = false;
                    esconderShimmer();
                } else {
                    esconderLoading();
                }
                isLoading = false;
                alertaErro("Ocorreu uma falha ao se conectar com o servidor, tente novamente.");
            }
        });
    }

    /**
     * Every error path ends here, and confirming the alert finishes the activity instead of
     * offering a retry.
     */
    private void alertaErro(String mensagem) {
        Alerta alerta = new Alerta(this, "Alerta!", mensagem, Alerta.TIPO_COMUM);
        alerta.setBtnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta.hide();
                finish();
            }
        });
        alerta.show();
    }

    private void onResultCarregarDados(RespostaHistoricoPontuacao resposta) {
        if (pontuacoes == null) pontuacoes = new ArrayList<>();

        if (resposta.getPontuacoes() != null) {
            // Pages are added in the order they arrive; with totalRegistros 35 and a limit of 20,
            // the first page leaves 20 < 35, and the second brings the list to 35 and sets
            // carregouTodos, so no third request is made.
            pontuacoes.addAll(resposta.getPontuacoes());
            if (pontuacoes.size() >= resposta.getTotalRegistros()) {
                filtro.setCarregouTodos(true);
            }
        }

        // Runs before the visibility check so that the adapter exists on the first response.
        this.refreshListView();

        // A count of zero hides the list and shows the empty frame; any items hide the empty frame
        // again.
        if(pontuacoes.size() == 0){
            recyclerExtrato.setVisibility(View.INVISIBLE);
            frameEmpty.setVisibility(View.VISIBLE);
        } else {
            recyclerExtrato.setVisibility(View.VISIBLE);
            frameEmpty.setVisibility(View.GONE);
        }
    }


    //--------------------
    // RecyclerView Control
    //--------------------
    private void refreshListView() {
        // The adapter is created once, on the first response, around this same pontuacoes list;
        // later responses pass the list again and call notifyDataSetChanged, which also rebinds
        // the footer with the current loading flag.
        if (this.adapter == null) {
            layoutManager = new LinearLayoutManager(ExtratoPontuacaoController.this);
            recyclerExtrato.setLayoutManager(layoutManager);
            adapter = new ExtratoAdapter(pontuacoes, ExtratoPontuacaoController.this);
            recyclerExtrato.setAdapter(adapter);
            recyclerExtrato.setHasFixedSize(true);
            recyclerExtrato.setItemViewCacheSize(20);
            recyclerExtrato.setDrawingCacheEnabled(true);
            recyclerExtrato.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        } else {
            adapter.setItens(pontuacoes);
            adapter.notifyDataSetChanged();
        }
    }

    //------------------------
    // RecyclerView Listener
    //------------------------
    @Override
    public void onRecyclerViewItemClick(int position) {
        // position comes from the adapter's data rows, which index this same list.
        Pontuacao pontuacao = pontuacoes.get(position);

        // Only pending entries respond to a tap, with an alert titled with the user's formatted
        // name.
        if(pontuacao.getPendente()){
            String nome = Util.formatNome(UsuarioManager.getUsuario().getNome());
            String mensagem = "Sua pontuação foi registrada, no entanto, ainda não foi possível validá-la, mas fique tranquilo, se tudo correr bem, dentro de algumas horas ela estará disponível.";

            Alerta alerta = new Alerta(ExtratoPontuacaoController.this, nome, mensagem, Alerta.TIPO_COMUM);
            alerta.show();
        }

    }

    @Override
    public void onBottomReached(int position) {
        // All four checks must pass: the bound row is at index limite - 1 or later (19 with a
        // limit of 20), it is the last loaded entry, no request is running, and not every record
        // has arrived yet. A history shorter than one full page therefore never pages.
        if (position >= (this.filtro.getLimite() - 1)) {
            if (position == this.pontuacoes.size() - 1) {
                if (!this.isLoading) {
                    if (!this.filtro.isCarregouTodos()) {
                        this.loadMore();
                    }
                }
            }
        }
    }

    private void loadMore() {
        // The page number is moved forward before the request, so carregarPontuacoes sends the
        // same filter object asking for the next page.
        this.filtro.setPagina(this.filtro.getPagina() + 1);
        this.carregarPontuacoes();
    }



    //--------------------
    // Layout
    //--------------------

    private void exibirShimmer() {
        // INVISIBLE keeps the list's layout space while the shimmer covers it.
        this.recyclerExtrato.setVisibility(View.INVISIBLE);
        this.shimmerExtrato.setVisibility(View.VISIBLE);
        this.shimmerExtrato.startShimmer();
    }

    private void esconderShimmer() {
        this.recyclerExtrato.setVisibility(View.VISIBLE);
        this.shimmerExtrato.setVisibility(View.GONE);
        this.shimmerExtrato.stopShimmer();
    }

    private void mostrarLoading() {
        // Before the first response no adapter exists, so there is no footer to show; a flag
        // change appears only when the footer is next bound.
        if(adapter != null)
            adapter.showLoading();
    }

    private void esconderLoading() {
        if(adapter != null)
            adapter.hideLoading();
    }


    private void initComponentes() {
        ImageButton btnFecharExtrato = findViewById(R.id.btnFecharExtrato);
        btnFecharExtrato.setOnTouchListener(Util.imgPressClaro());

        this.recyclerExtrato = (RecyclerView) findViewById(R.id.recyclerExtrato);
        this.shimmerExtrato = findViewById(R.id.shimmerExtrato);
        this.frameEmpty = findViewById(R.id.frameEmptyExtrato);
        this.frameEmpty.setVisibility(View.GONE);

        // Impede que o pai intercepte os toques do RecyclerView
        recyclerExtrato.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.onTouchEvent(event);
                return true;
            }
        });

    }

}
