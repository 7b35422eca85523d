package com.Cyrenex.Dragonesfondospantalla;

import android.app.Activity;
import android.content.Intent;

/**
 * Settings of the wallpaper fallback. The "set as" chooser is used, and no fallback screen ships
 * in this build, so when no app takes the chooser the wallpaper is written directly.
 */
public final class WallpaperFallback {
    private WallpaperFallback() {
    }

    public static boolean useChooser() {
        return true;
    }

    public static boolean isAvailable() {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
