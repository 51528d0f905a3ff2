/*
 * Shows a one-button alert for a request failure or a missing connection, chosen by an integer
 * mode.
 */
package com.quanotor.PublicClassCall;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.quanotor.R;

/** Tells the user that a request failed (0) or that there is no connection (1). */
public class PostFailedDialog {
    Activity activity;

    public PostFailedDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Mode 1 gives the no-connection title and message; every other value, not only 0, gives the
     * request-failed pair.
     */
    public void onSetDialogMsgNTitle(int mode) {
        new AlertDialog.Builder(activity)
                .setTitle(mode == 1 ? R.string.no_connection_title : R.string.request_failed_title)
                .setMessage(mode == 1 ? R.string.check_connection : R.string.failed_reached_data)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
