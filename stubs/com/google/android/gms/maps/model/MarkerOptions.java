// Stand-in for the Google Play services maps SDK (not served here): a marker's settings; the
// stand-in map draws no markers, so they are not kept.
package com.google.android.gms.maps.model;

/**
 * Keeps no values, unlike the SDK's options.
 */
public final class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
