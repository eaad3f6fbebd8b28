/*
 * Binds a list of scoring entries (Pontuacao) to a RecyclerView and adds one footer row after them
 * that shows or hides a loading animation. getItemCount reserves one extra slot for that footer,
 * getItemViewType marks it, and onCreateViewHolder and onBindViewHolder send each row to
 * popularItem or popularLoading. When the context implements CustomRecyclerViewListener, taps on
 * rows go to it, and binding the last data row calls onBottomReached so the host can ask for the
 * next page. The host sets the showLoading flag, and it is read only when the footer is bound.
 */
package app.beldeno.menu.conta.extrato;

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
import app.beldeno.model.Pontuacao;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

public class ExtratoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context = null;
    private List<Pontuacao> itens;
    /**
     * Stays null unless the constructor's context implements CustomRecyclerViewListener; while
     * null, rows get no click handler and onBottomReached is never called.
     */
    private CustomRecyclerViewListener listener;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    /**
     * Read only in popularLoading, so a change shows on screen only when the footer row is next
     * bound, for example after the host calls notifyDataSetChanged.
     */
    private boolean showLoading = false;

    public ExtratoAdapter(List<Pontuacao> itens, Context context) {
        this.itens = itens;
        this.context = context;
        if (context instanceof CustomRecyclerViewListener)
            this.listener = (CustomRecyclerViewListener) context;
    }

    public static class ExtratoViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout linhaTop;
        public ImageView imgBolinha;
        public TextView textPendente;
        public TextView textPontos;
        public TextView textPosto;
        public TextView textEndereco;
        public TextView textData;
        public TextView textExpiracao;

        public ExtratoViewHolder(@NonNull View itemView) {
            super(itemView);
            linhaTop = itemView.findViewById(R.id.linha_top_item_extrato);
            imgBolinha = itemView.findViewById(R.id.img_bolinha_item_extrato);
            textPendente = itemView.findViewById(R.id.text_pendente_item_extrato);
            textPontos = itemView.findViewById(R.id.text_pontos_item_extrato);
            textPosto = itemView.findViewById(R.id.text_posto_item_extrato);
            textEndereco = itemView.findViewById(R.id.text_endereco_item_extrato);
            textData = itemView.findViewById(R.id.text_data_item_extrato);
            textExpiracao = itemView.findViewById(R.id.text_expiracao_item_extrato);
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout frameLoading;
        public LottieAnimationView imgItemLoading;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            frameLoading = (ConstraintLayout) itemView.findViewById(R.id.frameLoading);
            imgItemLoading = (LottieAnimationView) itemView.findViewById(R.id.imgItemLoading);
        }
    }

    public void showLoading() {
        this.showLoading = true;
    }

    public void hideLoading() {
        this.showLoading = false;
    }

    public List<Pontuacao> getItens() {
        return itens;
    }

    public void setItens(List<Pontuacao> itens) {
        this.itens = itens;
    }

    @Override
    public int getItemViewType(int position) {
        // With n data items the count is n + 1, so positions 0 to n-1 are items and position n is
        // the footer; with 20 items the footer sits at position 20.
        if (position == 0) return VIEW_TYPE_ITEM;
        else if (position == getItemCount() - 1) return VIEW_TYPE_LOADING;
        else return VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Null would be returned only for a view type other than the two constants, and
        // getItemViewType returns only those two.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            //Item
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.extrato_item, parent, false);
            viewHolder = new ExtratoViewHolder(viewItem);
        } else if (viewType == VIEW_TYPE_LOADING) {
            //Loading
            View viewLoading = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_footer, parent, false);
            viewHolder = new LoadingViewHolder(viewLoading);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not an ExtratoViewHolder is cast to LoadingViewHolder, which matches
        // the only two holder types onCreateViewHolder creates.
        if (holder instanceof ExtratoViewHolder) {
            this.popularItem((ExtratoViewHolder) holder, position);
        } else {
            this.popularLoading((LoadingViewHolder) holder, position);
        }
    }

    private void popularItem(@NonNull final ExtratoViewHolder holder, final int position) {
        // position is always below itens.size() here, because the footer position gets the loading
        // type and never reaches this method.
        Pontuacao pontuacao = itens.get(position);

        // Both branches set visibility because recycled holders keep the state of the row they
        // showed before.
        if(position == 0){
            holder.linhaTop.setVisibility(View.INVISIBLE);
        } else {
            holder.linhaTop.setVisibility(View.VISIBLE);
        }

        // A pending entry gets the red dot and the pending label; any other entry gets the blue
        // dot, and its label is set INVISIBLE so it still keeps its space in the layout.
        if(pontuacao.getPendente()){
            holder.imgBolinha.setImageResource(R.drawable.ic_bolinha_extrato_vermelha);
            holder.textPendente.setVisibility(View.VISIBLE);
        } else {
            holder.imgBolinha.setImageResource(R.drawable.ic_bolinha_extrato_azul);
            holder.textPendente.setVisibility(View.INVISIBLE);
        }

        // Null, zero or negative points show an empty text; a positive value is formatted with
        // Util.formatLongToDecimal and followed by " pontos".
        if( pontuacao.getPontos() != null && pontuacao.getPontos() > 0 ){
            holder.textPontos.setText(Util.formatLongToDecimal(pontuacao.getPontos()) + " pontos");
        } else {
            holder.textPontos.setText("");
        }

        // getPosto() and its getEndereco() are used without null checks, so every entry must carry
        // both.
        holder.textPosto.setText(pontuacao.getPosto().getNomeFantasia());
        holder.textEndereco.setText(pontuacao.getPosto().getEndereco().toString());
        holder.textData.setText(Util.formataDataPublicacao(pontuacao.getDataPontuacao()));
        holder.textExpiracao.setText(Util.formataDataPublicacao(pontuacao.getDataExpiracao()));

        if(this.listener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler captures the bound position, and the listener uses it as an
                    // index into its own copy of the list.
                    listener.onRecyclerViewItemClick(position);
                }
            });

            // Binding the last data row, not the footer, is what triggers paging; the listener
            // decides whether to load more.
            if(position == itens.size() - 1){
                this.listener.onBottomReached(position);
            }
        }

    }

    private void popularLoading(@NonNull LoadingViewHolder holder, int position) {
        // Each bind sets the loading_circles.json animation again and plays it; when hidden, the
        // animation is paused and both views are GONE so the footer takes no space.
        if (showLoading) {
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
        // A null or empty list gives zero rows, so no footer appears without data.
        if(itens == null) return 0;
        if(itens.size() == 0) return 0;
        return this.itens.size() + 1;
    }

}
