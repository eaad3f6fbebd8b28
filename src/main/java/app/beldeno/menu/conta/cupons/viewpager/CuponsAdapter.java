/*
 * Binds a coupon list to a RecyclerView and adds one loading-footer row after the items.
 * getItemCount reports one row more than the list holds, and getItemViewType marks that extra last
 * position as the footer. The footer shows or hides its Lottie animation according to the
 * showLoading flag at bind time. setItens, showLoading and hideLoading only change fields, so the
 * caller must notify the adapter for the change to appear.
 */
package app.beldeno.menu.conta.cupons.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

public class CuponsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * These two ids are the only values getItemViewType returns, so onCreateViewHolder always
   * returns one of the two holder types.
   */
  private final int VIEW_TYPE_ITEM = 1;
  private final int VIEW_TYPE_LOADING = 2;

  private List<Object> itens;
  private CustomRecyclerViewListener listener;
  private Context context;
  private boolean showLoading = false;
  private PaginaCupons pagina;

  public CuponsAdapter(
      Context context,
      List<Object> itens,
      CustomRecyclerViewListener listener,
      PaginaCupons pagina) {
    this.context = context;
    this.itens = itens;
    this.listener = listener;
    this.pagina = pagina;
  }

  public void setItens(List<Object> itens) {
    this.itens = itens;
  }

  public void showLoading() {
    showLoading = true;
  }

  public void hideLoading() {
    showLoading = false;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (viewType == VIEW_TYPE_ITEM) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cupom_disponivel_item,
          parent, false);
      return new CuponsAdapter.CupomViewHolder(v);
    } else if (viewType == VIEW_TYPE_LOADING) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_footer,
          parent, false);
      return new CuponsAdapter.LoadingViewHolder(v);
    }
    return null;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The holder class decides the binding: the footer is the only LoadingViewHolder.
    if (holder instanceof CuponsAdapter.CupomViewHolder) {
      popularItem(((CupomViewHolder) holder), position);
    } else {
      popularLoading(((LoadingViewHolder) holder), position);
    }
  }

  private void popularItem(
      @NonNull final CuponsAdapter.CupomViewHolder holder, final int position) {
    itens.get(position);

    // Every coupon row is shown with "--" placeholders and a hidden stations button, whatever the
    // list element holds.
    holder.nomeItemCupom.setText("--");
    holder.descricaoCupomDisponivel.setText("--");
    holder.tempoCupom.setText("--");
    holder.btnPostosCupom.setVisibility(View.GONE);
    // progressBarCupom is never looked up in CupomViewHolder, hence the null check.
    if (holder.progressBarCupom != null) {
      holder.progressBarCupom.setVisibility(View.GONE);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // With 3 items the count is 4: positions 0 to 2 are coupon rows and position 3 is the footer.
    // Position 0 is always an item, and the count is never 1.
    return (position == 0
        ? VIEW_TYPE_ITEM
        : (position == getItemCount() - 1 ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM));
  }

  @Override
  public int getItemCount() {
    // A null or empty list gives zero rows, so the footer is not shown either.
    if (itens == null || itens.size() == 0) {
      return 0;
    }
    return itens.size() + 1;
  }

  private void popularLoading(@NonNull CuponsAdapter.LoadingViewHolder holder, int position) {
    // The flag is read only when the footer is bound. Toggling it has no visible effect until the
    // footer row is rebound.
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

  public static class CupomViewHolder extends RecyclerView.ViewHolder {

    public TextView descricaoCupomDisponivel;
    public ProgressBar progressBarCupom;
    public TextView nomeItemCupom;
    public TextView tempoCupom;
    public Button btnPostosCupom;

    public CupomViewHolder(@NonNull View itemView) {
      super(itemView);
      descricaoCupomDisponivel = itemView.findViewById(R.id.descricaoCupomAtivo);
      nomeItemCupom = itemView.findViewById(R.id.nomeItemCupom);
      tempoCupom = itemView.findViewById(R.id.tempoCupom);
      btnPostosCupom = itemView.findViewById(R.id.btnPostosCupom);
      // The button's press feedback comes from the touch listener supplied by
      // Util.imgPressClaro().
      btnPostosCupom.setOnTouchListener(Util.imgPressClaro());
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
}
