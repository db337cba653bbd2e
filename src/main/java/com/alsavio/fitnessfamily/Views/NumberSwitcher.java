package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alsavio.fitnessfamily.Managers.AppearanceManager;

/**
 * Shows a number as a row of TextSwitchers, one per character, each animating vertically when its
 * digit changes.
 */
public class NumberSwitcher extends LinearLayout implements ViewSwitcher.ViewFactory {

    public NumberSwitcher(Context context) {
        super(context);
    }

    public NumberSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call this to update the number in the view
     *
     * @param newNumber       string version of the new number, eg "123"
     * @param shouldAnimateIn whether or not to animate the digits in when refreshing the number
     */
    public void switchNumber(String newNumber, boolean shouldAnimateIn) {
        String currentString = newNumber;
        int currentNumDigits = getChildCount();

        // Grows or shrinks the row so the child count equals the string length before any digit is
        // set; extra switchers are removed from the end, so leading digits keep their views.
        if (currentString.length() > getChildCount()) {
            for (int i = currentNumDigits; i < currentString.length(); i++) {
                addSwitcher();
            }
        } else if (currentString.length() < getChildCount()) {
            // Counts down so each removal leaves the lower indices unshifted.
            for (int i = currentNumDigits - 1; i >= currentString.length(); i--) {
                removeSwitcher(i);
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            TextSwitcher switcher = (TextSwitcher) getChildAt(i);

            int numToShow = 0;
            if (currentString.length() > i) {
                // Each character must be a decimal digit; any other character, such as a sign or
                // separator, makes parseInt throw NumberFormatException.
                numToShow = Integer.parseInt(Character.toString(currentString.charAt(i)));

            }
            TextView currentlyShownTextView = (TextView) switcher.getCurrentView();
            int numToHide = 0;
            // A switcher freshly made by addSwitcher has empty text, which is treated as 0, so a
            // new leading digit above 0 scrolls in as an increase.
            if (currentlyShownTextView.getText().toString().length() > 0) {
                numToHide = Integer.parseInt(currentlyShownTextView.getText().toString());
            }

            //animate the numbers in the correct direction
            if (numToHide > numToShow) {
                animateLetter(switcher, String.valueOf(numToShow), true, shouldAnimateIn);
            } else if (numToHide < numToShow) {
                animateLetter(switcher, String.valueOf(numToShow), false, shouldAnimateIn);
            } else {
                //if the numbers are the same, there is no need to show animation
                animateLetter(switcher, String.valueOf(numToShow), false, false);
            }
        }
    }

    /**
     * This animates the text changes from one number to another
     *
     * @param switcher      a {@link TextSwitcher} instance that you'd like to be animated
     * @param letter        the new number
     * @param scrollDown    whether you'd like to scroll down
     * @param shouldAnimate whether you'd like to animate
     */
    private void animateLetter(TextSwitcher switcher, String letter, boolean scrollDown, boolean shouldAnimate) {
        //animate going out
        int animationSpeed = (shouldAnimate) ? 1000 : 0;

        TranslateAnimation out = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, (scrollDown) ? 0.5f : -.5f);
        out.setDuration(animationSpeed);

        Animation out2 = new AlphaAnimation(1, 0);
        out2.setDuration(animationSpeed);

        final AnimationSet pOut = new AnimationSet(true);
        pOut.addAnimation(out);
        pOut.addAnimation(out2);

        //animate coming in
        TranslateAnimation in = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, (scrollDown) ? -.5f : 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        in.setDuration(animationSpeed);

        Animation in2 = new AlphaAnimation(0, 1);
        in2.setDuration(animationSpeed);

        final AnimationSet pIn = new AnimationSet(true);
        pIn.addAnimation(in);
        pIn.addAnimation(in2);
        // Both halves wait 800 ms and then run 1000 ms, so a change finishes about 1.8 s after the
        // call.
        pIn.setStartOffset((shouldAnimate) ? 800 : 0);
        pOut.setStartOffset((shouldAnimate) ? 800 : 0);

        // Animations must be set before setText, which applies them to the swap.
        switcher.setInAnimation(pIn);
        switcher.setOutAnimation(pOut);
        switcher.setText(letter);
    }

    @Override
    public View makeView() {
        TextView myText = new TextView(getContext());
        myText.setTextColor(Color.BLACK);
        myText.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeSemiBold));
        myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return myText;
    }

    /**
     * Call this to add one additional {@link TextSwitcher} to animate
     */
    private void addSwitcher() {
        final TextSwitcher switcher = new TextSwitcher(getContext());
        addView(switcher);

        //show the appropriate view
        switcher.setFactory(this);
    }

    /**
     * Call this to remove the {@link TextSwitcher} at the given location
     */
    private void removeSwitcher(int wantedPosition) {
        // Ignores positions past the last child instead of letting removeViewAt fail.
        if (getChildCount() > 0 && getChildCount() - 1 >= wantedPosition) {
            removeViewAt(wantedPosition);
        }
    }


}
