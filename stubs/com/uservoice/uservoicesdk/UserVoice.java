// Stand-in for the UserVoice SDK (not served here): a support service. Its screens are not
// available, so launchContactUs / launchUserVoice start a plain mailto: ACTION_SENDTO intent
// (subject: the site; body: the custom fields) when a mail app handles it, and do nothing
// otherwise.
package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

public final class UserVoice {
    private static Config config;

    private UserVoice() {
    }

    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    public static void launchContactUs(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (config != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : config.getCustomFields().entrySet()) {
                body.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, config.getSite());
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("UserVoice", "No mail app to contact support", e);
        }
    }

    public static void launchUserVoice(Activity activity) {
        // With the forum hidden, the portal offers only contact.
        launchContactUs(activity);
    }
}
