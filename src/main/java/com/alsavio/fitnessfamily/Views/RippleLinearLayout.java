/*
 * Wraps whatever background the layout already has inside a RippleDrawable on API 21 and later, so
 * touches draw a ripple over it. It also moves the ripple's origin to follow the touch point.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RippleLinearLayout extends LinearLayout {

    /**
     * Ripple colour, given as an ARGB hex string and used for every ripple this layout draws.
     */
    private int mColor = Color.parseColor("#d3000000");
    private RippleDrawable mRippleDrawable;

    public RippleLinearLayout(Context context) {
        super(context);
        create();
    }

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        create();
    }

    public RippleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        create();
    }

    /**
     * Runs after the superclass constructor has applied any XML background, so that background
     * becomes the ripple's content layer, and a null mask keeps the ripple inside the content's
     * bounds. Below Lollipop nothing changes and false is returned.
     */
    public boolean create(){
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Drawable background = getBackground();
            mRippleDrawable = new RippleDrawable(ColorStateList.valueOf(mColor),background,null);
            setBackground(mRippleDrawable);
            success=true;
        }
        return success;
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        // The hotspot is where the ripple starts. mRippleDrawable stays null below Lollipop, so
        // older devices skip this step.
        if(mRippleDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mRippleDrawable.setHotspot(x,y);
        }
    }

}
