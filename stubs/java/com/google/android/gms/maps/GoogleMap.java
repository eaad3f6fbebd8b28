// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap. No tiles are drawn: each marker is its
// icon placed in the map's area by its position within the camera bounds (less the padding). Clicking a
// marker calls the marker-click listener and, unless that returns true, shows the info window (from the
// InfoWindowAdapter, else the title); clicking the info window calls the info-window-click listener;
// clicking elsewhere hides it and calls the map-click listener with the camera's centre.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    private final FrameLayout area;
    private final Map<Marker, ImageView> marcadores = new LinkedHashMap<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private int padEsquerda, padTopo, padDireita, padBase;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker selecionado;
    private View infoWindow;

    GoogleMap(FrameLayout area) {
        this.area = area;
        area.setOnClickListener(v -> {
            esconderInfoWindow();
            if (mapClickListener != null)
                mapClickListener.onMapClick(centro());
        });
        area.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> posicionar());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        ImageView icone = new ImageView(area.getContext());
        icone.setImageResource(options.getIcon().resId);
        icone.setContentDescription(options.getTitle());
        icone.setOnClickListener(v -> clicarMarcador(marker));
        area.addView(icone, WRAP, WRAP);
        marcadores.put(marker, icone);
        return marker;
    }

    public void clear() {
        esconderInfoWindow();
        for (View v : marcadores.values())
            area.removeView(v);
        marcadores.clear();
    }

    public void moveCamera(CameraUpdate update) {
        // Google Maps throws if a newLatLngBounds update comes before the map is laid out; this
        // stub keeps it until the next layout.
        camera = update;
        area.requestLayout();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in draws no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** The stand-in draws no traffic layer. */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padEsquerda = left;
        padTopo = top;
        padDireita = right;
        padBase = bottom;
        area.requestLayout();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    private void clicarMarcador(Marker marker) {
        // Google Maps also moves the camera to the marker by default; this stub leaves the camera
        // as it is.
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
            return;
        esconderInfoWindow();
        View janela = null;
        if (infoWindowAdapter != null) {
            janela = infoWindowAdapter.getInfoWindow(marker);
            if (janela == null)
                janela = infoWindowAdapter.getInfoContents(marker);
        }
        // Only the title is used; the default window of Google Maps shows the snippet too.
        if (janela == null) {
            TextView titulo = new TextView(area.getContext());
            titulo.setText(marker.getTitle());
            titulo.setTextColor(Color.BLACK);
            titulo.setBackgroundColor(Color.WHITE);
            titulo.setPadding(16, 8, 16, 8);
            janela = titulo;
        }
        // The window stays a live view here, while Google Maps draws it as an image whose inner
        // views take no clicks.
        janela.setOnClickListener(v -> {
            if (infoWindowClickListener != null)
                infoWindowClickListener.onInfoWindowClick(marker);
        });
        selecionado = marker;
        infoWindow = janela;
        area.addView(janela, WRAP, WRAP);
    }

    private void esconderInfoWindow() {
        if (infoWindow != null)
            area.removeView(infoWindow);
        infoWindow = null;
        selecionado = null;
    }

    /** Places each marker's icon with its bottom centre on its point, and the info window above it. */
    private void posicionar() {
        for (Map.Entry<Marker, ImageView> e : marcadores.entrySet()) {
            PointF p = ponto(e.getKey().getPosition());
            View v = e.getValue();
            v.setTranslationX(p.x - v.getWidth() / 2f);
            v.setTranslationY(p.y - v.getHeight());
        }
        if (infoWindow != null) {
            View m = marcadores.get(selecionado);
            infoWindow.setTranslationX(m.getTranslationX() + (m.getWidth() - infoWindow.getWidth()) / 2f);
            infoWindow.setTranslationY(m.getTranslationY() - infoWindow.getHeight());
        }
    }

    private PointF ponto(LatLng p) {
        int margem = camera == null ? 0 : camera.padding;
        float esquerda = padEsquerda + margem, topo = padTopo + margem;
        float largura = Math.max(0, area.getWidth() - esquerda - padDireita - margem);
        float altura = Math.max(0, area.getHeight() - topo - padBase - margem);
        if (camera == null)
            return new PointF(esquerda + largura / 2, topo + altura / 2);
        LatLngBounds b = camera.bounds;
        // Both axes scale linearly and independently here, unlike Google Maps, which uses the
        // Mercator projection and one scale for both.
        double dLng = b.northeast.longitude - b.southwest.longitude;
        double dLat = b.northeast.latitude - b.southwest.latitude;
        return new PointF(
                esquerda + (dLng == 0 ? largura / 2 : (float) ((p.longitude - b.southwest.longitude) / dLng) * largura),
                topo + (dLat == 0 ? altura / 2 : (float) ((b.northeast.latitude - p.latitude) / dLat) * altura));
    }

    private LatLng centro() {
        if (camera == null)
            return new LatLng(0, 0);
        LatLngBounds b = camera.bounds;
        return new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                (b.southwest.longitude + b.northeast.longitude) / 2);
    }
}
