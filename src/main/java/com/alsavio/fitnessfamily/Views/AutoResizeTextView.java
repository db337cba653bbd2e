/*
 * Each layout pass re-measures the text with a StaticLayout, stepping down one pixel at a time
 * from mMaxTextSize. The first size that fits the height and the line limit is applied, and the
 * size never goes below 8sp. Text changes and outside setTextSize calls request a new layout.
 * mResizing keeps the resize's own setTextSize from moving the starting size.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * FitnessTextView whose text shrinks, down to a minimum size, until it fits the view's bounds.
 * The size it starts from is the last one set with setTextSize.
 */
public class AutoResizeTextView extends FitnessTextView {

    /**
     * Converted to pixels on each resize, so it follows the display density and the user's font
     * scale.
     */
    private static final float MIN_TEXT_SIZE_SP = 8;

    private float mMaxTextSize;
    private boolean mResizing;

    public AutoResizeTextView(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!mResizing) {
            // getTextSize is in pixels whatever unit was passed, so mMaxTextSize and every size
            // tried are pixels.
            mMaxTextSize = getTextSize();
            requestLayout();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The compound paddings include any drawables, so these are the bounds left for the text
        // itself.
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width > 0 && height > 0 && getText().length() > 0) {
            resizeText(width, height);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        float size = mMaxTextSize;
        // A copy, so trying sizes leaves the view's own paint unchanged.
        TextPaint paint = new TextPaint(getPaint());
        while (size > minSize && !fits(paint, size, width, height)) {
            size -= 1;
        }
        // An unchanged size skips setTextSize, so a pass that already fits changes nothing.
        if (size != getTextSize()) {
            mResizing = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
            mResizing = false;
        }
    }

    private boolean fits(TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        // A word longer than the width is broken across lines, so only the height and the line
        // count need checking.
        return layout.getHeight() <= height && layout.getLineCount() <= getMaxLines();
    }
}
