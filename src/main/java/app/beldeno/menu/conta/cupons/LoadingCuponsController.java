/*
 * Screen that activates one coupon and shows the outcome. onCreate reads the optional "cupom" and
 * "ativacaoCupom" extras, registers the activity with CuponsManager and starts ativar at once. The
 * screen is driven by three state methods, statusLoading, statusFalha and statusSucesso, which set
 * the visibility of the GIF spinner, the Lottie animation, the texts and the buttons, and set the
 * sucesso and bloqueiaBackButton flags. An error reply or a connection failure shows the failure
 * state with a retry button. Success shows an animation, and 3 s later the activity sets
 * UsuarioManager's reload flag, which CuponsController reads on resume, and calls
 * CuponsManager.finishAll.
 */
package app.beldeno.menu.conta.cupons;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.managers.CuponsManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.Cupom;
import app.beldeno.util.Util;
import app.beldeno.webservice.model.AtivacaoCupom;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.resources.CupomService;
import app.beldeno.webservice.util.Service;

import com.airbnb.lottie.LottieAnimationView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoadingCuponsController extends AppCompatActivity {

    private GifImageView gifLoadingCupom;
    private LottieAnimationView imgStatus;
    private TextView textStatusCupom, textMsgStatusCupom;
    private ImageButton btnStatusCupom;
    private Button btnVoltarTelaPostosParticipantes;

    /**
     * true only in the success state. bloqueiaBackButton is true while loading and after success,
     * and false after a failure.
     */
    private boolean sucesso;
    private boolean bloqueiaBackButton;

    private Cupom cupom;
    /**
     * Request sent to the activation service. Without it, ativar goes straight to the failure
     * state.
     */
    private AtivacaoCupom ativacaoCupom;

    private CuponsManager cuponsManager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.branco, true);
        setContentView(R.layout.loading_cupons_controller);

        // Both extras are optional. A missing extra leaves its field null.
        if (getIntent().hasExtra("cupom")) {
            cupom = (Cupom) getIntent().getSerializableExtra("cupom");
        }

        if (getIntent().hasExtra("ativacaoCupom")) {
            ativacaoCupom = (AtivacaoCupom) getIntent().getSerializableExtra("ativacaoCupom");
        }

        // Registered before the activation starts, so CuponsManager holds this instance by the
        // time finalizarAtivacaoCupom calls finishAll.
        CuponsManager.setLoadingCuponsController(this);

        initComponentes();

        // Passing null is fine because ativar does not use its View argument. The View parameter
        // lets it also serve as the retry click handler.
        ativar(null);
    }


    private void initComponentes() {
        gifLoadingCupom = (GifImageView) findViewById(R.id.gifLoadingCupom);
        gifLoadingCupom.setVisibility(View.INVISIBLE);

        imgStatus = (LottieAnimationView) findViewById(R.id.statusAnimationCupom);
        imgStatus.setVisibility(View.INVISIBLE);

        textStatusCupom = (TextView) findViewById(R.id.textStatusCupom);
        textStatusCupom.setText("");

        textMsgStatusCupom = (TextView) findViewById(R.id.textMsgStatusCupom);
        textMsgStatusCupom.setText("");

        btnStatusCupom = (ImageButton) findViewById(R.id.btnStatusCupom);
        btnStatusCupom.setOnTouchListener(Util.imgPressEscuro());
        btnStatusCupom.setVisibility(View.INVISIBLE);

        btnVoltarTelaPostosParticipantes = (Button) findViewById(R.id.btnVoltarTelaPostosParticipantes);
        btnVoltarTelaPostosParticipantes.setVisibility(View.GONE);
    }

    /**
     * Tentar ativar cupons.
     */
    public void ativar(View v) {
        // Resets the screen to the loading state first, so a retry from the failure state starts
        // clean.
        statusLoading();

        if (ativacaoCupom != null) {
            new CupomService(new Handler()).ativacao(ativacaoCupom, new Service.ServiceListener() {
                @Override
                public void onSucess(Object retorno) {
                    MensagemResposta msgReposta = (MensagemResposta) retorno;
                    if (retorno instanceof MensagemResposta) {
                        // A reply flagged as an error shows the server's message. Any other
                        // MensagemResposta counts as a successful activation.
                        if (msgReposta.isError()) {
                            statusFalha(msgReposta);
                        } else {
                            onResultAtivar();
                        }
                    }
                }

                @Override
                public void onConnectionError() {
                    // A fixed message is wrapped in a MensagemResposta so that statusFalha handles
                    // server errors and connection errors the same way.
                    MensagemResposta msgReposta = new MensagemResposta();
                    msgReposta.setMensagem("Ocorreu uma falha ao se conectar com o servidor, tente novamente.");
                    statusFalha(msgReposta);
                }
            });
        } else {
            // With no activation data the server is not called, and the same connection-failure
            // message is shown.
            MensagemResposta msgReposta = new MensagemResposta();
            msgReposta.setMensagem("Ocorreu uma falha ao se conectar com o servidor, tente novamente.");
            statusFalha(msgReposta);
        }
    }

    private void statusLoading() {
        sucesso = false;
        bloqueiaBackButton = true;


        try {
            // The spinner GIF is loaded from assets on every call. If loading fails, the exception
            // is only printed and the spinner view is still made visible.
            GifDrawable gifDrawableLoading = new GifDrawable(getAssets(), "loading.gif");
            gifLoadingCupom.setImageDrawable(gifDrawableLoading);
        } catch (Exception e) {
            e.printStackTrace();
        }

        gifLoadingCupom.setVisibility(View.VISIBLE);
        imgStatus.setVisibility(View.INVISIBLE);
        textStatusCupom.setText("Aguarde");
        textMsgStatusCupom.setText("");
        btnStatusCupom.setVisibility(View.INVISIBLE);
        btnVoltarTelaPostosParticipantes.setVisibility(View.GONE);
    }

    private void statusFalha(MensagemResposta msgResposta) {
        bloqueiaBackButton = false;
        sucesso = false;

        gifLoadingCupom.setVisibility(View.INVISIBLE);
        imgStatus.setAnimation("error_cadastro.json");
        imgStatus.setVisibility(View.VISIBLE);
        imgStatus.playAnimation();
        textStatusCupom.setText("Ops :(");
        textMsgStatusCupom.setText(msgResposta.getMensagem());
        // The failure state offers a retry image on btnStatusCupom and shows the button back to
        // the participating-stations screen.
        btnStatusCupom.setImageResource(R.drawable.btn_tentar_novamente);
        btnStatusCupom.setVisibility(View.VISIBLE);
        btnVoltarTelaPostosParticipantes.setVisibility(View.VISIBLE);
    }

    private void onResultAtivar() {
        statusSucesso();
    }

    private void statusSucesso() {
        bloqueiaBackButton = true;
        sucesso = true;
        // Clears the GIF drawable so the spinner image is dropped once activation has succeeded.
        gifLoadingCupom.setImageDrawable(null);
        gifLoadingCupom.setVisibility(View.INVISIBLE);
        btnVoltarTelaPostosParticipantes.setVisibility(View.GONE);

        imgStatus.setVisibility(View.VISIBLE);
        imgStatus.setAnimation("success_cadastro.json");
        imgStatus.playAnimation();

        textStatusCupom.setText("Cupom ativado\ncom sucesso!");
        textMsgStatusCupom.setText("");
        btnStatusCupom.setVisibility(View.INVISIBLE);


        // The success message and animation stay on screen for 3000 ms before the flow is closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finalizarAtivacaoCupom();
            }
        }, 3000);

    }

    private void finalizarAtivacaoCupom() {
        // Read by CuponsController.onResume, which rebuilds its pager and clears the flag.
        UsuarioManager.setRecarregarCuponsAtivos(true);
        CuponsManager.finishAll();
    }

    public void fechar(View view) {
        finish();
    }
}
