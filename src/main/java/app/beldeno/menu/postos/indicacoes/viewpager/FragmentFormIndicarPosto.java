/*
 * One page of the recommendation form, set up by the TipoFormIndicarPosto that newInstance stores
 * in its arguments. onCreate reads the type, onCreateView inflates and binds the views and
 * attaches the phone mask and the send click, and onViewCreated hides the fields the type does not
 * use. Pressing send runs validaCampos, then builds an IndicacaoPosto, adds the logged user's id
 * when there is one, and posts it through IndicacaoService behind a loading dialog. The service
 * callback shows the server's message, and on success the alert's OK button closes the host
 * activity.
 */
package app.beldeno.menu.postos.indicacoes.viewpager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.menu.postos.indicacoes.IndicacaoPostosController;
import app.beldeno.model.IndicacaoPosto;
import app.beldeno.model.Usuario;
import app.beldeno.util.MaskEditText;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.alert.Loading;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.resources.IndicacaoService;
import app.beldeno.webservice.util.Service;

public class FragmentFormIndicarPosto extends Fragment {

    /**
     * Key under which newInstance stores the form type; onCreate reads it back with the same key.
     */
    private static final String ARG_TIPO_FORM = "param1";

    private ImageButton btnEnviarIndicacaoPosto;

    private EditText edtNome, edtEndereco, edtTelefone, edtResponsavel;

    private TextView txtExplicacaoIndicacaoRevendedor;

    private ConstraintLayout clNome, clEndereco, clTelefone, clResponsavel;

    private TextWatcher telefoneWatcher;

    /**
     * Stays null when there are no arguments; then preencheCampos hides nothing and validaCampos
     * checks only the name.
     */
    private TipoFormIndicarPosto tipoForm;

    public FragmentFormIndicarPosto() {}

