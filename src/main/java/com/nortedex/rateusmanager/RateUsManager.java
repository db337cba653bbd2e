/*
 * Decides on each alertRateUs call whether to show the rating dialog, keeps all of its state in
 * the helper's SharedPreferences, and reacts to the button pressed. The helper, set once through
 * init, supplies thresholds, the app version code, the dialog, store and feedback actions and
 * event reporting. alertRateUs counts the call and stops at the never-show, don't-show-limit,
 * cool-down and already-rated gates. It then advances a run counter and shows the dialog whenever
 * the counter reaches a multiple of the chosen cycle count. The dialog calls back into
 * buttonWithIdentifierClicked, whose writes feed those gates on later calls.
 */
package com.nortedex.rateusmanager;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.nortedex.rateusmanager.interfaces.RateUsManagerHelper;

import java.util.Date;

public class RateUsManager implements RateUsCallback {

    /**
     * Identifiers a dialog passes to buttonWithIdentifierClicked; they are compared ignoring case.
     */
    public static final String RATE_US_BUTTON_GIVE_RATING = "rateUsGiveRatingButton";
    public static final String RATE_US_BUTTON_DONT_SHOW = "rateUsDontShowButton";
    public static final String RATE_US_BUTTON_DONT_SHOW_HAPPY_USER = "rateUsDontShowButtonHappyUser";
    public static final String RATE_US_BUTTON_GIVE_FEEDBACK = "rateUsGiveFeedback";
    public static final String RATE_US_BUTTON_DONT_GIVE_FEEDBACK = "rateUsDontGiveFeedback";
    public static final String RATE_US_BUTTON_ASK_ME_LATER = "rateUsAskMeLaterButton";
    public static final String RATE_US_BUTTON_ASK_ME_LATER_HAPPY_USER = "rateUsAskMeLaterButtonHappyUser";

    public static final String RATE_US_BUTTON_HAPPY = "happyButtonIdentifier";
    public static final String RATE_US_BUTTON_INDIFFERENT = "indifferentButtonIdentifier";
    public static final String RATE_US_BUTTON_SAD = "sadButtonIdentifier";


    /**
     * SharedPreferences keys; all state lives under these names, so renaming one leaves the value
     * stored under the old name unread.
     */
    public static final String kRateUsneverShowKey = "neverShowRateUs";
    public static final String kRateUsDontShowCounterKey = "dontShowCounter";
    public static final String kRateUsLastDontShowDateKey = "lastDontShowDate";
    public static final String kRateUsLastUserGaveRatingDateKey = "lastUserGaveRatingDate";
    public static final String kRateUsLastRatedVersionNumberKey = "lastRatedVersionNumber";
    public static final String kRateUsCurrentCycleKey = "currentCycle";
    public static final String kRateUsDidFinishRampUp = "kRateUsDidFinishRampUp";
    public static final String kRateUsLastAppVerNum = "kRateUsLastAppVerNum";
    public static final String kRateUsFirstRunDate = "rateUsFirstRunDate";
    public static final String kRateUsCyclesElapsed = "rateUsCyclesElapsed";
    public static final String kRateUsPopUpsElapsed = "rateUsPopUpsElapsed";
    public static final String kRateUsStartWithRateScreen = "kRateUsStartWithRateScreen";


