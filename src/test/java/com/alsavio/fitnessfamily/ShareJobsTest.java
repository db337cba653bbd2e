/*
 * Exercises three share flows end to end: a badge from the Wins drawer, a finished workout through
 * each share-kit category editor, and the finish-line certificate behind a name prompt and a
 * storage permission. Each test launches the app through Start and plays the user's taps. It then
 * opens each started intent as the next screen with Start.open, following the chain to the share
 * screen and the send intent it builds. Static helpers supply the device's installed apps, a
 * camera photo and the category names.
 */
package com.alsavio.fitnessfamily;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.EndWorkoutActivity;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.permissions.PermissionsActivity;
import com.alsavio.fitnessfamily.Views.BadgeView;
import com.nortedex.f22share.activities.CategorySelectionActivity;
import com.nortedex.f22share.activities.EditCategoryActivity;
import com.nortedex.f22share.activities.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.alsavio.fitnessfamily.Start.centre;
import static com.alsavio.fitnessfamily.Start.didIt;
import static com.alsavio.fitnessfamily.Start.drawer;
import static com.alsavio.fitnessfamily.Start.find;
import static com.alsavio.fitnessfamily.Start.findText;
import static com.alsavio.fitnessfamily.Start.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a badge, a workout through the share-kit editor, and the certificate. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * Id of the share toolbar's right-hand action. In the editor it starts the share screen.
     */
    private static final int SR = com.nortedex.f22share.R.id.share_toolbar_right_action;

    /** The support FileProvider keeps the roots it first read in a static cache; each test has new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The cache is a private static field, so it is reached through reflection and cleared in
        // place.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void badgeFromWinsOpensShareScreenWithBadgeImage() throws Exception {
        List<Activity> screens = Start.launch();
        Activity main = Start.chooseFirstLevel(screens);
        didIt(main, 2, 0); // W1/D3 carries the "First Pull" badge
        drawer(main, 1); // Wins
        // The first BadgeView found opens its badge dialog, and that dialog's share button starts
        // the share screen.
        find(main.getWindow().getDecorView(), BadgeView.class).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_badge_share).performClick();
        idle();

        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Activity shareScreen = Start.open(share, screens);
        // The badge must reach the share screen as a bitmap of non-zero width.
        Bitmap shown = ((BitmapDrawable) ((ImageView) shareScreen.findViewById(com.nortedex.f22share.R.id.activity_share_image)).getDrawable()).getBitmap();
        assertTrue(shown.getWidth() > 0);
        // no share app installed: the only button ("more") is used at once
        Intent send = shadowOf(shareScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent is a PNG with an attached stream, and its text names the badge.
        assertEquals("image/png", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("First Pull"));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void workoutSharedFromHistoryAndEndScreenThroughEachCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A messaging package and a camera app are installed first. The share screen then offers
        // two buttons, and the photo category has an app to capture with.
        installWhatsappAndCamera(app);
        List<Activity> screens = Start.launch();
        Activity main = Start.chooseFirstLevel(screens);
        didIt(main, 0, 0);

        // the end screen's share (opened as WorkoutActivity opens it, for the saved history)
        Intent end = new Intent(app, EndWorkoutActivity.class)
                .putExtra("extraKeyWorkoutActivity", DataManager.sharedInstance().getHistoryArray().get(0).historyID);
        Activity endScreen = Start.open(end, screens);
        endScreen.findViewById(R.id.ib_end_workout_activity_share).performClick();
        Activity fromEnd = Start.open(shadowOf(endScreen).getNextStartedActivity(), screens);
        // Order matters: the end screen and the history row must both list these four names in
        // this order.
        List<String> expected = Arrays.asList("Photo Filter", "Inspiration", "Superheroes", "Text");
        assertEquals(expected, categoryNames(fromEnd));

        drawer(main, 2); // History
        main.findViewById(R.id.history_row_btn_share).performClick();
        idle();
        Activity categories = Start.open(shadowOf(main).getNextStartedActivity(), screens);
        assertEquals(CategorySelectionActivity.class, categories.getClass());
        assertEquals(expected, categoryNames(categories));

        RecyclerView grid = categories.findViewById(com.nortedex.f22share.R.id.category_selection_grid_view);
        // Each category is opened in turn from the grid. Only the first, the photo category, gets
        // a photo before its image is checked.
        for (int i = 0; i < expected.size(); i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            idle();
            EditCategoryActivity editor = (EditCategoryActivity) Start.open(shadowOf(categories).getNextStartedActivity(), screens);
            if (i == 0) {
                takePhoto(app, editor);
            }
            assertNotNull(((ImageView) editor.findViewById(com.nortedex.f22share.R.id.f22share_edit_category_main_image)).getDrawable());
            RecyclerView backgrounds = find(editor.findViewById(com.nortedex.f22share.R.id.f22share_edit_category_container), RecyclerView.class);
            // The category's name labels a failure. Each editor must offer at least three
            // backgrounds.
            assertTrue(expected.get(i), backgrounds.getAdapter().getItemCount() >= 3);

            editor.findViewById(SR).performClick();
            idle();
            Intent share = shadowOf(editor).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            // The editor writes its image to a cache file and passes its path, and that file must
            // be non-empty.
            String written = share.getStringExtra("com.nortedex.f22share.EXTRA_IMAGE_CACHE_PATH");
            assertTrue(new File(written).length() > 0);

            Activity shareScreen = Start.open(share, screens);
            ViewGroup buttons = shareScreen.findViewById(com.nortedex.f22share.R.id.activity_share_options_container);
            assertEquals(2, buttons.getChildCount()); // WhatsApp and more
            // The tag "more" picks out the general button of the two.
            buttons.findViewWithTag("more").performClick();
            Intent chooser = shadowOf(shareScreen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The shared stream points at the file the editor wrote, compared by file name.
            assertTrue(stream.getPath().endsWith(new File(written).getName()));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));
        }
    }

    @Test
    public void finishLineCertificateAsksNameAndStorageThenSharesImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a premium user (the flag an earlier remove-ads purchase left) sees the whole plan
        app.getSharedPreferences("MyPreferences", 0).edit().putBoolean(FitnessConsts.ADS_REMOVED_PREF_KEY, true).commit();
        List<Activity> screens = Start.launch();
        Activity main = Start.chooseFirstLevel(screens);
        // last is the adapter's final position, the finish line. The level's last workout, at last
        // - 2, is marked done before the finish line is centred.
        int last = ((RecyclerView) main.findViewById(R.id.scroller1)).getAdapter().getItemCount() - 1;
        didIt(main, last - 2, 0); // the level's last workout
        centre(main, last); // finish line
        TextView getCertificate = main.findViewById(R.id.tv_finish_line_share);
        assertTrue(getCertificate.isEnabled());

        getCertificate.performClick();
        android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(prompt.getWindow().getDecorView(), EditText.class).setText(""); // the user clears the profile name
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // An empty name is refused with this toast, so the test opens the prompt again.
        assertEquals(app.getString(R.string.cant_share_certificate_without_user_name), ShadowToast.getTextOfLatestToast());

        getCertificate.performClick();
        prompt = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(prompt.getWindow().getDecorView(), EditText.class).setText("Alex Doe");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick(); // storage rationale
        idle();
        Intent ask = shadowOf(main).getNextStartedActivity();
        ActivityController<PermissionsActivity> asking = Robolectric.buildActivity(PermissionsActivity.class, ask).setup();
        Activity permissions = asking.recreate().get(); // the user turns the device while the dialog shows
        assertNull(shadowOf(permissions).getLastRequestedPermission()); // the dialog shown still answers
        String[] asked = ask.getStringArrayExtra("permissions_array");
        assertEquals(Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        shadowOf(app).grantPermissions(asked); // the user allows it
        // The result goes to the recreated screen under the request code the intent carried, with
        // 0 being the platform's granted value.
        permissions.onRequestPermissionsResult(ask.getIntExtra("request_code", 0), asked, new int[]{0});
        idle();

        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Activity shareScreen = Start.open(share, screens);
        Bitmap shown = ((BitmapDrawable) ((ImageView) shareScreen.findViewById(com.nortedex.f22share.R.id.activity_share_image)).getDrawable()).getBitmap();
        // The shared certificate image is 840 px wide.
        assertEquals(840, shown.getWidth());
        Intent send = shadowOf(shareScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.certificate_email_body)));
    }

    // the user's steps ------------------------------------------------------------------------

    /** The photo category: the user allows the camera, picks it, and the camera returns a photo. */
    static void takePhoto(Application app, EditCategoryActivity editor) throws Exception {
        // Both permissions are granted on the app before the editor's result callback is invoked
        // with them.
        String[] camera = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(camera);
        editor.onRequestPermissionsResult(1, camera, new int[]{0, 0});
        android.support.v7.app.AlertDialog from = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the source list is the camera, and picking it starts a capture intent with an
        // output Uri.
        from.getListView().performItemClick(null, 1, 1); // camera
        Intent capture = shadowOf(editor).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // a file in the shared storage
        // The photo is written to a file under external storage named by the Uri's last segment,
        // so it exists before the result arrives.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), target.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is RESULT_OK with no data, so the photo can only be reached through the
        // output file.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    // the device's part -----------------------------------------------------------------------

    static void installWhatsappAndCamera(Application app) {
        // Registers the package as installed and enabled. The share screen then shows a second
        // button for it.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        whatsapp.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        // A resolvable activity for ACTION_IMAGE_CAPTURE, so choosing the camera has an app to
        // start.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    // view helpers ----------------------------------------------------------------------------

    static List<String> categoryNames(Activity categories) {
        RecyclerView grid = categories.findViewById(com.nortedex.f22share.R.id.category_selection_grid_view);
        List<String> names = new ArrayList<>();
        // Stops one short of the item count, which leaves the grid's last item out, and reads each
        // label. The holders must already be laid out, because findViewHolderForAdapterPosition
        // returns null for a position that has none.
        for (int i = 0; i < grid.getAdapter().getItemCount() - 1; i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            names.add(((TextView) holder.itemView.findViewById(com.nortedex.f22share.R.id.category_view_holder_text)).getText().toString());
        }
        return names;
    }
}
