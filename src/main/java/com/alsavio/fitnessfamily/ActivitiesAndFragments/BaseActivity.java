/*
 * Common base for the app's activities. On API 19 and above it keeps the window in immersive
 * full-screen mode, applying the flags at creation, when focus returns and whenever the system
 * bars reappear. In onCreate it reloads manager data when the DataManager singleton is gone, and
 * it records whether the device is rooted as an analytics super property. It also offers an opt-in
 * double-press back to exit with a 2-second window and tracks whether the activity is resumed.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.FitnessAnalyticsManager;
import com.alsavio.fitnessfamily.R;
import com.nortedex.sharedutils.RootUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    private boolean isDownPressed;
    private boolean isUserCanExit;
    private Handler mHandler;
    /**
     * True only when onCreate had to call loadManagersData itself.
     */
    protected boolean restored;
    private boolean isResumed;


    public BaseActivity() {
        super();
        // Created in the constructor, so it posts to the Looper of the thread that builds the
        // activity.
        mHandler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideNavigationBarIfPossible();

        restored = false;
        // Reloads when DataManager is null and either there is saved state or this is not the
        // splash screen. Example: a cold start of SplashScreenActivity with no bundle skips the
        // reload, while any other activity recreated with DataManager null reloads.
        if ((savedInstanceState != null || !this.getClass().getSimpleName().equalsIgnoreCase(SplashScreenActivity.class.getSimpleName())) && DataManager.isNull()) {
            DataManager.sharedInstance().loadManagersData();
            restored = true;
        }

        addRootSuperProperty(this);
    }

    private void addRootSuperProperty(Context context) {
        boolean isRooted = RootUtil.isDeviceRooted();
        JSONObject info = new JSONObject();
        try {
            // Sent as the string "YES" or "NO" under the key "Is Rooted".
            info.put("Is Rooted", isRooted ? "YES" : "NO");
            FitnessAnalyticsManager.sharedInstance(context).addSuperProperty(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    protected void setBackCanExitApp() {
        // Once set, back presses in this activity follow the press-twice rule in onBackPressed.
        isUserCanExit = true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive sticky flag requires API 19, so older versions keep their normal bars.
        if (Build.VERSION.SDK_INT >= 19) {
            if (hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(getFullScreenFlags());
            }
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so code that runs during the super call already sees the
        // activity as resumed.
        isResumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }


    protected void hideNavigationBarIfPossible() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(getFullScreenFlags());
            View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // re-apply full screen mode once the system bars come back
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                getWindow().getDecorView().setSystemUiVisibility(getFullScreenFlags());
                            }
                        }
                    });
        }
    }

    @SuppressLint("NewApi")
    private int getFullScreenFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }


    @Override
    public void onBackPressed() {
        // First press shows a toast and arms the flag, and a runnable clears it after 2000 ms. A
        // second press inside that window reaches super.onBackPressed. Example: presses 1 s apart
        // exit; presses 3 s apart show the toast twice. Without setBackCanExitApp, every press
        // goes straight to super.
        if (isUserCanExit && !isDownPressed) {
            Log.i("isDownPressed == false");
            Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            isDownPressed = true;
            Log.i("isDownPressed = true");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDownPressed = false;
                    Log.i("isDownPressed = false");
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }

    protected boolean isActivityResumed() {
        return isResumed;
    }
}
