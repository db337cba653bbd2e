package com.nortedex.f22share.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.nortedex.f22share.ImageUtils;
import com.nortedex.f22share.R;
import com.nortedex.f22share.ShareKitAnalytics;
import com.nortedex.f22share.categories.AbstractCategory;
import com.nortedex.f22share.views.ShareTextView;

/**
 * Base for the share screens: builds the shared toolbar and opens ShareActivity, and when that
 * returns OK it finishes this screen with OK too, so the result passes back down the stack.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected static final int REQUEST_CODE_CAMERA = 102;
    protected static final int REQUEST_CODE_GALLERY = 101;
    /**
     * Set in onPause and again once the share screen has been launched, cleared in onResume; it
     * keeps openShareView from starting a second share screen until this one is resumed.
     */
    private boolean paused;

    /**
     * initialize the toolbar
     * @param showLeftAction means that we show the left action
     * @param showRightAction means that we show the right action
     */
    protected void initToolbar(boolean showLeftAction, boolean showRightAction) {
        //standard action bar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.share_toolbar);
        // The toolbar has to be the support action bar before the title is turned off; otherwise
        // getSupportActionBar() returns null and the title stays on.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        ShareTextView tvTitle = (ShareTextView) findViewById(R.id.share_toolbar_tv_title);

        //init the left and right actions
        ShareTextView actionLeft = (ShareTextView) findViewById(R.id.share_toolbar_left_action);
        ShareTextView actionRight = (ShareTextView) findViewById(R.id.share_toolbar_right_action);

        actionLeft.setVisibility(showLeftAction ? View.VISIBLE : View.GONE);

        actionRight.setVisibility(showRightAction ? View.VISIBLE : View.GONE);

        // Subclasses set up the left and right actions after their visibility is set, so a hidden
        // action is still configured but not shown.
        tvTitle.setText(getScreenTitle());
        setLeftAction(actionLeft);
        setRightAction(actionRight);
    }

    /**
     * @return the screen title that is presented on the main toolbar
     */
    abstract String getScreenTitle();

    /**
     * set the left action of the toolbar
     * @param leftAction the left action
     */
    void setLeftAction(ShareTextView leftAction) {
    }

    /**
     * set the right action of the toolbar
     * @param rightAction the right action
     */
    void setRightAction(ShareTextView rightAction) {

    }

    /**
     * pass over all the needed information to {@link ShareActivity}
     * @param category which category the user choose to share
     **/
    protected void openShareView(AbstractCategory category) {
        // A second tap, or a call after the screen is paused, does nothing, so only one share
        // screen is launched per resume.
        if (!paused) {
            Intent intent = new Intent(this, ShareActivity.class);
            Bitmap bitmap = category.generateImage();
            // If the category gives no image, no share screen opens and paused is not set.
            if (bitmap != null) {
                intent.putExtra("com.nortedex.f22share.EXTRA_APP_IDENTIFIER", category.getParamsObject().getAppIdentifier());
                intent.putExtra("com.nortedex.f22share.EXTRA_SHARE_ORIGIN_IDENTIFIER", category.getParamsObject().getLocationIdentifier());
                intent.putExtra("com.nortedex.f22share.EXTRA_SHARE_ORIGIN_NAME", category.getParamsObject().getLocationName());
                // The bitmap is written to the cache and only its path is put in the intent; the
                // image itself is not sent.
                intent.putExtra("com.nortedex.f22share.EXTRA_IMAGE_CACHE_PATH", ImageUtils.writeImageToCache(this, bitmap));
                intent.putExtra("com.nortedex.f22share.EXTRA_SHARE_CATEGORY_IDENTIFIER", ShareKitAnalytics.getCategoryIdentifier(category));

                // Hook that lets subclasses add extras before launch.
                onOpenShareViewIntentIsReady(intent);

                startActivityForResult(intent, 554);
                // The bitmap is recycled once the intent holds only the cache path; it must not be
                // used after this line.
                bitmap.recycle();
                paused = true;
            }
        }
    }

    protected void onOpenShareViewIntentIsReady(Intent intent) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 554 is shared with the edit screen, so a successful share or edit closes
        // this screen too.
        if (requestCode == 554 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
