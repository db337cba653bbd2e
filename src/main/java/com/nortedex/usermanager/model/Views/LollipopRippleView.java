/*
 * Gives views touch-feedback backgrounds on API 21 and up. setSelectableBackground resolves the
 * theme's selectable item background, borderless or bounded, from the context and puts it on the
 * view. The on methods return a RippleBuilder that gathers color, mask and maximum radius. Its
 * create wraps the view's current background in a RippleDrawable. Below Lollipop, both paths
 * return false and leave the view unchanged.
 */
package com.nortedex.usermanager.model.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LollipopRippleView {

    private LollipopRippleView(){}

    public static RippleBuilder on(View view) {
        return on(view, true);
    }

    public static RippleBuilder on(View view, boolean set) {
        return new RippleBuilder(view, set);
    }

    public static boolean setSelectableBackground(Context context, View view){
        return setSelectableBackground(context, view, true);
    }

    /**
     * Returns true once the themed drawable is read, even when view is null and nothing is set. It
     * returns false below API 21 or with a null context.
     */
    public static boolean setSelectableBackground(Context context, View view, boolean boarderLess){
        boolean result = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && context != null){
            int[] attrs = null;
            if(boarderLess){
                attrs = new int[] { android.R.attr.selectableItemBackgroundBorderless };
            }else {
                attrs = new int[] { android.R.attr.selectableItemBackground };
            }

            if(attrs != null) {
                TypedArray ta = context.obtainStyledAttributes(attrs);
                if(ta != null) {
                    Drawable selectableBackground = ta.getDrawable(0);
                    // The drawable is read before recycle because the TypedArray must not be used
                    // after it is recycled.
                    ta.recycle();
                    if (view != null)
                        view.setBackground(selectableBackground);
                    result = true;
                }
            }
        }

        return result;
    }

    public static class RippleBuilder {
        private View mView;
        /**
         * Black ripple unless setColor is called.
         */
        private int mColor = Color.parseColor("#000000");
        private boolean mSet;
        private Drawable mMask;
        /**
         * Zero means unset; setRadius ignores values of zero or less, so the platform default
         * radius applies.
         */
        private int mMaxRadius;

        /**
         * Holds the drawable built by the last successful create; it is null before that.
         */
        RippleDrawable mRippleDrawable;

        public RippleBuilder(View view, boolean set) {
            mView = view;
            mSet = set;

        }

        public RippleBuilder setColor(int color) {
            mColor = color;
            return this;
        }

        public RippleBuilder setMask(Drawable mask) {
            mMask = mask;
            return this;
        }

        public RippleBuilder setMaxRadius(int maxRadius) {
            mMaxRadius = maxRadius;
            return this;
        }


        /**
         * Returns false and leaves the view untouched when the view is null, set is false, or the
         * API is below 21. The view's existing background becomes the ripple content, so its look
         * stays under the ripple. A null mMask is passed straight through.
         */
        public boolean create() {
            boolean result = false;
            if (mView != null && mSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable background = mView.getBackground();
                mRippleDrawable = new RippleDrawable(ColorStateList.valueOf(mColor), background, mMask);
                // This must follow the assignment above, because setRadius invokes on
                // mRippleDrawable.
                setRadius(mMaxRadius);
                mView.setBackground(mRippleDrawable);
                result = true;
            }

            return result;
        }

        /**
         * Looks up setMaxRadius(int) by reflection on the drawable's runtime class and invokes it.
         * For example, 48 leads to setMaxRadius(48), while 0 or a negative value does nothing. Any
         * lookup or invocation exception is printed and ignored, which keeps the default radius.
         */
        private void setRadius(int maxRadius) {
            if (maxRadius > 0)
                try {
                    Class RippleDrawableClass = Class.forName(mRippleDrawable.getClass().getName());
                    Method setMaxRadiusMethod = RippleDrawableClass.getMethod("setMaxRadius", int.class);
                    setMaxRadiusMethod.invoke(mRippleDrawable, maxRadius);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
        }
    }
}
