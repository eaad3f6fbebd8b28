/*
 * Edits a delivery address and returns it to the caller as the "endereco" extra with RESULT_OK.
 * The address can arrive as an optional Endereco extra, be looked up by CEP through MapaService,
 * and take its city from BuscaEstadoController. The endereco field is the shared state: the CEP
 * lookup and the city picker write into it directly, while street, number, complement and
 * neighbourhood are copied from the text fields only on confirm. With no incoming address, the
 * details card stays hidden until a CEP lookup returns, whether or not it succeeds.
 */
package app.beldeno.menu.carteira.premios.conferencia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.beldeno.R;
import app.beldeno.cidades.BuscaEstadoController;
import app.beldeno.model.Endereco;
import app.beldeno.model.Municipio;
import app.beldeno.util.MaskEditText;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.alert.Loading;
import app.beldeno.webservice.resources.MapaService;
import app.beldeno.webservice.util.Service;

import com.google.android.material.textfield.TextInputLayout;

public class AlterarEnderecoController extends AppCompatActivity {

    private EditText editRua;

    private EditText editNumero;

    private EditText editComplemento;

    private EditText editBairro;

    private EditText editCidade;

    private EditText editCep;

    private ImageButton btnBuscarCidade;

    /**
     * Working address returned on confirm; CEP and municipio are set here directly, and the other
     * text fields are copied only in confirmarEndereco.
     */
    private Endereco endereco;

    /**
     * Kept in a field so preencheCampos can detach the mask while it sets the CEP from code.
     */
    private TextWatcher cepWatcher;

    /**
     * A new instance is created for each lookup; both service callbacks hide it.
     */
    private Loading loading;

    private CardView cardViewDadosEndereco;

