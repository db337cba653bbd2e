// Stand-in for the Google Play services analytics SDK (not served here): a tracker that accepts its
// settings and reports nothing.
package com.google.android.gms.analytics;

public final class Tracker {
    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
