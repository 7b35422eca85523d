package com.Cyrenex.Dragonesfondospantalla;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network's banner: the ad service is not part of this project, so the ad
 * row it is handed stays empty.
 */
public final class AdBanner {
    private AdBanner() {
    }

    public static void load(Activity activity, LinearLayout adLayout) {
    }
}
