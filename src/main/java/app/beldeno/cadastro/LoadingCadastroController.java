/*
 * Saves the user built by the sign-up screens and shows the outcome. onCreate marks the user as
 * new when it has no id yet, then calls salvarUsuario, which shows a loading state and sends
 * UsuarioManager's user to UsuarioService. A returned Usuario is stored locally and in memory; a
 * message reply or a connection error shows a failure state with retry and back buttons. The
 * sucesso flag decides whether acaoBtnStatus navigates or retries, and bloqueiaBackButton blocks
 * back while saving and after success. After success a three-second timer either opens home on a
 * cleared task or finishes the edit screens registered in CadastroActivityManager.
 */
package app.beldeno.cadastro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.managers.CadastroActivityManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.MainTabBarHome;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.resources.UsuarioService;
import app.beldeno.webservice.util.Service;

import com.airbnb.lottie.LottieAnimationView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoadingCadastroController extends AppCompatActivity {

    private GifImageView imgLoading;
    private TextView textStatusUsuario, textMsgStatusUsuario;
    private ImageButton btnStatusUsuario;
    private Button btnVoltarTelaCadastro;
    private LottieAnimationView imgStatus;

    /**
     * Set once in onCreate, true when the user has no id, meaning creation rather than editing.
     * Combined with isCompletarCadastro, it picks the path taken after success.
     */
    private boolean novoUsuario;
    /**
     * True only after statusSucesso; statusLoading and statusFalha reset it to false.
     */
    private boolean sucesso;

    private boolean bloqueiaBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), LoadingCadastroController.this, R.color.branco, true);
        setContentView(R.layout.loading_cadastro_controller);

        // Relies on UsuarioManager holding a user, which InteressesController sets before starting
        // this screen.
        if (UsuarioManager.getUsuario().getId() == null) {
            novoUsuario = true;
        }

        initComponentes();
        salvarUsuario();

    }

    /**************************************************************************************************************/
    /* OVERRIDE                                                                                                   */
    /**************************************************************************************************************/

    @Override
    public void onBackPressed() {
        // Back is ignored while the flag is set, that is, during the request and after success;
        // only statusFalha clears it.
        if (!bloqueiaBackButton) {
            super.onBackPressed();
        }
    }

    /**************************************************************************************************************/
    /* ACTIONS                                                                                                    */
    /**************************************************************************************************************/

    private void salvarUsuario() {
        statusLoading();
        // Sends the in-memory user as left by the previous screen; a retry resends the same
        // object.
        new UsuarioService(new Handler()).criarOuAtualizar(UsuarioManager.getUsuario(), new Service.ServiceListener() {
            @Override
            public void onSucess(Object resultadoServico) {
                if (resultadoServico instanceof Usuario) {
                    // The reply is either the saved Usuario or a server message; any other result
                    // leaves the loading state on screen.
                    onResultCriarOuAtualizar((Usuario) resultadoServico);
                } else if (resultadoServico instanceof MensagemResposta) {
                    MensagemResposta mensagem = (MensagemResposta) resultadoServico;
                    statusFalha(mensagem);
                }
            }

            @Override
            public void onConnectionError() {
                // A connection failure is turned into a message object so it goes through the same
                // display as a server message.
                MensagemResposta mensagemResposta = new MensagemResposta();
                mensagemResposta.setMensagem("Ocorreu uma falha ao se conectar com o servidor, tente novamente.");
                statusFalha(mensagemResposta);
            }
        });
    }

    private void onResultCriarOuAtualizar(Usuario usuario) {
        // Stores the server's copy, which carries the id, both locally and in memory so later
        // screens see it.
        UsuarioManager.salvarUsuarioBaseLocal(usuario, this);
        UsuarioManager.setUsuario(usuario);
        statusSucesso();
    }

    public void acaoBtnStatus(View v) {
        // On success only the new-user or completing path navigates here; an edit success does
        // nothing in this method because its own timer closes the screens. On failure the same
        // button retries the save.
        if (sucesso) {
            if (novoUsuario || UsuarioManager.isCompletarCadastro()) {
                // Closes the registered sign-up screens and clears the completing flag before
                // going home.
                CadastroActivityManager.finishAll();
                UsuarioManager.setCompletarCadastro(false);
                // Tudo vai para o Home
                Intent intent = new Intent(this, MainTabBarHome.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back
                // from home cannot return to the sign-up flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        } else {
            // Salva usuario
            salvarUsuario();
        }
    }

    /**
     * Finishes both interest screens when they are still registered, then this one, returning to
     * whatever lies beneath them.
     */
    public void voltarTelaCadastro(View view) {
        if (CadastroActivityManager.getInteressesController() != null) {
            CadastroActivityManager.getInteressesController().finish();
        }

        if (CadastroActivityManager.getAberturaInteressesController() != null) {
            CadastroActivityManager.getAberturaInteressesController().finish();
        }
        finish();
    }

    /**************************************************************************************************************/
    /* UI                                                                                                         */
    /**************************************************************************************************************/

    private void statusLoading() {
        // Both flags are reset before each attempt, so a retry starts blocked and not yet
        // successful.
        sucesso = false;
        bloqueiaBackButton = true;
        // A GIF load failure is only logged; the view is still made visible below.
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

    private void statusSucesso() {
        bloqueiaBackButton = true;
        sucesso = true;
        imgLoading.setImageDrawable(null);
        imgLoading.setVisibility(View.INVISIBLE);
        btnVoltarTelaCadastro.setVisibility(View.GONE);
        imgStatus.setVisibility(View.VISIBLE);
        imgStatus.setAnimation("success_cadastro.json");
        imgStatus.playAnimation();
        // Completar cadastro - novo usuario
        if (novoUsuario || UsuarioManager.isCompletarCadastro()) {
            textStatusUsuario.setText("Tudo pronto,\n vamos lá!");
            textMsgStatusUsuario.setText("");
            btnStatusUsuario.setImageResource(R.drawable.btn_comecar);
            // The button stays hidden because the timer below calls acaoBtnStatus itself after
            // 3000 ms. Passing null works because acaoBtnStatus never reads its View argument.
            btnStatusUsuario.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    acaoBtnStatus(null);
                }
            }, 3000);
            // Editar usuario
        } else {
            textStatusUsuario.setText("Dados salvos\ncom sucesso!");
            textMsgStatusUsuario.setText("");
            btnStatusUsuario.setVisibility(View.INVISIBLE);

            // Edit path: after 3000 ms, finishes each registered edit screen that is still set,
            // then this one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CadastroActivityManager.getCadastroUsuarioController() != null) {
                        CadastroActivityManager.getCadastroUsuarioController().finish();
                    }
                    if (CadastroActivityManager.getInteressesController() != null) {
                        CadastroActivityManager.getInteressesController().finish();
                    }
                    if (CadastroActivityManager.getAberturaInteressesController() != null) {
                        CadastroActivityManager.getAberturaInteressesController().finish();
                    }
                    finish();
                }
            }, 3000);
        }

    }

    private void statusFalha(MensagemResposta mensagemResposta) {
        // Failure unblocks back and shows both the retry button and the return button.
        bloqueiaBackButton = false;
        sucesso = false;
        imgLoading.setVisibility(View.INVISIBLE);
        imgStatus.setAnimation("error_cadastro.json");
        imgStatus.setVisibility(View.VISIBLE);
        imgStatus.playAnimation();
        textStatusUsuario.setText("Ops :(");
        textMsgStatusUsuario.setText(mensagemResposta.getMensagem());
        btnStatusUsuario.setImageResource(R.drawable.btn_tentar_novamente);
        btnStatusUsuario.setVisibility(View.VISIBLE);
        btnVoltarTelaCadastro.setVisibility(View.VISIBLE);
    }

    /**************************************************************************************************************/
    /* COMPONENTES                                                                                                */
    /**************************************************************************************************************/

    private void initComponentes() {
        imgLoading = (GifImageView) findViewById(R.id.gifLoadingCadastro);
        imgLoading.setVisibility(View.INVISIBLE);

        imgStatus = findViewById(R.id.statusAnimationCadastro);
        imgStatus.setVisibility(View.INVISIBLE);

        textStatusUsuario = (TextView) findViewById(R.id.textStatusUsuario);
        textStatusUsuario.setText("");

        textMsgStatusUsuario = (TextView) findViewById(R.id.textMsgStatusUsuario);
        textMsgStatusUsuario.setText("");

        btnStatusUsuario = (ImageButton) findViewById(R.id.btnStatusUsuario);
        btnStatusUsuario.setOnTouchListener(Util.imgPressEscuro());
        btnStatusUsuario.setVisibility(View.INVISIBLE);

        btnVoltarTelaCadastro = findViewById(R.id.btnVoltarTelaCadastro);
        btnVoltarTelaCadastro.setVisibility(View.GONE);
    }

}
