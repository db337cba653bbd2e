package com.nortedex.f22share;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that draws its text with a given Typeface (the framework's TypefaceSpan takes only a family
 * name). Bold or italic asked by the text's current style but missing from the font are faked.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        Typeface old = paint.getTypeface();
        // A paint without a typeface counts as normal style.
        int oldStyle = old == null ? 0 : old.getStyle();
        // Style bits the text asks for but the typeface lacks. Bold text with a regular font gives
        // BOLD, so bold is faked; a bold font gives 0.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            // The fake flags are only set here, never cleared.
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            // A -0.25 skew slants the glyphs to the right as a fake italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
