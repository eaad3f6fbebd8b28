/*
 * Displays a list of states in a ListView, one row per element of the list it was given, with each
 * row showing the state's name. The list itself is held rather than a copy, so changes to it show
 * up in the count and the rows.
 */
package app.beldeno.cidades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.beldeno.R;
import app.beldeno.model.Estado;

import java.util.List;

public class EstadosAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Estado> itens;
    private Context context;

    public EstadosAdapter(List<Estado> itens, Context context) {
        // Only the reference is kept, so clearing the list in the controller empties this adapter
        // too.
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
        // Every row reports id 0, so callers must identify rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Referenciando o objeto inflater
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A row is inflated only when no recycled view is offered; a recycled view is just
            // rebound below with the new name.
            convertView = inflater.inflate(R.layout.item_estado, null);
        }

        // Referenciando o objeto do nó atual
        Estado item = (Estado) getItem(position);

        // Referenciando o TextView

        TextView txtNomeEstado = (TextView) convertView
                .findViewById(R.id.txtNomeEstado);
        txtNomeEstado.setText(item.getNome());


        return convertView;
    }

}
