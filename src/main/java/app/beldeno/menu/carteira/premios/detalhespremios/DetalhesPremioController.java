/*
 * Shows one prize's images, title, description and points, and lets the user like or dislike it
 * and start getting it. The prize either comes ready in the intent or, when an id is passed, is
 * fetched through PremiosService. In both cases the cart-or-redeem choice is worked out, the
 * fields are filled and a view is recorded. Confirming the dialog either adds an ItemPedido to
 * CarrinhoManager and opens the cart, or hands a SolicitacaoResgate to LoadingResgatarController.
 * While alive, the instance is registered with PedidoActivityManager and ResgateActivityManager.
 */
package app.beldeno.menu.carteira.premios.detalhespremios;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.beldeno.R;
import app.beldeno.managers.CarrinhoManager;
import app.beldeno.managers.PedidoActivityManager;
import app.beldeno.managers.ResgateActivityManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.carteira.premios.carrinho.CarrinhoController;
import app.beldeno.menu.carteira.premios.conferencia.LoadingResgatarController;
import app.beldeno.model.ItemPedido;
import app.beldeno.model.Premio;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.alert.Loading;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.ReagirPremio;
import app.beldeno.webservice.model.RespostaResgatePosto;
import app.beldeno.webservice.model.SolicitacaoResgate;
import app.beldeno.webservice.resources.PremiosService;
import app.beldeno.webservice.util.Service;

import com.google.android.material.tabs.TabLayout;

public class DetalhesPremioController extends AppCompatActivity {

    private TabLayout tabLayoutImagensPremio;
    private ViewPager viewPagerImagensPremio;

    private TextView txtTituloPremio;
    private ImageView imgPremioEmDestaque;
    private TextView txtPontosPremio;
    private TextView txtDescricaoPremio;
    private TextView txtDescricaoBotaoResgate;

    private ImageButton btnCurtirPremio;
    private ImageButton btnDescurtirPremio;
    private ImageButton btnCarrinhoDetalhes;

    private ImageView imgBadgeCarrinho;
    private TextView txtQtdItensCarrinho;
    private ImageView imgDestaque;


    /**
     * Set from the intent at creation, or replaced once the asynchronous lookup returns. Until
     * then it may be null, which registrarVisualizacao, preencheCampos and atualizaIconesCurtida
     * guard against.
     */
    private Premio premio;
    private Usuario usuarioLogado;

    private ViewPagerImagemPremioAdapter imagensAdapter;

