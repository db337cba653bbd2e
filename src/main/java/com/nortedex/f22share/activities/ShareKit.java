package com.nortedex.f22share.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nortedex.f22share.Constants;
import com.nortedex.f22share.ShareKitAnalytics;
import com.nortedex.f22share.callbacks.ConfigurationFetcherDelegate;
import com.nortedex.f22share.model.Caption;
import com.nortedex.f22share.model.FileProperties;
import com.nortedex.f22share.model.ParamsObject;

/**
 * Entry point of the share kit. shareWithEditor opens the category list for the workout values,
 * share opens the share screen for a ready file. The configuration delegate handed to
 * shareWithEditor is kept for the share kit's screens (Facebook share type, location photos).
 */
public class ShareKit {

    /**
     * Static, so it outlives the screens that read it. Every shareWithEditor call replaces it, and
     * share leaves the last one in place. It stays null until shareWithEditor has run once.
     */
    private static ConfigurationFetcherDelegate configurationFetcherDelegate;

    public static ConfigurationFetcherDelegate getConfigurationFetcherDelegate() {
        return configurationFetcherDelegate;
    }

    /**
     * Opens CategorySelectionActivity, which lists the categories the parameters let appear.
     */
    public static void shareWithEditor(Context context, ParamsObject paramsObject, ConfigurationFetcherDelegate delegate) {
        // Stored before the activity starts, so the new screen can read it as soon as it is
        // created.
        configurationFetcherDelegate = delegate;
        Intent intent = new Intent(context, CategorySelectionActivity.class);
        intent.putExtra(Constants.EXTRA_PARAMS_OBJECT, paramsObject);
        start(context, intent);
    }

    /**
     * Opens ShareActivity as a direct share (dimmed overlay, no toolbar) of the given file.
     *
     * @param appsToShareWith package names of the share buttons to offer; null offers the default
     *                        set, an empty array opens the system chooser at once
     * @param appIdentifier   the app's code in the cross-platform store link
     * @param locationIdentifier code of the screen the share started from
     * @param locationName    name of the screen the share started from
     */
    public static void share(Context context, FileProperties fileProperties, Caption caption, String[] appsToShareWith,
                             String appIdentifier, String locationIdentifier, String locationName) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(Constants.EXTRA_FILE_PROPERTIES, fileProperties);
        intent.putExtra(Constants.EXTRA_CAPTION, caption);
        intent.putExtra(Constants.EXTRA_APPS_TO_SHARE_WITH, appsToShareWith);
        intent.putExtra(Constants.EXTRA_APP_IDENTIFIER, appIdentifier);
        intent.putExtra(Constants.EXTRA_SHARE_ORIGIN_IDENTIFIER, locationIdentifier);
        intent.putExtra(Constants.EXTRA_SHARE_ORIGIN_NAME, locationName);
        // A direct share belongs to no category. The none identifier keeps the analytics field
        // filled.
        intent.putExtra(Constants.EXTRA_SHARE_CATEGORY_IDENTIFIER, ShareKitAnalytics.SHARE_CATEGORY_IDENTIFIER_NONE);
        intent.putExtra(Constants.EXTRA_IS_DIRECT_SHARE, true);
        start(context, intent);
    }

    /**
     * Adds the new-task flag when the context needs it, then starts the activity. The same path
     * serves both entry points.
     */
    private static void start(Context context, Intent intent) {
        // A context that is not an activity (a dialog's themed context, the application) needs a
        // new task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
