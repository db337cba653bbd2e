// Stand-in for the Google Play services maps SDK (not served here): a map style from a raw
// resource; the stand-in map draws nothing, so the style is not read.
package com.google.android.gms.maps.model;

import android.content.Context;

public final class MapStyleOptions {

    private MapStyleOptions() {
    }

    /**
     * Reads nothing; the SDK loads the raw resource's JSON.
     */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return new MapStyleOptions();
    }
}
