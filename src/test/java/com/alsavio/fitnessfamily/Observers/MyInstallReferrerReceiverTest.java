/*
 * After a launch, sends the store's INSTALL_REFERRER broadcast to this package. Once the main
 * looper drains, it reads Mixpanel's referral preferences to check that the raw referrer and its
 * utm_source and utm_campaign parts were stored. The second test installs one family app in the
 * shadow package manager and loads DataManager's data. It then checks the extra properties built
 * for an in-app purchase report.
 */
package com.alsavio.fitnessfamily.Observers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alsavio.fitnessfamily.Managers.FitnessAnalyticsManager;
import com.alsavio.fitnessfamily.Start;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The store's install-referrer broadcast reaches Mixpanel through the app's receiver; analytics reports. */
@RunWith(RobolectricTestRunner.class)
public class MyInstallReferrerReceiverTest {

    @Test
    public void installReferrerBroadcastIsHandedToMixpanel() throws Exception {
        Start.launch();
        Context app = RuntimeEnvironment.getApplication();
        // the store broadcasts the referrer of the install to the installed app
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=PushupsPro&utm_campaign=app_switch");
        // The receiver runs only when the main looper is drained on the next line.
        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();

        // The stored values show the referrer split on & and = into utm_source PushupsPro and
        // utm_campaign app_switch, with the whole string also kept under referrer.
        SharedPreferences referral = app.getSharedPreferences("com.mixpanel.android.mpmetrics.ReferralInfo", Context.MODE_PRIVATE);
        assertEquals("PushupsPro", referral.getString("utm_source", null));
        assertEquals("app_switch", referral.getString("utm_campaign", null));
        assertEquals("utm_source=PushupsPro&utm_campaign=app_switch", referral.getString("referrer", null));
    }

    /** The purchase report names the in-app type and which family apps are installed, this app left out. */
    @Test
    public void purchaseReportListsInstalledFamilyAppsAndTheInAppType() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo squats = new PackageInfo();
        squats.packageName = "com.alsavio.fitnessfamily.SquatsPro";
        shadowOf(app.getPackageManager()).installPackage(squats);
        // Loaded so the report can find this app's ID and the family list without a launch.
        com.alsavio.fitnessfamily.Managers.DataManager.sharedInstance().loadManagersData();

        JSONObject report = FitnessAnalyticsManager.sharedInstance(app).getInAppPurchaseAdditionalVariables("Premium");
        assertEquals("Premium", report.getString("In App Type"));
        // The installed SquatsPro reads YES and the absent PushupsPro reads NO. PullupsPro, this
        // app, appears only as App_ID.
        assertEquals("YES", report.getString("SquatsPro"));
        assertEquals("NO", report.getString("PushupsPro"));
        assertEquals("PullupsPro", report.getString("App_ID"));
        assertFalse(report.has("PullupsPro"));
    }
}
