/*
 * Turns a RecyclerView into a carousel that snaps cells to the screen centre and reports which
 * adapter position is locked there. Side padding of half the screen minus half a cell lets the
 * first and last cells reach the centre. When scrolling goes idle, the child under the centre is
 * nudged into place, and the next idle event reports it. Tapping a cell smooth-scrolls to it, with
 * a duration scaled by the number of cells crossed. mCurrentLockedCellPosition is shared by the
 * snapping, the tap handling and the custom scroller. setOrientation must run before setSelection
 * or any smooth scroll, and setOnItemLockedListener before the first idle scroll or selection.
 */
package com.alsavio.fitnessfamily.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;

@SuppressLint("NewApi")
public class SnapScrollView extends RecyclerView {
    /**
     * Cell width in pixels used to compute the side padding. In the layout editor a fixed 200
     * replaces the dp conversion.
     */
    private final int DEFAULT_CELL_PADDING = isInEditMode() ? 200 : FitnessUtils.dpToPix(50);
    /**
     * Example: a 1080 px screen and a 150 px cell give 540 - 75 = 465 px of padding on each side.
     */
    private int cellPadding;
    private OnItemLockedListener mOnItemLockedListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Adapter position of the cell last locked at the centre. It stops repeat lock callbacks and
     * sets the direction and length of smooth scrolls.
     */
    private int mCurrentLockedCellPosition;
    /**
     * Milliseconds of smooth-scroll time per cell between the locked and target positions.
     */
    private int SCROLL_SPEED_MODIFIER = 100;
    
    
    public SnapScrollView(Context context) {
        super(context);
        init();
    }
    
