/*
 * Shows the confirmation screen for a cart of reward items, filling the address, item summary,
 * freight points and total from the shared order in CarrinhoManager. Changing the address opens
 * AlterarEnderecoController for a result. A returned address is stored on the order, its freight
 * is cleared and recalculated, and freight and total are refreshed on success or an error state is
 * shown otherwise. Submitting requires an address and a non-negative freight, then passes a
 * SolicitacaoResgate to LoadingResgatarController. The activity registers itself with
 * PedidoActivityManager in onCreate and clears that registration in onDestroy.
 */
package app.beldeno.menu.carteira.premios.conferencia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.managers.CarrinhoManager;
import app.beldeno.managers.PedidoActivityManager;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.Endereco;
import app.beldeno.model.ItemPedido;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.alert.Loading;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.RequestCalcularFrete;
import app.beldeno.webservice.model.RespostaFrete;
import app.beldeno.webservice.model.SolicitacaoResgate;
import app.beldeno.webservice.resources.PremiosService;
import app.beldeno.webservice.util.Service;

import java.util.ArrayList;
import java.util.List;

public class ConferenciaController extends AppCompatActivity {

    private TextView txtConferenciaCep;
    private ImageButton btnAlterarEnderecoEntrega;
    private TextView txtConferenciaEndereco;
    private TextView txtConferenciaPontosFrete;
    private TextView txtConferenciaLabelCep;

    private Usuario usuarioLogado;
    private List<ItemPedido> itens;

    private RecyclerView recyclerViewResumo;
    private TextView txtTotalPontosConferencia;
    /**
     * Request code matched in onActivityResult to recognise the answer of the address screen.
     */
    private final int REQUEST_ALTERAR_ENDERECO = 1;

    private ResumoPedidoAdapter adapter;

    private TextView txtDescricaoPontosFrete;
    private ImageView imgBolinhaErro;
    private ImageButton btnVerificarEndereco;

