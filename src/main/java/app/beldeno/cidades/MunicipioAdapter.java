/*
 * Displays municipalities in a ListView, one row per element of the given list, with each row
 * showing the municipality's name.
 */
package app.beldeno.cidades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.beldeno.R;
import app.beldeno.model.Municipio;

import java.util.List;

public class MunicipioAdapter extends BaseAdapter {

	
	private LayoutInflater inflater;
	private List<Municipio> itens;
	private Context context;


	public MunicipioAdapter(List<Municipio> itens, Context context) {
		// The list is held by reference; the municipality screen builds a new adapter after each
		// page instead of notifying this one.
		this.itens = itens;
		this.context = context;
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
		// All rows share id 0, so selection relies on position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Referenciando o objeto inflater
		if (convertView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent only when the list view has no row to reuse; reused rows
			// just get their text replaced.
			convertView = inflater.inflate(R.layout.item_municipio, null);
		}

		// Referenciando o objeto do nó atual
		Municipio item = (Municipio) getItem(position);

		// Referenciando o TextView

		TextView txtNomeMunicipio = (TextView) convertView
				.findViewById(R.id.txtNomeMunicipio);
		txtNomeMunicipio.setText(item.getNome());


		return convertView;
	}

}
