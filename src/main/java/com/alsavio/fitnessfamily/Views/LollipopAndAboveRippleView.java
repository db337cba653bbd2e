/*
 * Gives a view a touch-ripple background on API 21 and above, and reports whether it was applied.
 * RippleBuilder collects a colour, a mask and a radius through chained setters; create() then
 * wraps the view's current background in a RippleDrawable. setSelectableBackground takes the
 * theme's selectable-item drawable instead, borderless by default. On older platform versions both
 * paths return false without touching the view.
 */
package com.alsavio.fitnessfamily.Views;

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

public class LollipopAndAboveRippleView {

    public static class RippleBuilder {

        /**
         * Package-private. It holds the drawable built by the latest create() call, so that
         * setRadius can act on it.
         */
        RippleDrawable mRippleDrawable;
        private int mColor;
        private Drawable mMask;
        /**
         * Defaults to 0, which makes setRadius skip and leaves the ripple at its own default
         * radius.
         */
        private int mMaxRadius;
        private boolean mSet;
        private View mView;

        public RippleBuilder(View view, boolean set) {
            // The ripple colour is opaque black unless setColor is called.
            mColor = Color.parseColor("#000000");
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
         * Returns false and changes nothing when the view is null, when set is false, or when the
         * platform is below Lollipop.
         */
        public boolean create() {
            boolean result = false;

            if (mView != null && mSet) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Drawable background = mView.getBackground();
                    // The existing background becomes the ripple's content layer, so the view
                    // keeps its look underneath the ripple; the mask may be null.
                    mRippleDrawable = new RippleDrawable(ColorStateList.valueOf(mColor), background, mMask);
                    setRadius(mMaxRadius);
                    mView.setBackground(mRippleDrawable);
                    result = true;
                }
            }

            return result;
        }


        /**
         * Calls setRadius on the drawable through reflection. Any lookup or invocation failure is
         * printed and swallowed, which leaves the default radius.
         */
        private void setRadius(int maxRadius) {

            if (maxRadius > 0) {
                try {
                    Class<?> clazz;
                    clazz = Class.forName(mRippleDrawable.getClass().getName());

                    Method setMaxRadius = clazz.getMethod("setRadius", int.class);
                    setMaxRadius.invoke(mRippleDrawable, maxRadius);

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


    private LollipopAndAboveRippleView() {
    }

    /**
     * Shorthand for on(view, true), so create() applies the ripple.
     */
    public static RippleBuilder on(View view) {
        return on(view, true);
    }

    public static RippleBuilder on(View view, boolean set) {
        return new RippleBuilder(view, set);
    }

    public static boolean setSelectableBackground(Context context, View view) {
        return setSelectableBackground(context, view, true);
    }

    /**
     * Returns true only on API 21 and above with a non-null context and a non-null TypedArray. A
     * null view still gets true back, but nothing is set.
     */
    public static boolean setSelectableBackground(Context context, View view, boolean boarderLess) {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null) {

            int attrsArr[] = null;

            if (boarderLess) {
                attrsArr = new int[]{android.R.attr.selectableItemBackgroundBorderless};
            } else {
                attrsArr = new int[]{android.R.attr.selectableItemBackground};
            }

            if (attrsArr != null) {
                TypedArray ta = context.obtainStyledAttributes(attrsArr);
                if (ta != null) {
                    Drawable selectableBackground = ta.getDrawable(0);
                    // The TypedArray is recycled as soon as the drawable has been read, before the
                    // view is touched.
                    ta.recycle();


                    if (view != null) {
                        view.setBackground(selectableBackground);
                    }
                    return result;
                }
            }
            result = false;

        } else {
            result = false;
        }

        return result;
    }
}
