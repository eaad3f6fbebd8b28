/*
 * Shows a list of publications in a RecyclerView, with one extra footer row after the last
 * publication that shows or hides a Lottie loading animation depending on the showLoading flag.
 * getItemCount adds the footer only when the list is non-empty, getItemViewType marks the last
 * position as the footer, and onBindViewHolder dispatches to popularItem or popularLoading by
 * holder class. The like and dislike buttons set the item's flags right away, redraw every row,
 * then send the reaction to the server. An error reply or a connection failure clears both flags
 * and redraws again. When the context implements CustomRecyclerViewListener, it receives item
 * clicks and a call each time the last publication row is bound.
 */
package app.beldeno.menu.home.publicacoes;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.managers.UsuarioManager;
import app.beldeno.model.Publicacao;
import app.beldeno.model.Usuario;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;
import app.beldeno.webservice.model.MensagemResposta;
import app.beldeno.webservice.model.ReagirPublicacao;
import app.beldeno.webservice.resources.PublicacaoService;
import app.beldeno.webservice.util.Service;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.List;

public class PublicacaoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // region Variaveis

    private final int VIEW_TYPE_ITEM = 1;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int VIEW_TYPE_LOADING = 2;

    /**
     * The adapter keeps this reference rather than a copy, so the caller's list and the adapter
     * see the same entries; setItens swaps the reference without notifying the RecyclerView.
     */
    private List<Publicacao> itens;
    private Context context;

    private CustomRecyclerViewListener listener;

    /**
     * Read only in popularLoading, so toggling it changes the footer only when the footer row is
     * next bound.
     */
    private boolean showLoading = false;

    // endregion

    public PublicacaoAdapter(List<Publicacao> itens, Context context){
        this.itens = itens;
        this.context = context;

        // The listener stays null unless the context itself implements the interface, and then
        // popularItem registers no item clicks and no bottom-reached calls.
        if(context instanceof CustomRecyclerViewListener){
            this.listener = (CustomRecyclerViewListener) context;
        }
    }

    public void showLoading(){
        showLoading = true;
    }

    public void hideLoading(){
        showLoading = false;
    }

    public List<Publicacao> getItens() {
        return itens;
    }

    public void setItens(List<Publicacao> itens) {
        this.itens = itens;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            return VIEW_TYPE_LOADING;
        }
        return VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.publicacao_item, parent, false);
            return new PublicacaoViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_footer, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof PublicacaoViewHolder){
            popularItem((PublicacaoViewHolder) holder, position);
        } else {
            popularLoading((LoadingViewHolder) holder, position);
        }
    }

    private boolean isPositionFooter(int position) {
        if (position == 0){ //A posicao zero nunca e o rodape de loading
            return false;
        }

        // With 3 publications getItemCount returns 4, so position 3 is the footer and positions 0
        // to 2 are publications.
        return position == getItemCount() - 1;
    }

    // region Referencias item

    private void popularItem(@NonNull PublicacaoViewHolder holder, int position){
        Publicacao publicacao = itens.get(position);

        // The shimmer placeholder is always hidden on bind, whether or not an image is loaded.
        holder.shimmerImgPublicacao.setVisibility(View.GONE);
        if(publicacao.getImagem() != null && publicacao.getImagem().length() > 0){
            Glide.
                    with(context)
                    .load("https://painel.example/uploads/" + publicacao.getImagem())
                    .placeholder(R.color.transparente).into(holder.imgPublicacao);
        }else{
            // Holders are recycled, so without clearing, a row with no image would keep the
            // picture from the publication it showed before.
            Glide.with(context).clear(holder.imgPublicacao);
        }

        // Both buttons are first reset to their unselected images so a recycled holder drops the
        // previous row's state; the checks further down then mark the selected one.
        holder.btnCurtir.setImageResource(R.drawable.btn_curtir);
        holder.btnCurtir.setOnTouchListener(Util.imgPressClaro());
        holder.btnCurtir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicacao.setUsuarioCurtiu(true);
                publicacao.setUsuarioDescurtiu(false);

                // Writes the changed object back at the position indexOf finds, and
                // notifyDataSetChanged rebinds every row so the button images redraw from the new
                // flags.
                itens.set(itens.indexOf(publicacao), publicacao);
                notifyDataSetChanged();

                reagirPublicacao(publicacao, true);
            }
        });

        holder.btnDescurtir.setImageResource(R.drawable.btn_descurtir);
        holder.btnDescurtir.setOnTouchListener(Util.imgPressClaro());
        holder.btnDescurtir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicacao.setUsuarioCurtiu(false);
                publicacao.setUsuarioDescurtiu(true);

                itens.set(itens.indexOf(publicacao), publicacao);
                notifyDataSetChanged();

                reagirPublicacao(publicacao, false);
            }
        });

        if(publicacao.isUsuarioCurtiu()){
            holder.btnCurtir.setImageResource(R.drawable.btn_curtir_selected);
            holder.btnDescurtir.setImageResource(R.drawable.btn_descurtir);
        }

        // Checked after the like case, so if both flags were true the disliked images would be the
        // ones shown.
        if(publicacao.isUsuarioDescurtiu()){
            holder.btnCurtir.setImageResource(R.drawable.btn_curtir);
            holder.btnDescurtir.setImageResource(R.drawable.btn_descurtir_selected);
        }

        if(publicacao.getDataPublicacao() != null) {
            holder.textData.setText(Util.formataDataPublicacao(publicacao.getDataPublicacao()));
        }else{
            holder.textData.setText("");
        }
        holder.textTitulo.setText(publicacao.getTitulo());
        // Descriptions longer than 220 characters are cut; one of exactly 220 is shown in full. A
        // 300 character text becomes its first 219 characters plus "... Ver mais", 231 characters
        // in all, and the span colours the last 8, "Ver mais", in the grey text colour.
        if(publicacao.getDescricao().length() > 220) {
            String textoLimitado = publicacao.getDescricao().substring(0, 219) + "... Ver mais";
            SpannableString text = new SpannableString(textoLimitado);
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.cinza_texto)), textoLimitado.indexOf("Ver mais"), textoLimitado.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.textDescricao.setText(text);
        }else{
            holder.textDescricao.setText(publicacao.getDescricao());
        }

        if(listener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    listener.onRecyclerViewItemClick(position);
                }
            });

            // Compares against the list size, not getItemCount, so it fires for the last
            // publication rather than the footer, and again on every rebind of that row, including
            // after notifyDataSetChanged.
            if(position == itens.size() - 1){
                listener.onBottomReached(position);
            }
        }
    }

    /**
     * Caches the item layout's views once per holder so binding does not repeat findViewById.
     */
    public static class PublicacaoViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgPublicacao;
        public ShimmerFrameLayout shimmerImgPublicacao;
        public ImageButton btnCurtir;
        public ImageButton btnDescurtir;
        public TextView textData;
        public TextView textTitulo;
        public TextView textDescricao;

        public PublicacaoViewHolder(@NonNull View view) {
            super(view);

            imgPublicacao = view.findViewById(R.id.img_item_publicacao);
            btnCurtir = view.findViewById(R.id.btnCurtirPublicacao);
            btnDescurtir = view.findViewById(R.id.btnDescurtirPublicacao);
            textData = view.findViewById(R.id.data_item_publicacao);
            textTitulo = view.findViewById(R.id.titulo_item_publicacao);
            textDescricao = view.findViewById(R.id.descricao_item_publicacao);
            shimmerImgPublicacao = view.findViewById(R.id.shimmerImgPublicacao);
        }
    }

    // endregion

    // region Footer

    private void popularLoading(@NonNull LoadingViewHolder holder, int position){

        // The animation is loaded and played only while loading is shown, and paused before the
        // row is hidden.
        if(showLoading){
            holder.frameLoading.setVisibility(View.VISIBLE);
            holder.imgItemLoading.setAnimation("loading_circles_vermelho.json");
            holder.imgItemLoading.playAnimation();
            holder.imgItemLoading.setVisibility(View.VISIBLE);
        }else{
            holder.imgItemLoading.pauseAnimation();
            holder.imgItemLoading.setVisibility(View.GONE);
            holder.frameLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the footer's container and its Lottie view.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LottieAnimationView imgItemLoading;
        public ConstraintLayout frameLoading;

        public LoadingViewHolder(View view) {
            super(view);
            frameLoading = view.findViewById(R.id.frameLoading);
            imgItemLoading = view.findViewById(R.id.imgItemLoading);
        }
    }

    // endregion

    @Override
    public int getItemCount() {
        // A null or empty list yields no rows at all, so no footer is shown either.
        if(itens == null || itens.size() == 0){
            return 0;
        }
        return itens.size() + 1; //Item extra no final para exibir o loading
    }

    // region Servicos

    private void reagirPublicacao(Publicacao publicacao, boolean curtir){
        // Builds the request from the publication id, the logged-in user's id and positivo set to
        // true for a like, false for a dislike.
        Usuario usuario = UsuarioManager.recuperarUsuarioLogado(context);

        ReagirPublicacao reagirPublicacao = new ReagirPublicacao();
        reagirPublicacao.setIdPublicacao(publicacao.getId());
        reagirPublicacao.setIdUsuario(usuario.getId());
        reagirPublicacao.setPositivo(curtir);

        new PublicacaoService(new Handler()).reagir(reagirPublicacao, new Service.ServiceListener() {
            @Override
            public void onSucess(Object o) {
                // A reply that is not an error message, or that is not a MensagemResposta at all,
                // leaves the flags that were set optimistically on the click.
                if(o instanceof MensagemResposta){
                    MensagemResposta mensagemResposta = (MensagemResposta) o;
                    if(mensagemResposta.isError()){
                        Toast.makeText(context, mensagemResposta.getMensagem(), Toast.LENGTH_LONG).show();
                        // Rolls back to no reaction at all, not to whatever reaction the
                        // publication had before the click.
                        publicacao.setUsuarioCurtiu(false);
                        publicacao.setUsuarioDescurtiu(false);

                        itens.set(itens.indexOf(publicacao), publicacao);
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onConnectionError() {
                Toast.makeText(context, "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", Toast.LENGTH_LONG).show();
                // Same rollback as an error reply: both flags cleared and every row redrawn.
                publicacao.setUsuarioCurtiu(false);
                publicacao.setUsuarioDescurtiu(false);

                itens.set(itens.indexOf(publicacao), publicacao);
                notifyDataSetChanged();
            }
        });
    }

    // endregion

}
