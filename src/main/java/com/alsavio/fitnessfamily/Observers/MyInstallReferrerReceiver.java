/*
 * Forwards each received broadcast, in order, to a new Mixpanel install-referrer receiver and then
 * to a new Google Analytics campaign receiver, so one registered receiver feeds both libraries the
 * same intent.
 */
package com.alsavio.fitnessfamily.Observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.mixpanel.android.mpmetrics.InstallReferrerReceiver;

public class MyInstallReferrerReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        InstallReferrerReceiver mixpanelReferrerTracking = new InstallReferrerReceiver();
        mixpanelReferrerTracking.onReceive(context, intent);

        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent);
    }

}
