/*
 * Plays a splash video while the data manager's first load and the configuration fetch run, and
 * opens MainActivity only when all three have finished. Each source sets its own flag and then
 * calls checkIfSplashIsDone, so they can finish in any order. These sources are
 * managerDidFinishLoading, the fetcher callback or its 3-second cap, and onCompletion. If a
 * workout service is already running, the splash is skipped: resumeWorkout rebuilds a task stack
 * ending on the workout screen. In that case the configuration and more-apps loads start without
 * callbacks. The sound preference read at start sets the video volume once the first frame
 * renders.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.alsavio.fitnessfamily.BuildConfig;
import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.ManagerDelegate;
import com.alsavio.fitnessfamily.Helpers.RemindersService;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.BaseManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.nortedex.configurationfetcher.ConfigurationFetcher;
import com.nortedex.inappslib.IAManager;
import com.nortedex.usermanager.model.Views.AspectRatioVideoView;

import moreapps.alsavio.com.moreapps.MoreAppsManager;

public class SplashScreenActivity
        extends BaseActivity
        implements ManagerDelegate, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Completion flags read together by checkIfSplashIsDone; each is set to true once by its own
     * source and never reset.
     */
    boolean videoFinished;
    boolean dataManagerLoadingFinish;
    boolean configurationFetcherFinishLoading;
    /**
     * Read once in onCreate and applied in the info listener installed by onPrepared.
     */
    boolean isSoundOn;

    /**
     * Caps the wait for the configuration fetcher; whichever of this and the fetcher callback runs
     * first sets the flag and runs the check, and the flag guard makes the later one do nothing.
     */
    Runnable configurationLimitRunnable = new Runnable() {
        @Override
        public void run() {
            if (!configurationFetcherFinishLoading) {
                configurationFetcherFinishLoading = true;
                checkIfSplashIsDone();
            }

        }
    };



    AspectRatioVideoView videoView;
    ImageView logo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to true, so sound stays on unless the preference was stored as false.
        isSoundOn = FitnessUtils.getSharedPreferences().getBoolean("pref_is_sound_on", true);

        // resume workout if needed
        if (FitnessUtils.isWorkoutServiceRunning()) {
            // Navigates away and finishes, so in this branch the splash layout is never set and
            // the completion flags play no part.
            resumeWorkout();
            // The fetches still start here, but nothing waits for them, hence the null callbacks.
            ConfigurationFetcher.getInstance().loadConfigurationWithCallbackOnForeground(null);
            MoreAppsManager.sharedInstance().initManager(FitnessApplication.getContext(),
                    FitnessUtils.getSharedPreferences(),
                    FitnessUtils.getBundleId(),
                    BuildConfig.IS_INSTALLED_FROM_AMAZON_STORE, false);
            MoreAppsManager.sharedInstance().loadMoreApps(null);


        } else {


            // Created on the thread running onCreate, so the posted timeout runs on that thread's
            // looper alongside the other callbacks.
            Handler mHandler = new Handler();
            // states
            videoFinished = false;
            dataManagerLoadingFinish = false;
            configurationFetcherFinishLoading = false;

            setContentView(R.layout.activity_splash);


            videoView = (AspectRatioVideoView) FitnessUtils.findView(this, R.id.splash_video_view);
            logo = (ImageView) FitnessUtils.findView(this, R.id.splash_iv_logo);

            // load datamanager
            DataManager.sharedInstance().initialLoadWithDelegate(this, this);

            ConfigurationFetcher.getInstance().loadConfigurationWithCallbackOnForeground(new ConfigurationFetcher.DidFinishLoadingListener() {
                @Override
                public void onLoadingDone() {
                    if (!configurationFetcherFinishLoading) {
                        configurationFetcherFinishLoading = true;
                        checkIfSplashIsDone();
                    }
                }
            });

            // onPrepared only hides the cover once frames render; onCompletion supplies the
            // videoFinished flag.
            videoView.setVideoURI(ResourceToUri(this, R.raw.splash_video));
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);

            // Sets the layout params before the first layout pass, so no extra layout request is
            // needed.
            fitVideoToScreenWidth();


            // don't wait for the configuration fetcher longer than this
            mHandler.postDelayed(configurationLimitRunnable,3000);


            // When the in-app manager is already initialized, the prices are set at once.
            // Otherwise the callback sets them later and unregisters itself first, so it runs only
            // once.
            if (IAManager.getInstance().isInitialized(new IAManager.IACallback() {
                @Override
                public void onInitialized(IAManager.IACallback callback) {
                    IAManager.getInstance().removeListener(this);
                    IAManager.getInstance().setAllInAppPrices(false, DataManager.sharedInstance().getInAppsItems());
                }
            })) {
                IAManager.getInstance().setAllInAppPrices(false, DataManager.sharedInstance().getInAppsItems());

            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!videoView.isActivated()) {
            videoView.setZOrderOnTop(true);
        }
        // Called on every resume, so playback restarts after the activity returns from the
        // background.
        videoView.start();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    public void managerDidFinishLoading() {
        dataManagerLoadingFinish = true;
        checkIfSplashIsDone();


        // Runs after the check even when the check has already started MainActivity, because
        // finish() does not stop this method.
        resetReminders();


    }

    public static Uri ResourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID));
    }

    /**
     * Width follows the real screen width, and height keeps a 280:1242 proportion of it. For
     * example, 1080 px wide gives ratio ≈ 0.8696 and height (int) 243.48 = 243.
     */
    private void fitVideoToScreenWidth() {
        int[] size = AppearanceManager.sharedInstance().getRealScreenSize();
        double width = size[0];
        double ratio = width / 1242;

        videoView.getLayoutParams().width = (int) (1242 * ratio);
        videoView.getLayoutParams().height = (int) (280 * ratio);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoFinished = true;
        checkIfSplashIsDone();
    }

    private void checkIfSplashIsDone() {
        // All three must be true, so whichever source finishes last triggers the switch to
        // MainActivity.
        if (dataManagerLoadingFinish && videoFinished && configurationFetcherFinishLoading) {
            finishSplash();
        }

    }

    private void finishSplash() {
        startMainActivity();
    }

    private void resumeWorkout() {
        int id = BaseManager.getActiveWorkoutID();
        // -1 means no active workout ID, so the app simply opens the main screen.
        if (id == -1) {
            startMainActivity();
        } else {
            Intent testActivityIntent = new Intent(getApplicationContext(), WorkoutResumingActivity.class);
            Intent workoutActivityIntent = new Intent(getApplicationContext(), WorkoutActivity.class);
            workoutActivityIntent.putExtra("extraKeyWorkoutActivity", id);

            // Stack, bottom to top: MainActivity, WorkoutActivity with the workout ID extra, then
            // WorkoutResumingActivity. The top one finishes immediately, which leaves the workout
            // visible and MainActivity underneath for Back.
            TaskStackBuilder tsb = TaskStackBuilder.create(this);
            tsb.addNextIntent(new Intent(this, MainActivity.class));
            tsb.addNextIntent(workoutActivityIntent);
            tsb.addNextIntent(testActivityIntent);
            tsb.startActivities();


            finish();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPrepared(MediaPlayer mp) {

        // The cover view stays until the first frame actually renders. The listener then removes
        // itself so this runs once.
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    findViewById(R.id.splash_activity_video_coverView).setVisibility(View.INVISIBLE);
                    mp.setOnInfoListener(null);
                    // Both channels get 1.0 when sound is on and 0.0 when it is off.
                    mp.setVolume(isSoundOn ? 1.0f : 0.0f, !isSoundOn ? 0.0f : 1.0f);
                    return true;
                }
                return false;
            }
        });


    }

    private void resetReminders() {
        RemindersService.setupIdleReminders();
    }


}
