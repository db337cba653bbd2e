package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;

/**
 * TextView in the app's fonts. A font is chosen by name: a key of FitnessUtils.getTypefaceMap()
 * ("Regular", "Light", "Semi_Bold", "Bold") or a font file in assets, with or without its ".otf"
 * extension ("titillium_bold"). The view starts in the normal font (string font_normal).
 */
public class FitnessTextView extends AppCompatTextView {

    /**
     * Shared by all instances and filled on first use, so each font file is loaded once.
     */
    private static ArrayMap<String, Typeface> sTypefaces;

    public FitnessTextView(Context context) {
        this(context, null);
    }

    public FitnessTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FitnessTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout editor cannot load the assets.
        if (!isInEditMode()) {
            setFont(context.getString(R.string.font_normal));
        }
    }

    /**
     * A name found in the map is returned as it is. Any other name must be an asset file, which is
     * loaded once and then cached.
     */
    public static Typeface getFont(String fontName) {
        if (sTypefaces == null) {
            // Started from FitnessUtils's map, so its keys never touch the assets.
            sTypefaces = FitnessUtils.getTypefaceMap();
        }
        Typeface typeface = sTypefaces.get(fontName);
        if (typeface == null) {
            // "titillium_bold" becomes "titillium_bold.otf", while a name containing a dot such as
            // "x.ttf" is used unchanged.
            String file = fontName.contains(".") ? fontName : fontName + ".otf";
            // Uses the application context, so the call does not depend on the caller's context.
            typeface = Typeface.createFromAsset(FitnessApplication.getContext().getAssets(), file);
            // Cached under the name as asked, so "titillium_bold" and "titillium_bold.otf" are two
            // entries for the same file.
            sTypefaces.put(fontName, typeface);
        }
        return typeface;
    }

    /**
     * Null or empty names keep the current typeface.
     */
    public void setFont(String fontName) {
        if (!TextUtils.isEmpty(fontName)) {
            setTypeface(getFont(fontName));
        }
    }
}
