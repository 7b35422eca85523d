package android.app.wallpaper;

/** Missing from android-all 15; Robolectric's WallpaperManager shadow names it. */
public final class WallpaperDescription {
}
