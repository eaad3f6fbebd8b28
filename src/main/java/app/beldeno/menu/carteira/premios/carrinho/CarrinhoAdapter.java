/*
 * Binds each cart item (ItemPedido) to a row that shows its prize's first image, title and point
 * cost, and passes delete-button taps to the hosting context when that context implements
 * RecyclerViewRemoverItemClick. The item list is kept by reference, so getItemCount and each bind
 * read whatever the caller's list holds at that moment. Each row's views are looked up once in
 * CarrinhoViewHolder and reused as the holder is recycled.
 */
package app.beldeno.menu.carteira.premios.carrinho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.model.ItemPedido;
import app.beldeno.model.Premio;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.RecyclerViewRemoverItemClick;

import com.bumptech.glide.Glide;

import java.util.List;

public class CarrinhoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list object the caller passed in, not a copy; showing changes to it needs a notify call
     * or a new adapter.
     */
    private List<ItemPedido> itens;

    private Context    context;

    /**
     * Left null when the context does not implement the interface, and delete taps then do
     * nothing.
     */
    private RecyclerViewRemoverItemClick removerItemListener;



    public CarrinhoAdapter(List<ItemPedido> itens, Context context){
        this.itens = itens;
        this.context = context;
        if(context instanceof RecyclerViewRemoverItemClick){
            this.removerItemListener = (RecyclerViewRemoverItemClick) context;
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.carrinho_item, parent, false);

        return new CarrinhoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        CarrinhoViewHolder carrinhoHolder = (CarrinhoViewHolder) holder;

        // Placeholders are written first because holders are recycled; without this, a prize
        // lacking a title or points would show text left from an earlier row.
        carrinhoHolder.txtNomePremioCarrinho.setText("--");
        carrinhoHolder.txtPontosPremioCarrinho.setText("--");

        Premio premioTemp = itens.get(position).getPremio();

        String caminhoImgTemp = null;

        // Only the first image is used; a null or empty image list leaves the path null, and no
        // image is loaded.
        if(premioTemp.getImagens() != null && premioTemp.getImagens().size() > 0){
            caminhoImgTemp = premioTemp.getImagens().get(0).getArquivo();
        }

        String host = "https://admin.loja.example/";
        // The URL is built even when the path is null, but it is loaded only in the non-null
        // branch below.
        String imagePremioUrl = host + "uploads/" + caminhoImgTemp;



        if(caminhoImgTemp != null) {

            Glide.with(context)
                    .load(imagePremioUrl)
                    .placeholder(R.color.cinzaShimmer)
                    .error(R.color.cinzaShimmer)
                    .into(carrinhoHolder.imgPremioCarrinho);

        } else {
            // Clears the recycled ImageView so an item without images does not keep a previous
            // row's picture.
            carrinhoHolder.imgPremioCarrinho.setImageDrawable(null);
        }

        if(premioTemp.getTitulo() != null && premioTemp.getTitulo().length() > 0){
            carrinhoHolder.txtNomePremioCarrinho.setText(premioTemp.getTitulo());
        }

        // The regular redemption cost is written first; a valid promotion below overwrites it.
        if(premioTemp.getPontuacaoResgate() != null) {

            if(premioTemp.getPontuacaoResgate() != null){

                String pontosFormatados = Util.formataPontos(premioTemp.getPontuacaoResgate().intValue());

                carrinhoHolder.txtPontosPremioCarrinho.setText(pontosFormatados);

            }

        }

        // The promotional cost replaces the regular one only when promocao is TRUE and
        // pontuacaoPromocao is above zero. For example, regular 500 and promo 350 shows 350
        // formatted, while promo 0 leaves 500.
        if(premioTemp.getPromocao() != null && premioTemp.getPromocao() && premioTemp.getPontuacaoPromocao() != null && premioTemp.getPontuacaoPromocao().intValue() > 0) {

            String pontosFormatados = Util.formataPontos(premioTemp.getPontuacaoPromocao().intValue());

            carrinhoHolder.txtPontosPremioCarrinho.setText(pontosFormatados);

        }

        if(premioTemp.getPromocao() != null && premioTemp.getPromocao() && premioTemp.getPontuacaoPromocao() != null && premioTemp.getPontuacaoPromocao().intValue() > 0) {

            String pontosFormatados = Util.formataPontos(premioTemp.getPontuacaoPromocao().intValue());

            carrinhoHolder.txtPontosPremioCarrinho.setText(pontosFormatados);

        }

        // The listener is set again on every bind so a recycled button reports the position of the
        // row it now shows.
        carrinhoHolder.btnExcluirItemCarrinho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(removerItemListener != null){
                    removerItemListener.onRecyclerViewRemoverItemClick(position);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return itens.size();
    }



    /**
     * Holds the four row views found once per inflated layout so binding does no lookups.
     */
    public static class CarrinhoViewHolder extends RecyclerView.ViewHolder{



        public ImageView imgPremioCarrinho;

        public TextView txtNomePremioCarrinho;

        public TextView txtPontosPremioCarrinho;

        public ImageButton btnExcluirItemCarrinho;

        public CarrinhoViewHolder(@NonNull View itemView) {
            super(itemView);

            imgPremioCarrinho = itemView.findViewById(R.id.imgPremioCarrinho);

            txtNomePremioCarrinho = itemView.findViewById(R.id.txtNomePremioCarrinho);

            txtPontosPremioCarrinho = itemView.findViewById(R.id.txtPontosPremioCarrinho);

            btnExcluirItemCarrinho = itemView.findViewById(R.id.btnExcluirItemCarrinho);

            btnExcluirItemCarrinho.setOnTouchListener(Util.imgPressEscuro());

        }
    }

}
