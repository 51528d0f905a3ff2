/*
 * A NumberPicker that adds nothing; its two-argument constructor lets layouts inflate it from XML.
 */
package com.quanotor.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class ExtendedNumberPicker extends NumberPicker {

    public ExtendedNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
