/*
 * Feeds a RecyclerView with redemption records (Resgate). Each record is drawn as an order card or
 * a token card, and one loading footer row follows the last record. getItemCount reports one extra
 * row whenever the list is non-empty, getItemViewType maps that last row to the footer type, and
 * onBindViewHolder dispatches by holder class to popularItem or popularLoading. popularItem resets
 * every field before filling it, because holders are recycled. Route buttons open Waze when its
 * package is installed and a Google Maps URL otherwise.
 */
package app.beldeno.menu.resgates;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.menu.resgates.viewpager.PaginaResgate;
import app.beldeno.model.Endereco;
import app.beldeno.model.Imagem;
import app.beldeno.model.ItemPedido;
import app.beldeno.model.Parceiro;
import app.beldeno.model.Pedido;
import app.beldeno.model.Posto;
import app.beldeno.model.Premio;
import app.beldeno.model.Rede;
import app.beldeno.model.Resgate;
import app.beldeno.model.StatusPedido;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

public class ResgateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Backing list, read directly by getItemCount and popularItem; replacing it through setItens
     * shows on screen only after the caller notifies the adapter.
     */
    private List<Resgate> itens;
    /**
     * Tab this list serves; PENDENTES turns on the delivery notice and, in token cards, the marker
     * dots and the expiry date.
     */
    private PaginaResgate pagina;
    private CustomRecyclerViewListener listener;

    /**
     * Only these two view types are produced by getItemViewType and handled by onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;

    /**
     * Read only when the footer row is bound, so changing it has no visible effect until that row
     * is rebound.
     */
    private boolean showLoading = false;

    public ResgateAdapter(Context context, List<Resgate> itens, CustomRecyclerViewListener listener, PaginaResgate pagina){
        this.context = context;
        this.itens = itens;
        this.pagina = pagina;
        this.listener = listener;
    }

    /**
     * Replaces the reference without notifying the RecyclerView; the caller must trigger a
     * refresh.
     */
    public void setItens(List<Resgate> itens) {
        this.itens = itens;
    }

    /**
     * Only sets the flag; the footer animation starts the next time popularLoading runs for the
     * footer.
     */
    public void showLoading(){
        this.showLoading = true;
    }

    public void hideLoading(){
        this.showLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 records getItemCount is 4, so positions 0 to 2 are items and position 3 is the
        // footer; the position == 0 test keeps the first row an item in any case.
        if(position == 0 || position != getItemCount() - 1){
            return VIEW_TYPE_ITEM;
        }else{
            return VIEW_TYPE_LOADING;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resgate_item, parent, false);
            return new ResgateViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_footer, parent, false);
            return new LoadingViewHolder(view);
        }


        // Not reached for the two types that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Footer holders are the only other kind created, so the cast in the else branch matches
        // onCreateViewHolder.
        if (holder instanceof ResgateViewHolder) {
            popularItem((ResgateViewHolder)holder, position);
        }else{
            popularLoading((LoadingViewHolder)holder, position);
        }

    }

    private void popularItem(@NonNull ResgateViewHolder holder, int position){

        // Safe index: the footer position (itens.size()) goes to popularLoading, so position here
        // is always below itens.size().
        Resgate resgate = itens.get(position);

        // Recycled holders still carry the previous record's values, so every field is reset to a
        // placeholder before the branches below fill only what is present.
        holder.txtDataResgate.setText("--");
        holder.txtItemResgatePosto.setText("--");
        holder.txtItemResgatePedido.setText("--");
        holder.txtItemResgateToken.setText("--");
        holder.txtItemResgateDataExpiracao.setText("--");
        holder.txtItemResgateSituacao.setText("--");
        holder.txtItemResgateItens.setText("");
        holder.txtResgatePostoRede.setText("");
        // Clearing cancels any pending load into a recycled view, so an earlier record's image
        // cannot appear on this card.
        Glide.with(context).clear(holder.imgItemResgateImagemPosto);
        Glide.with(context).clear(holder.imgResgatePremio);

        holder.imgBolinhaData.setVisibility(View.INVISIBLE);
        holder.imgBolinhaData.setVisibility(View.INVISIBLE);

        holder.clPremioResgate.setVisibility(View.GONE);
        holder.btnRotaResgate.setVisibility(View.GONE);

        // Built on each bind with the device's default locale; the same formatter is reused for
        // the expiry date below.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd, MMM yyyy");

        if(resgate.getDataResgate() != null){
            String data = sdf.format(resgate.getDataResgate());
            holder.txtDataResgate.setText(data);
        }

        if(pagina == PaginaResgate.PENDENTES){
            holder.txtPedidoSeraEntregue.setVisibility(View.VISIBLE);
        }else{
            holder.txtPedidoSeraEntregue.setVisibility(View.GONE);
        }

        // ======================= DESIGN DE ITEM DE PEDIDO =============================
        // ===============================================================================
        if(resgate.getPedido() != null){

            // Order card: shows the order id, the status name and a bullet list of prize titles,
            // with a fixed "Clube Pontos" label instead of a station or network.
            Pedido pedido = resgate.getPedido();

            holder.imgFundoItemResgateImagemPosto.setImageResource(R.drawable.ic_beldeno_placeholder);

            holder.clPedidoItemResgate.setVisibility(View.VISIBLE);
            holder.clTokenItemResgate.setVisibility(View.GONE);

            holder.imgBolinhaData.setVisibility(View.INVISIBLE);
            holder.imgBolinhaToken.setVisibility(View.INVISIBLE);

            holder.txtItemResgatePosto.setText("Clube Pontos");
            holder.txtResgatePostoRede.setText("");
            holder.txtItemResgateItens.setVisibility(View.VISIBLE);

            if(pedido.getId() != null) {
                holder.txtItemResgatePedido.setText(String.valueOf(pedido.getId()));
            }

            if(pedido.getStatusPedido() != null){
                StatusPedido status = pedido.getStatusPedido();

                if(status.getNome() != null && status.getNome().length() > 0){
                    holder.txtItemResgateSituacao.setText(status.getNome());
                }
            }

            // For three items titled A, B and C the text becomes "• A\n• B\n• C"; items without a
            // title are skipped but still advance cont.
            if(pedido.getItensPedido() != null && pedido.getItensPedido().size() > 0){

                String listaPremios = "";
                int cont = 0;

                for(ItemPedido itemPedido : pedido.getItensPedido()) {
                    Premio premio = itemPedido.getPremio();

                    if (premio != null && premio.getTitulo() != null && premio.getTitulo().length() > 0) {
                        listaPremios += "• " + premio.getTitulo();

                        // A newline is added only when the item is not the last by index, so if
                        // the last item has no title the text ends with a newline.
                        if (cont < pedido.getItensPedido().size() - 1) {
                            listaPremios += "\n";
                        }
                    }

                    cont++;
                }

                holder.txtItemResgateItens.setText(listaPremios);
            }


            // ======================= DESIGN DE ITEM DE TOKEN =============================
            // =============================================================================
        }else {
            // Token card: shows the prize, its points, the token, the station or network, and a
            // route button when an address is known.
            holder.imgFundoItemResgateImagemPosto.setImageResource(R.drawable.ic_bomba);

            holder.clPedidoItemResgate.setVisibility(View.GONE);
            holder.clTokenItemResgate.setVisibility(View.VISIBLE);
            holder.txtItemResgateItens.setVisibility(View.GONE);

            holder.txtResgatesPontosPremio.setText("--");
            holder.txtResgatesNomePremio.setText("--");

            holder.clPremioResgate.setVisibility(View.VISIBLE);

            // The two marker dots appear only on the pending tab; INVISIBLE keeps their space in
            // the layout.
            if(pagina == PaginaResgate.PENDENTES){
                holder.imgBolinhaData.setVisibility(View.VISIBLE);
                holder.imgBolinhaToken.setVisibility(View.VISIBLE);
            }else{
                holder.imgBolinhaData.setVisibility(View.INVISIBLE);
                holder.imgBolinhaToken.setVisibility(View.INVISIBLE);
            }

            Premio premio = resgate.getPremio();
            Rede rede = premio.getRede();
            Posto posto = null;
            Parceiro parceiro = null;

            // The record's own station takes priority, with the prize's station as fallback; the
            // partner is taken from the prize.
            if(resgate.getPosto() != null){
                posto = resgate.getPosto();
            } else if(premio != null) {
                if(premio.getPosto() != null){
                    posto = premio.getPosto();
                }
            }

            if(premio != null) {
                if(premio.getParceiro() != null){
                    parceiro = premio.getParceiro();
                }
            }

            // Station address wins over partner address for the route button; with neither, the
            // button stays hidden.
            if(posto != null && posto.getEndereco() != null){
                holder.btnRotaResgate.setVisibility(View.VISIBLE);
                // posto is reassigned above, so a final copy is needed for the anonymous listener
                // to capture it.
                final Posto postoFinal = posto;
                holder.btnRotaResgate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tracarRotaPosto(postoFinal);
                    }
                });

            }else if(parceiro != null && parceiro.getEndereco() != null){
                holder.btnRotaResgate.setVisibility(View.VISIBLE);
                final Parceiro parceiroFinal = parceiro;
                holder.btnRotaResgate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tracarRotaParceiro(parceiroFinal);
                    }
                });
            }else{
                holder.btnRotaResgate.setVisibility(View.GONE);
            }


            // ======================== VALORES DE ITEM DE TOKEN ===========================
            // =============================================================================


            if(resgate.getId() != null) {
                // Token cards put the record's own id in the field that order cards fill with the
                // order id.
                holder.txtItemResgatePedido.setText(String.valueOf(resgate.getId()));
            }

            String imagem = null;

            // Only the first image of the prize is shown; with none, the view stays cleared by the
            // reset above.
            if(premio.getImagens() != null && premio.getImagens().size() > 0){
                Imagem imagemPremio = premio.getImagens().get(0);

                imagem = imagemPremio.getArquivo();
            }

            if(imagem != null) {
                // The stored file name is appended to the uploads base URL and loaded
                // asynchronously by Glide.
                Glide.with(context).load("https://panel.example/uploads/" + imagem)
                        .into(holder.imgResgatePremio);
            }

            if(premio.getTitulo() != null && premio.getTitulo().length() > 0){
                holder.txtResgatesNomePremio.setText(premio.getTitulo());
            }

            // Zero or null points leave the "--" placeholder; otherwise Util.formataPontos formats
            // the value.
            if(resgate.getPontos() != null && resgate.getPontos() > 0){
                holder.txtResgatesPontosPremio.setText(Util.formataPontos(resgate.getPontos()));
            }

            // Station name is preferred, labelled "Posto" with the station logo; otherwise the
            // network name is labelled "Rede" with the network logo.
            if(posto != null && posto.getNomeFantasia() != null && posto.getNomeFantasia().length() > 0 ){
                holder.txtItemResgatePosto.setText(posto.getNomeFantasia());
                holder.txtResgatePostoRede.setText("Posto");

                if(posto.getImagem() != null && posto.getImagem().length() > 0){
                    Glide.with(context).load("https://panel.example/uploads/" + posto.getImagem())
                            .into(holder.imgItemResgateImagemPosto);
                }

            }else if(rede != null && rede.getNome() != null && rede.getNome().length() > 0){
                holder.txtItemResgatePosto.setText(rede.getNome());
                holder.txtResgatePostoRede.setText("Rede");

                if(rede.getImagem() != null && rede.getImagem().length() > 0){
                    Glide.with(context).load("https://panel.example/uploads/" + rede.getImagem())
                            .into(holder.imgItemResgateImagemPosto);
                }
            }


            // Sets the bullet text even though that view was hidden for token cards earlier in
            // this branch.
            if(premio != null && premio.getTitulo() != null && premio.getTitulo().length() > 0){
                holder.txtItemResgateItens.setText("• " + premio.getTitulo());
            }

            // && binds tighter than ||, so either flag being true replaces the station or network
            // label and background with the "Clube Pontos" design.
            if(premio.getPremioExclusivoParceiro() != null && premio.getPremioExclusivoParceiro() || premio.getPremioDesconto() != null && premio.getPremioDesconto()){
                holder.txtItemResgatePosto.setText("Clube Pontos");
                holder.txtResgatePostoRede.setText("");
                holder.imgFundoItemResgateImagemPosto.setImageResource(R.drawable.ic_beldeno_placeholder);
            }

            if(resgate.getToken() != null && resgate.getToken().length() > 0){
                holder.txtItemResgateToken.setText(resgate.getToken());
            }

            // Expiry date is shown only on the pending tab; INVISIBLE keeps the row height the
            // same on the completed tab.
            if(resgate.getDataExpiracao() != null && pagina == PaginaResgate.PENDENTES){
                String dataExp = sdf.format(resgate.getDataExpiracao());
                holder.txtItemResgateDataExpiracao.setText(dataExp);

                holder.txtItemResgateDataExpiracao.setVisibility(View.VISIBLE);
                holder.txtTituloDataExpiracao.setVisibility(View.VISIBLE);

            }else{
                holder.txtItemResgateDataExpiracao.setVisibility(View.INVISIBLE);
                holder.txtTituloDataExpiracao.setVisibility(View.INVISIBLE);

            }
        }

        // ========================= OPERAÇÕES SOBRE O BOTÃO ===========================
        // =============================================================================

        if(listener != null) {
            // Both click targets report the position captured at bind time, not the holder's
            // current adapter position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecyclerViewItemClick(position);
                }
            });

            holder.btnItemResgateVerDetalhes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecyclerViewItemClick(position);
                }
            });

            // Fires when the last record row is bound, which sits just above the footer, so the
            // caller can request the next page.
            if (position == itens.size() - 1) {
                listener.onBottomReached(position);
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the Waze package is absent, which selects
     * the Google Maps fallback.
     */
    public void tracarRotaPosto(Posto postoSelecionado){
        Endereco endereco = postoSelecionado.getEndereco();

        boolean isWazeInstalled = true;

        try {
            context.getPackageManager().getPackageInfo("com.waze", 0 );
        } catch (PackageManager.NameNotFoundException e) {
            isWazeInstalled =  false ;
        }

        if(isWazeInstalled) {
            String url = "https://waze.com/ul?q=" + Uri.encode(postoSelecionado.getNomeFantasia()) + "&ll=" + endereco.getLatitude() + "," + endereco.getLongitude() + "&navigate=yes";
            Intent rotaWaze = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(rotaWaze);
        }else{
            // The fallback passes only the destination coordinates as daddr and sends no name.
            Intent rotaGoogleMaps = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=" + endereco.getLatitude() + "," + endereco.getLongitude()));
            context.startActivity(rotaGoogleMaps);
        }
    }

    /**
     * Same Waze-or-Maps choice as tracarRotaPosto, using the partner's address and trade name.
     */
    public void tracarRotaParceiro(Parceiro parceiroSelecionado){
        Endereco endereco = parceiroSelecionado.getEndereco();

        boolean isWazeInstalled = true;

        try {
            context.getPackageManager().getPackageInfo("com.waze", 0 );
        } catch (PackageManager.NameNotFoundException e) {
            isWazeInstalled =  false ;
        }

        if(isWazeInstalled) {
            String url = "https://waze.com/ul?q=" + Uri.encode(parceiroSelecionado.getNomeFantasia()) + "&ll=" + endereco.getLatitude() + "," + endereco.getLongitude() + "&navigate=yes";
            Intent rotaWaze = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(rotaWaze);
        }else{
            Intent rotaGoogleMaps = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=" + endereco.getLatitude() + "," + endereco.getLongitude()));
            context.startActivity(rotaGoogleMaps);
        }
    }

    /**
     * The position argument is unused; the footer's state depends only on showLoading.
     */
    private void popularLoading(@NonNull LoadingViewHolder holder, int position){
        if(showLoading) {
            holder.frameLoading.setVisibility(View.VISIBLE);
            // The Lottie asset is set again on each bind, so the animation restarts whenever the
            // footer is rebound while loading.
            holder.imgItemLoading.setAnimation("loading_circles_vermelho.json");
            holder.imgItemLoading.playAnimation();
            holder.imgItemLoading.setVisibility(View.VISIBLE);
        }else{
            // Pausing before hiding stops an animation left running from an earlier bind of this
            // holder.
            holder.imgItemLoading.pauseAnimation();
            holder.imgItemLoading.setVisibility(View.GONE);
            holder.frameLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // With an empty or null list there is no footer row either; otherwise one extra row is
        // reserved for it, e.g. 3 records give 4 rows.
        if(itens == null || itens.size() == 0){
            return 0;
        }else {
            return itens.size() + 1;
        }
    }

    /**
     * Holds the footer's container and its Lottie view, both looked up once when the holder is
     * created.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout frameLoading;
        public LottieAnimationView imgItemLoading;

        public LoadingViewHolder(View v) {
            super(v);

            frameLoading = v.findViewById(R.id.frameLoading);
            imgItemLoading = v.findViewById(R.id.imgItemLoading);
        }

    }

    /**
     * Looks up every card view once per holder so that binds only set values and never search the
     * layout.
     */
    public static class ResgateViewHolder extends RecyclerView.ViewHolder {

        public TextView txtDataResgate;
        public TextView txtItemResgatePosto;
        public TextView txtItemResgatePedido;
        public TextView txtItemResgateItens;
        public TextView txtItemResgateSituacao;
        public TextView txtItemResgateToken;
        public TextView txtItemResgateDataExpiracao;
        public TextView txtTituloDataExpiracao;
        public TextView txtResgatePostoRede;
        public ImageView imgBolinhaData;
        public ImageView imgBolinhaToken;
        public ImageView imgItemResgateImagemPosto;
        public ConstraintLayout clPremioResgate;
        public TextView txtResgatesNomePremio;
        public TextView txtResgatesPontosPremio;
        public ImageView imgResgatePremio;
        public ImageButton btnItemResgateVerDetalhes;
        public ConstraintLayout clPedidoItemResgate;
        public ConstraintLayout clTokenItemResgate;
        public ImageView imgFundoItemResgateImagemPosto;
        public TextView txtPedidoSeraEntregue;
        public ImageButton btnRotaResgate;

        public ResgateViewHolder(@NonNull View itemView) {
            super(itemView);

            txtDataResgate = itemView.findViewById(R.id.txtDataResgate);
            txtItemResgatePosto = itemView.findViewById(R.id.txtItemResgatePosto);
            txtItemResgatePedido = itemView.findViewById(R.id.txtItemResgatePedido);
            txtItemResgateItens = itemView.findViewById(R.id.txtItemResgateItens);
            txtItemResgateSituacao = itemView.findViewById(R.id.txtItemResgateSituacao);
            txtItemResgateToken = itemView.findViewById(R.id.txtItemResgateToken);
            txtItemResgateDataExpiracao = itemView.findViewById(R.id.txtItemResgateDataExpiracao);
            txtTituloDataExpiracao = itemView.findViewById(R.id.txtTituloDataExpiracao);
            txtResgatePostoRede = itemView.findViewById(R.id.txtResgatePostoRede);

            imgBolinhaData = itemView.findViewById(R.id.imgBolinhaData);
            imgBolinhaToken = itemView.findViewById(R.id.imgBolinhaToken);
            // The station and network logo view is taken from the layout id
            // imgCupomPromocaoShimmer.
            imgItemResgateImagemPosto = itemView.findViewById(R.id.imgCupomPromocaoShimmer);

            clPremioResgate = itemView.findViewById(R.id.clPremioResgate);
            txtResgatesNomePremio = itemView.findViewById(R.id.txtResgatesNomePremio);
            txtResgatesPontosPremio = itemView.findViewById(R.id.txtResgatesPontosPremio);
            imgResgatePremio = itemView.findViewById(R.id.imgResgatePremio);
            imgResgatePremio = itemView.findViewById(R.id.imgResgatePremio);

            btnItemResgateVerDetalhes = itemView.findViewById(R.id.btnItemResgateVerDetalhes);
            // Both buttons get the touch listener returned by Util.imgPressEscuro when the holder
            // is created, so binds do not set it again.
            btnItemResgateVerDetalhes.setOnTouchListener(Util.imgPressEscuro());

            clPedidoItemResgate = itemView.findViewById(R.id.clPedidoItemResgate);
            clTokenItemResgate = itemView.findViewById(R.id.clTokenItemResgate);
            imgFundoItemResgateImagemPosto = itemView.findViewById(R.id.imgFundoItemResgateImagemPosto);

            txtPedidoSeraEntregue = itemView.findViewById(R.id.txtPedidoSeraEntregue);
            btnRotaResgate = itemView.findViewById(R.id.btnRotaResgate);
            btnRotaResgate.setOnTouchListener(Util.imgPressEscuro());

        }
    }

}
