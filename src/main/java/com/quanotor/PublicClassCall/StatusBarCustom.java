/*
 * Colours an activity's status bar as a side effect of construction. The String constructors turn
 * a colour string into an int, falling back to the default colour, and every path ends in the int
 * constructor.
 */
package com.quanotor.PublicClassCall;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.quanotor.MainActivity;
import com.quanotor.UniversalVariable;

/** Colours the activity's status bar: the merchant's theme colour, or the one given. */
public class StatusBarCustom {

    public StatusBarCustom(Activity activity) {
        // Takes the merchant colour as loaded at start.
        this(activity, MainActivity.theme_color);
    }

    public StatusBarCustom(Activity activity, String color) {
        this(activity, parse(color));
    }

    // A blank or unreadable colour from the merchant's settings gives the default colour.
    private static int parse(String color) {
        try {
            // "#1E88E5" gives 0xFF1E88E5; an empty string throws StringIndexOutOfBoundsException
            // and "#12" throws IllegalArgumentException, and both give default_color.
            return Color.parseColor(color);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return UniversalVariable.default_color;
        }
    }

    public StatusBarCustom(Activity activity, int color) {
        // Below Lollipop there is no status-bar colour call, so nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and system-bar drawing enabled, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
