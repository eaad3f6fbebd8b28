/*
 * Requests a password recovery for a CPF. The field may be pre-filled from the "cpf" extra,
 * validacao checks it, and recuperar sends a RecuperarSenha with a TipoUsuario coded COMUM through
 * UsuarioService behind a Loading dialog. onResultRecuperarSenha handles the reply: on error it
 * shows the server message, and on success it shows the returned address after
 * Util.ocultaCaracteresEmail, closing the screen when OK is pressed.
 */
package app.beldeno.login;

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
import app.beldeno.model.TipoUsuario;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.alert.Loading;
import app.beldeno.util.mascara.MaskEditTextCpf;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RecuperarSenha;
import app.beldeno.webservice.resources.UsuarioService;
import app.beldeno.webservice.util.Service;

public class RecuperarSenhaController extends AppCompatActivity {

    private EditText editCpf;
    private TextWatcher cpfWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setStatusBarColor(getWindow(), this, R.color.branco, true);

        setContentView(R.layout.recuperar_senha_controller);
        initComponentes();

        // initComponentes must run first, since it sets editCpf and cpfWatcher. The watcher is
        // detached while the forwarded text is written and then reattached, so the mask does not
        // process a value that LoginController already read from a masked field.
        if(getIntent().hasExtra("cpf")){
            String cpf = getIntent().getStringExtra("cpf");
            editCpf.removeTextChangedListener(cpfWatcher);
            editCpf.setText(cpf);
            editCpf.addTextChangedListener(cpfWatcher);
        }

    }

    public void fecharRecuperarSenha(View v){
        finish();
    }

    public void recuperar(View v){

        if(validacao()){

            final Loading loading = new Loading(this);
            loading.show();

            TipoUsuario tipoUsuario = new TipoUsuario();
            tipoUsuario.setCodigo(TipoUsuario.COMUM);
            RecuperarSenha recuperarSenha = new RecuperarSenha(editCpf.getText().toString(), tipoUsuario);



            UsuarioService service = new UsuarioService(new Handler());
            service.recuperarSenha(recuperarSenha, new Service.ServiceListener() {
                @Override
                public void onSucess(Object obj) {
                    loading.hide();
                    // Only a MensagemResposta is handled; any other result just hides the dialog.
                    if(obj instanceof MensagemResposta){
                        MensagemResposta msg = (MensagemResposta)obj;
                        onResultRecuperarSenha(msg);
                    }
                }

                @Override
                public void onConnectionError() {
                    loading.hide();

                    Alerta alerta = new Alerta(RecuperarSenhaController.this, "Alerta!", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Alerta.TIPO_COMUM);
                    alerta.show();

                }
            });


        }

    }

    private void onResultRecuperarSenha(MensagemResposta resposta) {
        // isError decides the outcome; in both cases getMensagem supplies the text, which on
        // success is treated as the e-mail address to display.
        if(resposta.isError()){

            Alerta alerta  = new Alerta(this, "Alerta!", resposta.getMensagem(), Alerta.TIPO_COMUM);
            alerta.show();

        }else {

            String email = Util.ocultaCaracteresEmail(resposta.getMensagem());

            final Alerta alerta = new Alerta(this, "Alerta!", "Enviamos um e-mail de recuperação para o endereço:\n\n"+email, Alerta.TIPO_COMUM);
            // Replacing the OK listener makes the button hide the alert and also finish this
            // activity; alerta is final so the listener can reference it.
            alerta.setBtnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alerta.hide();
                    finish();
                }
            });
            alerta.show();

        }
    }

    private boolean validacao() {

        // Same rule as the login screen: a text under 14 characters or one that fails validarCpf
        // stops the request before any network call.
        if (editCpf.getText().length() < 14 || !Util.validarCpf(editCpf.getText().toString())) {

            Alerta alerta = new Alerta(this, "Alerta!", "CPF inválido.", Alerta.TIPO_COMUM);
            alerta.show();
            return false;

        }

        return true;
    }

    private void configuraMascaras(){
        // Keeps the returned watcher in a field so onCreate can detach it and reattach it around
        // setText.
        cpfWatcher = MaskEditTextCpf.insert(editCpf);

        editCpf.addTextChangedListener(cpfWatcher);
        editCpf.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void initComponentes() {
        ImageButton btnFecharRecuperarSenha = findViewById(R.id.btnFecharRecuperarSenha);
        btnFecharRecuperarSenha.setOnTouchListener(Util.imgPressClaro());

        editCpf = findViewById(R.id.editCpfRecuperarSenha);

        ImageButton btnRecuperarSenha = findViewById(R.id.btnRecuperarSenha);
        btnRecuperarSenha.setOnTouchListener(Util.imgPressEscuro());

        configuraMascaras();

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }
}
