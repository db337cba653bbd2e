// Stand-in for the Twitter Kit SDK (not served here): initialising does nothing.
package com.twitter.sdk.android.core;

import android.content.Context;

public final class Twitter {
    private Twitter() {
    }

    /**
     * Does nothing; the SDK sets up Twitter Kit here.
     */
    public static void initialize(Context context) {
    }
}
