/*
 * Extends TextView so that a font named in XML through the fontName styleable attribute is loaded
 * from the app's assets and applied. Loaded typefaces are kept in a static map shared by every
 * instance and by direct callers of getFont, so each name is read from assets once and reused
 * afterwards. No custom font is loaded in the layout editor preview.
 */
package com.nortedex.f22share.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nortedex.f22share.R;

public class ShareTextView extends TextView {

    /**
     * Asset file names without the .ttf suffix, which getFont adds.
     */
    public static final String FONT_1 = "Lato-Regular";
    public static final String FONT_2 = "Lato-Light";
    public static final String FONT_3 = "futuramc";
    public static final String FONT_4 = "NeoSans";
    public static final String FONT_5 = "Exo2-Regular";
    public static final String FONT_5_B = "Exo2-Bold";
    public static final String FONT_6 = "Helvetica_LT_107_Extra_Black_Condensed";
    public static final String FONT_7 = "Assistant-Regular";
    public static final String FONT_8 = "futurxkc";
    public static final String FONT_9 = "Marvel-Regular";
    public static final String FONT_10 = "BOYCOTT_";
    public static final String FONT_11 = "lobster-two.bold-italic";
    public static final String FONT_12 = "Antonio-Regular";
    public static final String FONT_13 = "HelveticaNeueLight";
    public static final String FONT_14 = "HelveticaNeueMed";

    /**
     * Keyed by the name exactly as passed, so "Lato-Regular" and "Lato-Regular.ttf" become two
     * entries that load the same asset.
     */
    private static ArrayMap<String, Typeface> mTypefaces = new ArrayMap<>();

    public ShareTextView(Context context) {
        this(context, null);
    }

    public ShareTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray values = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ShareTextView, 0, 0);
            try {
                String font = values.getString(R.styleable.ShareTextView_fontName);
                setFont(font);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Recycled on every path so the typed array is returned for reuse.
                values.recycle();
            }
        }
    }

    public static Typeface getFont(Context context, String fontName){
        Typeface typeface;
        if (mTypefaces.containsKey(fontName)) {
            typeface = mTypefaces.get(fontName);
        } else {
            // Adds the extension unless ".ttf" already appears anywhere in the name, so
            // "lobster-two.bold-italic" becomes "lobster-two.bold-italic.ttf".
            String font = fontName.contains(".ttf") ? fontName : fontName + ".ttf";
            typeface = Typeface.createFromAsset(context.getAssets(), font);
            mTypefaces.put(fontName, typeface);
        }
        return typeface;
    }

    public void setFont(String fontName) {
        // A null or empty name leaves the current typeface unchanged.
        if (!TextUtils.isEmpty(fontName)) {
            setTypeface(getFont(getContext(), fontName));
        }
    }

}
