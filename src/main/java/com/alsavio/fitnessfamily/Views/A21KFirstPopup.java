/*
 * Shows a welcome popup promoting the 10K app, only in the build whose bundle id is Run21K.
 * tryToShow checks a preference flag and builds the popup; the popup's own constructor schedules
 * its display, so the caller only needs to build it. Both buttons store the flag, so after either
 * tap the popup never appears again. Until a button is tapped the flag stays unset, and each call
 * builds the popup again.
 */
package com.alsavio.fitnessfamily.Views;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

public class A21KFirstPopup {

    private final static String KEY_DONT_SHOW_COMPLETE_10K_POPUP = "21k.launch.for.the.first.time";

    /**
     * These constants resolve when the class is first loaded, so FitnessUtils must be able to read
     * resources by then.
     */
    private static final String POPUP_TITLE = FitnessUtils.getStringFromResForName("welcome_awesome_runner");
    private static final String POPUP_BODY = FitnessUtils.getStringFromResForName("welcome_dialog_body");
    private static final String POPUP_POSITIVE_BUTTON = FitnessUtils.getStringFromResForName("ok_i_want_to_do_a_10k");

    public static void tryToShow(final Activity activity) {
        if ("Run21K".equalsIgnoreCase(FitnessConsts.BUNDLE_ID) &&
                !FitnessUtils.getSharedPreferences().getBoolean(KEY_DONT_SHOW_COMPLETE_10K_POPUP, false)) {
            GeneralDialog popup = new MyPopup(activity)
                    .setMessage(POPUP_BODY)
                    .setTitleCustom(POPUP_TITLE)
                    .setOnClickListener(POPUP_POSITIVE_BUTTON, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // commit writes synchronously, so the flag is stored before the other
                            // app or the store opens.
                            FitnessUtils.getPreferenceEditor().putBoolean(KEY_DONT_SHOW_COMPLETE_10K_POPUP, true).commit();
                            if (FitnessUtils.isAppInstalled("RunC210K")) {
                                DataManager.sharedInstance().openApp(activity, "RunC210K");
                            } else {
                                FitnessUtils.openGooglePlayForApp(activity, "com.alsavio.fitnessfamily.RunC210K", "21k_runner_download_10k_popup", FitnessUtils.getBundleId());
                            }
                        }
                    });
            // The bottom button only stores the flag and opens nothing.
            popup.setBottomButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FitnessUtils.getPreferenceEditor().putBoolean(KEY_DONT_SHOW_COMPLETE_10K_POPUP, true).commit();
                }
            }, activity.getString(R.string.got_it_dont_show_again));
        }
    }


    /**
     * Keeps the activity so the delayed show can check its state.
     */
    private static class MyPopup extends GeneralDialog {
        Activity activity;
        public MyPopup(Activity activity) {
            super(activity);
            this.activity = activity;
            // The dialog shows itself 1500 ms after being built, unless the activity is finishing
            // or destroyed by then, so tryToShow never calls show.
            // The handler uses the constructing thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isDestroyed exists only from API 17, so older devices rely on isFinishing
                    // alone.
                    if (activity.isFinishing()
                            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                        return;
                    }
                    MyPopup.this.show();
                }
            }, 1500);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Screens below 340, as pixToDp gives for the first value of getRealScreenSize, get 14
            // sp message text.
            if (FitnessUtils.pixToDp(AppearanceManager.sharedInstance().getRealScreenSize()[0]) < 340) {
                tvMessage.setTextSize(14f);
            }
        }
    }
}
