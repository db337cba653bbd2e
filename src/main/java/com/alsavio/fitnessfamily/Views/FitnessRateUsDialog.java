/*
 * Restyles the library's rate-us dialog once its constructor has built the views: applyFont walks
 * the window's view tree from the decor view and sets the normal font on each TextView it finds.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavio.fitnessfamily.R;
import com.nortedex.rateusmanager.RateUsDialog;

/**
 * The shared rate-us dialog with its texts in the app's normal font.
 */
public class FitnessRateUsDialog extends RateUsDialog {

    public FitnessRateUsDialog(Context context) {
        super(context);
        applyFont(getWindow().getDecorView(), FitnessTextView.getFont(context.getString(R.string.font_normal)));
    }

    private static void applyFont(View view, Typeface typeface) {
        // Any TextView, buttons included, gets the typeface. Groups are searched recursively, and
        // other views are left as they are.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), typeface);
            }
        }
    }
}
