/*
 * Horizontal snapping list that moves a separate background HorizontalScrollView in parallax.
 * Every scroll delta from onScrolled, and every jump from setSelection, is divided by a factor
 * comparing the list's scroll range with the background's, so the two reach their ends together.
 * Because scrollBy only takes whole pixels, the fractional remainder is carried between calls in
 * mPixelsCount. Once attached, the background ignores touches and moves only through this list.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.R;

public class MainScrollerList extends SnapScrollView {


    private HorizontalScrollView mScreenBackgroundScrollView;
    /**
     * Background movement not yet applied, below one pixel. After every scroll it keeps only the
     * fractional part, within (-1, 1).
     */
    private float                mPixelsCount;

    public MainScrollerList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MainScrollerList(Context context) {
        super(context);
        init();
    }

    public MainScrollerList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Cell padding is set to the cell-width dimension, which getScrollFactor and setSelection
        // also treat as one item's scroll distance.
        setCellPadding((int)getResources().getDimension(R.dimen.main_scroller_cell_width));
        //MainScrollerBackgroundColor
        setBackgroundColor(AppearanceManager.sharedInstance().getMainScrollerColor());
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // dx is negated here and again inside scrollBackgroundByDeltaX, so the background moves in
        // the same direction as the list.
        scrollBackgroundByDeltaX(-dx);
    }

    private void scrollBackgroundByDeltaX(int mScrollBy) {
        if (mScreenBackgroundScrollView != null) {
            // Example: with a factor of 4 and dx of 10, 2.5 px are added; 2 px are scrolled now
            // and 0.5 px carries over to the next call.
            double scrollAmount = -mScrollBy /getScrollFactor();
            mPixelsCount += scrollAmount;
            if (Math.abs(mPixelsCount) >= 1) {
                mScreenBackgroundScrollView.scrollBy((int) mPixelsCount, 0);
                mPixelsCount -= (int)mPixelsCount;

            }
        }
    }

    /**
     * The list's range is the cell width times (items minus one); the background's is its child
     * width minus the screen width. E.g. 5 cells of 200 px give 800, and a 1480 px background on a
     * 1080 px screen gives 400, so the factor is 2. Needs an adapter and a measured background
     * child; if the background is no wider than the screen, the divisor is zero or negative.
     */
    private float getScrollFactor() {
        float cellWidth = getResources().getDimension(R.dimen.main_scroller_cell_width);
        float totalScrollerWidth = cellWidth * (getAdapter().getItemCount()-1);
        float backgroundImageWidth = mScreenBackgroundScrollView.getChildAt(0).getWidth() - getScreenWidth();

        return totalScrollerWidth / backgroundImageWidth;

    }

    /**
     * Width of the default display in pixels, read through WindowManager.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    public void setScrollableView(HorizontalScrollView mScrollableView) {
        mScreenBackgroundScrollView = mScrollableView;
        mScreenBackgroundScrollView.setHorizontalScrollBarEnabled(false);
        // Consumes every touch so the background cannot be scrolled directly.
        mScreenBackgroundScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // A position maps to position times the cell width, e.g. position 3 with 200 px cells
        // gives 600. The negation is undone in scrollBackgroundToNewPosition.
        int scroll = (int) (position * getResources().getDimension(R.dimen.main_scroller_cell_width));
        scrollBackgroundToNewPosition(-scroll);
    }

    private void scrollBackgroundToNewPosition(final int x) {
        if (mScreenBackgroundScrollView != null) {
            // A width of zero means the background has not been laid out yet, and getScrollFactor
            // would read an unmeasured child.
            if (mScreenBackgroundScrollView.getWidth() > 0) {
                float tempPixelsCount =  -x /getScrollFactor();

                mScreenBackgroundScrollView.scrollTo((int)tempPixelsCount, 0);

                // Keeps only the fractional part, so later relative scrolls continue from the
                // exact position.
                mPixelsCount = tempPixelsCount - (int) tempPixelsCount;
            } else {
                //delay drawing to after first layout
                mScreenBackgroundScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so the jump happens once, on the first
                        // layout pass.
                        mScreenBackgroundScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        float tempPixelsCount =  -x /getScrollFactor();

                        mScreenBackgroundScrollView.scrollTo((int)tempPixelsCount, 0);

                        mPixelsCount = tempPixelsCount - (int) tempPixelsCount;
                    }
                });
            }
        }
    }
}
