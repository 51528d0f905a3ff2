/*
 * Sets the given Typeface on the paint both for measuring and for drawing, so measured text widths
 * match what is drawn.
 */
package com.quanotor.Helper;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/** A TypefaceSpan that draws with the given Typeface rather than a family name. */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface newType;

    /**
     * The family name goes only to the superclass; drawing always uses type.
     */
    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(newType);
    }
}
