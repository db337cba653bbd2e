/*
 * Text view that shows a number on a badge background and remembers that number for getCounter.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;

public class MoreAppsBadge extends FitnessTextView {

    private int counter;

    public MoreAppsBadge(Context context) {
        super(context);
        initBadge();
    }

    public MoreAppsBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBadge();
    }

    public MoreAppsBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBadge();
    }

    private void initBadge() {
        // Styling is skipped in the layout editor preview, so there the badge keeps only the base
        // text-view appearance.
        if (!isInEditMode()) {
            setFont("titillium_regular");
            // Padding is added only at the top, 2 dp; font padding is turned off on the next line.
            setPadding(0, FitnessUtils.dpToPix(2), 0, 0);
            setBackgroundResource(R.drawable.more_apps_badge_bg);
            setIncludeFontPadding(false);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            setGravity(Gravity.CENTER);
        }

    }

    /**
     * Stores the number and shows its decimal text, e.g. 7 shows "7". getCounter returns this
     * stored int, not text parsed back from the view.
     */
    public void setCounter(int number) {
        counter = number;
        setText(String.valueOf(number));
    }

    public int getCounter() {
        return counter;
    }
}
