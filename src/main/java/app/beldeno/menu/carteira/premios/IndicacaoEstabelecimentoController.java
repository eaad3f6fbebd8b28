/*
 * Form where the user recommends an establishment by name, Instagram and phone. At start the phone
 * field gets an input mask and a number keyboard. The send handler validates the fields, shows a
 * loading dialog, builds an IndicacaoEstabelecimento (with the logged user's id when there is one)
 * and shows the server's message in an alert. A successful reply closes the screen once the user
 * confirms the alert; an error reply or a connection failure leaves the form open for another try.
 */
package app.beldeno.menu.carteira.premios;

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
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.IndicacaoEstabelecimento;
import app.beldeno.model.Usuario;
import app.beldeno.util.MaskEditText;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.alert.Loading;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.resources.IndicacaoService;
import app.beldeno.webservice.util.Service;

public class IndicacaoEstabelecimentoController extends AppCompatActivity {

    private EditText editIndicacaoNomeEstabelecimento;
    private EditText editIndicacaoInstagramEstabelecimento;
    private EditText editIndicacaoTelefoneEstabelecimento;

    /**
     * Watcher built by MaskEditText from the phone pattern and attached to the phone field.
     */
    private TextWatcher telefoneWatcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar color is set before the layout is inflated.
        Util.setStatusBarColor(getWindow(), IndicacaoEstabelecimentoController.this, R.color.roxo, false);
        setContentView(R.layout.indicacao_estabelecimento_controller);

        initComponentes();
    }


    private void initComponentes() {
        ImageButton btnFecharIndicacaoEstabelecimento = findViewById(R.id.btnFecharIndicacaoEstabelecimento);
        btnFecharIndicacaoEstabelecimento.setOnTouchListener(Util.imgPressEscuro());

        editIndicacaoNomeEstabelecimento = findViewById(R.id.editIndicacaoNomeEstabelecimento);
        editIndicacaoInstagramEstabelecimento = findViewById(R.id.editIndicacaoInstagramEstabelecimento);
        editIndicacaoTelefoneEstabelecimento = findViewById(R.id.editIndicacaoTelefoneEstabelecimento);

        ImageButton btnEnviarIndicacaoEstabelecimento = findViewById(R.id.btnEnviarIndicacaoEstabelecimento);
        btnEnviarIndicacaoEstabelecimento.setOnTouchListener(Util.imgPressEscuro());

        configuraMascara();

        // The keyboard stays hidden when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void configuraMascara() {
        // Effettua il binding del TextWatcher sulla casella
        this.telefoneWatcher = new MaskEditText().insert("(##)#####-####", this.editIndicacaoTelefoneEstabelecimento);
        this.editIndicacaoTelefoneEstabelecimento.addTextChangedListener(this.telefoneWatcher);

        // Allo stesso modo, imposta la tipologia
        this.editIndicacaoTelefoneEstabelecimento.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Takes a View so it can serve as a click handler; also called with null after a successful
     * send.
     */
    public void fecharIndicacaoEstabelecimento(View view) {
        finish();
    }

    public void enviarIndicacaoEstabelecimento(View view) {
        if (!validaCampos()) {
            return;
        }

        // Both callbacks hide this dialog before showing any alert.
        final Loading loading = new Loading(IndicacaoEstabelecimentoController.this);
        loading.show();

        IndicacaoEstabelecimento indicacaoEstabelecimento = new IndicacaoEstabelecimento();
        indicacaoEstabelecimento.setNome(editIndicacaoNomeEstabelecimento.getText().toString());
        indicacaoEstabelecimento.setInstagram(editIndicacaoInstagramEstabelecimento.getText().toString());
        // Field values are sent as they stand; only name and Instagram are checked, so the phone
        // may be empty.
        indicacaoEstabelecimento.setTelefone(editIndicacaoTelefoneEstabelecimento.getText().toString());

        Usuario usuario = UsuarioManager.recuperarUsuarioLogado(this);
        // With no logged user the recommendation goes out without a submitter id.
        if (usuario != null) {
            indicacaoEstabelecimento.setIdUsuarioIndicou(usuario.getId());
        }

        IndicacaoService indicacaoService = new IndicacaoService(new Handler());
        indicacaoService.indicarEstabelecimento(indicacaoEstabelecimento, new Service.ServiceListener() {

            @Override
            public void onSucess(Object object) {
                loading.hide();

                // A reply of any other type only hides the loading dialog and leaves the form as
                // it is.
                if (object instanceof MensagemResposta) {
                    MensagemResposta mensagemResposta = (MensagemResposta) object;

                    // Only the success alert closes the screen, and only after the user taps OK;
                    // alerta is final so the click listener can hide it.
                    if (!mensagemResposta.isError()) {

                        final Alerta alerta = new Alerta(IndicacaoEstabelecimentoController.this, "Alerta!", mensagemResposta.getMensagem(), Alerta.TIPO_COMUM);
                        alerta.setBtnOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alerta.hide();
                                fecharIndicacaoEstabelecimento(null);
                            }
                        });
                        alerta.show();

                    } else {
                        Alerta alerta = new Alerta(IndicacaoEstabelecimentoController.this, "Alerta!", mensagemResposta.getMensagem(), Alerta.TIPO_COMUM);
                        alerta.show();
                    }
                }
            }

            @Override
            public void onConnectionError() {
                loading.hide();
                Alerta alerta = new Alerta(IndicacaoEstabelecimentoController.this, "Alerta!", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Alerta.TIPO_COMUM);
                alerta.show();
            }
        });

    }

    private boolean validaCampos() {

        if (editIndicacaoNomeEstabelecimento.getText().toString() == null || editIndicacaoNomeEstabelecimento.getText().toString().length() <= 0) {
            Alerta alerta = new Alerta(IndicacaoEstabelecimentoController.this, "Alerta!", "Informe o nome do estabelecimento.", Alerta.TIPO_COMUM);
            alerta.show();
            return false;
        }

        if (editIndicacaoInstagramEstabelecimento.getText().toString() == null || editIndicacaoInstagramEstabelecimento.getText().toString().length() <= 0) {
            Alerta alerta = new Alerta(IndicacaoEstabelecimentoController.this, "Alerta!", "Informe o instagram do estabelecimento.", Alerta.TIPO_COMUM);
            alerta.show();
            return false;
        }

        return true;
    }
}
