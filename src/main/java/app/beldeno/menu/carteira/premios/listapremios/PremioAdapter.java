/*
 * Feeds a RecyclerView with prize rows followed by one footer row that shows a loading animation.
 * The row count is the list size plus one, and the last position maps to the footer type.
 * onBindViewHolder routes each holder to popularItem or popularLoading. Binding the last prize row
 * calls the listener's onBottomReached, and the caller switches the footer on and off with
 * showLoading and hideLoading. Prize rows load the first image with Glide and show either regular
 * or promotional points.
 */
package app.beldeno.menu.carteira.premios.listapremios;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.model.Premio;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import java.util.List;

public class PremioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    private Context context;
    private List<Premio> itens;
    private CustomRecyclerViewListener listener;
    private boolean showLoading = false;

    public static class PremioViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgPremio;
        public ImageView imgItemDestaque;
        public TextView txtNomePremio;
        public TextView txtPontosPremio;
        public TextView txtPontosPremioTachado;
        public ConstraintLayout clItemPromocao;
        public ImageButton btnPremioClick;

        public PremioViewHolder(@NonNull View itemView) {
            super(itemView);

            imgPremio = itemView.findViewById(R.id.imgPremio);
            imgItemDestaque = itemView.findViewById(R.id.imgItemDestaque);
            txtNomePremio = itemView.findViewById(R.id.txtNomePremio);
            txtPontosPremio = itemView.findViewById(R.id.txtPontosPremio);
            txtPontosPremioTachado = itemView.findViewById(R.id.txtPontosPremioTachado);
            // The strike-through flag is ORed into the existing paint flags so the others are
            // kept; it is set once per holder, since holders are reused.
            txtPontosPremioTachado.setPaintFlags(txtPontosPremioTachado.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            clItemPromocao = itemView.findViewById(R.id.clItemPromocao);
            btnPremioClick = itemView.findViewById(R.id.btnPremioClick);

            // Returns true for every event, so the button's own click detection never runs; the
            // performClick on ACTION_UP is what fires the click listener set in popularItem.
            btnPremioClick.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) v).setImageResource(R.drawable.transparente_branco);
                            return true;
                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            // segue para limpar o destaque, como no cancelamento
                        case MotionEvent.ACTION_CANCEL:
                            ((ImageView) v).setImageDrawable(null);
                            return true;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout frameLoading;
        public LottieAnimationView imgItemLoading;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            frameLoading = itemView.findViewById(R.id.frameLoading);
            imgItemLoading = itemView.findViewById(R.id.imgItemLoading);
        }
    }

    public PremioAdapter(List<Premio> premios, Context context, CustomRecyclerViewListener listener) {
        this.context = context;
        this.itens = premios;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 prizes: getItemCount is 4, positions 0 to 2 are items and 3 is the
        // footer. Position 0 is never the footer, because a non-empty list makes the count at
        // least 2.
        return (position == 0 || position != getItemCount() - 1) ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.premio_item, parent, false);
            holder = new PremioViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_footer, parent, false);
            holder = new LoadingViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PremioViewHolder) {
            popularItem((PremioViewHolder) holder, position);
        } else {
            // Any holder that is not a prize row is a footer, so the cast holds for the two types
            // created in onCreateViewHolder.
            popularLoading((LoadingViewHolder) holder, position);
        }
    }

    private void popularItem(@NonNull PremioViewHolder holder, final int position) {
        // Here the position is below itens.size(), because only the last position, equal to
        // itens.size(), is the footer.
        Premio premio = itens.get(position);
        // Every field is reset first because a recycled holder keeps the previous prize's text and
        // visibility; the checks below set only what this prize has.
        holder.txtNomePremio.setText("");
        holder.txtPontosPremio.setText("");
        holder.txtPontosPremioTachado.setText("");
        holder.clItemPromocao.setVisibility(View.INVISIBLE);
        holder.imgItemDestaque.setVisibility(View.INVISIBLE);

        String arquivo = null;
        // Only the first image is shown; a null or empty image list leaves arquivo null.
        if (premio.getImagens() != null && premio.getImagens().size() > 0) {
            arquivo = premio.getImagens().get(0).getArquivo();
        }

        if (arquivo != null) {
            Glide.with(context)
                    .load("https://painel.example/uploads/" + arquivo)
                    .placeholder(R.color.cinzaShimmer)
                    .error(R.color.cinzaShimmer)
                    .into(holder.imgPremio);
        } else {
            // Cancels any request still loading for this row and clears the drawable, so a recycled
            // row does not keep or later receive another prize's image.
            Glide.with(context).clear(holder.imgPremio);
            holder.imgPremio.setImageDrawable(null);
        }
        // getDestaque returns a Boolean, so null counts as not highlighted.
        if (premio.getDestaque() != null && premio.getDestaque()) {
            holder.imgItemDestaque.setVisibility(View.VISIBLE);
        }
        if (premio.getTitulo() != null && premio.getTitulo().length() > 0) {
            holder.txtNomePremio.setText(premio.getTitulo());
        }
        if (premio.getPontuacaoResgate() != null && premio.getPontuacaoResgate() != null) {
            holder.txtPontosPremio.setText((Util.formataPontos(premio.getPontuacaoResgate())));
        }
        // A promotion needs the flag to be true and a positive promotional score. Example: a
        // redemption score of 500 and a promotional score of 400 show 500 struck through and 400
        // as the main value; with a promotional score of 0 the row shows only 500.
        if (premio.getPromocao() != null && premio.getPromocao() && premio.getPontuacaoPromocao() != null && premio.getPontuacaoPromocao() > 0) {
            holder.clItemPromocao.setVisibility(View.VISIBLE);
            holder.txtPontosPremioTachado.setText(Util.formataPontos(premio.getPontuacaoResgate()));
            holder.txtPontosPremio.setText(Util.formataPontos(premio.getPontuacaoPromocao()));
        }

        if (listener != null) {
            holder.btnPremioClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound.
                    listener.onRecyclerViewItemClick(position);
                }
            });

            // Fires each time the last prize row is bound, which includes when it scrolls back
            // into view, so it can fire more than once for the same position.
            if (position == itens.size() - 1) {
                listener.onBottomReached(position);
            }
        }
    }

    private void popularLoading(@NonNull LoadingViewHolder holder, int position) {
        // Reads the flag at bind time. showLoading() and hideLoading() only set it, so the footer
        // changes when it is next bound.
        if (showLoading) {
            holder.frameLoading.setVisibility(View.VISIBLE);
            holder.imgItemLoading.setAnimation("loading_circles_vermelho.json");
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
        // A null or empty list gives 0 rows, so no footer appears either; otherwise one extra row
        // holds the footer.
        return (itens != null && itens.size() != 0) ? itens.size() + 1 : 0;
    }

    public List<Premio> getItens() {
        return itens;
    }

    public void setItens(List<Premio> itens) {
        // Replaces only the list reference; row counts and positions follow the new list once the
        // RecyclerView binds again.
        this.itens = itens;
    }

    public void showLoading() {
        showLoading = true;
    }

    public void hideLoading() {
        showLoading = false;
    }

}
