/*
 * Starts the given intent from the given activity by handing it straight to startActivity.
 */
package com.Cyrenex.Dragonesfondospantalla;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
