/*
 * Signs a user in with CPF and password. login first runs validacao, then shows a Loading dialog
 * and sends an OauthUsuario through UsuarioService. The listener hides the dialog and either
 * passes a returned Usuario to onResultLogin or shows the server's MensagemResposta text in an
 * Alerta. onResultLogin stores the user locally and in UsuarioManager, then opens the interests
 * screen when the user has no interests, or the home tab bar otherwise. The CPF field carries the
 * mask watcher installed by configuraMascaras, and the checks against length 14 compare the text
 * as the field holds it.
 */
package app.beldeno.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import app.beldeno.R;
import app.beldeno.cadastro.AberturaInteressesController;
import app.beldeno.cadastro.CadastroUsuarioController;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.MainTabBarHome;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.alert.Loading;
import app.beldeno.util.mascara.MaskEditTextCpf;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.OauthUsuario;
import app.beldeno.webservice.resources.UsuarioService;
import app.beldeno.webservice.util.Service;

public class LoginController extends AppCompatActivity {

    private EditText editCpf;
    private EditText editSenha;
    private ImageButton btnShowHideSenha;
    private TextWatcher cpfWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setStatusBarColor(getWindow(), this, R.color.branco, true);

        setContentView(R.layout.login_controller);

        initComponentes();

    }

    public void fecharLogin(View v){
        finish();
    }

    public void login(View v){

        if(validacao()){

            // Declared final because the anonymous listener hides this same dialog in both
            // callbacks.
            final Loading loading = new Loading(this);
            loading.show();

            OauthUsuario oauth = new OauthUsuario();
            oauth.setCpf(editCpf.getText().toString());
            oauth.setSenha(editSenha.getText().toString());

            // A Handler created with no arguments is bound to the looper of the calling thread,
            // which is the UI thread when login runs from a click.
            UsuarioService service = new UsuarioService(new Handler());

            service.login(oauth, new Service.ServiceListener() {
                @Override
                public void onSucess(Object obj) {
                    loading.hide();

                    // A result that is neither type matches no branch: the dialog is already
                    // hidden and nothing else is shown.
                    if(obj instanceof Usuario){

                        Usuario usuario = (Usuario)obj;

                        onResultLogin(usuario);

                    }else if(obj instanceof MensagemResposta){
                        MensagemResposta msg = (MensagemResposta)obj;

                        Alerta alerta = new Alerta(LoginController.this, "Alerta!", msg.getMensagem(), Alerta.TIPO_COMUM);
                        alerta.show();
                    }

                }

                @Override
                public void onConnectionError() {
                    loading.hide();

                    Alerta alerta = new Alerta(LoginController.this, "Alerta!", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Alerta.TIPO_COMUM);
                    alerta.show();
                }
            });


        }


    }

    private void onResultLogin(Usuario usuario) {

        UsuarioManager.salvarUsuarioBaseLocal(usuario, this);
        UsuarioManager.setUsuario(usuario);


        // A null or empty interest list marks the profile as needing completion and opens the
        // interests screen, leaving this activity underneath. Otherwise the home screen starts
        // with CLEAR_TASK and NEW_TASK, which clears the existing task's activities, and finish
        // closes this one.
        if(usuario.getInteresses() == null || usuario.getInteresses().isEmpty()){

            UsuarioManager.setUsuario(usuario);
            UsuarioManager.setCompletarCadastro(true);
            Intent i = new Intent(LoginController.this, AberturaInteressesController.class);
            startActivity(i);

        }else{
            Intent i = new Intent(LoginController.this, MainTabBarHome.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }

    }

    private boolean validacao() {

        // A text shorter than 14 characters is rejected before validarCpf runs. The checks stop at
        // the first failure, so only one Alerta appears per attempt.
        if (editCpf.getText().length() < 14 || !Util.validarCpf(editCpf.getText().toString())) {
            Alerta alerta = new Alerta(this, "Alerta!", "CPF inválido.", Alerta.TIPO_COMUM);
            alerta.show();
            return false;
        }

        if (editSenha.getText().length() == 0) {
            Alerta alerta = new Alerta(this, "Alerta!", "Informe a sua senha.", Alerta.TIPO_COMUM);
            alerta.show();
            return false;
        }

        return true;

    }

    public void abreCadastro(View v){
        startActivity(new Intent(this, CadastroUsuarioController.class));
    }

    public void abreRecuperarSenha(View v){

        Intent i = new Intent(this, RecuperarSenhaController.class);

        // The CPF is forwarded only when it passes the same test as validacao; otherwise the
        // recovery screen opens with an empty field.
        if(editCpf.getText().length() == 14 && Util.validarCpf(editCpf.getText().toString())) {
            i.putExtra("cpf", editCpf.getText().toString());
        }
        startActivity(i);
    }

    public void showHideSenha(View v){

        // Compares against the visible-password variation alone, which is exactly what the else
        // branch sets. Any other type, including the PASSWORD|CLASS_TEXT set here, takes the else
        // branch on the next tap, so the taps alternate.
        if(editSenha.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            editSenha.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            btnShowHideSenha.setImageResource(R.drawable.ic_olho_ativo);
        }else{
            editSenha.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            btnShowHideSenha.setImageResource(R.drawable.ic_olho_oculto);
        }

    }

    private void configuraMascaras(){
        cpfWatcher = MaskEditTextCpf.insert(editCpf);

        editCpf.addTextChangedListener(cpfWatcher);
        // Set after the watcher is attached, so the keyboard offers digits while the watcher
        // formats the text.
        editCpf.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void initComponentes(){

        ImageButton btnFechar = findViewById(R.id.btnFecharLogin);
        btnFechar.setOnTouchListener(Util.imgPressClaro());

        editCpf =  findViewById(R.id.editCpfLogin);
        editSenha =  findViewById(R.id.editSenhaLogin);
        btnShowHideSenha =  findViewById(R.id.btnShowHideSenha);

        ImageButton btnEsqueciSenha = findViewById(R.id.btnEsqueciSenha);
        btnEsqueciSenha.setOnTouchListener(Util.criarEfeitoClique());

        ImageButton btnNaoTenhoCadastro = findViewById(R.id.btnNaoTenhoCadastro);
        btnNaoTenhoCadastro.setOnTouchListener(Util.criarEfeitoClique());

        configuraMascaras();

        // Keeps the soft keyboard hidden when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
