/*
 * Registration and profile-edit form for a user. onCreate wires up the views and input masks,
 * takes the user held by UsuarioManager or a new one, and fills the fields from it. A user with an
 * id turns the screen into an edit form by hiding the password, terms and existing-account
 * sections. salvarCadastro validates the fields, copies them into that same user object and hands
 * it back to UsuarioManager. It then opens AberturaInteressesController for a new user or
 * LoadingCadastroController for an existing one, and the terms screen is opened for a result that
 * can switch on the agreement toggle.
 */
package app.beldeno.cadastro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.beldeno.R;
import app.beldeno.managers.CadastroActivityManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.TipoUsuario;
import app.beldeno.model.Usuario;
import app.beldeno.util.MaskEditText;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.mascara.MaskEditTextCpf;
import app.beldeno.webservice.configuracoes.Configuracoes;

public class CadastroUsuarioController extends AppCompatActivity {
    private EditText editNome;
    private EditText editNascimento;
    private EditText editCpf;
    private EditText editEmail;
    private EditText editSenha;
    private ScrollView scroll;
    private Usuario usuario;

    /**
     * Request code checked in onActivityResult to recognise the return from the terms screen.
     */
    private final int REQUEST_ABRIR_TERMOS_USO = 3;
    private ConstraintLayout frameSenha;
    private ConstraintLayout frameConcordoTermos;
    private ConstraintLayout frameTenhoCadastro;
    private TextView textHeaderCadastro;
    private Switch switchTermos;
    /**
     * Mask watchers are kept in fields so they can be detached while text is set in code and
     * attached again afterwards.
     */
    private TextWatcher dtNascimentowatcher;
    private TextWatcher cpfWatcher;

    private ImageButton btnSalvar;
    private ImageButton btnShowHideSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setStatusBarColor(getWindow(), this, R.color.branco, true);
        setContentView(R.layout.cadastro_usuario_controller);

        CadastroActivityManager.setCadastroUsuarioController(this);

        initComponentes();

        // Reuses the user already held by UsuarioManager, so data entered and saved earlier comes
        // back into the form; a new Usuario is used otherwise.
        usuario = UsuarioManager.getUsuario();
        if(usuario == null){
            usuario = new Usuario();
        }

