/*
 * Decides whether the user has premium access and how many workouts stay locked for each app
 * bundle. isPremium combines three stored preference flags with the in-app purchase library's
 * premium state, and any one of them is enough. Before that check it may write a promo flag, if
 * isProgramUnlocked reports true. getLockedSizeForBundleID looks up a per-bundle count in a map
 * built fresh on every call, and falls back to a default.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.nortedex.inappslib.IAManager;

public class FitnessPremiumHelper {

    private static final String PREF_KEY_FITNESS_PROMO_UNLOCK_ALL = "fitness_promo_unlock_all";
    private static final String PREF_KEY_FITNESS_IS_OLD_VERSION = "fitness.old.version.key";

    private static final int LOCKED_WORKOUT_SIZE_RUN21K = 9;
    private static final int LOCKED_WORKOUT_SIZE_RUN5K = 4;
    private static final int LOCKED_WORKOUT_SIZE_RUNC210K = 4;
    private static final int LOCKED_WORKOUT_SIZE_PUSHUPSPRO = 4;
    private static final int LOCKED_WORKOUT_SIZE_PULLUPSPRO = 4;
    private static final int LOCKED_WORKOUT_SIZE_SITUPSPRO = 4;
    private static final int LOCKED_WORKOUT_SIZE_SQUATSPRO = 4;
    private static final int LOCKED_WORKOUT_SIZE_GREATABSPRO = 4;
    private static final int LOCKED_WORKOUT_SIZE_GREATBUTTPRO = 4;
    private static final int LOCKED_WORKOUT_SIZE_GREATLEGSPRO = 4;
    private static final int LOCKED_WORKOUT_SIZE_DEFAULT = 4;

    /**
     * Builds a new map on every call; bundles not listed here, such as the Lite or Forever ones,
     * fall back to LOCKED_WORKOUT_SIZE_DEFAULT.
     */
    private static ArrayMap<String, Integer> getLockedSizeMap() {
        ArrayMap<String, Integer> lockedWorkouts = new ArrayMap<>();

        lockedWorkouts.put(FitnessConsts.kAppBundle_Run5K, LOCKED_WORKOUT_SIZE_RUN5K);
        lockedWorkouts.put(FitnessConsts.kAppBundle_RunC210K, LOCKED_WORKOUT_SIZE_RUNC210K);
        lockedWorkouts.put(FitnessConsts.kAppBundle_Run21K, LOCKED_WORKOUT_SIZE_RUN21K);
        lockedWorkouts.put(FitnessConsts.kAppBundle_PushupsPro, LOCKED_WORKOUT_SIZE_PUSHUPSPRO);
        lockedWorkouts.put(FitnessConsts.kAppBundle_PullupsPro, LOCKED_WORKOUT_SIZE_PULLUPSPRO);
        lockedWorkouts.put(FitnessConsts.kAppBundle_SitupsPro, LOCKED_WORKOUT_SIZE_SITUPSPRO);
        lockedWorkouts.put(FitnessConsts.kAppBundle_SquatsPro, LOCKED_WORKOUT_SIZE_SQUATSPRO);
        lockedWorkouts.put(FitnessConsts.kAppBundle_GreatAbsPro, LOCKED_WORKOUT_SIZE_GREATABSPRO);
        lockedWorkouts.put(FitnessConsts.kAppBundle_GreatButtPro, LOCKED_WORKOUT_SIZE_GREATBUTTPRO);
        lockedWorkouts.put(FitnessConsts.kAppBundle_GreatLegsPro, LOCKED_WORKOUT_SIZE_GREATLEGSPRO);

        return lockedWorkouts;
    }

    /**
     * Returns false, so isPremium does not write the promo flag below while this stays as it is.
     */
    public static boolean isProgramUnlocked() {
        return false;
    }

    public static boolean isPremium() {
        boolean isPremium = false;

        // The contains check means the flag is written at most once, and a value already stored is
        // never overwritten here.
        if(isProgramUnlocked() && !FitnessUtils.getSharedPreferences().contains(PREF_KEY_FITNESS_PROMO_UNLOCK_ALL)) {
            FitnessUtils.writeToPreference(PREF_KEY_FITNESS_PROMO_UNLOCK_ALL, true);
        }

        boolean isOldUser = FitnessUtils.getSharedPreferences().getBoolean(PREF_KEY_FITNESS_IS_OLD_VERSION, false);
        boolean isUnlocked = FitnessUtils.getSharedPreferences().getBoolean(PREF_KEY_FITNESS_PROMO_UNLOCK_ALL, false);
        boolean isPaid = FitnessUtils.getSharedPreferences().getBoolean(FitnessConsts.ADS_REMOVED_PREF_KEY, false);

        boolean hasPremiumIAP = IAManager.getInstance().isPremium();

        // Any single source is enough. For example, a stored ads-removed flag alone makes the user
        // premium, even if the purchase library reports false.
        if(isOldUser || isUnlocked || isPaid || hasPremiumIAP) {
            isPremium = true;
        }

        return isPremium;
    }

    /**
     * Returns the predefined workout size which is locked.
     * If there is no predefined size, the default one("LOCKED_WORKOUT_SIZE_DEFAULT") will be returned.
     */
    public static int getLockedSizeForBundleID(String bundleID) {
        // Examples: "Run21K" gives 9, "PushupsPro" gives 4, "PushupsLite" is not in the map and
        // gives the default 4, and a null or empty id also gives 4.
        int lockedSize = LOCKED_WORKOUT_SIZE_DEFAULT;
        if (!TextUtils.isEmpty(bundleID)) {
            ArrayMap<String, Integer> lockedWorkouts = getLockedSizeMap();
            if (lockedWorkouts.containsKey(bundleID)) {
                // Auto-unboxing is safe here because containsKey has just been checked and every
                // value in the map is set.
                lockedSize = lockedWorkouts.get(bundleID);
            }
        }
        return lockedSize;
    }

}