    /**
     * Use this instead of the constructor: the arguments bundle survives when the framework
     * recreates the fragment, so onCreate can restore tipoForm.
     */
    public static FragmentFormIndicarPosto newInstance(TipoFormIndicarPosto tipoFormIndicarPosto) {
        FragmentFormIndicarPosto fragment = new FragmentFormIndicarPosto();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TIPO_FORM, tipoFormIndicarPosto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tipoForm = (TipoFormIndicarPosto) getArguments().getSerializable(ARG_TIPO_FORM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form_indicar_posto, container, false);

        initComponentes(view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so the layouts that preencheCampos hides are already bound.
        preencheCampos();
    }

    private void initComponentes(View view) {

        clNome = view.findViewById(R.id.constraintLayoutIndicacaoNomePosto);
        clEndereco = view.findViewById(R.id.constraintLayoutIndicacaoEndereco);
        clTelefone = view.findViewById(R.id.constraintLayoutIndicacaoTelefone);
        clResponsavel = view.findViewById(R.id.constraintLayoutIndicacaoResponsavel);

        txtExplicacaoIndicacaoRevendedor = view.findViewById(R.id.txtExplicacaoIndicacaoRevendedor);

        edtNome = view.findViewById(R.id.editIndicacaoNomePosto);
        edtEndereco = view.findViewById(R.id.editIndicacaoEndereco);
        edtTelefone = view.findViewById(R.id.editIndicacaoTelefone);
        edtResponsavel = view.findViewById(R.id.editIndicacaoResponsavel);

        btnEnviarIndicacaoPosto = view.findViewById(R.id.btnEnviarIndicacaoPosto);
        btnEnviarIndicacaoPosto.setOnTouchListener(Util.imgPressEscuro());
        btnEnviarIndicacaoPosto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarIndicacao();
            }
        });

        configuraMascara();
    }

    private void configuraMascara() {
        MaskEditText mask = new MaskEditText();
        telefoneWatcher = mask.insert("(##)#####-####", edtTelefone);
        edtTelefone.addTextChangedListener(telefoneWatcher);

        // Sets a number-only input type, so the keyboard offers digits.
        edtTelefone.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void preencheCampos() {
        // FORM_INDICAR keeps name and address; FORM_SOU_REVENDEDOR keeps name, phone, responsible
        // and the explanation text. GONE views also take no space in the layout.
        if (this.tipoForm == TipoFormIndicarPosto.FORM_INDICAR){
            clTelefone.setVisibility(View.GONE);
            clResponsavel.setVisibility(View.GONE);
            txtExplicacaoIndicacaoRevendedor.setVisibility(View.GONE);
        } else if (this.tipoForm == TipoFormIndicarPosto.FORM_SOU_REVENDEDOR) {
            clEndereco.setVisibility(View.GONE);
        }
    }

    private void enviarIndicacao() {
        // When validation fails nothing is sent; validaCampos has already shown the alert.
        if (validaCampos()) {
            final Loading loading = new Loading (((Activity) getContext()));
            loading.show();

            IndicacaoPosto indicacao = new IndicacaoPosto();

            // All four fields are copied whatever the form type, so fields hidden for that type
            // carry whatever text they hold, normally empty.
            indicacao.setNome(edtNome.getText().toString());
            indicacao.setEndereco(edtEndereco.getText().toString());
            indicacao.setResponsavel(edtResponsavel.getText().toString());
            indicacao.setTelefone(edtTelefone.getText().toString());

            // With no logged user the recommendation is still sent, only without the id.
            Usuario user = UsuarioManager.recuperarUsuarioLogado(getContext());
            if (user != null) {
                indicacao.setIdUsuarioIndicou(user.getId());
            }

            // The Handler is built on the thread running the click, the main thread, and is handed
            // to the service.
            IndicacaoService service = new IndicacaoService(new Handler());
            service.indicarPosto(indicacao, new Service.ServiceListener() {
                @Override
                public void onSucess(Object obj) {
                    // The loading dialog is hidden first, so it is closed even when the fragment
                    // has since detached.
                    loading.hide();
                    // Detached while waiting (screen closed or rotated): there is no context to show the answer in.
                    if (getContext() == null) {
                        return;
                    }

                    // A reply that is not a MensagemResposta only hides the loading dialog, and
                    // the user sees no alert.
                    if (obj instanceof MensagemResposta){
                        MensagemResposta resposta = (MensagemResposta) obj;
                        if (!resposta.isError())
                        {
                            // The OK listener casts the context to IndicacaoPostosController, so
                            // this fragment must be hosted by that activity.
                            final Alerta alerta = new Alerta(((Activity) getContext()), "Alerta!", resposta.getMensagem(), Alerta.TIPO_COMUM);

                            alerta.setBtnOkClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alerta.hide();

                                    ((IndicacaoPostosController)getContext()).fecharIndicacaoPostos(null);
                                }
                            });

                            alerta.show();
                        }
                        else {
                            // On a server error no OK listener is set, so the activity stays open
                            // and the form keeps its input for another try.
                            Alerta alerta = new Alerta(((Activity) getContext()), "Alerta!", resposta.getMensagem(), Alerta.TIPO_COMUM);
                            alerta.show();
                        }
                    }
                }

                @Override
                public void onConnectionError() {
                    loading.hide();
                    if (getContext() == null) {
                        return;
                    }

                    Alerta alerta = new Alerta(((Activity) getContext()), "Alerta!", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Alerta.TIPO_COMUM);
                    alerta.show();
                }
            });
        }
    }

    /**
     * Checks the name first, then the fields required by the type, and stops at the first empty
     * one with a single alert. For example, FORM_SOU_REVENDEDOR with name and phone filled but no
     * responsible shows "Informe o responsável." and returns false. Only length is tested, so a
     * field holding only spaces counts as filled.
     */
    private boolean validaCampos() {
        if (edtNome.getText().toString() == null || edtNome.getText().toString().length() <= 0){
            Alerta alerta = new Alerta(((Activity) getContext()), "Alerta!", "Informe o nome do posto.", Alerta.TIPO_COMUM);
            alerta.show();
            return false;
        } else {
            //Se o tipo de formulário for INDICACAO, devem ser preenchidos dados de endereço, caso o tipo de formulário seja SOU_REVENDEDOR, devem ser preenchidos telefone e responsável.
            if (tipoForm == TipoFormIndicarPosto.FORM_INDICAR) {
                if (edtEndereco.getText().toString() == null || edtEndereco.getText().toString().length() <= 0){
                    Alerta alerta = new Alerta(((Activity) getContext()), "Alerta!", "Informe o endereço do posto.", Alerta.TIPO_COMUM);
                    alerta.show();
                    return false;
                }
            } else if (tipoForm == TipoFormIndicarPosto.FORM_SOU_REVENDEDOR) {
                if (edtTelefone.getText().toString() == null || edtTelefone.getText().toString().length() <= 0){
                    Alerta alerta = new Alerta(((Activity) getContext()), "Alerta!", "Informe o telefone.", Alerta.TIPO_COMUM);
                    alerta.show();
                    return false;
                }

                else if (edtResponsavel.getText().toString() == null || edtResponsavel.getText().toString().length() <= 0){
                    Alerta alerta = new Alerta(((Activity) getContext()), "Alerta!", "Informe o responsável.", Alerta.TIPO_COMUM);
                    alerta.show();
                    return false;
                }
            }
        }
        // Also reached when tipoForm is null, after only the name check.
        return true;
    }
}
