/*
 * Displays a redemption order passed in the starting Intent as a Serializable "resgate" extra.
 * onCreate looks up the views first, then preencheDados fills the summary text and preencheItens
 * hands the order's item list to a RecyclerView through ResumoPedidoAdapter. The two fill methods
 * write into the view fields that initComponentes assigns, so that call must come first. Every
 * text field starts as "--" and is overwritten only when the matching order value is present, so
 * missing data shows a placeholder rather than a blank.
 */
package app.beldeno.menu.resgates;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.menu.carteira.premios.conferencia.ResumoPedidoAdapter;
import app.beldeno.model.Endereco;
import app.beldeno.model.Pedido;
import app.beldeno.model.Resgate;
import app.beldeno.model.StatusPedido;
import app.beldeno.util.Util;

import java.text.SimpleDateFormat;

public class DetalhesPedidoController extends AppCompatActivity {

    /**
     * Created only when the order has at least one item; otherwise it stays null.
     */
    private ResumoPedidoAdapter adapter;
    private RecyclerView recyclerViewDetalhesPedido;
    private TextView txtLabelPrevisaoEntrega;
    private TextView txtDetalhesNroPedido;
    private TextView txtDetalhesPrevisaoEntrega;
    private TextView txtDetalhesDataResgate;
    private TextView txtDetalhesSituacao;
    private TextView txtDetalhesPontosFrete;
    private TextView textLabelPontosFrete;
    private TextView txtDetalhesTotalPontos;
    private TextView txtDetalhesCep;
    private TextView txtDetalhesEndereco;
    /**
     * Redemption read from the Intent; null when the extra is absent.
     */
    private Resgate resgate;
    private TextView txtDetalhePedidoSeraEntregue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarColor(getWindow(), this, R.color.cinza, false);
        setContentView(R.layout.detalhes_pedido_controller);

        if (getIntent().hasExtra("resgate")) {
            resgate = (Resgate) getIntent().getSerializableExtra("resgate");
        }

        initComponentes();

        preencheDados();

