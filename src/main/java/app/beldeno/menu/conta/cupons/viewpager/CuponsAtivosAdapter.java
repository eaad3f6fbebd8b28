/*
 * Binds a mixed list for a coupon screen: Cupom objects become activated-coupon rows and every
 * other item becomes an available-promotion row, chosen per position by getItemViewType and
 * inflated by onCreateViewHolder. onBindViewHolder dispatches on the holder class to
 * populaItensAtivos or populaItensDisponiveis. Those methods fill text, a progress bar and a
 * remaining-time label computed from the current clock at bind time. Row taps go to the shared
 * listener with the bound position, the route button launches navigation through tracarRotaPosto,
 * and the stations button opens PostosParticipantesController through abrePostosParticipantes. The
 * item list is held by reference and can be swapped with setItens.
 */
package app.beldeno.menu.conta.cupons.viewpager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.R;
import app.beldeno.menu.conta.cupons.participantes.PostosParticipantesController;
import app.beldeno.model.Cupom;
import app.beldeno.model.Endereco;
import app.beldeno.model.Posto;
import app.beldeno.model.PromocaoCupom;
import app.beldeno.util.Util;
import app.beldeno.util.recyclerview.CustomRecyclerViewListener;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CuponsAtivosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Holds Cupom and PromocaoCupom instances side by side; the runtime class of each entry
     * decides its row type.
     */
    private List<Object> itens;
    private CustomRecyclerViewListener listener;

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; the two values
     * must stay distinct.
     */
    private final int VIEW_TYPE_ITEM_ATIVO = 1;
    private final int VIEW_TYPE_ITEM_DISPONIVEL = 2;

    public CuponsAtivosAdapter(Context context, List<Object> itens, CustomRecyclerViewListener listener) {
        this.context = context;
        this.itens = itens;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a Cupom counts as active; any other object, including null, falls to the available
        // type.
        if (itens.get(position) instanceof Cupom)
            return VIEW_TYPE_ITEM_ATIVO;
        else
            return VIEW_TYPE_ITEM_DISPONIVEL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_ITEM_ATIVO) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cupom_ativo_item, parent, false);
            return new CuponAtivoHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cupom_disponivel_item, parent, false);
            return new CuponDisponivelHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class created in onCreateViewHolder rather than on the view
        // type, which stays consistent as long as each type maps to exactly one holder class.
        if (holder instanceof CuponAtivoHolder) {
            populaItensAtivos((CuponAtivoHolder) holder, position);

        } else {
            populaItensDisponiveis((CuponDisponivelHolder) holder, position);
        }
    }

    /**
     * Fills an active-coupon row. getPromocaoCupom() and getHoraAtivacaoUsuario() are dereferenced
     * without checks, so both must be non-null. The station may be null, and then the row shows
     * "--" and a default icon.
     */
    private void populaItensAtivos(final CuponAtivoHolder holder, final int position) {
        Object obj = itens.get(position);

        if (obj instanceof Cupom) {
            Cupom cupom = (Cupom) obj;
            final Posto postoFinal = cupom.getPosto();

            int progress = calculoProgressCupomAtivo(cupom);
            holder.progressBarCupom.setProgress(progress);

            holder.token.setText(cupom.getToken());

            holder.nomePostoCupomAtivo.setText(postoFinal != null ? postoFinal.getNomeFantasia() : "--");
            holder.nomeItemCupom.setText(cupom.getPromocaoCupom().getTituloPush());
            holder.descricaoCupomAtivo.setText(cupom.getPromocaoCupom().getDescricaoPush());
            // Clears the previous image first because holders are recycled, so a row does not keep
            // another station's picture while the new one loads.
            holder.imagemPosto.setImageDrawable(null);

            // Inserindo imagem do Posto
            if (postoFinal != null && postoFinal.getImagem() != null && postoFinal.getImagem().length() > 0)
                Glide.with(context).load("https://painel.example/uploads/" + postoFinal.getImagem()).into(holder.imagemPosto);
            else
                holder.imagemPosto.setImageResource(R.drawable.ic_bomba);

            // The route button is hidden without an address because tracarRotaPosto reads the
            // latitude and longitude from it.
            if (postoFinal == null || postoFinal.getEndereco() == null) {
                holder.rotaCupomAtivo.setVisibility(View.GONE);
                holder.imagemPosto.setImageResource(R.drawable.ic_bomba);

            } else {
                // Setar o click para tracar a rota do cupom
                holder.rotaCupomAtivo.setVisibility(View.VISIBLE);
                holder.rotaCupomAtivo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tracarRotaPosto(postoFinal);
                    }
                });
            }

            SimpleDateFormat sdfHora = new SimpleDateFormat("hh");
            final SimpleDateFormat sdfMinuto = new SimpleDateFormat("mm");

            Date horaAtual = new Date();

            //Calculo se a hora atual é menor que a data fim
            int horasValidadeCupom = cupom.getPromocaoCupom().getValidadeHorasAposAtivacao();
            // Expiry is the activation time plus the promotion's validity hours; the same end time
            // is computed again inside calculoProgressCupomAtivo.
            Date dataFim = Util.incrementaHorasData(cupom.getHoraAtivacaoUsuario(), horasValidadeCupom);

            if (horaAtual.getTime() < dataFim.getTime()) {
                //Calcular faltando horas e minutos para o usuario utilizar ou expirar cupom
                double diferencaMillis = dataFim.getTime() - horaAtual.getTime();

                // Whole hours first, then the leftover minutes. Example: 5,400,000 ms left gives 1
                // hour and 90 - 60 = 30 minutes, shown as "1h 30 min para utilizar". Under one
                // hour, only minutes are shown.
                int horasRestantes = (int) (diferencaMillis / 3600000);
                int minutosRestantes = (int) (diferencaMillis / 60000) - (horasRestantes * 60);

                if (horasRestantes > 0)
                    holder.tempoCupomAtivo.setText(horasRestantes + "h " + minutosRestantes + " min para utilizar");
                else
                    holder.tempoCupomAtivo.setText(minutosRestantes + " min para utilizar");

            } else {
                // Expired coupons get an empty label rather than a negative countdown.
                holder.tempoCupomAtivo.setText("");
            }

            if (listener != null) {
                // Registered on every bind so that a recycled view reports the position it is
                // currently showing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRecyclerViewItemClick(position);
                    }
                });
            }
        }
    }

    /**
     * Fills an available-promotion row; getDataInicio() and getDataFim() must be non-null. An
     * object that is not a PromocaoCupom leaves the recycled views unchanged.
     */
    private void populaItensDisponiveis(final CuponDisponivelHolder holder, final int position) {
        Object obj = itens.get(position);

        if (obj instanceof PromocaoCupom) {
            final PromocaoCupom promocaoCupom = (PromocaoCupom) obj;

            int progress = calculoProgressCupomDisponivel(promocaoCupom);

            holder.nomeItemCupom.setText(promocaoCupom.getTituloPush());

            holder.nomeItemCupom.setText(promocaoCupom.getTituloPush());
            holder.descricaoCupomDisponivel.setText(promocaoCupom.getDescricaoPush());
            holder.progressBarCupomDisponivel.setProgress(progress);

            Date horaAtual = new Date();

            //Calculo se a hora atual é menor que a data fim
            long dataFim = promocaoCupom.getDataFim().getTime();
            long horaAtualLong = horaAtual.getTime();

            if (dataFim >= horaAtualLong) {
                //Calcular faltando horas e minutos para o usuario utilizar ou expirar cupom
                long diferencaTime = dataFim - horaAtualLong;

                // Each unit is first a total and is then reduced by the next larger unit. Example:
                // 93,900,000 ms gives 1565 min, 26 h and 1 day. After subtraction that is 5 min
                // and 2 h, shown as "1 dias 2h 5min para utilizar".
                long minutosRestantes = diferencaTime / (60 * 1000);
                long horasRestantes = diferencaTime / (60 * 60 * 1000);
                long diasRestantes = diferencaTime / (24 * 60 * 60 * 1000);

                minutosRestantes -= horasRestantes * 60;
                horasRestantes -= diasRestantes * 24;

                // A remainder under one minute falls through to the empty label.
                if (diasRestantes > 0)
                    holder.tempoCupomDisponivel.setText(diasRestantes + " dias " + horasRestantes + "h " + minutosRestantes + "min para utilizar");
                else if (horasRestantes > 0)
                    holder.tempoCupomDisponivel.setText(horasRestantes + "h " + minutosRestantes + "min para utilizar");
                else if (minutosRestantes > 0)
                    holder.tempoCupomDisponivel.setText(minutosRestantes + "min para utilizar");
                else
                    holder.tempoCupomDisponivel.setText("");

            } else {
                holder.tempoCupomDisponivel.setText("");
            }


            holder.btnPostosCupom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abrePostosParticipantes(view, promocaoCupom);
                }
            });

            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRecyclerViewItemClick(position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    /**
     * Only replaces the reference; the caller has to notify the adapter for the RecyclerView to
     * redraw.
     */
    public void setItens(List<Object> itens) {
        this.itens = itens;
    }

    /**
     * Returns the elapsed share of the validity window in percent, counted in whole minutes.
     * Example: activated 6 h ago with 24 h validity gives (360 * 100) / (24 * 60) = 25. Returns
     * 100 once the end time is reached.
     */
    private int calculoProgressCupomAtivo(Cupom cupom) {
        int horasValidadeCupom = cupom.getPromocaoCupom().getValidadeHorasAposAtivacao();
        Date horaAtivacaoUsuario = cupom.getHoraAtivacaoUsuario();

        Date dataFim = Util.incrementaHorasData(horaAtivacaoUsuario, horasValidadeCupom);

        long dataFimLong = dataFim.getTime();

        Date horaAtual = new Date();
        Log.d("1234", String.valueOf(horaAtual));

        long horaAtualLong = horaAtual.getTime();

        if (horaAtualLong >= dataFimLong) {
            return 100;
        }

        long horasUtilizadasParaCalculo = ((horaAtualLong - horaAtivacaoUsuario.getTime()) / (60 * 1000)) * 100;
        long result = horasUtilizadasParaCalculo / (horasValidadeCupom * 60);

        return (int) result;
    }

    /**
     * Percent of the promotion's start-to-end span already elapsed, counted in whole minutes.
     * Example: start at minute 0, end at minute 1000 and now at minute 250 gives 25. The result is
     * 100 from the end minute on.
     */
    private int calculoProgressCupomDisponivel(PromocaoCupom promocaoCupom) {
        long dataInicial = promocaoCupom.getDataInicio().getTime() / (60 * 1000);
        long dataFinal = promocaoCupom.getDataFim().getTime() / (60 * 1000);
        Date horaAtual = new Date();
        long dataInicialSobreAgora = (horaAtual.getTime() / (60 * 1000)) - dataInicial;
        long dataFinalSobreDataInicial = dataFinal - dataInicial;

        long result = (dataInicialSobreAgora * 100) / dataFinalSobreDataInicial;

        if (horaAtual.getTime() / (60 * 1000) >= dataFinal) {
            return 100;
        }

        return (int) result;
    }

    /**
     * Opens navigation to the station's coordinates. The posto must have a non-null Endereco; the
     * bind code attaches this only when it does.
     */
    public void tracarRotaPosto(Posto posto) {
        Endereco endereco = posto.getEndereco();
        Intent intent;
        boolean wazeInstalado = true;

        //Verifica se waze esta instalado no dispositivo, se sim encaminha para a navegacao, se não abre no Google Maps
        try {
            String packageName = "com.waze";
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // the only signal used to pick the navigation app.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            wazeInstalado = false;
        }

        if (wazeInstalado) {
            // The station name is URI-encoded so spaces and accents survive in the query string.
            // The coordinates go in ll, and navigate=yes asks for a route.
            String url = "https://waze.com/ul?q=" + Uri.encode(posto.getNomeFantasia()) + "&ll=" + endereco.getLatitude() + "," + endereco.getLongitude() + "&navigate=yes";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } else {
            // Fallback that passes only the destination coordinates as daddr to whatever app
            // handles this maps URL.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + endereco.getLatitude() + "," + endereco.getLongitude()));
            context.startActivity(intent);
        }
    }

    /**
     * Starts the participating-stations screen with the promotion as an extra under the key
     * "promocaoCupom". PromocaoCupom must be Serializable or Parcelable for this putExtra overload
     * to apply.
     */
    public void abrePostosParticipantes(View view, PromocaoCupom promocaoCupom) {
        Intent intent = new Intent(context, PostosParticipantesController.class);
        intent.putExtra("promocaoCupom", promocaoCupom);
        context.startActivity(intent);
    }

    /**
     * Caches the active-row views, looked up once per inflated layout; the route button gets its
     * darkening touch effect here so it is not re-added on each bind.
     */
    public static class CuponAtivoHolder extends RecyclerView.ViewHolder {
        public TextView nomeItemCupom;
        public TextView descricaoCupomAtivo;
        public TextView nomePostoCupomAtivo;
        public TextView tempoCupomAtivo;
        public ProgressBar progressBarCupom;
        public ConstraintLayout frameNenhumCupomDisponivel;
        public ImageView imagemPosto;
        public TextView token;
        public ImageButton rotaCupomAtivo;

        public CuponAtivoHolder(View itemView) {
            super(itemView);
            nomeItemCupom = itemView.findViewById(R.id.nomeItemCupom);
            descricaoCupomAtivo = itemView.findViewById(R.id.descricaoCupomAtivo);
            nomePostoCupomAtivo = itemView.findViewById(R.id.nomePostoCupomAtivo);
            tempoCupomAtivo = itemView.findViewById(R.id.tempoCupomAtivo);
            progressBarCupom = itemView.findViewById(R.id.progressBarCupom);
            imagemPosto = itemView.findViewById(R.id.imagemPosto);
            token = itemView.findViewById(R.id.token);
            rotaCupomAtivo = itemView.findViewById(R.id.rotaCupomAtivo);

            rotaCupomAtivo.setOnTouchListener(Util.imgPressEscuro());
        }
    }

    /**
     * Caches the available-row views; the stations button's click effect is attached once, at
     * creation.
     */
    public class CuponDisponivelHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBarCupomDisponivel;
        public TextView tempoCupomDisponivel;
        public TextView nomeItemCupom;
        public TextView descricaoCupomDisponivel;
        public ImageButton btnPostosCupom;

        public CuponDisponivelHolder(View itemView) {
            super(itemView);
            nomeItemCupom = itemView.findViewById(R.id.nomeItemCupom);
            descricaoCupomDisponivel = itemView.findViewById(R.id.descricaoCupomAtivo);
            tempoCupomDisponivel = itemView.findViewById(R.id.tempoCupom);
            progressBarCupomDisponivel = itemView.findViewById(R.id.progressBarCupomDisponivel);
            btnPostosCupom = itemView.findViewById(R.id.btnPostosCupom);

            btnPostosCupom.setOnTouchListener(Util.criarEfeitoClique());
        }
    }
}
