// Stand-in for the Google Play services maps SDK (not served here): receives the map once it is
// ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
