/*
 * Adapts the shared analytics base class to this app. It supplies context, premium status, token,
 * bundle id and sampling percentages from ConfigurationFetcher, and adds one common property set
 * to events. getInstalledAppsReportForInstall builds that set, and end-workout, purchase, launch
 * and install tracking all reuse it. Launch and install fall back to the base properties when
 * building the set fails. A single instance is kept, and each later sharedInstance call swaps its
 * context reference.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.Context;
import android.text.TextUtils;

import com.alsavio.fitnessfamily.BuildConfig;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessPremiumHelper;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.R;
import com.nortedex.analyticsmanager.AnalyticsManager;
import com.nortedex.configurationfetcher.ConfigurationFetcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fitness analytics manager class
 */
public class FitnessAnalyticsManager extends AnalyticsManager {

    private static final String TAG = "FitnessAnalyticsManager";

    private static FitnessAnalyticsManager instance;

    private FitnessAnalyticsManager(Context context) {
        super(context);
    }

    public static FitnessAnalyticsManager sharedInstance(Context context) {
        if (instance == null) {
            instance = new FitnessAnalyticsManager(context);
        } else {
            // Later callers replace the stored context instead of creating a second instance. The
            // reference is weak, so getContext and getToken can get null once that context is
            // collected.
            instance.context = new WeakReference<Context>(context);
        }
        return instance;
    }


    @Override
    protected Context getContext() {
        return context.get();
    }

    @Override
    protected int getAppVersionCode() {
        return 53;
    }

    @Override
    protected boolean isPremium() {
        return FitnessPremiumHelper.isPremium();
    }

    @Override
    protected String getToken() {
        Log.i(TAG, "reporting in release mode");
        return context.get().getString(R.string.mixp_token);
    }

    public void trackEndWorkoutEvent() {
        try {
            trackEvent("End Workout", getInstalledAppsReportForInstall(false), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are the store name, a YES/NO flag for each other family bundle id, App_ID, and, when
     * present, the pending workout ("actual") and the workout of the last history entry
     * ("logged"). Workout names combine week and day, so week 2 day 3 gives "W2/D3".
     */
    public JSONObject getInstalledAppsReportForInstall(boolean firstLaunch) throws JSONException {
        JSONObject reportDictionary = new JSONObject();

        reportDictionary.put("App Store", BuildConfig.IS_INSTALLED_FROM_AMAZON_STORE? "Amazon" : "Google Play");

        // report which other apps of the family are installed
        ArrayList<String> bundleIDs = DataManager.sharedInstance().getFitnessClubBundleIDs();
        String thisAppBundleID = FitnessConsts.BUNDLE_ID;
        // The app's own bundle id is skipped, compared case-insensitively, so only other apps are
        // reported.
        for (String bundleID : bundleIDs) {
            if (!bundleID.equalsIgnoreCase(thisAppBundleID)) {
                reportDictionary.put(bundleID, FitnessUtils.isAppInstalled(bundleID) ? "YES" : "NO");
            }
        }

        reportDictionary.put("App_ID", FitnessConsts.BUNDLE_ID);

        // With no pending history, the two "actual" keys are simply left out.
        HistoryData historyData = DataManager.sharedInstance().getPendingHistory();
        if(historyData != null) {
            reportDictionary.put("Workout_ID_actual", historyData.workoutID);

            reportDictionary.put("Workout_Name_actual", String.format("W%s/D%s",
                    historyData.workOutInfo.weekNumber, historyData.workOutInfo.dayNumber));
        }

        ArrayList<HistoryData> historications = DataManager.sharedInstance().getHistoryArray();
        if(historications.size() > 0) {
            HistoryData historyData1 = historications.get(historications.size() - 1);
            int workoutID = historyData1.workOutInfo.workoutID;
            reportDictionary.put("Workout_ID_logged", workoutID);

            WorkoutInfo workoutInfo = historyData1.workOutInfo;
            reportDictionary.put("Workout_Name_logged", String.format("W%s/D%s",
                    workoutInfo.weekNumber, workoutInfo.dayNumber));
        }
        return reportDictionary;
    }

    @Override
    public JSONObject getInAppPurchaseAdditionalVariables(String iapType) {
        JSONObject json = new JSONObject();
        // If building the report throws, json stays the empty object created above, and the
        // purchase type is still added.
        try {
            json = getInstalledAppsReportForInstall(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(iapType)) {
            try {
                json.put("In App Type", iapType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public void trackInAppPurchase(String subscriptionName, JSONObject history) {
        trackEvent(subscriptionName, history, true);
    }

    @Override
    protected JSONObject getAppLaunchProperties() {
        try {
            return getInstalledAppsReportForInstall(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building the report throws JSONException.
        return super.getAppLaunchProperties();
    }

    @Override
    protected JSONObject getAppInstallProperties() {
        try {
            return getInstalledAppsReportForInstall(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getAppInstallProperties();
    }

    @Override
    protected String getBundleID() {
        return FitnessUtils.getBundleId();
    }

    @Override
    protected int getUnConfiguredTrackPercentage() {
        // Both sampling percentages are read from remote configuration on every call.
        return ConfigurationFetcher.getInstance().getAnalyticsPriority().getUnConfiguredEventsPercentage();
    }

    @Override
    protected int getAppLaunchTrackPercentage() {
        return ConfigurationFetcher.getInstance().getAnalyticsPriority().getAppLaunchPercentage();
    }
}
