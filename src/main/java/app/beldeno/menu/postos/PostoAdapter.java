/*
 * Feeds a RecyclerView with Posto rows taken either from the normal list or from the favorites
 * list, as tipoListagem selects, and adds one footer row after the last posto whenever that list
 * is non-empty. The footer is a loading spinner, or a referral row that opens
 * IndicacaoPostosController when showIndicacao is set. Item taps and the end-of-list signal go to
 * the context when it implements CustomRecyclerViewListener, while star taps go to the favorites
 * listener, which must update the lists itself. Setters and flag toggles only change fields, so
 * the caller must notify the adapter for rows to change.
 */
package app.beldeno.menu.postos;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.menu.postos.indicacoes.IndicacaoPostosController;
import app.beldeno.model.Endereco;
import app.beldeno.model.Posto;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

//lista normal, lista favoritos
public class PostoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values for tipoListagem; any value other than LISTA_FAVORITOS behaves as the normal list.
     */
    public final static int LISTA_NORMAL = 1;
    public final static int LISTA_FAVORITOS = 2;

    /**
     * Row kinds returned by getItemViewType and turned into layouts by onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    private final int VIEW_TYPE_INDICACAO = 3;

    /**
     * Read only while rows are typed or bound, so a change shows after the footer is rebound;
     * showIndicacao wins over the spinner.
     */
    private boolean showLoading = false;
    private boolean showIndicacao = false;

    /**
     * itensFavoritos is read on every posto bind, even in normal mode, to pick the star icon, so
     * it must be non-null whenever any posto row is shown.
     */
    private List<Posto> itens;
    private List<Posto> itensFavoritos;
    private int tipoListagem;
    private FavoritarItemClick.FavoritarItemClickListener favoritarItemClickListener;

    /**
     * Passed to Util.calculaDistancia to build each row's distance text.
     */
    private Location location;
    private Context context;

    private CustomRecyclerViewListener listener;


    public PostoAdapter(List<Posto> itens, List<Posto> itensFavoritos, int tipoListagem, Location location, Context context, FavoritarItemClick.FavoritarItemClickListener favoritarItemClickListener) {
        this.itens = itens;
        this.itensFavoritos = itensFavoritos;
        this.tipoListagem = tipoListagem;
        this.location = location;
        this.context = context;
        this.favoritarItemClickListener = favoritarItemClickListener;

        // Without this the rows get no click handler and no end-of-list callback.
        if (context instanceof CustomRecyclerViewListener) {
            this.listener = (CustomRecyclerViewListener) context;
        }
    }

    public void showLoading() {
        showLoading = true;
    }

    public void hideLoading() {
        showLoading = false;
    }

    public void showIndicacao() {
        showIndicacao = true;
    }

    public void hideIndicacao() {
        showIndicacao = false;
    }

    public List<Posto> getItens() {
        return itens;
    }

    /**
     * Replaces the reference only; getItemCount reads the new list on the next layout pass.
     */
    public void setItens(List<Posto> itens) {
        this.itens = itens;
    }

    public List<Posto> getItensFavoritos() {
        return itensFavoritos;
    }

    public void setItensFavoritos(List<Posto> itensFavoritos) {
        this.itensFavoritos = itensFavoritos;
    }

    public int getTipoListagem() {
        return tipoListagem;
    }

    /**
     * Switches which list drives the count, the binding and the star logic.
     */
    public void setTipoListagem(int tipoListagem) {
        this.tipoListagem = tipoListagem;
    }

    @Override
    public int getItemViewType(int position) {

        // The last position is the footer. Example: three postos give a count of 4, so positions 0
        // to 2 are postos and 3 is the footer.
        if (position != 0 && position == (getItemCount() - 1)) {
            if (showIndicacao) {
                return VIEW_TYPE_INDICACAO;
            } else {
                return VIEW_TYPE_LOADING;
            }
        }

        return VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.posto_item, parent, false);
            return new PostoViewHolder(view);

        } else if(viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_footer, parent, false);
            return new LoadingViewHolder(view);

        }

        else if(viewType == VIEW_TYPE_INDICACAO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.indicacao_posto_item, parent, false);
            return new IndicacaoViewHolder(view);

        }

        // Reached only for a type getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Any holder that is neither a posto nor a referral row is treated as the loading footer.
        if (holder instanceof PostoViewHolder) {

            popularItem((PostoViewHolder)holder, position);

        } else if(holder instanceof IndicacaoViewHolder){

            popularIndicacao((IndicacaoViewHolder) holder, position);

        } else {

            popularLoading((LoadingViewHolder) holder, position);
        }
    }

    private void popularIndicacao(@NonNull IndicacaoViewHolder holder, int position){

        // The whole referral row is the tap target.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abreTelaIndicacao();
            }
        });
    }

    private void abreTelaIndicacao(){
        Intent intent = new Intent(context, IndicacaoPostosController.class);
        context.startActivity(intent);
    }

    private void popularItem(@NonNull PostoViewHolder holder, int position){

        // position is below the list size here, because only the extra last position is typed as
        // the footer.
        Posto posto;
        if (tipoListagem == LISTA_FAVORITOS) {
            posto = itensFavoritos.get(position);
        } else {
            posto = itens.get(position);
        }

        // Clearing first keeps a recycled view from showing the previous posto's image while Glide
        // loads the new one.
        holder.imgPosto.setImageDrawable(null);
        if(posto.getImagem() != null && posto.getImagem().length() > 0) {

            // The image value is a file name appended to a fixed upload base URL.
            Glide.with(context).load("https://media.example/uploads/" + posto.getImagem()).into(holder.imgPosto);

        } else {
            holder.imgPosto.setImageResource(R.drawable.ic_bomba);
        }

        holder.btnFavorito.setImageResource(R.drawable.ic_estrela);
        holder.btnFavorito.setOnTouchListener(Util.imgPressClaro());
        holder.btnFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Membership is checked at tap time using Posto's equals, so a posto already in
                // itensFavoritos reports false, meaning unfavorite.
                boolean isFavoritar = !itensFavoritos.contains(posto);

                // The adapter changes no list itself; the listener must update itensFavoritos and
                // refresh the rows.
                favoritarItemClickListener.favoritarItemClickListener(posto, isFavoritar);
            }
        });

        // In favorites mode every row is a favorite, so the active star is set without a lookup.
        if (tipoListagem == LISTA_FAVORITOS) {
            holder.btnFavorito.setImageResource(R.drawable.ic_estrela_ativa);
        } else {
            if (itensFavoritos.contains(posto)) {
                holder.btnFavorito.setImageResource(R.drawable.ic_estrela_ativa);
            } else {
                holder.btnFavorito.setImageResource(R.drawable.ic_estrela);
            }
        }

        // nome
        holder.textNome.setText(posto.getNomeFantasia());

        // pontos
        holder.textPontuacao.setText(Util.formatLongToDecimal(posto.getPontosUsuario()));

        // premios
        holder.textPremios.setText(String.valueOf(posto.getQtdPremios()));

        // endereço
        Endereco endereco = posto.getEndereco();
        // Both texts are reset explicitly because a recycled holder still carries the last posto's
        // values.
        if (endereco != null) {
            holder.textEndereco.setText(endereco.toString());

            // verifica se o endereço tem coordenadas
            if (endereco.getLatitude() != 0 && endereco.getLongitude() != 0) {
                // distancia
                holder.textDistancia.setText(Util.calculaDistancia(endereco.getLatitude(),
                        endereco.getLongitude(), location));
            } else {
                holder.textDistancia.setText("");
            }
        } else {
            holder.textEndereco.setText("");
            holder.textDistancia.setText("");
        }

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the position captured at this bind, an index into the list of the
                    // current mode.
                    listener.onRecyclerViewItemClick(position);
                }
            });

            // In the normal list, binding the last posto of itens asks the listener to load the
            // next page.
            if (tipoListagem != LISTA_FAVORITOS && position == (itens.size() -1)) {
                // This fires each time that row is bound, including when it scrolls back into
                // view, so the listener must tolerate repeated calls.
                listener.onBottomReached(position);
            }
        }
    }

    private void popularLoading(@NonNull LoadingViewHolder holder, int position){

        // The footer row stays in the list even when hidden; it only collapses to GONE.
        if (showLoading) {
            holder.frameLoading.setVisibility(View.VISIBLE);
            // The Lottie asset is set again on every bind before playing.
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
        // A null or empty list yields 0, so no footer shows either; otherwise one is added, as in
        // 10 favorites giving 11.
        if (tipoListagem == LISTA_FAVORITOS) {
            return itensFavoritos == null || itensFavoritos.size() == 0 ?
                0 : itensFavoritos.size() + 1;
        } else {
            return itens == null || itens.size() == 0 ? 0 : itens.size() + 1;
        }
    }

    /**
     * Looks up the child views once per inflated posto_item layout so binding can set them
     * directly.
     */
    public static class PostoViewHolder extends RecyclerView.ViewHolder {

        public CircularImageView imgPosto;
        public ImageButton btnFavorito;
        public TextView textNome;
        public TextView textPontuacao;
        public TextView textPremios;
        public TextView textEndereco;
        public TextView textDistancia;

        public PostoViewHolder(@NonNull View view) {
            super(view);

            imgPosto = (CircularImageView)view.findViewById(R.id.imagemPostoParticipante);
            btnFavorito = (ImageButton)view.findViewById(R.id.btn_favorito_item_posto);
            textNome = (TextView)view.findViewById(R.id.nomePostoParticipante);
            textEndereco = (TextView)view.findViewById(R.id.enderecoPostoParticipante);
            textDistancia = (TextView)view.findViewById(R.id.distanciaPostoParticipante);
            textPontuacao = (TextView)view.findViewById(R.id.pontuacao_item_posto);
            textPremios = (TextView)view.findViewById(R.id.premios_item_posto);

        }
    }

    /**
     * Holds the footer frame and its Lottie view that popularLoading shows, plays, pauses or
     * hides.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout frameLoading;
        public LottieAnimationView imgItemLoading;

        public LoadingViewHolder(View view) {
            super(view);

            frameLoading = (ConstraintLayout) view.findViewById(R.id.frameLoading);
            imgItemLoading = (LottieAnimationView) view.findViewById(R.id.imgItemLoading);
        }
    }

    /**
     * Keeps no child views; binding only attaches a click to the whole row.
     */
    public static class IndicacaoViewHolder extends RecyclerView.ViewHolder {

        public IndicacaoViewHolder(View view) {
            super(view);
        }
    }
}
