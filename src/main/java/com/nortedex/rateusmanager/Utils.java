/*
 * Builds a chooser for mailing feedback to a fixed address with the given subject and message
 * prefilled; ACTION_SENDTO with a mailto URI offers only mail apps.
 */
package com.nortedex.rateusmanager;

import android.content.Intent;
import android.net.Uri;

public class Utils {

    public static Intent getEmailIntent(String subject,String message){

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","feedback@company.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        return Intent.createChooser(emailIntent, "Send email...");
    }
}
