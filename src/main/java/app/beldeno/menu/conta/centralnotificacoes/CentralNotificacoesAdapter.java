package app.beldeno.menu.conta.centralnotificacoes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.beldeno.R;
import app.beldeno.notificacoespush.Notificacao;
import app.beldeno.util.Util;

import java.util.List;

/**
 * Adapter over the notification list it is given; it keeps that list by reference, so changes to
 * it show on the next redraw.
 */
public class CentralNotificacoesAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater = null;

	private List<Notificacao> itens;

	public CentralNotificacoesAdapter(Context context, List<Notificacao> itens) {
		this.context = context;
		this.itens = itens;
	}

	@Override
	public int getCount() {
		return itens.size();
	}

	@Override
	public Object getItem(int position) {
		return itens.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Read and unread rows have different layouts, so the list recycles each only as its own type.
		return ((Notificacao) getItem(position)).isLida() ? 0 : 1;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		Notificacao item = (Notificacao) getItem(pos);

		// The read or unread layout is chosen only when a row is inflated; a recycled view comes
		// from a row of the same type (getItemViewType), and only the texts below are rebound.
		if(view == null){
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if(item.isLida()) {
				view = inflater.inflate(R.layout.central_notificacoes_lida_item, null);
			}else {
				view = inflater.inflate(R.layout.central_notificacoes_nao_lida_item, null);
			}

		}

		TextView textData = (TextView) view.findViewById(R.id.text_data_central_notificacao_item);
		TextView textTitulo = (TextView) view.findViewById(R.id.text_titulo_central_notificacao_item);
		TextView textDescricao = (TextView) view.findViewById(R.id.text_descricao_central_notificacao_item);

		// The date format follows the item's current read state, whichever layout the row has.
		if(item.isLida()) {
			textData.setText(Util.formataDataNotificacaoLida(item.getDataRecebimento()));
		}else {
			textData.setText( Util.formataDataNotificacaoNaoLida(item.getDataRecebimento()));
		}
		textTitulo.setText(item.getTitle());
		textDescricao.setText(item.getMensagem());

		return view;
	}

}
