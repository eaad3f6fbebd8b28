/*
 * Shows one publication passed in the intent extra "publicacao", finishing at once when the extra
 * is missing. When the publication has HTML text enabled but carries no HTML, the full publication
 * is fetched by id behind a loading dialog before the fields are filled; otherwise the received
 * data fills the screen directly. Either way a view is registered with the server, and its outcome
 * is ignored. Like and dislike update the buttons at once, send the reaction and set
 * atualizarListaPublicacoes. Closing through the back key or fecharDetalhesPublicacao then returns
 * the publication as "publicacaoAlterada" with RESULT_OK only when a reaction was tapped, and a
 * failed reaction clears both flags.
 */
package app.beldeno.menu.home.publicacoes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.Publicacao;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.alert.Loading;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.ReagirPublicacao;
import app.beldeno.webservice.resources.PublicacaoService;
import app.beldeno.webservice.util.Service;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;

public class PublicacaoDetalhesController extends AppCompatActivity {

    //Variaveis
    private Publicacao publicacao;
    /**
     * Set by either reaction button and read only when closing, to decide whether a result is sent
     * back.
     */
    private boolean atualizarListaPublicacoes = false;

    //Referencia componentes
    private TextView textData;
    private TextView textTitulo;
    private TextView textDescricao;
    private WebView webViewTextGeral;
    private ImageButton btnCurtir;
    private ImageButton btnDescurtir;
    private ShimmerFrameLayout shimmerImagem;
    private ImageView imgPublicacao;

    //componentes visuais
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setStatusBarColor(getWindow(), this, R.color.branco, true);

        setContentView(R.layout.publicacao_detalhes_controller);

        // Must run before preencheCampos, which writes into the views found here.
        initComponentes();

        if(getIntent().hasExtra("publicacao")){
            publicacao = (Publicacao) getIntent().getSerializableExtra("publicacao");

            if(deveCarregarPublicacaoNaWeb(publicacao)){ //Carrega todos os dados da publicacao
                carregarPublicacao(publicacao.getId());
            }else{ //Os dados recebidos ja bastam para preencher a tela
                preencheCampos();
            }

            // Sent right after the fetch is started or the fields are filled, without waiting for
            // the fetch, since the two calls do not depend on each other.
            registrarVisualizacao();
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the back key through the same close path as the close button so the changed
        // publication is returned as the result.
        fecharDetalhesPublicacao(null);
    }

    private void registrarVisualizacao(){
        // A publication without an id cannot be registered, so no request is sent.
        if(publicacao == null || publicacao.getId() == null){
            return;
        }
        new PublicacaoService(new Handler()).registrarVisualizacao(publicacao.getId(), new Service.ServiceListener() {
            @Override
            public void onSucess(Object o) {
                //Resposta ignorada
            }

            @Override
            public void onConnectionError() {
                //Erro ignorado
            }
        });
     }

    // region Varrificacoes publicacao n terminada a carga

    private void carregarPublicacao(long idPublicacao){

        // Kept in a field so both service callbacks can hide it.
        loading = new Loading(PublicacaoDetalhesController.this);
        loading.show();

        PublicacaoService service = new PublicacaoService(new Handler());
        service.porId(idPublicacao, new Service.ServiceListener() {
            @Override
            public void onSucess(Object o) {
                loading.hide();
                // Only a Publicacao reply fills the screen; an error message is shown in an alert,
                // and any other reply just hides the loading dialog, leaving the fields as the
                // layout defines them.
                if(o instanceof Publicacao){
                    onResultCarregarPublicacao((Publicacao) o);
                }else{
                    if(o instanceof MensagemResposta) {
                        MensagemResposta mensagemResposta = (MensagemResposta) o;
                        // Dismissing the alert only closes it; the activity stays open with the
                        // fields unfilled.
                        final Alerta alerta = new Alerta(PublicacaoDetalhesController.this, "Alerta!", mensagemResposta.getMensagem(), Alerta.TIPO_COMUM);
                        alerta.setBtnOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alerta.hide();
                            }
                        });
                        alerta.show();
                    }
                }
            }

