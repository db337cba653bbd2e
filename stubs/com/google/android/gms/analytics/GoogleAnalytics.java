// Stand-in for the Google Play services analytics SDK (not served here): a reporting service that
// accepts calls and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Tracking ID ignored; nothing is sent.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