    /**
     * A new Loading dialog is created on each calculaFrete call and hidden by either service
     * callback.
     */
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.vermelhoHeader, false);

        setContentView(R.layout.conferencia_controller);
        // Registration is undone in onDestroy by passing null.
        PedidoActivityManager.setConferenciaController(this);

        // Only the user's id is used, when building the redemption request in resgatarPedido.
        usuarioLogado = UsuarioManager.recuperarUsuarioLogado(this);

        initComponentes();

        // Must follow initComponentes, because every fill step writes into views looked up there.
        preencheCampos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PedidoActivityManager.setConferenciaController(null);
    }

    /**
     * Each step reads the shared order again from CarrinhoManager.getPedido(), so calling this
     * re-renders the whole screen from current cart state.
     */
    private void preencheCampos() {
        preencheEndereco();
        preencheResumo();
        preencheFrete();
        preencheTotal();
    }

    // Preenche campo de resumo
    private void refreshListView() {
        // define layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // A new layout manager and a new adapter are created on every call instead of updating the
        // existing adapter.
        recyclerViewResumo.setLayoutManager(layoutManager);

        // adiciona adapter
        adapter = new ResumoPedidoAdapter(itens, this);
        recyclerViewResumo.setAdapter(adapter);

        //refresh
        recyclerViewResumo.invalidate();
        recyclerViewResumo.requestLayout();
    }

    private void preencheTotal() {
        // Only a non-null total above zero is formatted, for example 1500 becomes
        // Util.formataPontos(1500). A null or zero total shows "--".
        if (CarrinhoManager.getPedido().getTotalPontosPedido() != null && (CarrinhoManager.getPedido().getTotalPontosPedido() > 0)) { // Exibe pontuacao total caso tenha itens no pedido
            txtTotalPontosConferencia.setText(Util.formataPontos(CarrinhoManager.getPedido().getTotalPontosPedido()));
        } else {
            txtTotalPontosConferencia.setText("--");
        }
    }

    /**
     * A missing or empty item list is replaced by an empty list, so the new adapter clears any
     * rows shown before.
     */
    private void preencheResumo() {
        // Se existir itens, monta a tabela
        if (CarrinhoManager.getPedido() != null && CarrinhoManager.getPedido().getItensPedido() != null && CarrinhoManager.getPedido().getItensPedido().size() > 0) {
            itens = CarrinhoManager.getPedido().getItensPedido();
            refreshListView();

        } else { // Se nao existir itens, apaga os dados existentes
            itens = new ArrayList<>();
            refreshListView();
        }
    }

    public void alterarEndereco(View v) {
        Intent intent = new Intent(this, AlterarEnderecoController.class);
        // The current address, which may be null, goes in the "endereco" extra so the address
        // screen can start from it.
        intent.putExtra("endereco", CarrinhoManager.getPedido().getEndereco());
        startActivityForResult(intent, REQUEST_ALTERAR_ENDERECO);
    }

    /**
     * Undoes the error state set by exibirErroFrete: it hides the error dot and the verify button
     * and restores the unit label "pontos".
     */
    private void preencheFrete() {
        imgBolinhaErro.setVisibility(View.GONE); // Some com o icone de bolinha e erro do texto
        txtDescricaoPontosFrete.setText("pontos");

        btnVerificarEndereco.setVisibility(View.GONE); // Esconde botao de verificar endereco

        if (CarrinhoManager.getPedido().getPontosFrete() != null) { // Preenche pontos de frete (não é nulo)
            // Zero freight reads "Grátis" with the unit label hidden. A value such as 250 is
            // formatted and followed by "pontos".
            if (CarrinhoManager.getPedido().getPontosFrete() == 0) {
                txtConferenciaPontosFrete.setText("Grátis");
                txtDescricaoPontosFrete.setVisibility(View.INVISIBLE);
            } else {
                txtConferenciaPontosFrete.setText(Util.formataPontos(CarrinhoManager.getPedido().getPontosFrete()));
                txtDescricaoPontosFrete.setVisibility(View.VISIBLE);
            }
        } else { // Preenche como '--' (nulo)
            // Null freight means it was never calculated or was cleared by calculaFrete.
            txtConferenciaPontosFrete.setText("--");
            txtDescricaoPontosFrete.setVisibility(View.VISIBLE);
        }
    }

    private void preencheEndereco() {
        Endereco endereco = CarrinhoManager.getPedido().getEndereco();

        if (endereco != null) {
            // The button image is btn_alterar when an address exists and btn_informar when none
            // does.
            btnAlterarEnderecoEntrega.setImageResource(R.drawable.btn_alterar);
            txtConferenciaLabelCep.setVisibility(View.VISIBLE);
            txtConferenciaCep.setVisibility(View.VISIBLE);

            // An empty or null CEP leaves the field's previous text in place instead of
            // overwriting it.
            if (endereco.getCep() != null && endereco.getCep().length() > 0) {
                txtConferenciaCep.setText(endereco.getCep());
            }

            txtConferenciaEndereco.setText(Util.formataEnderecoComComplemento(endereco));

        } else {
            btnAlterarEnderecoEntrega.setImageResource(R.drawable.btn_informar);
            txtConferenciaLabelCep.setVisibility(View.GONE);
            txtConferenciaCep.setVisibility(View.GONE);

            txtConferenciaCep.setText("");
            txtConferenciaEndereco.setText("Nenhum endereço informado.");
        }
    }

    public void resgatarPedido(View v) {
        if (!validaCampos()) {
            return;
        }

        // Faz o resgate...
        SolicitacaoResgate solicitacao = new SolicitacaoResgate();
        solicitacao.setPedido(CarrinhoManager.getPedido());
        solicitacao.setIdUsuario(usuarioLogado.getId());

        // Abre o LoadingResgatarController...
        Intent intent = new Intent(this, LoadingResgatarController.class);
        intent.putExtra("solicitacaoResgate", solicitacao);
        // This screen is not finished here. On success LoadingResgatarController calls
        // PedidoActivityManager.finishAll.
        startActivity(intent);
    }

    /**
     * Shows the server message. Once OK is tapped, it records the debited points and sets the
     * wallet and redemption reload flags, then calls PedidoActivityManager.finishAll.
     */
    private void onResultResgatarPremios(MensagemResposta mensagemResposta) {
        final Alerta alerta = new Alerta(this, "Alerta!", mensagemResposta.getMensagem(), Alerta.TIPO_COMUM);
        alerta.setBtnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta.hide();

                // A null order total is recorded as 0 points debited.
                int pontosDebitados = (CarrinhoManager.getPedido().getTotalPontosPedido() != null) ? CarrinhoManager.getPedido().getTotalPontosPedido() : 0;

                UsuarioManager.setRecarregarCarteira(true);
                UsuarioManager.setPontuacaoDebitada(pontosDebitados);
                UsuarioManager.setAbrirResgates(true);
                UsuarioManager.setRecarregarResgates(true);

                PedidoActivityManager.finishAll();
            }
        });

        alerta.show();
    }

    /**
     * The address is checked first, so an order with neither address nor freight only shows the
     * address alert.
     */
    private boolean validaCampos() {
        if (CarrinhoManager.getPedido().getEndereco() == null) {
            final Alerta alerta = new Alerta(this, "Alerta!", "É necessário informar o endereço de entrega para realizar o resgate.", Alerta.TIPO_COMUM);
            alerta.setBtnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alerta.hide();
                }
            });

            alerta.show();
            return false;

        } else if (CarrinhoManager.getPedido().getPontosFrete() != null && CarrinhoManager.getPedido().getPontosFrete() >= 0) {

            // Zero freight passes, which lets free shipping through. Null freight, left by a
            // failed or pending calculation, falls to the alert below.
            return true;

        } else { // pontos do frete inválido
            final Alerta alerta = new Alerta(this, "Alerta!", "Não foi possível calcular o frete do seu pedido.", Alerta.TIPO_COMUM);
            alerta.setBtnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alerta.hide();
                }
            });

            alerta.show();
            return false;
        }
    }

    private void initComponentes() {
        ImageButton btnFechar = ((ImageButton) findViewById(R.id.btnFecharConferencia));
        // Util.imgPressEscuro supplies the pressed-state effect shared by the image buttons.
        btnFechar.setOnTouchListener(Util.imgPressEscuro());

        btnAlterarEnderecoEntrega = ((ImageButton) findViewById(R.id.btnAlterarEnderecoEntrega));
        btnAlterarEnderecoEntrega.setOnTouchListener(Util.imgPressEscuro());

        ImageButton btnResgatarPedido = ((ImageButton) findViewById(R.id.btnResgatarPedido));
        btnResgatarPedido.setOnTouchListener(Util.imgPressEscuro());

        txtConferenciaCep = (TextView) findViewById(R.id.txtConferenciaCep);
        txtConferenciaEndereco = (TextView) findViewById(R.id.txtConferenciaEndereco);
        txtConferenciaPontosFrete = (TextView) findViewById(R.id.txtConferenciaPontosFrete);
        txtConferenciaLabelCep = (TextView) findViewById(R.id.txtConferenciaLabelCep);
        txtTotalPontosConferencia = (TextView) findViewById(R.id.txtTotalPontosConferencia);
        recyclerViewResumo = (RecyclerView) findViewById(R.id.recyclerViewResumo);

        txtDescricaoPontosFrete = (TextView) findViewById(R.id.txtDescricaoPontosFrete);
        imgBolinhaErro = (ImageView) findViewById(R.id.imgBolinhaErro);
        // Hidden until exibirErroFrete shows it together with the verify button.
        imgBolinhaErro.setVisibility(View.GONE);

        btnVerificarEndereco = (ImageButton) findViewById(R.id.btnVerificarEndereco);
        btnVerificarEndereco.setVisibility(View.GONE);
        // Highlights the button on press and clears the highlight on release or cancel. Every
        // event returns true, so the listener consumes the whole gesture.
        btnVerificarEndereco.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setImageResource(R.drawable.transparente_branco);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Because the listener consumes the event, the view's own click handling
                        // never runs, so the click is fired here by hand.
                        v.performClick();
                        // segue para remover o realce
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageDrawable(null);
                        return true;
                }
                return true;
            }
        });
    }

    public void fecharConferencia(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only an OK result carrying an "endereco" extra changes the order. A cancelled result
        // leaves the address and freight as they were.
        if (requestCode == REQUEST_ALTERAR_ENDERECO) {

            if (resultCode == Activity.RESULT_OK) {
                if (intent.hasExtra("endereco")) {

                    // Preenche endereco
                    Endereco endereco = (Endereco) intent.getSerializableExtra("endereco");
                    CarrinhoManager.getPedido().setEndereco(endereco);
                    // The new address is shown before the freight request starts, so it is visible
                    // even if the calculation fails.
                    preencheEndereco();

                    // Calcula o frete
                    calculaFrete();
                }
            }
        }
    }

    private void calculaFrete() {
        loading = new Loading(this);
        loading.show();

        // The previous address's freight no longer applies; only a successful answer sets it again.
        CarrinhoManager.getPedido().setPontosFrete(null);

        final RequestCalcularFrete request = new RequestCalcularFrete();
        // The freight request uses the new address's CEP and the order's current items.
        request.setCepDestino(CarrinhoManager.getPedido().getEndereco().getCep());
        request.setItensPedido(CarrinhoManager.getPedido().getItensPedido());

        // The Handler is created here, on the thread running onActivityResult, which is the UI
        // thread.
        PremiosService service = new PremiosService(new Handler());
        service.calcularFrete(request, new Service.ServiceListener() {
            @Override
            public void onSucess(Object resultado) {
                loading.hide();
                // A result that is neither type only hides the loading dialog, leaving freight
                // null with no error shown.
                if (resultado instanceof RespostaFrete) { // Sucesso
                    onResultCalcularFrete((RespostaFrete) resultado);

                } else if (resultado instanceof MensagemResposta) { // Falha
                    MensagemResposta mensagemResposta = (MensagemResposta) resultado;
                    final Alerta alerta = new Alerta(ConferenciaController.this, "Alerta!", mensagemResposta.getMensagem(), Alerta.TIPO_COMUM);
                    alerta.setBtnOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alerta.hide();
                        }
                    });

                    alerta.show();
                    // pontosFrete was cleared before the request, so validaCampos rejects the order
                    // until a freight is calculated.
                    exibirErroFrete();
                }
            }

            @Override
            public void onConnectionError() {
                loading.hide();
                final Alerta alerta = new Alerta(ConferenciaController.this, "Alerta!", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Alerta.TIPO_COMUM);
                alerta.setBtnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alerta.hide();
                    }
                });

                alerta.show();
                // Freight stays null, so validaCampos keeps rejecting the order until a later
                // address change calculates it.
                exibirErroFrete();
            }
        });
    }

    private void onResultCalcularFrete(RespostaFrete respostaFrete) {
        // Both freight points and freight value are stored. atualizaTotais then recomputes the
        // order totals that preencheTotal reads next.
        CarrinhoManager.getPedido().setPontosFrete(respostaFrete.getPontosFrete());
        CarrinhoManager.getPedido().setValorFrete(respostaFrete.getValorFrete());
        CarrinhoManager.atualizaTotais();

        preencheFrete();
        preencheTotal();
    }

    private void exibirErroFrete() {
        // Blanks the freight number and turns the unit label into an instruction. The next
        // successful preencheFrete reverts both.
        txtConferenciaPontosFrete.setText("");
        txtDescricaoPontosFrete.setText("Verifique seu endereço");
        txtDescricaoPontosFrete.setVisibility(View.VISIBLE);

        imgBolinhaErro.setVisibility(View.VISIBLE);
        btnVerificarEndereco.setVisibility(View.VISIBLE);
    }
}
