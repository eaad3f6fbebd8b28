/*
 * Feeds a RecyclerView with wallet entries and appends one extra row at the end that acts as a
 * loading footer. Each entry row gets an alternating background, the station or network name,
 * points and prize count, with the entry image loaded through Glide. Binding the last real entry
 * asks the listener to fetch more, and the caller toggles the footer spinner with showLoading and
 * hideLoading. The listener is taken from the context only when the context implements
 * CustomRecyclerViewListener, so without it rows have no click action and no paging.
 */
package app.beldeno.menu.carteira;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;
import app.beldeno.webservice.model.ItemCarteira;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

public class CarteiraAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types returned by getItemViewType and read back in onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    private List<ItemCarteira> itens;
    private Context context;
    private boolean showLoading = false;
    private CustomRecyclerViewListener listener;

    /**
     * The list is kept by reference, so later changes to it by the caller show up here.
     */
    public CarteiraAdapter(List<ItemCarteira> itens, Context context) {

        this.context = context;
        this.itens = itens;
        if (context instanceof CustomRecyclerViewListener){
            listener = (CustomRecyclerViewListener) context;
        }

    }


    @Override
    public int getItemViewType(int position) {

        // With n entries, getItemCount is n+1, so index n is the footer. For example, 3 entries
        // give a count of 4: positions 0 to 2 are items and position 3 is loading.
        if (position == 0) {
            return VIEW_TYPE_ITEM;
        } else if (position == (getItemCount() - 1)) {
            return VIEW_TYPE_LOADING;
        }else{
            return VIEW_TYPE_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //retornamos um item da carteira ou o rodapé de carregamento
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.carteira_item, parent, false);
            return new CarteiraViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING){

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_footer, parent, false);
            return new LoadingViewHolder(v);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Holder type decides the binding, so the footer row never reaches itens.get.
        if (holder instanceof CarteiraViewHolder) {
            popularItem((CarteiraViewHolder) holder, position);
        } else {
            popularLoading((LoadingViewHolder) holder, position);
        }


    }

    private void popularItem(@NonNull CarteiraViewHolder holder, int position){

        // Texts are blanked first because holders are reused, and the fields below are filled only
        // when their data is present.
        ItemCarteira item = itens.get(position);
        holder.textNome.setText("");
        holder.textPontuacao.setText("");
        holder.textPremios.setText("");

        // For example, position 0 gets bg_carteira_0, positions 1 and 3 get bg_carteira_1, and
        // positions 2 and 4 get bg_carteira_2.
        if(position == 0 ){

            //primeira posição usa o fundo e o ícone padrão, sem a imagem de posto de um holder reciclado
            holder.bgCarteira.setImageResource(R.drawable.bg_carteira_0);
            holder.imgFundoPostoCarteira.setImageResource(R.drawable.ic_beldeno_placeholder);
            // Clearing the Glide request keeps a pending load from a reused holder from filling
            // this image later.
            Glide.with(context).clear(holder.imgItemCarteira);
            holder.imgItemCarteira.setImageDrawable(null);

        }else if (position % 2 != 0){

            //posições ímpares (segunda, quarta, sexta...) usam o fundo bg_carteira_1
            holder.bgCarteira.setImageResource(R.drawable.bg_carteira_1);
            holder.imgFundoPostoCarteira.setImageResource(R.drawable.ic_bomba);


            // The item's imagem value is appended to a fixed upload path.
            Glide.with(context)
                    .load("https://painel.ganhe-app.example/uploads/"+item.getImagem())
                    .into(holder.imgItemCarteira);

        }else{

            //posições pares (terceira, quinta, sétima...) usam o fundo bg_carteira_2
            holder.bgCarteira.setImageResource(R.drawable.bg_carteira_2);
            holder.imgFundoPostoCarteira.setImageResource(R.drawable.ic_bomba);

            Glide.with(context)
                    .load("https://painel.ganhe-app.example/uploads/"+item.getImagem())
                    .into(holder.imgItemCarteira);
        }

        // When both names are present, the network name wins because it is set last.
        if(item.getNomePosto() != null && item.getNomePosto().length() > 0){

            holder.textNome.setText(item.getNomePosto());
        }
        if(item.getNomeRede() != null && item.getNomeRede().length() > 0){

            holder.textNome.setText(item.getNomeRede());
        }

        // Negative values leave the field blank, while zero is shown.
        if(item.getPontosUsuario() >= 0){

            holder.textPontuacao.setText(Util.formataPontos(item.getPontosUsuario()));
        }
        if(item.getQtdPremios() >= 0){

            holder.textPremios.setText(Util.formataPontos(item.getQtdPremios()));
        }

        // Without a listener, rows do not respond to clicks and no more data is requested.
        if(listener != null){

            holder.bgCarteira.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reports the position captured when this row was bound.
                    listener.onRecyclerViewItemClick(position);

                }
            });

            //ultima posição da lista
            if(position == itens.size() - 1){

                //notifica para que seja carregados mais items a lista
               listener.onBottomReached(position);
            }
        }
    }

    /**
     * The footer's look depends only on the showLoading flag at bind time.
     */
    private void popularLoading(@NonNull LoadingViewHolder holder, int position) {

        if (showLoading) {
            // The Lottie asset is set again on every bind while loading is on.
            holder.frameLoading.setVisibility(View.VISIBLE);
            holder.imgItemLoading.setAnimation("loading_circles.json");
            holder.imgItemLoading.playAnimation();
            holder.imgItemLoading.setVisibility(View.VISIBLE);

        } else {
            holder.imgItemLoading.pauseAnimation();
            holder.imgItemLoading.setVisibility(View.GONE);
            holder.frameLoading.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list shows nothing at all, not even the footer; otherwise one footer row
        // is added.
        if (itens == null || itens.size() == 0) {
            return 0;
        }
        return itens.size() + 1;
    }

    public List<ItemCarteira> getItens() {

        return itens;
    }

    /**
     * Replaces the reference without notifying, so nothing is redrawn until the adapter is
     * notified.
     */
    public void setItens(List<ItemCarteira> itens) {
        this.itens = itens;
    }


    /**
     * These only change the flag, and the footer shows the change the next time it is bound.
     */
    public void showLoading(){
        showLoading = true;
    }
    public void hideLoading(){
        showLoading = false;
    }



    /**
     * Holds the views of one wallet entry row.
     */
    public static class CarteiraViewHolder extends RecyclerView.ViewHolder{

        public ImageView bgCarteira;
        public CircularImageView imgItemCarteira;
        public ImageView imgFundoPostoCarteira;
        public TextView textNome;
        public TextView textPontuacao;
        public TextView textPremios;

        public CarteiraViewHolder(@NonNull View itemView) {
            super(itemView);

            bgCarteira = itemView.findViewById(R.id.bgCarteira);
            // The press-darkening touch listener is set once per holder, while the click listener
            // is set on every bind.
            bgCarteira.setOnTouchListener(Util.imgPressEscuro());

            imgItemCarteira = (CircularImageView) itemView.findViewById(R.id.imgItemCarteira);
            imgFundoPostoCarteira = itemView.findViewById(R.id.imgFundoPostoCarteira);
            textNome = itemView.findViewById(R.id.txtCarteiraNome);
            textPontuacao = itemView.findViewById(R.id.txtCarteiraPontos);
            textPremios = itemView.findViewById(R.id.txtCarteiraPremios);
        }

    }

    //classe que mantem uma referencia de um item que representa o loadding da aplicação
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of the footer row, shown or hidden by popularLoading.
         */
        public ConstraintLayout frameLoading;
        public LottieAnimationView imgItemLoading;

        public LoadingViewHolder(View view) {
            super(view);
            frameLoading = view.findViewById(R.id.frameLoading);
            imgItemLoading = view.findViewById(R.id.imgItemLoading);

        }
    }

}
