package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a music app during a workout. The workout runs in its own service, so it goes on while the
 * music app is in front; the music app opens in its own task and back returns to the workout.
 */
public class MusicChooserActivity extends Activity {

    /**
     * Opens the device's music app (the app for CATEGORY_APP_MUSIC). When there is none, this
     * activity offers a chooser of the apps that play audio.
     */
    public static void startMusicApp(Activity activity) {
        Intent musicApp = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
        musicApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(musicApp);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(activity, MusicChooserActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The apps that can play an audio file, each offered by its launcher entry.
        PackageManager packageManager = getPackageManager();
        Intent playAudio = new Intent(Intent.ACTION_VIEW);
        playAudio.setDataAndType(Uri.parse("file:///sound.mp3"), "audio/*");
        List<ResolveInfo> players = packageManager.queryIntentActivities(playAudio, 0);
        ArrayList<String> packages = new ArrayList<>();
        ArrayList<Intent> launchIntents = new ArrayList<>();
        for (ResolveInfo player : players) {
            String packageName = player.activityInfo.packageName;
            Intent launch = packageManager.getLaunchIntentForPackage(packageName);
            if (launch != null && !packages.contains(packageName)) {
                packages.add(packageName);
                launchIntents.add(launch);
            }
        }

        if (launchIntents.size() == 1) {
            startActivity(launchIntents.get(0));
        } else if (launchIntents.size() > 1) {
            Intent chooser = Intent.createChooser(launchIntents.remove(0), null);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, launchIntents.toArray(new Intent[launchIntents.size()]));
            startActivity(chooser);
        }
        finish();
    }
}
