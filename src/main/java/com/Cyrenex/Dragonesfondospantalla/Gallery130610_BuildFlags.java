package com.Cyrenex.Dragonesfondospantalla;

/** Build settings of the Gallery130610 screen. */
public final class Gallery130610_BuildFlags {
    private Gallery130610_BuildFlags() {
    }

    public static boolean isWallpaperDisabled() {
        return false;
    }
}
