/*
 * Sends a redemption request and shows its progress. It reads a SolicitacaoResgate and an optional
 * Premio from the intent, calls PremiosService and switches between loading, failure and success
 * states. Failure enables back, a retry button that calls resgatar again, and a return button.
 * Success waits three seconds and then finishes according to the request: an order updates the
 * wallet flags, clears the cart and calls PedidoActivityManager.finishAll, while a prize updates
 * the wallet flags and opens the token screen.
 */
package app.beldeno.menu.carteira.premios.conferencia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.managers.CarrinhoManager;
import app.beldeno.managers.PedidoActivityManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.carteira.premios.detalhespremios.TokenResgateController;
import app.beldeno.model.Premio;
import app.beldeno.util.Util;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RespostaResgatePosto;
import app.beldeno.webservice.model.SolicitacaoResgate;
import app.beldeno.webservice.resources.PremiosService;
import app.beldeno.webservice.util.Service;

import com.airbnb.lottie.LottieAnimationView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoadingResgatarController extends AppCompatActivity {
    /**
     * True while loading and after success, and false only in the failure state, which is the one
     * state where onBackPressed may close the screen.
     */
    private boolean bloqueiaBackButton;

    private GifImageView imgLoading;
    private LottieAnimationView imgStatus;
    private TextView textStatusUsuario;
    private ImageButton btnStatusUsuario;
    private TextView textMsgStatusUsuario;
    private Button btnVoltarTelaCadastro;
    private boolean sucesso;
    private SolicitacaoResgate solicitacaoResgate;

    /**
     * Set only when the server answers with a RespostaResgatePosto. A plain success message leaves
     * it null.
     */
    private RespostaResgatePosto respostaResgatePosto;

    /**
     * Used only when the request carries no order, to compute the debited points and reach the
     * token screen.
     */
    private Premio premio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_resgatar_controller);
        PedidoActivityManager.setLoadingResgatarController(this);

        if (getIntent().hasExtra("solicitacaoResgate")) {
            this.solicitacaoResgate = (SolicitacaoResgate) getIntent().getSerializableExtra("solicitacaoResgate");
        }
        if (getIntent().hasExtra("premio")) {
            this.premio = (Premio) getIntent().getSerializableExtra("premio");
        }

        initComponentes();

        // The request starts as soon as the screen is created, after initComponentes has found the
        // views that statusLoading writes to.
        resgatar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PedidoActivityManager.setLoadingResgatarController(null);
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen only after a failure, never while loading or after success.
        if (!bloqueiaBackButton) {
            super.onBackPressed();
        }
    }

    private void initComponentes() {
        imgLoading = (GifImageView) findViewById(R.id.gifLoadingCadastro);
        imgLoading.setVisibility(View.INVISIBLE);

        imgStatus = (LottieAnimationView) findViewById(R.id.statusAnimationCadastro);
        imgStatus.setVisibility(View.INVISIBLE);

        textStatusUsuario = (TextView) findViewById(R.id.textStatusUsuario);
        textStatusUsuario.setText("");

        textMsgStatusUsuario = (TextView) findViewById(R.id.textMsgStatusUsuario);
        textMsgStatusUsuario.setText("");

        btnStatusUsuario = (ImageButton) findViewById(R.id.btnStatusUsuario);
        btnStatusUsuario.setOnTouchListener(Util.imgPressEscuro());
        btnStatusUsuario.setVisibility(View.INVISIBLE);

        btnVoltarTelaCadastro = (Button) findViewById(R.id.btnVoltarTelaCadastro);
        btnVoltarTelaCadastro.setVisibility(View.GONE);
    }

    /**
     * Each call, including a retry from acaoBtnStatus, resets the screen to loading and sends a
     * new request with the same SolicitacaoResgate.
     */
    public void resgatar() {
        statusLoading();

        PremiosService service = new PremiosService(new Handler());
        service.resgatarPremios(solicitacaoResgate, new Service.ServiceListener() {
            @Override
            public void onSucess(Object resultado) {
                if (resultado instanceof RespostaResgatePosto) { // Sucesso
                    respostaResgatePosto = (RespostaResgatePosto) resultado;
                    onResultResgatar();

                } else if (resultado instanceof MensagemResposta) { // Mensagem do servidor (erro ou sucesso)
                    MensagemResposta mensagemResposta = (MensagemResposta) resultado;
                    if (mensagemResposta.isError()) {
                        statusFalha(mensagemResposta);
                    } else {
                        onResultResgatar();
                    }
                }
            }

            @Override
            public void onConnectionError() {
                // A connection failure is wrapped in a MensagemResposta so it takes the same
                // failure path as a server error.
                MensagemResposta mensagemResposta = new MensagemResposta();
                mensagemResposta.setMensagem("Ocorreu uma falha ao se conectar com o servidor, tente novamente.");

                statusFalha(mensagemResposta);
            }
        });
    }

    private void onResultResgatar() {
        statusSucesso();
    }

    private void statusSucesso() {
        // Back stays blocked after success because finalizar closes this screen itself.
        bloqueiaBackButton = true;
        sucesso = true;

        imgLoading.setImageDrawable(null);
        imgLoading.setVisibility(View.INVISIBLE);
        btnVoltarTelaCadastro.setVisibility(View.GONE);
        imgStatus.setVisibility(View.VISIBLE);
        imgStatus.setAnimation("success_cadastro.json");
        imgStatus.playAnimation();

        // The title depends only on whether the request carries an order, not on the Premio extra.
        if (solicitacaoResgate.getPedido() != null) {
            textStatusUsuario.setText("Pedido realizado\ncom sucesso!");

        } else {
            textStatusUsuario.setText("Resgate realizado\ncom sucesso!");
        }

        textMsgStatusUsuario.setText("");
        btnStatusUsuario.setVisibility(View.INVISIBLE);

        // Executa runnable após 3s
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finalizar();
            }
        }, 3000); // 3seg
    }

    /**
     * A request with no order and no prize leaves the screen open, with back still blocked.
     */
    private void finalizar() {
        if (solicitacaoResgate.getPedido() != null) {
            finalizarResgatePedido();

        } else if (premio != null) {
            finalizarResgatePremio();
        }
    }

    private void finalizarResgatePremio() {
        // Recarrega dados da carteira...
        int pontosDebitados = (premio.getPontuacaoResgate() != null) ? premio.getPontuacaoResgate() : 0;
        if (premio.getPromocao() != null &&
                premio.getPromocao() &&
                premio.getPontuacaoPromocao() != null &&
                premio.getPontuacaoPromocao() > 0) {

            pontosDebitados = premio.getPontuacaoPromocao();
        }

        UsuarioManager.setRecarregarCarteira(true);
        UsuarioManager.setPontuacaoDebitada(pontosDebitados);

        // The token screen is started before finish, so the user lands on it and this screen
        // leaves the back stack.
        // A success message leaves respostaResgatePosto null; the token screen then shows no token.
        Intent intent = new Intent(this, TokenResgateController.class);
        intent.putExtra("token", respostaResgatePosto != null ? respostaResgatePosto.getToken() : null);
        startActivity(intent);
        finish();
    }

    private void finalizarResgatePedido() {
        // Recarrega dados da carteira...
        int pontosDebitados = (CarrinhoManager.getPedido().getTotalPontosPedido() != null) ? CarrinhoManager.getPedido().getTotalPontosPedido() : 0;

        UsuarioManager.setRecarregarCarteira(true);
        UsuarioManager.setPontuacaoDebitada(pontosDebitados);
        UsuarioManager.setAbrirResgates(true);
        UsuarioManager.setRecarregarResgates(true);

        CarrinhoManager.limpar(); // Apaga dados do carrinho
        PedidoActivityManager.finishAll();
    }

    private void statusLoading() {
        sucesso = false;
        bloqueiaBackButton = true;

        // A failure to load the GIF is only printed. The view is still made visible, without an
        // animation.
        try {
            GifDrawable gifDrawable = new GifDrawable(getAssets(), "loading.gif");
            imgLoading.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imgLoading.setVisibility(View.VISIBLE);
        imgStatus.setVisibility(View.INVISIBLE);
        textStatusUsuario.setText("Aguarde");
        textMsgStatusUsuario.setText("");
        btnStatusUsuario.setVisibility(View.INVISIBLE);
        btnVoltarTelaCadastro.setVisibility(View.GONE);
    }

    private void statusFalha(MensagemResposta mensagemResposta) {
        // Back is allowed again, and both the retry and return buttons are shown.
        bloqueiaBackButton = false;
        sucesso = false;

        imgLoading.setVisibility(View.INVISIBLE);
        imgStatus.setAnimation("error_cadastro.json");
        imgStatus.setVisibility(View.VISIBLE);
        imgStatus.playAnimation();

        textStatusUsuario.setText("Ops :(");
        textMsgStatusUsuario.setText(mensagemResposta.getMensagem());
        // btnStatusUsuario becomes the retry button, and its handler acaoBtnStatus calls resgatar.
        btnStatusUsuario.setImageResource(R.drawable.btn_tentar_novamente);
        btnStatusUsuario.setVisibility(View.VISIBLE);
        btnVoltarTelaCadastro.setVisibility(View.VISIBLE);
    }

    public void voltarTelaAnterior(View v) {
        finish();
    }

    public void acaoBtnStatus(View v) {
        resgatar();
    }

}