            @Override
            public void onConnectionError() {
                loading.hide();
                final Alerta alerta = new Alerta(PublicacaoDetalhesController.this, "Alerta!", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Alerta.TIPO_COMUM);
                alerta.setBtnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alerta.hide();
                    }
                });
                alerta.show();
            }
        });
    }

    private void onResultCarregarPublicacao(Publicacao publicacao){
        // Replaces the received object so later reactions and the returned result use the fetched
        // publication.
        this.publicacao = publicacao;
        preencheCampos();
    }

    /**
     * Reads the field, which onCreate has just set to the same object. Returns true only when HTML
     * is enabled (true, not null) and the HTML text is null or empty: enabled with "" fetches,
     * while enabled as null or false, or any non-empty HTML, fills the screen directly.
     */
    private boolean deveCarregarPublicacaoNaWeb(Publicacao publicacao){
        if(this.publicacao == null){
            return false;
        }

        if(this.publicacao.getId() == null){
            return false;
        }

        return this.publicacao.getHabilitarTextoHtml() != null && this.publicacao.getHabilitarTextoHtml() && (this.publicacao.getTextoHtml() == null || this.publicacao.getTextoHtml().length() <= 0);
    }

    // endregion

    // region Acoes

    public void fecharDetalhesPublicacao(View v){
        if(atualizarListaPublicacoes){ //So envia o resultado pra activity anterior se houve reacao na publicacao
            Intent intent = getIntent();
            // Returns the current object, reaction flags included, through the original intent;
            // the flag stays set even if the server later rejected the reaction and the flags were
            // cleared.
            intent.putExtra("publicacaoAlterada", publicacao);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    // endregion

    // region Visual

    private void preencheCampos(){
        if(publicacao != null) {
            if(publicacao.getImagem() != null && publicacao.getImagem().length() > 0){
                Glide.
                        with(this)
                        .load("https://painel.example/uploads/" + publicacao.getImagem())
                        .placeholder(R.color.transparente).into(imgPublicacao);
            }

            // Listeners are attached here rather than in initComponentes because they act on the
            // publication, which may only arrive after the fetch.
            btnCurtir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publicacao.setUsuarioCurtiu(true);
                    publicacao.setUsuarioDescurtiu(false);
                    atualizaBtnsReacao();

                    reagirPublicacao(publicacao, true);

                    atualizarListaPublicacoes = true;
                }
            });

            btnDescurtir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publicacao.setUsuarioCurtiu(false);
                    publicacao.setUsuarioDescurtiu(true);
                    atualizaBtnsReacao();

                    reagirPublicacao(publicacao, false);

                    atualizarListaPublicacoes = true;
                }
            });

            // Draws the buttons from the flags the publication already carries before any tap.
            atualizaBtnsReacao();

            // With no date the text keeps whatever the layout sets.
            if(publicacao.getDataPublicacao() != null) {
                textData.setText(Util.formataDataPublicacao(publicacao.getDataPublicacao()));
            }
            textTitulo.setText(publicacao.getTitulo());
            textDescricao.setText(publicacao.getDescricao());

            // The HTML body is wrapped in a full document whose viewport meta tag fits the page to
            // the device width and turns off zooming; the WebView is loaded only when HTML text is
            // present.
            if(publicacao.getTextoHtml() != null && publicacao.getTextoHtml().length() > 0) {
                String html = "<!DOCTYPE html>\n<html>\n<head>\n    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" />\n    <meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />\n</head>\n\n<body >\n"
                        + publicacao.getTextoHtml() + "</body>\n\n</html>";
                // Loaded with an empty base and history URL, as text/html in UTF-8.
                webViewTextGeral.loadDataWithBaseURL("", html, "text/html", "UTF-8","");
            }
        }
    }

    /**
     * Both buttons start from their unselected images, so clearing both flags shows no reaction.
     * If both flags were true, the disliked images, applied last, would win.
     */
    private void atualizaBtnsReacao(){
        btnCurtir.setImageResource(R.drawable.btn_curtir);
        btnDescurtir.setImageResource(R.drawable.btn_descurtir);

        if(publicacao.isUsuarioCurtiu()){
            btnCurtir.setImageResource(R.drawable.btn_curtir_selected);
            btnDescurtir.setImageResource(R.drawable.btn_descurtir);
        }

        if(publicacao.isUsuarioDescurtiu()){
            btnCurtir.setImageResource(R.drawable.btn_curtir);
            btnDescurtir.setImageResource(R.drawable.btn_descurtir_selected);
        }
    }

    /**
     * Same request as in the list adapter, but a failure redraws only the two buttons of this
     * screen.
     */
    private void reagirPublicacao(Publicacao publicacao, boolean curtir){
        Usuario usuario = UsuarioManager.recuperarUsuarioLogado(this);

        ReagirPublicacao reagirPublicacao = new ReagirPublicacao();
        reagirPublicacao.setIdPublicacao(publicacao.getId());
        reagirPublicacao.setIdUsuario(usuario.getId());
        reagirPublicacao.setPositivo(curtir);

        new PublicacaoService(new Handler()).reagir(reagirPublicacao, new Service.ServiceListener() {
            @Override
            public void onSucess(Object o) {
                if(o instanceof MensagemResposta){
                    MensagemResposta mensagemResposta = (MensagemResposta) o;
                    if(mensagemResposta.isError()){
                        // An error reply is shown to the user, then both flags are cleared so the
                        // buttons show no reaction.
                        Toast.makeText(PublicacaoDetalhesController.this, mensagemResposta.getMensagem(), Toast.LENGTH_LONG).show();
                        publicacao.setUsuarioCurtiu(false);
                        publicacao.setUsuarioDescurtiu(false);
                        atualizaBtnsReacao();
                    }
                }
            }

            @Override
            public void onConnectionError() {
                Toast.makeText(PublicacaoDetalhesController.this, "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Toast.LENGTH_LONG).show();
                publicacao.setUsuarioCurtiu(false);
                publicacao.setUsuarioDescurtiu(false);
                atualizaBtnsReacao();
            }
        });
    }

    // endregion

    // region Inicializacao

    private void initComponentes(){
        // Only the press effect is attached here.
        ImageButton btnFecharDetalhesPublicacao = findViewById(R.id.btnFecharDetalhesPublicacao);
        btnFecharDetalhesPublicacao.setOnTouchListener(Util.imgPressClaro());

        shimmerImagem = findViewById(R.id.shimmerImgPublicacao);
        imgPublicacao = findViewById(R.id.img_detalhes_publicacao);
        btnCurtir = findViewById(R.id.btnCurtirPublicacao);
        btnCurtir.setOnTouchListener(Util.imgPressClaro());
        btnDescurtir = findViewById(R.id.btnDescurtirPublicacao);
        btnDescurtir.setOnTouchListener(Util.imgPressClaro());

        textData = findViewById(R.id.data_detalhes_publicacao);
        textTitulo = findViewById(R.id.titulo_detalhes_publicacao);
        textDescricao = findViewById(R.id.descricao_detalhes_publicacao);

        webViewTextGeral = findViewById(R.id.webview_texto_detalhes_publicacao);
    }

    // endregion

    private class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Opens the tapped link inside this same WebView and returns true so the link is not
            // handed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
