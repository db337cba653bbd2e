package com.alsavio.fitnessfamily.Managers.RateUs;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;

/**
 * Rate-us state kept in shared preferences; every setter commits synchronously, so a value is
 * stored before the call returns.
 */
public class UserData {

	/**
	 * The counter since the last displayed popup
	 */
	public int getRunCouter() {
		// Zero on first run, when nothing is stored yet.
		return FitnessUtils.getSharedPreferences().getInt("currentCycle", 0);
	}

	public void setRunCouter(int runCounter) {
		FitnessUtils.getSharedPreferences().edit().putInt("currentCycle", runCounter).commit();
	}
	
	/**
	 * The dont show replays counter
	 */
	public int getDontShowCounter() {
		return FitnessUtils.getSharedPreferences().getInt("dontShowCounter", 0);
	}

	public void setDontShowCounter(int dontShowCounter) {
		FitnessUtils.getSharedPreferences().edit().putInt("dontShowCounter", dontShowCounter).commit();
	}
	
	/**
	 * The last time the user gave a rating
	 */
	public long getLastUserGaveRatingDate() {
		// Minus one means the user never rated.
		return FitnessUtils.getSharedPreferences().getLong("lastUserGaveRatingDate", -1);
	}

	public void setLastUserGaveRatingDate(long date) {
		FitnessUtils.getSharedPreferences().edit().putLong("lastUserGaveRatingDate", date).commit();
	}
	
	/**
	 * The app version the user last rated
	 */
	public int getLastRatedVersionNumber() {
		// Minus one means no version was ever rated, which never equals a real version code.
		return FitnessUtils.getSharedPreferences().getInt("lastRatedVersionNumber", -1);
	}

	public void setLastRatedVersionNumber(int version) {
		FitnessUtils.getSharedPreferences().edit().putInt("lastRatedVersionNumber", version).commit();
	}

	/**
	 * The last app version number seen by the rate us flow
	 */
	public int getLastAppVerNum() {
		// Defaults to zero, unlike the rated version, so a first run counts as a version change.
		return FitnessUtils.getSharedPreferences().getInt("kRateUsLastAppVerNum", 0);
	}

	public void setLastAppVerNum(int runs) {
		FitnessUtils.getSharedPreferences().edit().putInt("kRateUsLastAppVerNum", runs).commit();
	}
	
	/**
	 * The last time the user chose not to be shown the dialog
	 */
	public long getLastDontShowDate() {
		// Minus one means the user never chose "don't show".
		return FitnessUtils.getSharedPreferences().getLong("lastDontShowDate", -1);
	}

	public void setLastDontShowDate(long runs) {
		FitnessUtils.getSharedPreferences().edit().putLong("lastDontShowDate", runs).commit();
	}

	/**
	 * If I should never show the app ratings
	 */
	public boolean isNeverShow() {
		return FitnessUtils.getSharedPreferences().getBoolean("neverShowRateUs", false);
	}

	public void setNeverShow(boolean neverShow) {
		FitnessUtils.getSharedPreferences().edit().putBoolean("neverShowRateUs", neverShow).commit();
	}
	
	/**
	 * If I should start the rate us func with the rate us screen (and not the do u like our app)
	 */
	public boolean isStartWithRateScreen() {
		return FitnessUtils.getSharedPreferences().getBoolean("kRateUsStartWithRateScreen", false);
	}

	public void setStartWithRateScreen(boolean startWithRateScreen) {
		FitnessUtils.getSharedPreferences().edit().putBoolean("kRateUsStartWithRateScreen", startWithRateScreen).commit();
	}
	
	/**
	 * Whether the new-user ramp-up cycles are done; false until set, so new installs start in
	 * ramp-up.
	 */
	public boolean isDidFinishRampUp() {
		return FitnessUtils.getSharedPreferences().getBoolean("kRateUsDidFinishRampUp", false);
	}

	public void setDidFinishRampUp(boolean didFinishRampUp) {
		FitnessUtils.getSharedPreferences().edit().putBoolean("kRateUsDidFinishRampUp", didFinishRampUp).commit();
	}
	
	
}
