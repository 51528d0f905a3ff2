/*
 * Opens a link with an ACTION_VIEW intent: the app link when the named package is installed, and
 * the store link otherwise.
 */
package com.quanotor.PublicClassCall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Opens a link in another app when it is installed, else that app's store page. */
public class ExternalAppRedirect {
    Context context;
    Activity activity;

    public ExternalAppRedirect(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void onExternalAppRedirect(String uri, String packageName, String storeUri) {
        String target = uri;
        try {
            // Used only as a presence test: it throws NameNotFoundException when the package is
            // absent, and the target switches to storeUri.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            target = storeUri;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
    }
}
