// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: an androidx Fragment whose
// view is a plain area where the GoogleMap stand-in lays out its markers.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap mapa;
    private final List<OnMapReadyCallback> pendentes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout area = new FrameLayout(inflater.getContext());
        area.setBackgroundColor(Color.rgb(229, 227, 223));
        mapa = new GoogleMap(area);
        entregar();
        return area;
    }

    /** Calls back on the main thread once the map's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        pendentes.add(callback);
        if (mapa != null)
            entregar();
    }

    private void entregar() {
        final List<OnMapReadyCallback> lista = new ArrayList<>(pendentes);
        pendentes.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnMapReadyCallback c : lista)
                    c.onMapReady(mapa);
            }
        });
    }
}
