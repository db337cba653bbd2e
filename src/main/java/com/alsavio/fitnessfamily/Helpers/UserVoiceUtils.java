/*
 * Opens the UserVoice support screens. Both launch methods first check connectivity, then rerun
 * initializeUserVoice so the config and its custom fields are rebuilt on every launch, open the
 * screen and apply a slide-up transition. With no network they show an alert instead. The custom
 * fields combine device and app details from getDeviceInfoForSupport with active purchases from
 * addActiveInApps.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alsavio.fitnessfamily.R;
import com.nortedex.inappslib.IAManager;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserVoiceUtils {
    private final static String KEY_APP_NAME = "App Name";
    private final static String KEY_APP_VERSION = "App version";
    private final static String KEY_VERSION_NAME = "Version name";
    private final static String KEY_OS_VERSION = "OS version";
    private final static String KEY_DEVICE_TYPE = "Device type";
    private final static String KEY_IS_PREMIUM = "Is Premium";
    private final static String KEY_ACTIVE_IN_APPS = "Active in apps";

    public static void launchContactUs(Activity activity) {
        if (FitnessUtils.isNetworkAvailable()) {
            initializeUserVoice(activity);
            UserVoice.launchContactUs(activity);
            // Must follow the launch call, since overridePendingTransition applies to the activity
            // start that was just requested.
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_anim);
        } else {
            FitnessUtils.showNoInternetAlert(activity);
        }
    }

    public static void launchUserVoice(Activity activity) {
        if (FitnessUtils.isNetworkAvailable()) {
            initializeUserVoice(activity);
            UserVoice.launchUserVoice(activity);
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_anim);
        } else {
            FitnessUtils.showNoInternetAlert(activity);
        }
    }

    public static void initializeUserVoice(Context activity) {
        Config config;
        config = new Config("support.example");
        // Forum and idea posting are hidden, which leaves only the contact flow.
        config.setShowForum(false);
        config.setShowPostIdea(false);
        config.setTopicId(129088);
        Map<String, String> customFields = getDeviceInfoForSupport();
        // Adds to the same map, so purchase info travels with the device fields in a single
        // setCustomFields call.
        addActiveInApps(customFields);
        config.setCustomFields(customFields);
        UserVoice.init(config, activity);
    }

    private static void addActiveInApps(Map<String, String> customFields) {
        List<String> activeInApps = IAManager.getInstance().listActiveInApp();
        // Subscriptions are appended to the list returned for in-app items. The field is written
        // only when the combined list is non-empty, in List.toString form, for example "[a, b]".
        activeInApps.addAll(IAManager.getInstance().listActiveSubscription());
        if (activeInApps.size() > 0) {
            customFields.put(KEY_ACTIVE_IN_APPS, activeInApps.toString());
        }
    }

    private static Map<String, String> getDeviceInfoForSupport() {
        String thisAppVersion = "";
        String thisAppVersionName = "";
        // If the package lookup fails, both version fields stay empty strings and are still sent.
        try {
            thisAppVersion = Integer.toString(FitnessApplication.getContext().getPackageManager()
                    .getPackageInfo(FitnessApplication.getContext()
                            .getPackageName(), 0).versionCode);
            thisAppVersionName = FitnessApplication.getContext().getPackageManager()
                    .getPackageInfo(FitnessApplication.getContext()
                            .getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String isPremium = FitnessPremiumHelper.isPremium() ? "YES" : "NO";
        Map<String, String> customFields = new HashMap<>();
        customFields.put(KEY_APP_VERSION, thisAppVersion);
        customFields.put(KEY_VERSION_NAME, thisAppVersionName);
        // Sends the numeric API level, not the release name.
        customFields.put(KEY_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        customFields.put(KEY_DEVICE_TYPE, Build.MODEL);
        customFields.put(KEY_IS_PREMIUM, isPremium);
        customFields.put(KEY_APP_NAME, "Pullups pro");
        return customFields;
    }
}
