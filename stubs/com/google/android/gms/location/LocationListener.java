// Stand-in for the Google Play services location SDK (not served here): receives location fixes
// (none are produced here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
