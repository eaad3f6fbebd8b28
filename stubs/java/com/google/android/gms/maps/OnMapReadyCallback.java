// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (the real library is not available here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
