// Stand-in for the Google Play services maps SDK (not served here): a camera move that frames
// bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    CameraUpdate(LatLngBounds bounds, int padding) {
    }
}