    /**
     * Request code that onActivityResult matches to take the picked city.
     */
    private static final int REQUEST_BUSCA_CIDADE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), AlterarEnderecoController.this, R.color.vermelhoHeader, false);
        setContentView(R.layout.alterar_endereco_controller);

        // Views must exist before preencheCampos writes into them.
        initComponentes();

        // When no address is passed, an empty Endereco is used and the details card is hidden
        // until a CEP search finishes.
        endereco = (Endereco) getIntent().getSerializableExtra("endereco");

        if(endereco == null){

            endereco = new Endereco();

            esconderCamposEndereco();

        }

        preencheCampos();
    }

    private void esconderCamposEndereco(){
        cardViewDadosEndereco.setVisibility(View.GONE);
    }

    private void mostrarCamposEndereco(){
        cardViewDadosEndereco.setVisibility(View.VISIBLE);
    }

    /**
     * Called only after a successful CEP lookup, so the city comes from the lookup;
     * desbloqueiaCampos turns the city search back on when the lookup returns nothing or fails.
     */
    private void bloqueiaCampos(){
        //desativar botão da lupa da cidade
        btnBuscarCidade.setEnabled(false);
    }

    private void desbloqueiaCampos() {
        btnBuscarCidade.setEnabled(true);
    }

    /**
     * Checks run in order and stop at the first failure, showing one alert: the CEP and municipio
     * are read from endereco, while street, number and neighbourhood are read from the text
     * fields. Complemento is optional.
     */
    private boolean validarEndereco(){

        // Checks the CEP stored in endereco rather than editCep, so a typed CEP counts only after
        // buscarEnderecoPorCep has stored it or when it came with the incoming address.
        if( endereco.getCep() == null || endereco.getCep().length() == 0){
            final Alerta alerta = new Alerta(AlterarEnderecoController.this, "Alerta!", "Informe o CEP", Alerta.TIPO_COMUM);
            alerta.setBtnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alerta.hide();
                }
            });
            alerta.show();
            return false;
        }

        if( editRua.getText().toString() == null || editRua.getText().toString().length() == 0){
            final Alerta alerta = new Alerta(AlterarEnderecoController.this, "Alerta!", "Informe a rua", Alerta.TIPO_COMUM);
            alerta.setBtnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alerta.hide();
                }
            });
            alerta.show();
            return false;
        }

        if( editNumero.getText().toString() == null || editNumero.getText().toString().length() == 0){
            final Alerta alerta = new Alerta(AlterarEnderecoController.this, "Alerta!", "Informe o número", Alerta.TIPO_COMUM);
            alerta.setBtnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alerta.hide();
                }
            });
            alerta.show();
            return false;
        }

        if( editBairro.getText().toString() == null || editBairro.getText().toString().length() == 0){
            final Alerta alerta = new Alerta(AlterarEnderecoController.this, "Alerta!", "Informe o bairro", Alerta.TIPO_COMUM);
            alerta.setBtnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alerta.hide();
                }
            });
            alerta.show();
            return false;
        }

        // The city is set only by a lookup or the city picker; the text in editCidade is never
        // read.
        if( endereco.getMunicipio() == null ){
            final Alerta alerta = new Alerta(AlterarEnderecoController.this, "Alerta!", "Informe a cidade", Alerta.TIPO_COMUM);
            alerta.setBtnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alerta.hide();
                }
            });
            alerta.show();
            return false;
        }

        return true;
    }

    public void confirmarEndereco(View v){

        if(!validarEndereco()){
            return;
        }

        // Text fields are copied into endereco only after validation passes, so a cancelled screen
        // leaves the object's text fields unchanged.
        endereco.setLogradouro(editRua.getText().toString());
        endereco.setNumero(editNumero.getText().toString());
        endereco.setComplemento(editComplemento.getText().toString());
        endereco.setBairro(editBairro.getText().toString());

        // Reuses the launching intent as the result, so its other extras go back as well and the
        // "endereco" extra is replaced.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("endereco",endereco);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    private void preencheCampos(){

        if(endereco.getCep() != null && endereco.getCep().length() > 0){
            // The watcher is detached so it does not react to this text set from code, then
            // reattached for user typing.
            editCep.removeTextChangedListener(cepWatcher);
            editCep.setText(endereco.getCep());
            editCep.addTextChangedListener(cepWatcher);
        }

        // Each field is written only when its value is non-empty, so an empty value leaves the
        // field's current text in place.
        if(endereco.getLogradouro() != null && endereco.getLogradouro().length() > 0){
            editRua.setText(endereco.getLogradouro());
        }

        if(endereco.getNumero() != null && endereco.getNumero().length() > 0){
            editNumero.setText(endereco.getNumero());
        }

        if(endereco.getComplemento() != null && endereco.getComplemento().length() > 0){
            editComplemento.setText(endereco.getComplemento());
        }

        if(endereco.getBairro() != null && endereco.getBairro().length() > 0){
            editBairro.setText(endereco.getBairro());
        }

        if(endereco.getMunicipio() != null && endereco.getMunicipio().getNome() != null && endereco.getMunicipio().getNome().length() > 0){
            editCidade.setText(endereco.getMunicipio().getNome());
        }

    }

    /**
     * The chosen city comes back through onActivityResult under REQUEST_BUSCA_CIDADE.
     */
    public void buscarCidade(View v){
        Intent i = new Intent(this, BuscaEstadoController.class);
        startActivityForResult(i, REQUEST_BUSCA_CIDADE);
    }

    private void initComponentes(){

        ImageButton btnConfirmarEndereco = findViewById(R.id.btnConfirmarEndereco);
        btnConfirmarEndereco.setOnTouchListener(Util.imgPressEscuro());

        ImageButton btnFecharEndereco = findViewById(R.id.btnFecharEndereco);
        btnFecharEndereco.setOnTouchListener(Util.imgPressEscuro());

        btnBuscarCidade = findViewById(R.id.btnBuscarCidade);

        // On press an overlay drawable is shown; on release or cancel it is cleared. Because every
        // event is consumed by returning true, the click happens only through performClick on
        // ACTION_UP.
        btnBuscarCidade.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView)v).setImageResource(R.drawable.transparente_branco);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        ((ImageView)v).setImageDrawable(null);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView)v).setImageDrawable(null);
                        break;
                }

                return true;
            }
        });

        ImageButton btnBuscarPorCep = findViewById(R.id.btnBuscarPorCep);
        btnBuscarPorCep.setOnTouchListener(Util.imgPressEscuro());

        TextInputLayout txtInputLayoutRua = findViewById(R.id.txtInputLayoutRua);
        editRua = findViewById(R.id.editRua);
        editNumero = findViewById(R.id.editNumero);
        editComplemento = findViewById(R.id.editComplemento);
        editBairro = findViewById(R.id.editBairro);
        editCidade = findViewById(R.id.editCidade);

        TextInputLayout txtInputLayoutCep = findViewById(R.id.txtInputLayoutCep);
        editCep = findViewById(R.id.editCep);
        // The mask pattern is 9 characters long including the hyphen, which is the length
        // validaCep requires.
        cepWatcher = new MaskEditText().insert("#####-###", editCep);
        editCep.addTextChangedListener(cepWatcher);
        // Brings up a numeric keyboard; the mask inserts the hyphen.
        editCep.setInputType(InputType.TYPE_CLASS_NUMBER);

        cardViewDadosEndereco = findViewById(R.id.cardViewDadosEndereco);

    }

    public void fecharEndereco(View v){
        finish();
    }

    private boolean validaCep(){

        if( editCep.getText().toString().length() == 0){
            final Alerta alerta = new Alerta(AlterarEnderecoController.this, "Alerta!", "Informe o CEP", Alerta.TIPO_COMUM);
            alerta.setBtnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alerta.hide();
                }
            });
            alerta.show();
            return false;
        }

        // Nine characters is the fully masked form, for example "12345-678"; a shorter entry such
        // as "12345-6" is rejected.
        if( editCep.getText().toString().length() != 9){
            final Alerta alerta = new Alerta(AlterarEnderecoController.this, "Alerta!", "CEP Inválido.", Alerta.TIPO_COMUM);
            alerta.setBtnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alerta.hide();
                }
            });
            alerta.show();
            return false;
        }

        return true;
    }

    public void buscarEnderecoPorCep(View v){

        if(!validaCep()){
            return;
        }

        // Strips the hyphen, so "12345-678" becomes "12345678". It is stored before the request so
        // that validarEndereco finds a CEP even if the lookup fails.
        String cep = editCep.getText().toString().replace("-", "");
        endereco.setCep(cep);

        loading = new Loading(AlterarEnderecoController.this);
        loading.show();

        MapaService service = new MapaService(new Handler());

        // Inside the anonymous listener, the activity is reached through
        // AlterarEnderecoController.this. A null result means no address was found: the card is
        // shown and the city button is enabled so the user can fill in the address by hand.
        service.obterEnderecoPorCep(cep, AlterarEnderecoController.this, new Service.ServiceListener() {
            @Override
            public void onSucess(Object content) {


                AlterarEnderecoController.this.loading.hide();

                if(content != null){

                    // This local variable shadows the field; onBuscarEnderecoPorCep copies its
                    // values into the field.
                    Endereco endereco = (Endereco) content;

                   AlterarEnderecoController.this.onBuscarEnderecoPorCep(endereco);

                } else {
                    AlterarEnderecoController.this.mostrarCamposEndereco();
                    AlterarEnderecoController.this.desbloqueiaCampos();
                }

            }

            @Override
            public void onConnectionError() {
                AlterarEnderecoController.this.loading.hide();
                AlterarEnderecoController.this.mostrarCamposEndereco();
                AlterarEnderecoController.this.desbloqueiaCampos();

                final Alerta alerta = new Alerta(AlterarEnderecoController.this, "Alerta!", "Não foi possível localizar o endereço", Alerta.TIPO_COMUM);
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

    /**
     * Copies the lookup result onto the existing endereco instead of replacing the reference, and
     * overwrites the stored CEP with the one in the response. Number and complement are reset
     * because they belong to the previous address.
     */
    private void onBuscarEnderecoPorCep(Endereco endereco){
        this.endereco.setCep(endereco.getCep());
        this.endereco.setLogradouro(endereco.getLogradouro());
        this.endereco.setNumero("");
        this.endereco.setComplemento("");
        this.endereco.setBairro(endereco.getBairro());
        this.endereco.setMunicipio(endereco.getMunicipio());
        this.mostrarCamposEndereco();
        // Locks the city picker so the city stays the one the lookup returned.
        this.bloqueiaCampos();
        preencheCampos();
        // preencheCampos skips empty values, so the reset número and complemento are cleared here.
        editNumero.setText("");
        editComplemento.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_BUSCA_CIDADE && resultCode == RESULT_OK){

            // Acts only on RESULT_OK with a "municipio" extra; a cancelled pick leaves the city
            // unchanged.
            if(data.hasExtra("municipio")){
                Municipio cidadeSelecionada = (Municipio) data.getSerializableExtra("municipio");
                endereco.setMunicipio(cidadeSelecionada);
                // The municipio is stored even when it has no name, but editCidade is updated only
                // when the name is non-empty.
                if(endereco.getMunicipio() != null && endereco.getMunicipio().getNome() != null && endereco.getMunicipio().getNome().length() > 0){
                    editCidade.setText(endereco.getMunicipio().getNome());
                }

            }
        }
    }
}
