/*
 * Supplies Google Maps marker popups built from the info_windown_pin layout, with the marker title
 * as the only text shown.
 */
package app.beldeno.menu.postos;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.beldeno.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class InfoWindowPinAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;

    public InfoWindowPinAdapter(Context context){
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // The context must be an Activity or this cast throws; the view returned here replaces the
        // map's whole default popup frame.
        View v = ((Activity)context).getLayoutInflater().inflate(R.layout.info_windown_pin, null);
        TextView distancia = (TextView) v.findViewById(R.id.distancia_item_info_window);
        distancia.setText(marker.getTitle());

        return v;
    }

    @Override
    public View getInfoContents(Marker marker) {

        View v = ((Activity)context).getLayoutInflater().inflate(R.layout.info_windown_pin, null);
        TextView distancia = (TextView) v.findViewById(R.id.distancia_item_info_window);
        distancia.setText(marker.getTitle());

        // The map calls this only when getInfoWindow returns null, which that method never does
        // here.
        return null;
    }
}
