/*
 * Activity for the account tab. Its public methods are click handlers that take the clicked View,
 * and three of them only start another screen. relatarProblema is the one network path. It packs
 * the logged-in user's id and the typed text into a Problema, shows a Loading dialog and hands the
 * Problema to ProblemaService. The service's callback closes the dialog and reports the outcome in
 * an Alerta. sair ends the session and restarts at InicialController in a new task.
 */
package app.beldeno.menu.conta;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.cadastro.CadastroUsuarioController;
import app.beldeno.cadastro.InteressesController;
import app.beldeno.cadastro.TermosController;
import app.beldeno.login.InicialController;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.conta.ajuda.model.Problema;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.alert.Loading;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.resources.ProblemaService;
import app.beldeno.webservice.util.Service;

/**
 * Aba "Conta": editar perfil e interesses, termos de uso, relatar um problema e sair.
 */
public class ContaController extends AppCompatActivity {

    /**
     * Bound in onCreate. relatarProblema reads the report text from it, and clears it only after
     * the server accepts the report.
     */
    private EditText editProblema;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conta_controller);

        // Must come after setContentView, because findViewById searches the layout that call
        // inflated; before it, the field would stay null.
        editProblema = findViewById(R.id.editProblema);
    }

    public void editarPerfil(View v) {
        startActivity(new Intent(this, CadastroUsuarioController.class));
    }

    public void editarInteresses(View v) {
        startActivity(new Intent(this, InteressesController.class));
    }

    // Sem "habilitarBotao" os termos abrem somente para leitura.
    public void abrirTermosDeUso(View v) {
        startActivity(new Intent(this, TermosController.class));
    }

    public void relatarProblema(View v) {
        Problema problema = new Problema();
        // The user id comes from UsuarioManager's stored logged-in user, and the result is
        // dereferenced directly, so a session must exist.
        problema.setIdUsuario(UsuarioManager.recuperarUsuarioLogado(this).getId());
        problema.setDescricao(editProblema.getText().toString());

        // final so that the anonymous listener can reach it; each callback hides it before any
        // Alerta appears.
        final Loading loading = new Loading(this);
        loading.show();

        // new Handler() binds to the looper of the thread running this click handler, which is the
        // UI thread.
        new ProblemaService(new Handler()).relatar(problema, new Service.ServiceListener() {
            @Override
            public void onSucess(Object obj) {
                loading.hide();
                // Any other result type closes the dialog and shows nothing.
                if (obj instanceof MensagemResposta) {
                    MensagemResposta msg = (MensagemResposta) obj;
                    // On an error the typed text stays in the field so the user can resend it; the
                    // server's message is shown in both cases.
                    if (!msg.isError()) {
                        editProblema.setText("");
                    }
                    new Alerta(ContaController.this, "Alerta!", msg.getMensagem(), Alerta.TIPO_COMUM).show();
                }
            }

            @Override
            public void onConnectionError() {
                loading.hide();
                new Alerta(ContaController.this, "Alerta!", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Alerta.TIPO_COMUM).show();
            }
        });
    }

    public void sair(View v) {
        // The logout call comes before the new screen is started.
        UsuarioManager.fazerLogout(this);

        // Limpa a pilha para que o voltar não retorne às telas do usuário deslogado.
        Intent intent = new Intent(this, InicialController.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
