/*
 * Opens the drawer's row at index 4 with one other family app installed, then checks the URL the
 * WebView loaded and the toolbar title. The test then calls the WebView's client directly with
 * sample links. A true result from shouldOverrideUrlLoading means the client handled the link by
 * starting an activity, which the test reads from the activity shadow. A false result means the
 * page keeps the link and nothing starts. What is installed before launch decides between opening
 * a family app and opening its store page.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The training-plans page from the drawer, and which of its links leave the page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void trainingPlansPageOpensAndItsLinksGoToMailVideoOrTheFamilyApps() throws Exception {
        // Installed before launch so that its store link later becomes a launch intent for that
        // package rather than a store page.
        Start.install("GreatAbsPro");
        Activity main = Start.launch().get(1);
        Start.drawer(main, 4);

        WebView page = (WebView) main.findViewById(R.id.webView);
        assertEquals("https://content.example/Components/WebPages/TrainingPlans/Android/OnLineTrainingPlans.html",
                shadowOf(page).getLastLoadedUrl());
        assertEquals(main.getString(R.string.title_plans), ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());

        // the page's links, as the WebView asks for them
        WebViewClient links = shadowOf(page).getWebViewClient();
        // Family apps are told apart by the name that follows this shared prefix.
        String store = "https://play.google.com/store/apps/details?id=com.alsavio.fitnessfamily.";
        assertTrue(links.shouldOverrideUrlLoading(page, "mailto:support@example.com"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(links.shouldOverrideUrlLoading(page, "https://www.youtube.com/watch?v=1"));
        assertEquals("https://www.youtube.com/watch?v=1", shadowOf(main).getNextStartedActivity().getDataString());
        // a family app that is installed opens; one that is not opens its store page
        assertTrue(links.shouldOverrideUrlLoading(page, store + "GreatAbsPro"));
        assertEquals("com.alsavio.fitnessfamily.GreatAbsPro", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(links.shouldOverrideUrlLoading(page, store + "SquatsPro"));
        // SquatsPro is not installed, so the link becomes a market URL whose referrer names this
        // app, PullupsPro, as source and training_plans as campaign, percent-encoded as one query
        // value.
        assertEquals("market://details?id=com.alsavio.fitnessfamily.SquatsPro&referrer=utm_source%3DPullupsPro%26utm_campaign%3Dtraining_plans",
                shadowOf(main).getNextStartedActivity().getDataString());
        // this app, an unknown app and other pages stay in the page
        assertFalse(links.shouldOverrideUrlLoading(page, store + "PullupsPro"));
        // A suffix that names no family app is left to the WebView, like a plain page link.
        assertFalse(links.shouldOverrideUrlLoading(page, store + "Unknown"));
        assertFalse(links.shouldOverrideUrlLoading(page, "https://content.example/plan2.html"));
        // Null shows the three false results started nothing, and that each earlier start was
        // consumed by its own check.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
