/*
 * RecyclerView adapter that shows Interesse items as image tiles with a name and marks those that
 * appear in a separate selection list. Each bind loads the item image with Glide or clears it,
 * shows or hides the check and shadow overlays by looking up the item's id in the selection list,
 * and sends taps to the optional listener with the item's position. The adapter stores the
 * caller's two lists as passed, so later changes to them show up on the next bind.
 */
package app.beldeno.cadastro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.model.Interesse;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class InteressesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class InteressesViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgItemCheck;
        private RoundedImageView imgItemInteresse;
        private RoundedImageView imgItemInteresseShadow;
        private TextView itemTextInteresse;

        public InteressesViewHolder(@NonNull View itemView) {
            super(itemView);
            imgItemInteresse = (RoundedImageView) itemView.findViewById(R.id.imgItemInteresse);
            imgItemInteresseShadow = (RoundedImageView) itemView.findViewById(R.id.imgItemInteresseShadow);
            imgItemCheck = (ImageView) itemView.findViewById(R.id.imgItemCheck);
            itemTextInteresse = (TextView) itemView.findViewById(R.id.itemTextInteresse);
        }
    }

    /**
     * Rows to display; getItemCount reads its size, so it must not be null.
     */
    private List<Interesse> itens;
    /**
     * Selection that isSelecionado checks by id; it may be null or empty, in which case nothing is
     * marked.
     */
    private List<Interesse> selecionados;
    private Context context;

    private CustomRecyclerViewListener listener;

    public CustomRecyclerViewListener getListener() {
        return listener;
    }

    public void setListener(CustomRecyclerViewListener listener) {
        this.listener = listener;
    }

    public InteressesAdapter(List<Interesse> itens, List<Interesse> selecionados, Context context) {
        this.itens = itens;
        this.selecionados = selecionados;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.interesses_item, parent, false);
        return new InteressesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        InteressesViewHolder interesseViewHolder = (InteressesViewHolder) holder;

        final Interesse interesse = itens.get(position);
        interesseViewHolder.itemTextInteresse.setText(interesse.getNome());
        // An item with an image name is loaded from the fixed upload location with a grey
        // placeholder. Without one, the view is cleared so a recycled holder does not keep the
        // previous item's picture.
        if(interesse.getImagem() != null && interesse.getImagem().length() > 0){
            Glide.with(context).load("https://painel.example/uploads/"+interesse.getImagem()).placeholder(R.color.cinza_separador).into(interesseViewHolder.imgItemInteresse);
        }else{
            Glide.with(context).clear(interesseViewHolder.imgItemInteresse);
        }

        //Se estiver selecionado mostra o check
        if(isSelecionado(interesse)){
            interesseViewHolder.imgItemCheck.setVisibility(View.VISIBLE);
            interesseViewHolder.imgItemInteresseShadow.setVisibility(View.VISIBLE);
        }else{
            interesseViewHolder.imgItemCheck.setVisibility(View.INVISIBLE);
            interesseViewHolder.imgItemInteresseShadow.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // Sends the position captured when the row was bound, not the Interesse
                    // itself.
                    listener.onRecyclerViewItemClick( position );
                }
            }
        });
    }

    /**
     * Linear scan that matches by id with equals, not by object identity; a null or empty
     * selection returns false. Each selected item's getId is dereferenced, so every entry in the
     * selection needs a non-null id.
     */
    public boolean isSelecionado(Interesse interesse){
        if(selecionados != null && selecionados.size() > 0){
            for (Interesse selecionado : selecionados) {
                if(selecionado.getId().equals(interesse.getId())){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

}
