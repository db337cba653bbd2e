// Stand-in for the Google Play services maps SDK (not served here): an image for a marker; the
// stand-in map draws no markers, so it keeps nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
