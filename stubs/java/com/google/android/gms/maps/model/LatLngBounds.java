// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLngBounds and its Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Unlike the library, a south latitude above the north one is not rejected.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {
        private double sul = Double.POSITIVE_INFINITY, norte = Double.NEGATIVE_INFINITY;
        private double oeste = Double.POSITIVE_INFINITY, leste = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng ponto) {
            sul = Math.min(sul, ponto.latitude);
            norte = Math.max(norte, ponto.latitude);
            // Unlike the library, the longitude span never wraps across the 180th meridian.
            oeste = Math.min(oeste, ponto.longitude);
            leste = Math.max(leste, ponto.longitude);
            return this;
        }

        /** @throws IllegalStateException when no point was included */
        public LatLngBounds build() {
            if (sul > norte)
                throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(sul, oeste), new LatLng(norte, leste));
        }
    }
}