        // Must run after initComponentes, because it writes into the views and uses the watchers
        // that method creates.
        preencheCampos();

    }

    public void fecharCadastro(View view) {
        finish();
    }

    private void preencheCampos(){
        if(usuario != null){
            editNome.setText(usuario.getNome());

            if(usuario.getDataNascimento() != null){

                // The mask watcher is detached while the already formatted date is written, so the
                // mask does not process text set in code, and it is then attached again for the
                // user's own edits.
                editNascimento.removeTextChangedListener(dtNascimentowatcher);
                editNascimento.setText(Util.dateToStrNoTime(usuario.getDataNascimento()));
                editNascimento.addTextChangedListener(dtNascimentowatcher);
            }

            if(usuario.getCpf() != null && usuario.getCpf().length() > 0){
                editCpf.removeTextChangedListener(cpfWatcher);
                editCpf.setText(usuario.getCpf());
                editCpf.addTextChangedListener(cpfWatcher);

                // An existing CPF is locked and greyed out, so it cannot be changed from this
                // form.
                editCpf.setEnabled(false);
                editCpf.setTextColor( ContextCompat.getColor(getApplicationContext(), R.color.cinza_texto));
            }

            editEmail.setText(usuario.getEmail());

            // An id means the user already exists, so the form switches to edit mode and drops the
            // password and terms sections, matching the id check in validacao.
            if(usuario.getId() != null){
                textHeaderCadastro.setText("Editar perfil");
                frameSenha.setVisibility(View.GONE);
                frameConcordoTermos.setVisibility(View.GONE);
                frameTenhoCadastro.setVisibility(View.GONE);

                btnSalvar.setImageResource(R.drawable.btn_salvar);
            }
        }
    }

    public void salvarCadastro(View view) {
        if(validacao()){

            // Decided before the fields are copied; a null id means a new registration.
            boolean salvarUsuario = (usuario.getId() == null)?  true : false;

            //setta tudo no usuario
            usuario.setNome(editNome.getText().toString());
            usuario.setDataNascimento(Util.strToDate(editNascimento.getText().toString()));
            usuario.setCpf(editCpf.getText().toString());
            usuario.setEmail(editEmail.getText().toString());


            if(salvarUsuario){
                // The password and the common user type are only set for a new user, so an
                // existing user keeps its own values.
                usuario.setSenha(editSenha.getText().toString());

                TipoUsuario tipoUsuario = new TipoUsuario();
                tipoUsuario.setCodigo(TipoUsuario.COMUM);
                usuario.setTipoUsuario(tipoUsuario);

                // This activity makes no save call itself; the filled user is only handed to
                // UsuarioManager before the next screen opens.
                UsuarioManager.setUsuario(usuario);
                startActivity(new Intent(CadastroUsuarioController.this, AberturaInteressesController.class));

            }else{

                UsuarioManager.setUsuario(usuario);
                startActivity(new Intent(CadastroUsuarioController.this, LoadingCadastroController.class));
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one alert for it. For
     * example, a 3-character name and an invalid e-mail produce only the name alert.
     */
    private boolean validacao(){

        //Nome obrigatorio minimo 5 caracteres
        if(editNome.getText().length() < 5){
            Alerta alerta = new Alerta(CadastroUsuarioController.this, "Alerta!", "Prencha seu nome completo.", Alerta.TIPO_COMUM);
            alerta.show();
            return false;
        }

        //Data nasimento valida
        if(editNascimento.getText().length() < 10 || !Util.validaData(editNascimento.getText().toString())){
            Alerta alerta = new Alerta(CadastroUsuarioController.this, "Alerta!", "Informe sua data de nascimento.", Alerta.TIPO_COMUM);
            alerta.show();
            return false;
        }

        //CPF valido
        if(editCpf.getText().length() < 14 || !Util.validarCpf(editCpf.getText().toString())){
            Alerta alerta = new Alerta(CadastroUsuarioController.this, "Alerta!", "CPF inválido.", Alerta.TIPO_COMUM);
            alerta.show();
            return false;
        }

        //Email valido
        if(!Util.validaEmail(editEmail.getText().toString())){
            Alerta alerta = new Alerta(CadastroUsuarioController.this, "Alerta!", "Preencha um e-mail válido.", Alerta.TIPO_COMUM);
            alerta.show();
            return false;
        }

        // The password and terms are only required when registering, because edit mode hides those
        // sections.
        if(usuario.getId() == null){

            //Senha minimo 6 caracteres
            if(editSenha.getText().length() < 6){
                Alerta alerta = new Alerta(CadastroUsuarioController.this, "Alerta!", "A senha deve conter no mínimo 6 caracteres.", Alerta.TIPO_COMUM);
                alerta.show();
                return false;
            }

            //Deve concordar com os termos de uso
            if(!switchTermos.isChecked()){
                Alerta alerta = new Alerta(CadastroUsuarioController.this, "Alerta!", "Para continuar você precisa concordar com os termos de uso.", Alerta.TIPO_COMUM);
                alerta.show();
                return false;
            }
        }

        return true;
    }

    public void abrirTermosDeUso(View view) {
        Intent intent = new Intent(CadastroUsuarioController.this, TermosController.class);
        //concordando com os termos o switch concordo se habilita
        intent.putExtra("habilitarBotao", true);
        // The result comes back to onActivityResult under REQUEST_ABRIR_TERMOS_USO.
        startActivityForResult(intent, REQUEST_ABRIR_TERMOS_USO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the terms request with concordo set to true changes the switch; a
        // refusal or a cancel never unchecks it.
        if(requestCode == REQUEST_ABRIR_TERMOS_USO && resultCode == RESULT_OK){
            boolean concordo = data.getBooleanExtra("concordo", false);
            if(concordo){
                switchTermos.setChecked(true);
            }
        }
    }

    public void showHideSenha(View v){
        // Compares the whole input type with the visible-password value, which matches because the
        // else branch sets exactly that value.
        if(editSenha.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){ //senha visivel
            // TYPE_CLASS_TEXT is combined with the variation because a variation only takes effect
            // together with an input class.
            editSenha.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            btnShowHideSenha.setImageResource(R.drawable.ic_olho_ativo);
        } else{
            editSenha.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            btnShowHideSenha.setImageResource(R.drawable.ic_olho_oculto);
        }
    }

    /**
     * Each mask watcher is attached before the input type is set to numeric, so both fields get a
     * digit keyboard.
     */
    private void configuraMascaras(){

        //INICIA MASCARA DO CPF
        cpfWatcher = MaskEditTextCpf.insert(editCpf);
        editCpf.addTextChangedListener(cpfWatcher);
        editCpf.setInputType(InputType.TYPE_CLASS_NUMBER);

        //INICIA MASCARA DA DATA DE NASCIMENTO
        dtNascimentowatcher = new MaskEditText().insert("##/##/####", editNascimento);
        editNascimento.addTextChangedListener(dtNascimentowatcher);
        editNascimento.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * getCurrentFocus returns null when no view has focus; the catch absorbs the resulting
     * exception along with any other failure.
     */
    private void fecharTeclado(){
        try
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initComponentes() {

        textHeaderCadastro = (TextView) findViewById(R.id.textHeaderCadastro);

        editNome = (EditText) findViewById(R.id.editNome);
        editNascimento = (EditText) findViewById(R.id.editDataNascimento);
        editCpf = (EditText) findViewById(R.id.editCPF);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editSenha = (EditText) findViewById(R.id.editSenha);

        frameSenha = (ConstraintLayout) findViewById(R.id.frameSenha);
        frameConcordoTermos = (ConstraintLayout) findViewById(R.id.frameConcordoTermosUso);
        frameTenhoCadastro = (ConstraintLayout) findViewById(R.id.frameTenhoCadastro);

        switchTermos = (Switch) findViewById(R.id.switchTermos);

        btnSalvar = (ImageButton) findViewById(R.id.btnSalvarCadastro);
        btnSalvar.setOnTouchListener(Util.imgPressEscuro());

        ImageButton btnFechar = (ImageButton) findViewById(R.id.btnFecharCadastro);
        btnFechar.setOnTouchListener(Util.imgPress(Configuracoes.COR_EFEITO_CLIQUE));

        ImageButton btnAbreTermos= (ImageButton) findViewById(R.id.btnAbreTermos);
        btnAbreTermos.setOnTouchListener(Util.criarEfeitoClique());

        ImageButton btnTenhoCadastro = (ImageButton) findViewById(R.id.btnTenhoCadastro);
        btnTenhoCadastro.setOnTouchListener(Util.criarEfeitoClique());

        btnShowHideSenha = (ImageButton) findViewById(R.id.showHideSenha);
        btnShowHideSenha.setOnTouchListener(Util.imgPressClaro());

        scroll = (ScrollView) findViewById(R.id.scrollCadastroUsuario);

        // Runs after the fields are found, because the masks attach to editCpf and editNascimento.
        configuraMascaras();

        // Keeps the soft keyboard hidden when the form first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
