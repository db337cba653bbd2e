/*
 * Shared constants for the workout apps: preference keys, activity type names, app bundle names,
 * feature flags and small enums. Most fields are compile-time String or boolean constants, which
 * Java copies into each class that uses them, so reading them never runs this class's static
 * setup. BUNDLE_ID, kIsFree, RAW_FOLDER_PATH, ADS_REMOVED_PREF_KEY and REMOVE_ADS_PURCHASE_KEY are
 * worked out once, when the class is first set up. Three of them call FitnessUtils.getBundleId()
 * and kIsFree reads DataManager, so both must be ready before that first access.
 */
package com.alsavio.fitnessfamily.Helpers;

import com.alsavio.fitnessfamily.Managers.DataManager;

public class FitnessConsts {
	public static final String KEY_USER_CLICKED_PLUS_ONE = "user_clicked_google_plus_one";
	public static final String SHARED_PREFERENCE_NAME = "MyPreferences";
	public static final String REFERRER_CAMPAIGN_TRAINING_PLANS = "training_plans";
	public static final String REFERRER_CAMPAIGN_APP_SWITCH = "app_switch";
	public static final String REFERRER_CAMPAIGN_STAY_FIT = "Stay_Fit";
	public static final String REFERRER_CAMPAIGN_SETTINGS_RATE_US = "settings_rate_us";
	public static final String REFERRER_CAMPAIGN_WINS_SCREEN_DOWNLOAD_APP = "wins_screen_download_app";
	public static final String REFERRER_CAMPAIGN_21K_DIALOG = "21k_runner_download_10k_popup";
	public static final String ActivityTypePushup = "Pushup";
	public static final String ActivityTypeSitUp = "SitUp";
	public static final String ActivityTypeWalk = "Walk";
	public static final String ActivityTypeSquat = "Squat";
	public static final String ActivityTypeWarmup = "Warmup";
	public static final String ActivityTypeStretch = "Stretching";
	public static final String ActivityTypeCooldown = "Cooldown";
	public static final String ActivityTypeRun = "Run";
	public static final String ActivityTypeRest = "Rest";
	public static final String ActivityTypePullUp = "Pullup";
	public static final String ActivityTypeHalfway = "Halfway";
	public static final String ActivityTypeWalkAndStretch = "Walk+Streatch";
	public static final String ActivityTypeFinished = "finished";
	public static final String ActivityTypeButtRaises = "Butt Raises";
	public static final String ActivityTypeGreatOblique = "Side Obliques";
	public static final String ActivityTypeGreatCrunch = "Crunches";
	public static final String ActivityTypeGreatSquat = "Squats";
	public static final String ActivityTypeGreatReverseCrunch = "Reverse Crunches";
	public static final String ActivityTypeReverseKicks = "Reverse Kicks";
	public static final String ActivityTypeGreatSideLegLifts = "Side Leg Lifts";
	public static final String ActivityTypeGreatLunges = "Lunges";
	public static final String ActivityTypeReverseLegLifts = "Reverse Leg Lifts";
	public static final String ActivityTypeFastRun = "FastRun";
	public static final String ActivityTypeKneePushups = "KneePushups";
	public static final String ActivityTypeFullBodyPushups = "FullBodyPushups";
	public static final String ActivityTypeRegularPullUp = "RegularPullUp";
	public static final String ActivityTypeCounterPushups = "CounterPushups";
	public static final String ActivityTypeRegularSquat = "RegularSquat";
	public static final String ActivityTypeRegularSitUp = "RegularSitUp";
	public static final String PREF_KEY_IS_SOUND_ON = "pref_is_sound_on";
	public static final String kUserDisableSilentModeAlert = "UserDisableSilentModeAlert";
	public static final String kWorkoutStartDate = "key_for_workout_start_time_in_milliseconds";
	public static final String kAdjustedActiveWorkoutStartDate = "AdjustedActiveWorkoutStartDate";
	public static final String kCurrentActiveWorkoutPauseDateKey = "CurrentActiveWorkoutPauseDateKey";
	/**
	 * Set once when the class is first set up; it does not follow later changes to what
	 * getBundleId() returns.
	 */
	public static final String BUNDLE_ID = FitnessUtils.getBundleId();
	/**
	 * Read only once, so it keeps the plan's isFree value from that moment. If no plan is loaded
	 * yet, it stays false for the rest of the process, even after a plan loads later.
	 */
	public static final boolean kIsFree = DataManager.sharedInstance().currentWorkoutPlan != null ? DataManager.sharedInstance().currentWorkoutPlan.isFree : false;
	public static final boolean kIsRun = false;
	public static final boolean kIsCompact = true;
	public static final boolean kAppIsRun = false;
	public static final boolean kAppIsStrength = true;
	public static final boolean kAppIsGreat = false;
	public static final String kExtraWorkoutId = "extraKeyWorkoutActivity";
	public static final String kAppIDPrefix = "com.alsavio.fitnessfamily.";
	public static final String kAppBundle_Run21K = "Run21K";
	public static final String kAppBundle_PushupsPro = "PushupsPro";
	public static final String kAppBundle_PullupsPro = "PullupsPro";
	public static final String kAppBundle_SitupsPro = "SitupsPro";
	public static final String kAppBundle_SquatsPro = "SquatsPro";
	public static final String kAppBundle_GreatAbsPro = "GreatAbsPro";
	public static final String kAppBundle_GreatButtPro = "GreatButtPro";
	public static final String kAppBundle_GreatLegsPro = "GreatLegsPro";
	public static final String kAppBundle_5KForever = "5KForever";
	public static final String kAppBundle_PushupsLite = "PushupsLite";
	public static final String kAppBundle_SitupsLite = "SitupsLite";
	public static final String kAppBundle_10KForever = "10KForever";
	public static final String kAppBundle_Run5K = "Run5K";
	public static final String kAppBundle_Run5KFree = "Run5K-Free";
	public static final String kAppBundle_RunC210K = "RunC210K";
	/**
	 * Built by joining strings, so this field is not a compile-time constant. It is used as a
	 * prefix, with a raw resource name added after the final slash.
	 */
	public static final String RAW_FOLDER_PATH = "android" + ".resource://" + "android" + ".com.alsavio.fitnessfamily.fitnessfamily/raw/";
	public static final int USER_VOICE_TOPIC_ID = 129088;
	public static final String USER_VOICE_SITE = "workoutsupport.example";
	/**
	 * Lowercased bundle id plus a suffix; a bundle id of "PushupsPro" gives
	 * "pushupspro_ad_remove". FitnessPremiumHelper.isPremium reads this preference, and
	 * InAppUtils.handlePurchase writes it.
	 */
	public static final String ADS_REMOVED_PREF_KEY = (FitnessUtils.getBundleId() + "_ad_remove").toLowerCase();
	/**
	 * Same scheme with a different suffix: "PushupsPro" gives "pushupspro_remove_ads". InAppUtils
	 * compares purchased product ids against this value.
	 */
	public static final String REMOVE_ADS_PURCHASE_KEY = (FitnessUtils.getBundleId() + "_remove_ads").toLowerCase();
	public enum CoachGenderType {
		CoachGenderTypeFemale,
		CoachGenderTypeMale
	}

	public enum LevelType {
		/**
		 * Each level carries a number from 1 to 3, and LevelTypeAll carries 4. Use getValue()
		 * rather than ordinal(), because ordinal() starts at 0.
		 */
		LevelType1(1), LevelType2(2), LevelType3(3), LevelTypeAll(4);

		private final int value;

		LevelType(final int newValue) {
			value = newValue;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Four sound modes; SoundTypeVoicePlusBip is its own value, not a mix of the other two.
	 */
	public enum SoundType {
		SoundTypeVoice,
		SoundTypeBip,
		SoundTypeVoicePlusBip,
		SoundTypeNone
	}

}