        preencheItens();

    }



    private void preencheItens() {

        // The list stays empty when there is no redemption, no order, or no items.
        if(resgate == null)
            return;


        Pedido pedido =  resgate.getPedido();

        if (pedido == null)
            return;

        if (pedido.getItensPedido() != null && pedido.getItensPedido().size() > 0) {
            // The RecyclerView shows no rows without a layout manager; a LinearLayoutManager
            // stacks the items vertically.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerViewDetalhesPedido.setLayoutManager(linearLayoutManager);

            adapter =  new ResumoPedidoAdapter(pedido.getItensPedido(), this);
            recyclerViewDetalhesPedido.setAdapter(adapter);
            // Asks for a redraw and a new measure pass after the adapter is attached.
            recyclerViewDetalhesPedido.invalidate();
            recyclerViewDetalhesPedido.requestLayout();
        }

    }

    private void preencheDados() {
        Pedido pedido = resgate.getPedido();

        // The pattern gives an abbreviated weekday, the day of month, an abbreviated month and a
        // four-digit year. Because no locale is passed, it uses the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE dd, MMM yyyy");

        // Every value is reset to the placeholder and the forecast pair is hidden. Any field whose
        // source is missing below then keeps a defined state.
        txtDetalhesNroPedido.setText("--");
        txtDetalhesPrevisaoEntrega.setText("--");
        txtDetalhesDataResgate.setText("--");
        txtDetalhesSituacao.setText("--");
        txtDetalhesPontosFrete.setText("--");
        txtDetalhesTotalPontos.setText("--");
        txtDetalhesCep.setText("--");
        txtDetalhesEndereco.setText("--");
        txtLabelPrevisaoEntrega.setVisibility(View.GONE);
        txtDetalhesPrevisaoEntrega.setVisibility(View.GONE);



        if (pedido != null) {
            if (pedido.getId() != null) {
                txtDetalhesNroPedido.setText(String.valueOf(pedido.getId()));

            }

            // The redemption date comes from the Resgate rather than the Pedido, but it is only
            // shown when an order exists.
            if (resgate.getDataResgate() != null) {
                txtDetalhesDataResgate.setText(format.format(resgate.getDataResgate()));
            }

            // The forecast is shown only while the order status is not final (or is missing). Both
            // the label and the value are toggled together.
            if (pedido.getDataPrevisaoEntrega() != null && (pedido.getStatusPedido() == null || !pedido.getStatusPedido().getStatusFinal())) {
                txtLabelPrevisaoEntrega.setVisibility(View.VISIBLE);
                txtDetalhesPrevisaoEntrega.setVisibility(View.VISIBLE);
                txtDetalhesPrevisaoEntrega.setText(format.format(pedido.getDataPrevisaoEntrega()));
            } else {
                txtLabelPrevisaoEntrega.setVisibility(View.GONE);
                txtDetalhesPrevisaoEntrega.setVisibility(View.GONE);
            }

            StatusPedido statusPedido = pedido.getStatusPedido();

            if (statusPedido != null) {
                // A null or empty status name keeps the placeholder.
                if (statusPedido.getNome() != null && statusPedido.getNome().length() > 0) {
                    txtDetalhesSituacao.setText(statusPedido.getNome());
                }
            }

            // A null, zero or negative freight value is shown as free. Its label is hidden with
            // INVISIBLE, which keeps the label's space in the layout, unlike GONE.
            if (pedido.getPontosFrete() != null && pedido.getPontosFrete() > 0) {
                txtDetalhesPontosFrete.setText(Util.formataPontos(pedido.getPontosFrete()));
            } else {

                txtDetalhesPontosFrete.setText("Grátis");
                textLabelPontosFrete.setVisibility(View.INVISIBLE);
            }

            // The total is shown whenever present, including zero.
            if (pedido.getTotalPontosPedido() != null) {
                txtDetalhesTotalPontos.setText(Util.formataPontos(pedido.getTotalPontosPedido()));
            }

            // The will-be-delivered note is hidden only for a final status. With no status or a
            // non-final one, it keeps its layout visibility.
            if (statusPedido != null) {
                if (statusPedido.getStatusFinal() ) {
                    txtDetalhePedidoSeraEntregue.setVisibility(View.GONE);
                }
            }


            Endereco endereco = pedido.getEndereco();


            if (endereco != null) {
                // The address text is shown whenever an Endereco exists; the CEP is filled
                // separately and only when non-empty.
                txtDetalhesEndereco.setText(Util.formataEnderecoComComplemento(endereco));

                if (endereco.getCep() != null && endereco.getCep().length() > 0) {
                    txtDetalhesCep.setText(endereco.getCep());
                }
            }
        }

    }

    /**
     * Looks up the views used by the fill methods and gives the close button a darkening press
     * effect. It must run after setContentView, since findViewById searches the inflated layout.
     */
    private void initComponentes() {
        ((ImageButton) findViewById(R.id.btnFecharDetalhesPedido)).setOnTouchListener(Util.imgPressEscuro());
        txtDetalhesNroPedido = (TextView) findViewById(R.id.txtDetalhesNroPedido);
        txtDetalhesDataResgate = (TextView) findViewById(R.id.txtDetalhesDataResgate);
        txtDetalhesSituacao = (TextView) findViewById(R.id.txtDetalhesSituacao);
        txtDetalhesPrevisaoEntrega = (TextView) findViewById(R.id.txtDetalhesPrevisaoEntrega);
        txtDetalhesPontosFrete = (TextView) findViewById(R.id.txtDetalhesPontosFrete);
        textLabelPontosFrete = (TextView) findViewById(R.id.textLabelPontosFrete);
        txtDetalhesTotalPontos = (TextView) findViewById(R.id.txtDetalhesTotalPontos);
        txtDetalhesCep = (TextView) findViewById(R.id.txtDetalhesCep);
        txtDetalhesEndereco = (TextView) findViewById(R.id.txtDetalhesEndereco);
        txtLabelPrevisaoEntrega = (TextView) findViewById(R.id.txtLabelPrevisaoEntrega);
        txtDetalhePedidoSeraEntregue = (TextView) findViewById(R.id.txtDetalhePedidoSeraEntregue);

        recyclerViewDetalhesPedido = (RecyclerView) findViewById(R.id.recyclerViewDetalhesPedido);
    }

    /**
     * Same View-parameter form as an onClick handler; it closes the screen.
     */
    public void fecharDetalhesPedido(View v) {
        this.finish();
    }
}
