// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
