/*
 * Shows the items of the order held by CarrinhoManager with their point total, lets the user
 * remove items, and moves on to ConferenciaController. onCreate registers the activity with
 * PedidoActivityManager, which onDestroy clears, then binds views and fills the list.
 * preencheCampos rereads the order, swaps between the list and the empty-cart panel, and
 * recomputes the total. A removal goes through a confirmation Alerta, asks CarrinhoManager to drop
 * the item, then refills from the manager.
 */
package app.beldeno.menu.carteira.premios.carrinho;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.managers.CarrinhoManager;
import app.beldeno.managers.PedidoActivityManager;
import app.beldeno.menu.carteira.premios.conferencia.ConferenciaController;
import app.beldeno.model.ItemPedido;
import app.beldeno.util.Util;
import app.beldeno.util.alert.Alerta;
import app.beldeno.util.recyclerview.RecyclerViewRemoverItemClick;

import java.util.ArrayList;
import java.util.List;

public class CarrinhoController extends AppCompatActivity implements RecyclerViewRemoverItemClick {

    /**
     * Starts as an empty list and, when the order has items, becomes the manager's own item list
     * rather than a copy.
     */
    private List<ItemPedido> itens;

    private ImageButton btnFinalizarResgate;

    private RecyclerView recyclerViewCarrinho;

    private TextView txtTotalPontosCarrinho;

    private CarrinhoAdapter adapter;

    private ConstraintLayout clListaCarrinhoVazia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setStatusBarColor(getWindow(), CarrinhoController.this, R.color.vermelhoHeader, false);
        setContentView(R.layout.carrinho_controller);

        // Publishes this instance through a static setter; onDestroy sets it back to null so the
        // reference does not outlive the screen.
        PedidoActivityManager.setCarrinhoController(this);

        itens = new ArrayList<>();

        // Must run before preencheCampos, which uses the views that initComponentes looks up.
        initComponentes();

        preencheCampos();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PedidoActivityManager.setCarrinhoController(null);

    }

    private void preencheCampos(){

        // The order is read from CarrinhoManager on every call, so after a removal the screen
        // matches the manager's current state.
        if(CarrinhoManager.getPedido() != null && CarrinhoManager.getPedido().getItensPedido() != null && CarrinhoManager.getPedido().getItensPedido().size() > 0){

            itens = CarrinhoManager.getPedido().getItensPedido();

            refreshListView();

            clListaCarrinhoVazia.setVisibility(View.GONE);
            recyclerViewCarrinho.setVisibility(View.VISIBLE);

        } else {

            clListaCarrinhoVazia.setVisibility(View.VISIBLE);
            recyclerViewCarrinho.setVisibility(View.GONE);

        }

        // Runs in both branches; when the order is empty, itens is the empty list set in onCreate
        // or just before a refill, so the total shows 0 formatted.
        atualizaTotal();
    }

    private void atualizaTotal(){

        int total = 0;

        if(itens != null && itens.size() > 0){
            for (ItemPedido item: itens){
                // Adds each item's own pontos, not the prize values shown on the rows; items worth
                // 300 and 450 give 750 passed to Util.formataPontos.
                total += item.getPontos().intValue();
            }
        }

        txtTotalPontosCarrinho.setText(Util.formataPontos(total));

    }

    /**
     * Creates a new layout manager and adapter on each refresh instead of notifying the existing
     * adapter.
     */
    private void refreshListView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(CarrinhoController.this);

        recyclerViewCarrinho.setLayoutManager(layoutManager);

        adapter = new CarrinhoAdapter(itens, CarrinhoController.this);

        recyclerViewCarrinho.setAdapter(adapter);

    }

    /**
     * The public void method(View) form is the signature Android layouts use for android:onClick
     * handlers.
     */
    public void finalizarResgatePremio(View v){

        if(validaCarrinho()) {
            Intent i = new Intent(CarrinhoController.this, ConferenciaController.class);
            startActivity(i);
        }

    }

    private boolean validaCarrinho() {

        // Uses the same empty-order rule as preencheCampos; the alert blocks navigation and the
        // method returns false.
        if(CarrinhoManager.getPedido() == null || CarrinhoManager.getPedido().getItensPedido() == null || CarrinhoManager.getPedido().getItensPedido().size() == 0) {
            final Alerta alerta = new Alerta(CarrinhoController.this, "Alerta!", "É necessário ter itens no carrinho para continuar com o pedido", Alerta.TIPO_COMUM);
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

    private void initComponentes(){

        ImageButton btnFechar = findViewById(R.id.btnFecharCarrinho);
        btnFechar.setOnTouchListener(Util.imgPressEscuro());

        recyclerViewCarrinho = findViewById(R.id.recyclerViewCarrinho);

        btnFinalizarResgate = (ImageButton) findViewById(R.id.btnFinalizarResgate);
        btnFinalizarResgate.setOnTouchListener(Util.imgPressEscuro());

        txtTotalPontosCarrinho = findViewById(R.id.txtTotalPontosCarrinho);

        clListaCarrinhoVazia = findViewById(R.id.clListaCarrinhoVazia);
        // Kept hidden until preencheCampos decides between the list and the empty panel.
        clListaCarrinhoVazia.setVisibility(View.GONE);

    }

    public void fecharCarrinho(View v){
        finish();
    }

    @Override
    public void onRecyclerViewRemoverItemClick(final int position) {

        final Alerta alerta = new Alerta(CarrinhoController.this, "Alerta!", "Você realmente deseja remover este item?", Alerta.TIPO_ACTION);

        alerta.setBtnSimClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta.hide();
                // The item is taken by the position the adapter reported. itens is then replaced
                // with an empty list so preencheCampos either reloads it from the manager or
                // leaves the total at 0.
                CarrinhoManager.removerItem(itens.get(position));
                itens = new ArrayList<>();
                preencheCampos();
            }
        });

        // Only the cancel button gets a custom image; the confirm button keeps the Alerta default.
        alerta.setBtnNaoImageResource(R.drawable.btn_cancelar_alert);
        alerta.setBtnNaoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta.hide();
            }
        });
        alerta.show();

    }
}
