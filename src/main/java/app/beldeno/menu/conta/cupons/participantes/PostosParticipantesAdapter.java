/*
 * Feeds a RecyclerView with participating stations followed by a single loading footer row.
 * getItemCount adds the footer whenever the list is non-empty, getItemViewType marks the last
 * position as that footer, and onBindViewHolder dispatches by holder class. Station rows show the
 * name, the address, the distance from the supplied Location and a remote image. Their use-coupon
 * button reports the row position to an AtivarCupomListener. The footer's animation follows the
 * showLoading flag, which is read only when the footer is bound.
 */
package app.beldeno.menu.conta.cupons.participantes;

import android.content.Context;
import android.location.Location;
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
import app.beldeno.model.Endereco;
import app.beldeno.model.Posto;
import app.beldeno.util.Util;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import java.util.List;

public class PostosParticipantesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Posto> itens;
    /**
     * May be null; clicks on the use-coupon button are then ignored.
     */
    private AtivarCupomListener listener;
    /**
     * Reference point passed to Util.calculaDistancia for each station's distance.
     */
    private Location location;

    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;

    /**
     * Toggled by showLoading and hideLoading and read only in popularLoading. A change therefore
     * shows only once the footer row is bound again.
     */
    private boolean showLoading = false;


    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first. With a non-empty list the count is at least 2, so the first
        // row is always a station and only the last row is the footer.
        if (position == 0) {
            return VIEW_TYPE_ITEM;
        }
        else if (position == getItemCount() - 1) {
            return VIEW_TYPE_LOADING;
        }
        else {
            return VIEW_TYPE_ITEM;
        }
    }
    public PostosParticipantesAdapter(Context context, List<Posto> itens, AtivarCupomListener listener, Location location) {
        this.context      = context;
        this.itens      = itens;
        this.listener = listener;
        this.location = location;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM ) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.postos_participantes_item, parent, false);
            return new PostoParticipanteHolder(view);
        }  else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_loading_footer, parent, false);
            return new LoadingViewHolder(view);
        }
        // Not reached with the two view types that getItemViewType returns.
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class; any other holder is treated as the footer.
        if (holder instanceof PostoParticipanteHolder) {
            populaItensPostosParticipantes((PostoParticipanteHolder) holder, position);
        } else
            popularLoading((LoadingViewHolder)holder, position);
    }

    private void popularLoading(@NonNull LoadingViewHolder holder, int position) {
        if (showLoading) {
            holder.frameLoading.setVisibility(View.VISIBLE);
            // While the flag is on, the animation asset is set and restarted on each bind. While
            // it is off, the animation is paused and the row collapses with GONE.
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
        // Adds one slot for the footer. A null or empty list yields 0, so no footer appears
        // either.
        return itens == null || itens.size() == 0 ? 0 : itens.size()+1;
    }

    private void populaItensPostosParticipantes(PostoParticipanteHolder holder, int position) {

        // Station positions map directly to list indexes because the footer comes after all of
        // them.
        Object item = itens.get(position);
        if (item instanceof Posto) {
            Posto posto = (Posto) item;
            holder.nomePostoParticipante.setText(posto.getNomeFantasia());
            // The address joins street, number, district and city with commas; a null address
            // shows empty text.
            holder.enderecoPostoParticipante.setText(posto.getEndereco() == null ? "" :
                    posto.getEndereco().getLogradouro() + ", " +
                            posto.getEndereco().getNumero() + ", " +
                            posto.getEndereco().getBairro() + ", " +
                            posto.getEndereco().getMunicipio()
            );
            Endereco endereco = posto.getEndereco();
            if (endereco != null) {
                // Distance is shown only when both coordinates are non-zero; a zero in either
                // counts as having no location.
                if (endereco.getLatitude() != 0 && (endereco.getLongitude() != 0)) {
                    holder.distanciaPostoParticipante.setText(Util.calculaDistancia(endereco.getLatitude(), endereco.getLongitude(), location));
                } else {
                    holder.distanciaPostoParticipante.setText("");
                }
            } else {
                holder.distanciaPostoParticipante.setText("");
            }

            // Cleared first because holders are recycled. Without this, a row with no image would
            // keep the previous station's picture.
            holder.imagemPostoParticipante.setImageDrawable(null);
            if (posto != null) {
                if (posto.getImagem() != null) {
                    if (posto.getImagem().length() > 0) {
                        // Loaded through Glide from a fixed upload path plus the station's image
                        // name. A null or empty name skips the load.
                        Glide.with(this.context)
                                .load("https://panel.example/uploads/" + posto.getImagem())
                                .into(holder.imagemPostoParticipante);
                    }
                }
            }
            holder.usarCupom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( listener != null ){
                        // Reports the position captured when this row was bound.
                        listener.onAtivarCupomClick(position);
                    }
                }
            });
        }

    }

    public void showLoading() {
        showLoading = true;
    }

    public void hideLoading() {
        showLoading = false;
    }

    /**
     * Footer row holding a Lottie animation inside a container whose visibility follows
     * showLoading.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout frameLoading;
        public LottieAnimationView imgItemLoading;


        public LoadingViewHolder(View itemView) {
            super(itemView);
            this.frameLoading           = itemView.findViewById(R.id.frameLoading);
            this.imgItemLoading         = itemView.findViewById(R.id.imgItemLoading);

        }
    }

    public static class PostoParticipanteHolder extends RecyclerView.ViewHolder {

        public TextView nomePostoParticipante;
        public TextView enderecoPostoParticipante;
        public TextView distanciaPostoParticipante;
        public ImageButton usarCupom;
        public ImageView imagemPostoParticipante;

        public PostoParticipanteHolder(View itemView) {
            super(itemView);
            this.nomePostoParticipante           = itemView.findViewById(R.id.nomePostoParticipante);
            this.enderecoPostoParticipante       = itemView.findViewById(R.id.enderecoPostoParticipante);
            this.distanciaPostoParticipante      = itemView.findViewById(R.id.distanciaPostoParticipante);
            this.usarCupom                       = itemView.findViewById(R.id.usarCupom);
            this.imagemPostoParticipante         = itemView.findViewById(R.id.imagemPostoParticipante);
            // Custom touch handling shows an overlay drawable on press and clears it on release or
            // cancel. Returning true consumes every event, so the click is fired by hand with
            // performClick on ACTION_UP.
            this.usarCupom.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch(event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) view).setImageResource(R.drawable.transparente_branco);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.performClick();
                            ((ImageView) view).setImageDrawable(null);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            ((ImageView) view).setImageDrawable(null);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Callback for a row's use-coupon button, receiving that row's adapter position.
     */
    public interface AtivarCupomListener {
        void onAtivarCupomClick(int position);
    }
}
