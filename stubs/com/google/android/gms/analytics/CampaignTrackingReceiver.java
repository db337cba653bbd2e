// Stand-in for the Google Play services analytics SDK (not served here): the install-referrer
// receiver; it ignores the broadcast.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    /**
     * Ignores the referrer broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