    public SnapScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SnapScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * In edit mode this is skipped, so the preview has no padding and no tap handling. Turning off
     * clipToPadding lets neighbouring cells draw inside the padding on either side of the centre.
     */
    private void init() {
        if(!isInEditMode()) {
            this.cellPadding = AppearanceManager.sharedInstance().getRealScreenSize()[0] / 2 - DEFAULT_CELL_PADDING / 2;
            setPadding(cellPadding,0,cellPadding,0);
            setClipToPadding(false);
            mCurrentLockedCellPosition = 0;
            this.addOnItemTouchListener( new RecyclerItemClickListener(this.getContext(), new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A negative position means the tapped child has no adapter position, so the
                    // tap is dropped.
                    if (position >= 0) {
                        if (mCurrentLockedCellPosition != position) {
                            smoothScrollToPosition(position);
                        }
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(view, position);
                        }
                    }
                }
            }));
        }
    }
    
    /**
     * The argument is the cell width, not the padding itself. The value set here lasts until init
     * or another call recomputes it.
     */
    public void setCellPadding(int padding) {
        this.cellPadding = AppearanceManager.sharedInstance().getRealScreenSize()[0] / 2 - padding / 2;
        setPadding(cellPadding,0,cellPadding,0);
    }
    
    /**
     * Each call installs a new layout manager. That manager supplies the distance-based smooth
     * scroll and the LinearLayoutManager that setSelection casts to.
     */
    public void setOrientation(int orientation){
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(orientation);
        setLayoutManager(linearLayoutManager);
    }
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }
    
    public void setOnItemLockedListener(OnItemLockedListener onItemLockedListener){
        this.mOnItemLockedListener = onItemLockedListener;
    }
    
    /**
     * Jumps with no animation. Offset 0 puts the cell at the padded start edge, which the side
     * padding makes the centre. The listener is told with isUserTapped false.
     */
    public void setSelection(int pos){
        mCurrentLockedCellPosition = pos;
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(pos, 0);
        mOnItemLockedListener.onItemLocked(getCenterView(), pos, false);
    }
    
    public class MyLinearLayoutManager extends LinearLayoutManager{
        
        public MyLinearLayoutManager( Context context){
            super(context);
        }
        
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Only the x component is set. Its sign depends on whether the target lies
                    // after or before the locked cell.
                    return new PointF(targetPosition > mCurrentLockedCellPosition ? 1f : -1f, 0);
                }
    
                //This controls the speed of the scrolling
                @Override
                protected float calculateSpeedPerPixel(
                        DisplayMetrics displayMetrics) {
                    return 1f;
                }
    
                @Override
                protected int calculateTimeForScrolling(int dx) {
                    // Duration depends on cell count, not pixel distance dx. Example: locked 2,
                    // target 5, modifier 100 gives |5 - 2| × 100 = 300 ms.
                    return Math.abs(getTargetPosition() - mCurrentLockedCellPosition) * SCROLL_SPEED_MODIFIER;
                }
    
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Reports single taps on children to the wrapped listener. The gesture detector returns true
     * only on tap-up.
     */
    private class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener mListener;
        GestureDetector mGestureDetector;
        
        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }
        
        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && Build.VERSION.SDK_INT >= 21) {
                // Sends the touch point, shifted by the child's left and top, to the child's
                // hotspot. A child that tracks its hotspot, such as RippleLinearLayout, then
                // starts its ripple there.
                float x = e.getX() + childView.getLeft();
                float y = e.getY() + childView.getTop();
                childView.drawableHotspotChanged(x, y);
            }
            // Only a recognised tap-up is intercepted and reported. Other events go on as normal,
            // so dragging still scrolls.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
                return true;
            }
            return false;
        }
        
        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {//do nothing now
        }
        
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {//do nothing now
        }
    }
    
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        boolean isScrollStopped = state == RecyclerView.SCROLL_STATE_IDLE;
        // If setCenter starts a correction scroll, the lock waits for the next idle event. By then
        // the child is centred and setCenter returns false.
        if (isScrollStopped) {
            View currentView = getCenterView();
            boolean isStilScrolling = this.setCenter(currentView);
            if (!isStilScrolling && currentView != null) {
                // Skipped if no child is under the centre point, since getPosition needs a view.
                int currentPosition = this.getLayoutManager().getPosition(currentView);
                // The listener is called only when the centred position changes, and
                // mOnItemLockedListener must already be set.
                if (mCurrentLockedCellPosition != currentPosition) {
                    mOnItemLockedListener.onItemLocked(currentView, currentPosition, true);
                    mCurrentLockedCellPosition = currentPosition;
                }
            }
        }
    }
    
    protected boolean setCenter(View view) {
        boolean isScrolling = false;
        if (view != null) {
            // Distance from the screen centre to the child's centre, assuming the view spans the
            // screen width. Example: left 400, width 200, screen 1080 gives 400 - 540 + 100 = -40,
            // so the content scrolls 40 px toward the centre.
            int currentScroll = view.getLeft() - AppearanceManager.sharedInstance().getRealScreenSize()[0]/2 + view.getWidth() / 2;
            if (currentScroll != 0) {
                smoothScrollBy(currentScroll, 0);
                isScrolling = true;
            }
        }
        return isScrolling;
    }
    
    protected View getCenterView() {
        // The probe point is the middle of the screen width at half the view's height. Hit rects
        // use parent coordinates, so a child's rect contains the point only when the child covers
        // the centre.
        int screenWidth = AppearanceManager.sharedInstance().getRealScreenSize()[0];
        int childArea = screenWidth / 2;
        int heightArea = getHeight() / 2;
        View ret = null;
        // loop through all children and try to find one in the middle
        for (int _numChildren = 0; _numChildren < getChildCount(); _numChildren++) {
            View _child = getChildAt(_numChildren);
            Rect _bounds = new Rect();
            _child.getHitRect(_bounds);
            if (_bounds.contains(childArea, heightArea)) {
                ret = _child;
                break;
            }
        }
        // Null when the centre falls in a gap between children or there are no children.
        return ret;
    }

    /**
     * Sets the milliseconds per cell used by MyLinearLayoutManager's scroll duration.
     */
    protected void setScrollSpeed(int modifier){
        SCROLL_SPEED_MODIFIER = modifier;
    }
    
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
    
    /**
     * isUserTapped is true when the lock comes from a scroll settling and false when it comes from
     * setSelection.
     */
    public static interface OnItemLockedListener{
        public void onItemLocked(View view, int position, boolean isUserTapped);
    }
}
