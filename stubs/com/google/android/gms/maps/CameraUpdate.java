// Stand-in for the Google Play services maps SDK (not served here): a camera move that frames
// bounds; the stand-in map has no camera.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