    /**
     * Event names handed to the helper's reportEventRateUsResponse; showDialog writes two of them
     * as literal strings instead of through these constants.
     */
    public static final String kRateUsResponseTypeUserGaveRatingBefore = "RateUsResponseTypeUserGaveRatingBefore";
    public static final String kRateUsResponseTypeUserNeverGaveRating = "RateUsResponseTypeUserNeverGaveRating";
    public static final String kRateUsResponseTypeGiveRate = "RateUsResponseTypeGiveRate";
    public static final String kRateUsResponseTypeDontAsk = "RateUsResponseTypeDontAsk";
    public static final String kRateUsResponseTypeRateItDontAsk = "RateUsResponseTypeRateItDontAsk";
    public static final String kRateUsResponseTypeFeedback = "RateUsResponseTypeFeedback";
    public static final String kRateUsResponseTypeWhatDoYouThinkDontAsk = "RateUsResponseTypeWhatDoYouThinkDontAsk";
    public static final String kRateUsResponseTypeWhatDoYouThinkAskLater = "RateUsResponseTypeWhatDoYouThinkAskLater";
    public static final String kRateUsResponseTypeRateItAskLater = "RateUsResponseTypeRateItAskLater";
    public static final String kRateUsResponseTypeRateItAgree = "RateUsResponseTypeRateItAgree";
    public static final String kRateUsResponseTypeWhatDoYouThinkSmile = "RateUsResponseTypeWhatDoYouThinkSmile";
    public static final String kRateUsResponseTypeWhatDoYouThinkStraightFace = "RateUsResponseTypeWhatDoYouThinkStraightFace";
    public static final String kRateUsResponseTypeWhatDoYouThinkFrown = "RateUsResponseTypeWhatDoYouThinkFrown";

    /**
     * 86,400,000 ms fits in an int, and because the field is long the multiplication by the days
     * limit below is done in long.
     */
    private static final long MILLIS_IN_DAY = 3600 * 1000 * 24;

    final String TAG = "RateUsManagerLibrary";

    RateUsManagerHelper mHelper;
    /**
     * Set by the first init call and never cleared; sharedInstance throws until then.
     */
    public static RateUsManager INSTANCE;

    public RateUsManager() {
    }

    /**
     * Only the first call creates the instance; later calls keep the first helper and ignore the
     * new one.
     */
    public static void init(RateUsManagerHelper helper) {
        if (INSTANCE == null) {
            INSTANCE = new RateUsManager();
            INSTANCE.mHelper = helper;
        }
    }

