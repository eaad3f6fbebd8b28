/*
 * Lists the items of an order in a RecyclerView, one row per ItemPedido, showing its prize's first
 * image, title and points. onCreateViewHolder inflates a row and CarrinhoViewHolder looks up its
 * three views once. onBindViewHolder then fills those views from the item at that position,
 * resetting every field first because rows are recycled.
 */
package app.beldeno.menu.carteira.premios.conferencia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.model.ItemPedido;
import app.beldeno.model.Premio;
import app.beldeno.util.Util;

import com.bumptech.glide.Glide;

import java.util.List;

public class ResumoPedidoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount reports the current size of the caller's
     * list.
     */
    private List<ItemPedido> itens;
    private Context context;

    public ResumoPedidoAdapter(List<ItemPedido> myDataset, Context context) {
        itens = myDataset;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.resumo_pedido_item, parent, false);
        return new CarrinhoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CarrinhoViewHolder h = (CarrinhoViewHolder) holder;

        // Recycled holders still show the previous row's text, so both fields are reset to dashes
        // and only overwritten when the prize has data.
        h.txtNomePremioCarrinho.setText("--");
        h.txtPontosPremioCarrinho.setText("--");

        String urlImg = null;
        // Assumes every item carries a prize, since getPremio() is dereferenced with no check.
        Premio premio = itens.get(position).getPremio();
        // Only the first image is shown. A null or empty image list leaves urlImg null, which
        // takes the clearing branch below.
        if(premio.getImagens() != null && premio.getImagens().size() > 0){
            urlImg = premio.getImagens().get(0).getArquivo();
        }

        if(urlImg != null){
            Glide.with(context)
                    .load("https://imagens.example/uploads/" + urlImg)
                    .placeholder(R.color.cinzaShimmer)
                    .error(R.color.cinzaShimmer)
                    .into(h.imgPremioCarrinho);
        }else{
            // Clears any image a recycled holder kept from an earlier row, because Glide is not
            // called for this row.
            h.imgPremioCarrinho.setImageDrawable(null);
        }

        if(premio.getTitulo() != null && premio.getTitulo().length() > 0){
            h.txtNomePremioCarrinho.setText(premio.getTitulo());
        }

        if(premio.getPontuacaoResgate() != null && premio.getPontuacaoResgate() != null){
            h.txtPontosPremioCarrinho.setText(Util.formataPontos(premio.getPontuacaoResgate()) );
        }

        // A promotional price replaces the normal one only when it is set and positive. For
        // example, resgate 500 with promo 350 shows 350, but a promo of 0 leaves 500 shown.
        if(premio.getPromocao() != null && premio.getPromocao()){
            if(premio.getPontuacaoPromocao()!= null && premio.getPontuacaoPromocao() > 0){
                h.txtPontosPremioCarrinho.setText(Util.formataPontos(premio.getPontuacaoPromocao()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    public static class CarrinhoViewHolder extends RecyclerView.ViewHolder {
        public TextView txtNomePremioCarrinho;
        public TextView txtPontosPremioCarrinho;
        public ImageView imgPremioCarrinho;

        public CarrinhoViewHolder(@NonNull View v) {
            super(v);
            imgPremioCarrinho = v.findViewById(R.id.imgPremioCarrinho);
            txtNomePremioCarrinho = v.findViewById(R.id.txtNomePremioCarrinho);
            txtPontosPremioCarrinho  = v.findViewById(R.id.txtPontosPremioCarrinho);
        }
    }
}