    private Loading loading;
    /**
     * True sends a confirmed prize to the cart, false sends it to direct redemption. It is
     * recomputed each time premio is set.
     */
    private boolean adicionarNoCarrinho = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.vermelhoHeader,false);
        setContentView(R.layout.detalhes_premio_controller);
        // Registration is undone in onDestroy so the managers do not keep a destroyed activity.
        PedidoActivityManager.setDetalhesPremioController(this);
        ResgateActivityManager.setDetalhesPremioController(this);

        usuarioLogado = UsuarioManager.recuperarUsuarioLogado(this);

        premio = (Premio) getIntent().getSerializableExtra("premio");
        long idPremio = getIntent().getLongExtra("idPremio", 0);

        // Views must be looked up before preencheCampos or atualizarBotaoCarrinho touch them.
        initComponentes();

        // An id in the intent takes priority over any serialized prize. The fields are filled
        // later, from the loaded prize, in onResultCarregarPremio.
        if (idPremio > 0)
            carregarPremio(idPremio);
        else{
            // This branch expects the "premio" extra, because verificaSeDeveAdicionarNoCarrinho
            // reads it directly.
            adicionarNoCarrinho = verificaSeDeveAdicionarNoCarrinho();

            preencheCampos();

            registrarVisualizacao();
        }

    }

    private void carregarPremio(long idPremio) {
        loading = new Loading(this);
        loading.show();

        // new Handler() binds to the looper of the thread running onCreate, the main thread.
        PremiosService premiosService = new PremiosService(new Handler());
        premiosService.porId(idPremio, new Service.ServiceListener() {
            @Override
            public void onSucess(Object resultado) {
                // The loading dialog is hidden on every callback path so it never stays on screen.
                loading.hide();

                // A Premio fills the screen. A MensagemResposta is shown and closes the screen on
                // OK. Any other result leaves the views as the layout drew them.
                if(resultado instanceof Premio){
                    onResultCarregarPremio((Premio) resultado);
                }else if(resultado instanceof  MensagemResposta){
                    MensagemResposta mensagemResposta = (MensagemResposta) resultado;
                    Alerta alertErro = new Alerta(DetalhesPremioController.this, "Alerta!", mensagemResposta.getMensagem(), Alerta.TIPO_COMUM);
                    alertErro.setBtnOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertErro.hide();
                            finish();
                        }
                    });
                    alertErro.show();
                }
            }

            @Override
            public void onConnectionError() {
                loading.hide();

                // Without a connection there is nothing to show, so pressing OK closes the screen,
                // as it does after a server message.
                Alerta alertErro = new Alerta(DetalhesPremioController.this, "Alerta!", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Alerta.TIPO_COMUM);
                alertErro.setBtnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertErro.hide();
                        finish();
                    }
                });
                alertErro.show();
            }
        });
    }

    private void onResultCarregarPremio(Premio premio) {
        this.premio = premio;
        // Same sequence as the else branch in onCreate, run once the fetched prize is available.
        adicionarNoCarrinho = verificaSeDeveAdicionarNoCarrinho();

        preencheCampos();

        registrarVisualizacao();
    }

    private void registrarVisualizacao() {
        // Fire-and-forget: both callbacks ignore the outcome, so a failed view count never
        // disturbs the screen.
        if(premio != null){
            PremiosService premiosService = new PremiosService(new Handler());
            premiosService.registrarVisualizacao(premio.getId(), new Service.ServiceListener() {
                @Override
                public void onSucess(Object result) {
                    //Nothing todo
                }

                @Override
                public void onConnectionError() {
                    //Nothing todo
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so the badge reflects items added or removed in the
        // cart meanwhile.
        atualizarBotaoCarrinho();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PedidoActivityManager.setDetalhesPremioController(null);
        ResgateActivityManager.setDetalhesPremioController(null);
    }


    private boolean verificaSeDeveAdicionarNoCarrinho(){
        // Prizes exclusive to a partner, or tied to a posto or a rede, skip the cart and go to
        // direct redemption. All other prizes go through the cart.
        if((premio.getPremioExclusivoParceiro() != null && premio.getPremioExclusivoParceiro()) || (premio.getPosto() != null) || (premio.getRede() != null) ){
            return false;
        }

        return true;
    }


    public void confirmaResgatePremio(View v){
        String msg = String.format("Deseja realmente resgatar o prêmio %s? ", premio.getTitulo());


        final Alerta alertaConfirmaResgate = new Alerta(this, "Alerta!", msg, Alerta.TIPO_ACTION);
        alertaConfirmaResgate.setBtnSimClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertaConfirmaResgate.hide();

                // The same confirmation dialog leads to either path, chosen by the flag computed
                // when the prize was set.
                if(adicionarNoCarrinho){
                    adicionarNoCarrinho();
                }else{
                    resgatarPremio();
                }
            }
        });
        alertaConfirmaResgate.setBtnNaoImageResource(R.drawable.btn_cancelar_alert);
        alertaConfirmaResgate.setBtnNaoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertaConfirmaResgate.hide();
            }
        });
        alertaConfirmaResgate.show();

    }

    private void adicionarNoCarrinho(){
        ItemPedido itemPedido = new ItemPedido();
        itemPedido.setPremio(premio);
        // One unit per confirmation. Points follow the same promo rule as the display, e.g.
        // resgate 500 with promo 350 stores 350.
        itemPedido.setQuantidade(1.0);

        if(premio.getPontuacaoResgate() != null){
            itemPedido.setPontos(premio.getPontuacaoResgate());
        }

        if(premio.getPromocao() != null && premio.getPromocao()){
            if(premio.getPontuacaoPromocao()!= null && premio.getPontuacaoPromocao() > 0){
                itemPedido.setPontos(premio.getPontuacaoPromocao());
            }
        }
        CarrinhoManager.addItem(itemPedido);

        // Badge is refreshed before the cart opens, so it is already correct when the user comes
        // back.
        atualizarBotaoCarrinho();


        abrirCarrinhoFromDetalhes(null);
    }

    public void abrirCarrinhoFromDetalhes(View v){
        startActivity(new Intent(this, CarrinhoController.class));
    }


    /**
     * Both the badge and the cart button hide when the cart is empty, using INVISIBLE so the
     * header layout keeps its space.
     */
    private void atualizarBotaoCarrinho() {

        if(CarrinhoManager.getQuantidadeItens() > 0) {
            imgBadgeCarrinho.setVisibility(View.VISIBLE);
            txtQtdItensCarrinho.setVisibility(View.VISIBLE);
            txtQtdItensCarrinho.setText(String.valueOf(CarrinhoManager.getQuantidadeItens()));

            btnCarrinhoDetalhes.setVisibility(View.VISIBLE);
        }else{
            imgBadgeCarrinho.setVisibility(View.INVISIBLE);
            txtQtdItensCarrinho.setVisibility(View.INVISIBLE);
            txtQtdItensCarrinho.setText("0");

            btnCarrinhoDetalhes.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A single prize is redeemed with no order attached. LoadingResgatarController receives both
     * the request and the prize.
     */
    private void resgatarPremio() {
        SolicitacaoResgate solicitacaoResgate = new SolicitacaoResgate();

        solicitacaoResgate.setIdPremio(premio.getId());
        solicitacaoResgate.setIdUsuario(usuarioLogado.getId());
        solicitacaoResgate.setPedido(null);

        Intent intent = new Intent(this, LoadingResgatarController.class);
        intent.putExtra("solicitacaoResgate", solicitacaoResgate);
        intent.putExtra("premio", premio);

        startActivity(intent);
    }

    private void onResultResgatarPremio(RespostaResgatePosto respostaResgatePosto) {

        // Points to debit follow the display rule: resgate 1000 with promo 800 debits 800, and a
        // missing resgate with no valid promo debits 0.
        int pontosDebitados = premio.getPontuacaoResgate() != null ? premio.getPontuacaoResgate() : 0;
        if(premio.getPromocao() != null && premio.getPromocao()){
            if(premio.getPontuacaoPromocao()!= null && premio.getPontuacaoPromocao() > 0){
                pontosDebitados = premio.getPontuacaoPromocao();
            }
        }

        // Flags ask the wallet screen to reload and to account for the debited points, then the
        // token screen shows the returned token.
        UsuarioManager.setRecarregarCarteira(true);
        UsuarioManager.setPontuacaoDebitada(pontosDebitados);

        Intent it = new Intent(this, TokenResgateController.class);
        it.putExtra("token", respostaResgatePosto.getToken());
        startActivity(it);
    }

    public void fecharDetalhesPremio(View v){
        finish();
    }

    public void curtirPremio(View v){
        ReagirPremio reagirPremio = new ReagirPremio();
        reagirPremio.setIdPremio(premio.getId());
        reagirPremio.setIdUsuario(usuarioLogado.getId());
        reagirPremio.setPositivo(true);

        registrarReacao(reagirPremio);
    }

    public void descurtirPremio(View v){
        ReagirPremio reagirPremio = new ReagirPremio();
        reagirPremio.setIdPremio(premio.getId());
        reagirPremio.setIdUsuario(usuarioLogado.getId());
        reagirPremio.setPositivo(false);

        registrarReacao(reagirPremio);
    }

    /**
     * Only a MensagemResposta result is acted on. Other results and connection errors leave the
     * icons unchanged.
     */
    private void registrarReacao(ReagirPremio reagirPremio) {
        PremiosService premiosService = new PremiosService(new Handler());
        premiosService.reagir(reagirPremio, new Service.ServiceListener() {
            @Override
            public void onSucess(Object resultado) {
                if(resultado instanceof MensagemResposta){
                    MensagemResposta mensagemResposta = (MensagemResposta)resultado;
                    onResultRegistrarReacao(mensagemResposta,reagirPremio);
                }
            }

            @Override
            public void onConnectionError() {

            }
        });
    }

    private void onResultRegistrarReacao(MensagemResposta mensagemResposta, ReagirPremio reagirPremio) {
        // Local state changes only after the server accepts the reaction. Like and dislike are
        // kept mutually exclusive.
        if(!mensagemResposta.isError()){
            if(reagirPremio.isPositivo()){
                premio.setCurtiu(true);
                premio.setDescurtiu(false);
            }else{
                premio.setCurtiu(false);
                premio.setDescurtiu(true);
            }
            atualizaIconesCurtida();
        }
    }

    private void atualizaIconesCurtida() {
        if(premio != null){
            // A null Boolean counts as not selected for both icons.
            if(premio.getCurtiu() != null && premio.getCurtiu()){
                btnCurtirPremio.setImageResource(R.drawable.btn_curtir_selected);
            }else{
                btnCurtirPremio.setImageResource(R.drawable.btn_curtir);
            }
            if(premio.getDescurtiu() != null && premio.getDescurtiu()){
                btnDescurtirPremio.setImageResource(R.drawable.btn_descurtir_selected);
            }else{
                btnDescurtirPremio.setImageResource(R.drawable.btn_descurtir);
            }
        }
    }

    /**
     * Every text field first shows dashes so missing data stays visible as such. The fields are
     * then filled from premio when it is present. The method ends by refreshing the reaction icons
     * and the cart button.
     */
    private void preencheCampos() {
        //Preenche Título da página
        txtTituloPremio.setText("--");

        txtDescricaoPremio.setText("--");

        txtPontosPremio.setText("--");

        if(adicionarNoCarrinho)
            txtDescricaoBotaoResgate.setText("Me interessei");
        else
            txtDescricaoBotaoResgate.setText("Me interessei");

        if(premio != null){
            // The image pager and its tab indicators are set up only when the prize has at least
            // one image.
            if(premio.getImagens() != null && premio.getImagens().size() > 0){
                imagensAdapter = new ViewPagerImagemPremioAdapter(premio.getImagens(), this);

                viewPagerImagensPremio.setAdapter(imagensAdapter);

                tabLayoutImagensPremio.setupWithViewPager(viewPagerImagensPremio);

                reduceMarginsInTabs(tabLayoutImagensPremio, 2);

            }

            if(premio.getTitulo() != null && premio.getTitulo().length() > 0){
                txtTituloPremio.setText(premio.getTitulo());
            }

            if(premio.getDescricao() != null && premio.getDescricao().length() > 0){
                txtDescricaoPremio.setText(premio.getDescricao());
            }

            if(premio.getPontuacaoResgate() != null){
                txtPontosPremio.setText(Util.formataPontos(premio.getPontuacaoResgate()) );
            }

            if(premio.getPromocao() != null && premio.getPromocao()){
                if(premio.getPontuacaoPromocao()!= null && premio.getPontuacaoPromocao() > 0){
                    txtPontosPremio.setText(Util.formataPontos(premio.getPontuacaoPromocao()));
                }
            }

            // The two highlight views are shown or hidden together, driven by getDestaque.
            if(premio.getDestaque() != null && premio.getDestaque()){
                imgPremioEmDestaque.setVisibility(View.VISIBLE);
                imgDestaque.setVisibility(View.VISIBLE);
            }else{
                imgPremioEmDestaque.setVisibility(View.GONE);
                imgDestaque.setVisibility(View.GONE);
            }
        }
        atualizaIconesCurtida();

        atualizarBotaoCarrinho();
    }

    /**
     * Margins take marginOffset as raw pixels, while padding uses 6 dp scaled by density. With
     * density 3.0, each tab gets 18 px padding on all sides and 2 px side margins from the call in
     * preencheCampos.
     */
    public  void reduceMarginsInTabs(TabLayout tabLayout, int marginOffset) {

        int margin = 6;
        int leftOffset = (int) (margin * getResources().getDisplayMetrics().density);

        // The TabLayout's first child is taken as the strip holding the tab views. Anything other
        // than a ViewGroup is left untouched.
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            for (int i = 0; i < tabStripGroup.getChildCount(); i++) {
                View tabView = tabStripGroup.getChildAt(i);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = marginOffset;
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = marginOffset;
                    tabView.setPadding(leftOffset, leftOffset, leftOffset, leftOffset);
                }
            }

            // The LayoutParams objects were changed in place, so a new layout pass is needed for
            // the new margins to apply.
            tabLayout.requestLayout();
        }
    }

    private void initComponentes() {
        tabLayoutImagensPremio = findViewById(R.id.tabLayoutImagensPremio);
        viewPagerImagensPremio = findViewById(R.id.viewPagerImagensPremio);

        txtTituloPremio = findViewById(R.id.txtTituloPremio);
        txtPontosPremio = findViewById(R.id.txtPontosPremioDetalhe);
        txtDescricaoPremio = findViewById(R.id.txtDescricaoPremio);
        txtDescricaoBotaoResgate = findViewById(R.id.txtDescricaoBotaoResgate);
        txtQtdItensCarrinho = findViewById(R.id.txtQtdItensCarrinho);

        btnCurtirPremio = findViewById(R.id.btnCurtirPremio);
        btnCurtirPremio.setOnTouchListener(Util.imgPressClaro());

        btnDescurtirPremio =findViewById(R.id.btnDescurtirPremio);
        btnDescurtirPremio.setOnTouchListener(Util.imgPressClaro());

        imgBadgeCarrinho =findViewById(R.id.imgBadgeCarrinho);

        imgDestaque =findViewById(R.id.imgDestaque);
        // Both highlight views start hidden. preencheCampos reveals them only for highlighted
        // prizes.
        imgDestaque.setVisibility(View.GONE);

        btnCarrinhoDetalhes = findViewById(R.id.btnCarrinhoDetalhes);
        btnCarrinhoDetalhes.setOnTouchListener(Util.imgPressEscuro());

        // The local variable is reused only to attach the darkening touch effect to two buttons
        // that need no field.
        ImageButton imgBtnEscurecido = findViewById(R.id.btnResgatarPremio);
        imgBtnEscurecido.setOnTouchListener(Util.imgPressEscuro());

        imgBtnEscurecido = findViewById(R.id.btnFecharDetalhesPremio);
        imgBtnEscurecido.setOnTouchListener(Util.imgPressEscuro());

        imgPremioEmDestaque =findViewById(R.id.imgPremioEmDestaque);
        imgPremioEmDestaque.setVisibility(View.GONE);
    }
}
