/*
 * A horizontal carousel on RecyclerView that keeps one cell centred on screen and reports it as
 * locked. Side padding lets the first and last cells reach the centre; when scrolling goes idle,
 * setCenter nudges the cell under the centre into place, and the following idle event, needing no
 * nudge, locks that cell and notifies OnItemLockedListener. Taps detected by
 * RecyclerItemClickListener, and page changes from an attached ViewPager, scroll to the matching
 * cell through MyLinearLayoutManager's timed scroller. A LinearLayoutManager must be installed, as
 * setOrientation does, before setSelection, and a locked listener must be set before any selection
 * or scroll stop, since both are used without null checks.
 */
package moreapps.alsavio.com.moreapps.Views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import moreapps.alsavio.com.moreapps.R;
import moreapps.alsavio.com.moreapps.Utils;

public class MoreAppsScrollView extends RecyclerView {

    /**
     * Milliseconds of scroll time per cell between the locked cell and the target; init replaces
     * the default 100 with 30.
     */
    private int SCROLL_SPEED_MODIFIER = 100;

    private ViewPager mViewPager;
    /**
     * Adapter position of the cell last reported as locked; it sets the direction and duration of
     * programmatic scrolls and suppresses duplicate lock events.
     */
    private int mCurrentLockedCellPosition;
    private int cellPadding;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLockedListener mOnItemLockedListener;

    public MoreAppsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MoreAppsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreAppsScrollView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Padding is derived from the cell width so that a cell of that width is centred when it
        // sits at the padded start edge; clipping is disabled so neighbouring cells still draw
        // inside the padding.
        setCellPadding((int)getResources().getDimension(R.dimen.more_apps_scroller_cell_width));
        setClipToPadding(false);
        setScrollSpeed(30);
        mCurrentLockedCellPosition = 0;

        addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Negative positions such as RecyclerView.NO_POSITION are ignored; a tap
                        // on the already-locked cell skips the scroll but still reaches the client
                        // listener.
                        if(position >= 0){
                            if(mCurrentLockedCellPosition != position){ smoothScrollToPosition(position); }
                            if(mOnItemClickListener != null){ mOnItemClickListener.onItemClick(view, position); }
                        }
                    }
                })
        );
    }

    public class MyLinearLayoutManager extends LinearLayoutManager {
        public MyLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()){
                private final float SPEED = 1f;

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Direction only: +1 scrolls toward higher positions, -1 toward lower, always
                    // along x.
                    return new PointF(targetPosition > mCurrentLockedCellPosition ? 1 : -1, 0);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return SPEED;
                }

                // Duration grows with the number of cells between the locked cell and the target
                @Override
                protected int calculateTimeForScrolling(int dx) {
                    // dx is ignored: from locked cell 2 to target 5 at the init speed of 30 the
                    // scroll lasts 3 * 30 = 90 ms, however wide the cells are.
                    return Math.abs(getTargetPosition() - mCurrentLockedCellPosition) * SCROLL_SPEED_MODIFIER;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    private class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Only onSingleTapUp returns true, so onTouchEvent reports a tap whose finger has
            // lifted and not a press or drag.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e){
                    return true;
                }
            });
        }

        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // From API 21 the child's drawable hotspot is moved on each intercepted event, so its
            // touch feedback is positioned from this event.
            if (childView != null && Build.VERSION.SDK_INT >= 21) {
                float x = e.getX() + childView.getLeft();
                float y = e.getY() + childView.getTop();
                childView.drawableHotspotChanged(x, y);
            }
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
                // Returning true routes the rest of the gesture to the empty onTouchEvent below
                // instead of normal scrolling.
                return true;
            }
            return false;
        }

        @Override public void onTouchEvent(RecyclerView view, MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }

    public void setViewPager(ViewPager viewPager){
        mViewPager = viewPager;
        if(mViewPager != null){
            mViewPager.addOnPageChangeListener(new InternalViewPagerListener());
        }
    }

    public void setCellPadding(int cellWidth){
        // Half the screen width minus half the cell: on a 1080 px screen with 300 px cells each
        // side gets 540 - 150 = 390 px.
        cellPadding = (Utils.getRealScreenSize(getContext())[0] / 2) - (cellWidth / 2);
        setPadding(cellPadding, 0, cellPadding, 0);
    }

    public void setOrientation(int orientation){
        final MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(orientation);
        // Installs the custom manager, so taps and ViewPager changes use the timed smooth
        // scroller.
        setLayoutManager(linearLayoutManager);
    }

    public void setOnItemClickListener(OnItemClickListener listener){mOnItemClickListener = listener;}

    public void setOnItemLockedListener(OnItemLockedListener listener){mOnItemLockedListener = listener;}


    public void setSelection(int position){
        // The position is locked first so later scroll timing and the idle check measure from it;
        // the jump has no animation and the listener receives scrollStopped false.
        mCurrentLockedCellPosition = position;
        ((LinearLayoutManager)getLayoutManager()).scrollToPositionWithOffset(position, 0);
        mOnItemLockedListener.onItemLocked(getCenterView(), position, false);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        boolean isScrollStopped = state == RecyclerView.SCROLL_STATE_IDLE;
        if(isScrollStopped){
            View view = getCenterView();
            // setCenter returns true when it had to start a correcting scroll; that scroll ends in
            // another idle event, where the cell is already centred and is then locked.
            boolean didChange = setCenter(view);
            // getCenterView can return null, for example when the centre falls in a gap between
            // cells; nothing is then locked.
            if(!didChange && view != null){
                int position = getLayoutManager().getPosition(view);
                // Only a change of position notifies the listener, so repeated idle events on the
                // same cell report it once.
                if(mCurrentLockedCellPosition != position){
                    mOnItemLockedListener.onItemLocked(view, position, true);
                    mCurrentLockedCellPosition = position;
                }
            }
        }
    }

    protected boolean setCenter(View viewToCenter) {
        boolean requiresCentering = false;
        if (viewToCenter != null)  {
            // Offset of the cell's centre from the screen's centre: left 400 and width 300 on a
            // 1080 px screen give 400 - 540 + 150 = 10, a 10 px scroll forward.
            int scrollNeeded = viewToCenter.getLeft() - (Utils.getRealScreenSize(getContext())[0] / 2) + viewToCenter.getWidth() / 2;
            if (scrollNeeded != 0) {
                requiresCentering = true;
                smoothScrollBy(scrollNeeded, 0);
            }
        }
        return requiresCentering;
    }

    protected View getCenterView() {
        View centerView = null;
        // The screen centre is used for x, matching setCenter and setCellPadding; y is this view's
        // own mid-height.
        int centerX = Utils.getRealScreenSize(getContext())[0] / 2;
        int centerY = this.getHeight()/ 2;
        int numChildren = this.getChildCount();
        Rect bounds;

        for (int i = 0; i < numChildren; i++) {
            View child = this.getChildAt(i);
            bounds = new Rect();
            child.getHitRect(bounds);
            // Hit rects are in this view's coordinates; the first child containing the probe point
            // wins.
            if (bounds.contains(centerX, centerY)) {
                centerView = child;
                break;
            }
        }
        return centerView;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLockedListener {
        void onItemLocked(View view, int position, boolean scrollStopped);
    }

    protected void setScrollSpeed(int scrollSpeed) {
        SCROLL_SPEED_MODIFIER = scrollSpeed;
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override public void onPageScrolled(int i, float v, int i2) {}

        /**
         * The page index is used directly as an adapter position, so pages and cells must share
         * the same ordering.
         */
        @Override public void onPageSelected(int i) {smoothScrollToPosition(i);}

        @Override public void onPageScrollStateChanged(int i) {}
    }
}
