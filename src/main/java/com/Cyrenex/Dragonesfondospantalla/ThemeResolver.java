package com.Cyrenex.Dragonesfondospantalla;

import android.content.Context;

public final class ThemeResolver {
    private ThemeResolver() {
    }

    /** The theme the app's screens run with, as the manifest sets it. */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
