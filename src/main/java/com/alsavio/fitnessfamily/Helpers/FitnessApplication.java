/*
 * Sets up the shared analytics tracker and initializes each library and in-house singleton in a
 * fixed order when the process starts. It keeps the application context, the GoogleAnalytics
 * instance and its Tracker in static fields for the static getters. Those getters return null
 * until onCreate has run.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.alsavio.fitnessfamily.BuildConfig;
import com.alsavio.fitnessfamily.Managers.FitnessAnalyticsManager;
import com.alsavio.fitnessfamily.Managers.RateUs.LocalRateUsManagerHelper;
import com.alsavio.fitnessfamily.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.nortedex.analyticsmanager.RateUsAnalyticsManager;
import com.nortedex.configurationfetcher.ConfigurationFetcher;
import com.nortedex.inappslib.IAManager;
import com.nortedex.rateusmanager.RateUsManager;
import com.nortedex.sharedutils.version.VersionUtils;
import com.nortedex.usermanager.model.UserManagerUtils;
import com.nortedex.usermanager.model.usermanager.LocalF22User;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import moreapps.alsavio.com.moreapps.MoreAppsManager;

public class FitnessApplication extends MultiDexApplication {

    private static Context context;
    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Tracker tracker() {
        return tracker;
    }

    @Override
    public void onCreate() {
        // The context is stored first because the MoreAppsManager setup below reads it back
        // through getContext().
        context = getApplicationContext();
        super.onCreate();

        analytics = GoogleAnalytics.getInstance(context);
        // The tracking ID comes from a string resource. The tracker then gets exception reporting
        // off, advertising ID collection on and automatic activity tracking on.
        tracker = analytics.newTracker(getString(R.string.tracking_id));

        tracker.enableExceptionReporting(false);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        FacebookSdk.sdkInitialize(context);

        // The user, in-app and version singletons share the preferences returned by FitnessUtils.
        LocalF22User.makeInstance(this, FitnessUtils.getSharedPreferences());
        UserManagerUtils.setTypefaceMap(FitnessUtils.getTypefaceMap());
        IAManager.makeInstance(this);

        VersionUtils.makeInstance(FitnessUtils.getSharedPreferences());

        // ConfigurationFetcherDefaults supplies the app ID and the fallback rate-us, analytics and
        // Facebook values.
        ConfigurationFetcher.getInstance().
                initConfigurationFetcher(context, new ConfigurationFetcherDefaults());

        MoreAppsManager.sharedInstance().initManager(FitnessApplication.getContext(),
                FitnessUtils.getSharedPreferences(),
                FitnessUtils.getBundleId(),
                BuildConfig.IS_INSTALLED_FROM_AMAZON_STORE, false);
        // Loading the app list in the background passes no callback, and it depends on initManager
        // having run just above.
        MoreAppsManager.sharedInstance().loadMoreAppsWithCallbackInBackground(null);

        // Crash reporting is switched on with no build-type check, and Fabric is always marked
        // debuggable.
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().disabled(false).build();
        Crashlytics crashlyticsKit = new Crashlytics.Builder().core(crashlyticsCore).build();

        Fabric fabric = new Fabric.Builder(context)
                .kits(crashlyticsKit)
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        // The same FitnessAnalyticsManager singleton feeds rate-us analytics and records the
        // launch before RateUsManager is initialized.
        RateUsAnalyticsManager.initWithAnalyticsManager(
                FitnessAnalyticsManager.sharedInstance(this));
        FitnessAnalyticsManager.sharedInstance(this).trackAppLaunch();

        RateUsManager.init(new LocalRateUsManagerHelper());

        UserVoiceUtils.initializeUserVoice(this);

    }

    public static Context getContext(){
        return context;
    }


}
