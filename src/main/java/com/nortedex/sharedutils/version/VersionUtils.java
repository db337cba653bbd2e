package com.nortedex.sharedutils.version;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Records, in the preferences given to makeInstance, every app version code this user has run,
 * oldest first, as a comma separated list.
 */
public class VersionUtils {

    private static final String KEY_VERSIONS = "sharedutils.version.versions";
    private static final String SEPARATOR = ",";

    /**
     * Process-wide. It holds the preferences from the first makeInstance call.
     */
    private static VersionUtils instance;

    private SharedPreferences mPrefs;

    private VersionUtils() {
    }

    /**
     * Only the first call takes effect; later calls keep the first preferences.
     */
    public static void makeInstance(SharedPreferences sharedPreferences) {
        if (instance == null) {
            instance = new VersionUtils();
            instance.mPrefs = sharedPreferences;
        }
    }

    public static VersionUtils getInstance() {
        if (instance == null) {
            throw new RuntimeException("you must call VersionUtils.makeInstance() before you call VersionUtils.getInstance()");
        }
        return instance;
    }

    /**
     * Adds the running version code to the list unless it is already there. Returns true when the
     * list was empty: the app's first launch.
     */
    public boolean addVersion(Activity activity) {
        int versionCode;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the lookup fails, nothing is recorded and the launch is not reported as the
            // first.
            return false;
        }

        String versions = mPrefs.getString(KEY_VERSIONS, "");
        String version = String.valueOf(versionCode);
        // A missing or empty key means no version has been recorded yet.
        boolean firstLaunch = TextUtils.isEmpty(versions);
        if (firstLaunch) {
            versions = version;
        } else {
            // Whole entries are compared, so "12" does not match "112". With "3,5" stored, running
            // 5 returns false and leaves it unchanged; running 7 stores "3,5,7".
            for (String stored : versions.split(SEPARATOR)) {
                if (stored.equals(version)) {
                    return false;
                }
            }
            versions = versions + SEPARATOR + version;
        }
        // apply() writes to disk later, but the in-memory value changes at once, so the next read
        // sees it.
        mPrefs.edit().putString(KEY_VERSIONS, versions).apply();
        return firstLaunch;
    }
}
