/*
 * Picks the drawer's row at index 3 twice. Online, it expects a SENDTO intent to an empty mailto
 * URI, with device and purchase details in EXTRA_TEXT. With the connectivity shadow's active
 * network set to null, it expects no started activity and a showing dialog instead.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.alsavio.fitnessfamily.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Help and info" in the drawer opens the support contact with the device and purchase details. */
@RunWith(RobolectricTestRunner.class)
public class UserVoiceUtilsTest {

    @Test
    public void helpRowOpensSupportContactWithDetailsOrTheNoInternetAlert() throws Exception {
        Activity main = Start.launch().get(1);
        ListView drawer = Start.drawer(main, 3);

        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("mailto:", contact.getDataString());
        String details = contact.getStringExtra(Intent.EXTRA_TEXT);
        // The details text is also the failure message, so a failing run prints what was sent. It
        // must say the user is not premium and name this app.
        assertTrue(details, details.contains("Is Premium: NO") && details.contains("App Name: Pullups pro"));
        // help is no screen of its own: the main screen stays selected
        assertEquals(0, drawer.getCheckedItemPosition());

        // offline: an alert instead
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the offline case is produced.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Start.drawer(main, 3);
        // Null here also relies on the first intent having been taken from the queue above.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
    }
}
