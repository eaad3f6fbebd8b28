/*
 * Lists used coupons and appends a loading footer after the last coupon whenever the list is
 * non-empty, so getItemCount reports one more than the number of coupons. getItemViewType marks
 * the final position as the footer, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills either a coupon row or the footer. The footer's spinner follows the
 * showLoading flag, which showLoading() and hideLoading() toggle. Binding the last coupon calls
 * the listener's onBottomReached so the caller can fetch the next page.
 */
package app.beldeno.menu.conta.cupons.viewpager;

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
import app.beldeno.model.Cupom;
import app.beldeno.model.Endereco;
import app.beldeno.model.Posto;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import java.util.List;

public class CuponsUsadosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Cupom> itens;
    private CustomRecyclerViewListener listener;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    private PaginaResgate pagina;
    /**
     * Read only when the footer is bound, so a change shows only after the footer row is rebound.
     */
    private boolean showLoading = false;

    public CuponsUsadosAdapter(Context context, List<Cupom> itens, CustomRecyclerViewListener listener) {
        this.context = context;
        this.itens = itens;
        this.listener = listener;
    }

    public void setItens(List<Cupom> itens) {
        this.itens = itens;
    }

    public void showLoading() {
        showLoading = true;
    }

    public void hideLoading() {
        showLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. Example: 3 coupons give a count of 4, positions 0 to 2
        // are items and 3 is the footer. Position 0 is always an item.
        if (position == 0 || (position != (getItemCount() - 1)))
            return VIEW_TYPE_ITEM;
        else
            return VIEW_TYPE_LOADING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cupom_usado_item, parent, false);
            return new CupomUsadoHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_footer, parent, false);
            return new LoadingViewHolder(view);
        }

        // Reached only for a view type other than the two that getItemViewType produces.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a coupon row is treated as the footer.
        if (holder instanceof CupomUsadoHolder)
            populaItensUsados((CupomUsadoHolder) holder, position);
        else
            popularLoading((LoadingViewHolder) holder, position);
    }

    private void popularLoading(@NonNull LoadingViewHolder holder, int position) {
        if (showLoading) {
            holder.frameLoading.setVisibility(View.VISIBLE);
            // While loading, the animation is loaded and started on each bind. Otherwise it is
            // paused and both views are hidden so the footer takes no space.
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
        // An empty or null list yields no rows at all, so the footer never appears alone.
        if (itens == null || itens.size() == 0)
            return 0;
        return itens.size() + 1;
    }

    /**
     * Fills a used-coupon row. getPromocaoCupom() must be non-null. A missing station shows "--",
     * a default icon and no route button.
     */
    private void populaItensUsados(final CupomUsadoHolder holder, final int position) {
        Object obj = itens.get(position);

        if (obj instanceof Cupom) {
            Cupom cupom = (Cupom) obj;
            Posto postoFinal;

            postoFinal = cupom.getPosto();

            holder.nomeItemCupom.setText(cupom.getPromocaoCupom().getTituloPush());
            holder.tempoCupomUsado.setText(Util.formataDataNotificacaoLida(cupom.getDataUtilizacao()));
            // Cleared first because holders are recycled, so an old station image is not shown
            // while the new one loads.
            holder.imagemPosto.setImageDrawable(null);

            //Inserindo imagem
            if (postoFinal != null && postoFinal.getImagem() != null && postoFinal.getImagem().length() > 0) {
                Glide.with(context).load("https://painel.example/uploads/" + postoFinal.getImagem()).into(holder.imagemPosto);
            } else {
                holder.imagemPosto.setImageResource(R.drawable.ic_bomba);
            }

            // The route button is shown only when an address exists, since tracarRotaPosto reads
            // the coordinates from it.
            if (postoFinal != null && postoFinal.getEndereco() != null) {
                //Setar o click para tracar a rota do cupom
                holder.rotaCupomUsado.setVisibility(View.VISIBLE);
                holder.rotaCupomUsado.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tracarRotaPosto(postoFinal);
                    }
                });
            } else {
                holder.rotaCupomUsado.setVisibility(View.GONE);
            }

            holder.nomePosto.setText("--");
            if (postoFinal != null && postoFinal.getNomeFantasia() != null) {
                holder.nomePosto.setText(postoFinal.getNomeFantasia());
            }

            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRecyclerViewItemClick(position);
                    }
                });

                // Binding the last real coupon is the pagination trigger. It fires only when a
                // listener is set, and it fires again each time that row is rebound.
                if (position == itens.size() - 1) {
                    listener.onBottomReached(position);
                }
            }
        }
    }

    /**
     * Opens the Waze app at the station's coordinates if its package is installed, otherwise a
     * Google Maps URL with the destination coordinates. Requires a non-null Endereco.
     */
    public void tracarRotaPosto(Posto posto) {
        Endereco endereco = posto.getEndereco();
        Intent intent;
        boolean wazeInstalado = true;

        //Verifica se waze esta instalado no dispositivo, se sim encaminha para a navegacao, se não abre no Google Maps
        try {
            String packageName = "com.waze";
            // Throws NameNotFoundException when the package is absent, which switches the choice
            // to the fallback.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            wazeInstalado = false;
        }

        if (wazeInstalado) {
            String url = "https://waze.com/ul?q=" + Uri.encode(posto.getNomeFantasia()) + "&ll=" + endereco.getLatitude() + "," + endereco.getLongitude() + "&navigate=yes";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + endereco.getLatitude() + "," + endereco.getLongitude()));
            context.startActivity(intent);
        }
    }

    /**
     * Looks up the used-row views once per inflated layout rather than on each bind.
     */
    public static class CupomUsadoHolder extends RecyclerView.ViewHolder {
        public TextView nomeItemCupom;
        public TextView descricaoCupomUsado;
        public TextView nomePosto;
        public TextView tempoCupomUsado;
        public ImageView imagemPosto;
        public ImageButton rotaCupomUsado;

        public CupomUsadoHolder(View itemView) {
            super(itemView);
            nomeItemCupom = itemView.findViewById(R.id.nomeItemCupomUsado);
            nomePosto = itemView.findViewById(R.id.nomePostoCupomUsado);
            tempoCupomUsado = itemView.findViewById(R.id.tempoCupomUsado);
            imagemPosto = itemView.findViewById(R.id.imagemPosto);
            rotaCupomUsado = itemView.findViewById(R.id.rotaCupomUsado);
        }
    }

    /**
     * Footer holder with the animation view and the frame whose visibility popularLoading toggles.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LottieAnimationView imgItemLoading;
        public ConstraintLayout frameLoading;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            frameLoading = itemView.findViewById(R.id.frameLoading);
            imgItemLoading = itemView.findViewById(R.id.imgItemLoading);
        }
    }

}