    public static RateUsManager sharedInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("Must call init() before sharedInstance()");
        }
        return INSTANCE;
    }

    /**
     * Returns the dialog it showed, or null when a gate stops it or the run counter is not at a
     * multiple of the cycle count.
     */
    public Dialog alertRateUs(Context currentActivity) {

        setFirstRunDateIfNil();

        // The elapsed-cycle count rises on every call, even when a gate below returns early, while
        // the run counter moves only once all gates pass.
        incrementCyclesElapsed();

        int numCyclesBeforeAskingNewUser = mHelper.getNumCyclesBeforeAskingForRatingNewCustomers();
        int numCyclesBeforeAskingExistingUser = mHelper.getNumCyclesBeforeAskingForRatingExistingCustomers();
        int numCyclesRampUpForNewUsers = mHelper.getNumCyclesRampUpForNewUsers();

        int dontShowDaysLimit = mHelper.getRateUsDontShowDaysLimit();
        int dontShowCount = mHelper.getRateUsDontShowCounter();
        Date now = new Date();

        // check if user asked to not be asked
        if (isNeverShow()) {
            Log.i(TAG, "NeverShow is ON");
            return null;
        }

        // check if "Don't Show" was pressed more then allowed times
        if (getDontShowCounter() >= dontShowCount) {
            Log.i(TAG, String.format("Don't Show - counter reached limit[%s of %s]", getDontShowCounter(), dontShowCount));
            return null;
        }

        // check if the days limit since the last "Don't Show" has not passed yet
        if (getLastDontShowDate() != -1 && ((now.getTime() - getLastDontShowDate()) < (MILLIS_IN_DAY * dontShowDaysLimit))) {
            Log.i(TAG, String.format("Don't Show - days limit did not reach. daysLeft[%s] [lastDate:%s]",
                    MILLIS_IN_DAY * dontShowDaysLimit - (now.getTime() - getLastDontShowDate()), getLastDontShowDate()));
            return null;
        }

        // Matches only the exact current version code, so a new version code reopens the prompt.
        if (userRateThisVersion()) {
            Log.i(TAG, "Return - user has already rated this version");
            return null;
        }

        int finalCyclesToCount;
        int baseline;

        // Until the first pop-up the ramp-up count applies; afterwards users who rated an older
        // version use the existing-user count and everyone else uses the new-user count.
        if (isDidFinishRampUp() == false) {
            baseline = numCyclesRampUpForNewUsers;
        } else {

            if (getLastRatedVersionNumber() != -1 && getLastRatedVersionNumber() < mHelper.getAppVersionCode()) {
                baseline = numCyclesBeforeAskingExistingUser;
            } else {
                baseline = numCyclesBeforeAskingNewUser;
            }
        }

        finalCyclesToCount = baseline;

        // The stored version defaults to 0, so this runs on the first call and once after each
        // rise of the version code, clearing a pending start-with-rate-screen flag.
        if (getLastAppVerNum() < mHelper.getAppVersionCode()) {

            if (isStartWithRateScreen()) {
                setStartWithRateScreen(false);
            }

            setLastAppVerNum(mHelper.getAppVersionCode());
        }

        setRunCouter(getRunCouter() + 1);

        Log.i(TAG, String.format("runCounter[%s] gaveRating[%s] lastRatedVersion[%s] dontShowCount[%s] numCyclesBeforeAsking[%s] didFinishRampUp[%s] neverShow[%s]",
                getRunCouter(), getLastRatedVersionNumber() > 0 ? "yes" : "no", getLastRatedVersionNumber(), getDontShowCounter(), finalCyclesToCount,
                isDidFinishRampUp() ? "Yes" : "No", isNeverShow() ? "Yes" : "No"));

        //in case we want to show the alert
        if (getRunCouter() % finalCyclesToCount == 0) {
            // The first shown pop-up ends ramp-up, which switches later calls to the other cycle
            // counts.
            if (isDidFinishRampUp() == false) {
                setDidFinishRampUp(true);
            }
            setRunCouter(0);
            return showDialog(currentActivity);
        }

        return null;
    }

    /**
     * Counts the pop-up, registers this manager as the dialog's callback, shows it, and reports
     * whether the user rated before.
     */
    private Dialog showDialog(Context context) {

        incrementPopUpsElapsed();

        RateUsDialog rateKid22Dialog = mHelper.getRateUsDialog(context);

        rateKid22Dialog.setRateUsCallback(this);

        rateKid22Dialog.show();

        String response = "";

        // An older rated version reports a prior rating and -1 reports none; any other value
        // leaves the response empty, so nothing is reported.
        if (getLastRatedVersionNumber() != -1 && getLastRatedVersionNumber() < mHelper.getAppVersionCode()) {
            response = "RateUsResponseTypeUserGaveRatingBefore";
        } else if (getLastRatedVersionNumber() == -1) {
            response = "RateUsResponseTypeUserNeverGaveRating";
        }

        if (!TextUtils.isEmpty(response)) {
            reportResponse(response);
        }

        return rateKid22Dialog;
    }

    private void reportResponse(String response) {

        // Missing values read as -1; a missing first-run date would make timeSinceFirstCycle the
        // current time in ms plus one.
        int cyclesElapsed = mHelper.getSharedPreference().getInt(kRateUsCyclesElapsed, -1);
        int popUpsElapsed = mHelper.getSharedPreference().getInt(kRateUsPopUpsElapsed, -1);
        long firstCycleDate = mHelper.getSharedPreference().getLong(kRateUsFirstRunDate, -1);
        long timeSinceFirstCycle = System.currentTimeMillis() - firstCycleDate;

        mHelper.reportEventRateUsResponse(response, cyclesElapsed, popUpsElapsed, timeSinceFirstCycle);

    }

    /**
     * True only while the stored rated version equals the current version code.
     */
    public boolean userRateThisVersion() {
        return getLastRatedVersionNumber() == mHelper.getAppVersionCode();
    }

    /**
     * Here 0 marks an unset date; the first call stores the current time and later calls leave it
     * unchanged.
     */
    private void setFirstRunDateIfNil() {
        long date = mHelper.getSharedPreference().getLong(kRateUsFirstRunDate, 0);
        if (date == 0) {
            Date time = new Date();
            date = time.getTime();
            mHelper.getSharedPreference().edit().putLong(kRateUsFirstRunDate, date).apply();
        }
    }

    private void incrementCyclesElapsed() {
        int elapsed = mHelper.getSharedPreference().getInt(kRateUsCyclesElapsed, 0);
        elapsed += 1;
        mHelper.getSharedPreference().edit().putInt(kRateUsCyclesElapsed, elapsed).apply();
    }

    private void incrementPopUpsElapsed() {
        int elapsed = mHelper.getSharedPreference().getInt(kRateUsPopUpsElapsed, 0);
        elapsed += 1;
        mHelper.getSharedPreference().edit().putInt(kRateUsPopUpsElapsed, elapsed).apply();
    }

    /**
     * Every press first clears the start-with-rate-screen flag, and only ask-me-later from a happy
     * user sets it again. An unmatched identifier changes nothing else.
     */
    @Override
    public void buttonWithIdentifierClicked(Dialog rateUsDialog, String buttonIdentifier) {

        setStartWithRateScreen(false);

        // Storing the current version code makes userRateThisVersion block further pop-ups until
        // the version code changes.
        if (buttonIdentifier.equalsIgnoreCase(RATE_US_BUTTON_GIVE_RATING)) {
            rateThisApp();
            setLastUserGaveRatingDate(System.currentTimeMillis());
            setLastRatedVersionNumber(mHelper.getAppVersionCode());
            reportResponse(kRateUsResponseTypeGiveRate);
        } else if (buttonIdentifier.equalsIgnoreCase(RATE_US_BUTTON_DONT_SHOW)) {
            setLastDontShowDate(System.currentTimeMillis());
            setDontShowCounter(getDontShowCounter() + 1);
            reportResponse(kRateUsResponseTypeDontAsk);
        } else if (buttonIdentifier.equalsIgnoreCase(RATE_US_BUTTON_DONT_SHOW_HAPPY_USER)) {
            setLastDontShowDate(System.currentTimeMillis());
            setDontShowCounter(getDontShowCounter() + 1);
            reportResponse(kRateUsResponseTypeRateItDontAsk);
        } else if (buttonIdentifier.equalsIgnoreCase(RATE_US_BUTTON_GIVE_FEEDBACK)) {
            // Feedback is opened with the dialog's own context before the state is written.
            sendMailFeedback(rateUsDialog.getContext());
            setLastDontShowDate(System.currentTimeMillis());
            setDontShowCounter(getDontShowCounter() + 1);
            reportResponse(kRateUsResponseTypeFeedback);
        } else if (buttonIdentifier.equalsIgnoreCase(RATE_US_BUTTON_DONT_GIVE_FEEDBACK)) {
            // Turns the pop-up off for good; no response is reported for this button.
            setNeverShow(true);
        } else if (buttonIdentifier.equalsIgnoreCase(RATE_US_BUTTON_ASK_ME_LATER)) {
            reportResponse(kRateUsResponseTypeWhatDoYouThinkAskLater);
        } else if (buttonIdentifier.equalsIgnoreCase(RATE_US_BUTTON_ASK_ME_LATER_HAPPY_USER)) {
            setStartWithRateScreen(true);
            reportResponse(kRateUsResponseTypeRateItAskLater);
        } else if (buttonIdentifier.equalsIgnoreCase(RATE_US_BUTTON_HAPPY)) {
            reportResponse(kRateUsResponseTypeWhatDoYouThinkSmile);
        } else if (buttonIdentifier.equalsIgnoreCase(RATE_US_BUTTON_INDIFFERENT)) {
            reportResponse(kRateUsResponseTypeWhatDoYouThinkStraightFace);
        } else if (buttonIdentifier.equalsIgnoreCase(RATE_US_BUTTON_SAD)) {
            reportResponse(kRateUsResponseTypeWhatDoYouThinkFrown);
        }
    }

    /**
     * Posting to a Handler runs the store navigation on the calling thread's looper once the
     * current click handling has returned.
     */
    private void rateThisApp() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mHelper.sendUserToAppStore();
            }
        });
    }

    private void sendMailFeedback(Context context) {
        mHelper.onGiveFeedbackClick(context);
    }

    /**
     * Getters read with defaults: -1 means never for the last don't-show date and last rated
     * version, 0 for counters and the last app version, and false for flags.
     */
    public boolean isNeverShow() {
        return mHelper.getSharedPreference().getBoolean(kRateUsneverShowKey, false);
    }

    public int getDontShowCounter() {
        return mHelper.getSharedPreference().getInt(kRateUsDontShowCounterKey, 0);
    }

    public long getLastDontShowDate() {
        return mHelper.getSharedPreference().getLong(kRateUsLastDontShowDateKey, -1);
    }

    public int getLastRatedVersionNumber() {
        return mHelper.getSharedPreference().getInt(kRateUsLastRatedVersionNumberKey, -1);
    }

    public boolean isDidFinishRampUp() {
        return mHelper.getSharedPreference().getBoolean(kRateUsDidFinishRampUp, false);
    }

    public int getLastAppVerNum() {
        return mHelper.getSharedPreference().getInt(kRateUsLastAppVerNum, 0);
    }

    public boolean isStartWithRateScreen() {
        return mHelper.getSharedPreference().getBoolean(kRateUsStartWithRateScreen, false);
    }

    /**
     * Each setter uses apply, which updates the in-memory preferences at once and writes to disk
     * in the background, so the getters see new values immediately.
     */
    public void setStartWithRateScreen(boolean startWrithRateScreen) {
        mHelper.getSharedPreference().edit().putBoolean(kRateUsStartWithRateScreen, startWrithRateScreen).apply();
    }

    public void setLastAppVerNum(int lastAppVerNum) {
        mHelper.getSharedPreference().edit().putInt(kRateUsLastAppVerNum, lastAppVerNum).apply();
    }

    public int getRunCouter() {
        return mHelper.getSharedPreference().getInt(kRateUsCurrentCycleKey, 0);
    }

    /**
     * Written only by alertRateUs, which increments it per passing call and resets it to 0 when
     * the dialog shows.
     */
    public void setRunCouter(int runCouter) {
        mHelper.getSharedPreference().edit().putInt(kRateUsCurrentCycleKey, runCouter).apply();
    }

    public void setDidFinishRampUp(boolean didFinishRampUp) {
        mHelper.getSharedPreference().edit().putBoolean(kRateUsDidFinishRampUp, didFinishRampUp).apply();
    }

    public void setLastUserGaveRatingDate(long lastUserGaveRatingDate) {
        mHelper.getSharedPreference().edit().putLong(kRateUsLastUserGaveRatingDateKey, lastUserGaveRatingDate).apply();
    }

    public void setLastRatedVersionNumber(int lastRatedVersionNumber) {
        mHelper.getSharedPreference().edit().putInt(kRateUsLastRatedVersionNumberKey, lastRatedVersionNumber).apply();
    }

    public void setLastDontShowDate(long lastDontShowDate) {
        mHelper.getSharedPreference().edit().putLong(kRateUsLastDontShowDateKey, lastDontShowDate).apply();
    }

    public void setDontShowCounter(int dontShowCounter) {
        mHelper.getSharedPreference().edit().putInt(kRateUsDontShowCounterKey, dontShowCounter).apply();
    }

    public void setNeverShow(boolean neverShow) {
        mHelper.getSharedPreference().edit().putBoolean(kRateUsneverShowKey, neverShow).apply();
    }
}
