/*
 * Loads a Typeface from the app's assets by file path, for use by spans such as
 * CustomTypefaceSpan.
 */
package com.quanotor.Helper;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    /** The font file of that name in assets. */
    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}
