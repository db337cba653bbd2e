/*
 * Touch listener that gives pressed feedback by fading a view to 30% opacity on touch down and
 * back to full on release or cancel, each over 100 ms. Touches on an optional background view fade
 * the main view in the same way.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.view.MotionEvent;
import android.view.View;

public class Highlighter implements View.OnTouchListener {


    private View view;

    public Highlighter(View viewToHighlight) {
        this(viewToHighlight, null);
    }

    public Highlighter(View viewToHighlight, View backgroundView) {
        view = viewToHighlight;
        view.setOnTouchListener(this);
        if (backgroundView != null) {
            // Touching the background dims the main view, not the background itself.
            backgroundView.setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.animate().alpha(0.3f).setDuration(100).start();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() ==  MotionEvent.ACTION_UP) {
            view.animate().alpha(1f).setDuration(100).start();
        }
        // Returning false leaves the event unconsumed, so click and other touch handling on the
        // view still run.
        return false;
    }

}
