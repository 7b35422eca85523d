package com.Cyrenex.Dragonesfondospantalla;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/** The app's memory cache of decoded asset images, keyed by asset path. */
public final class ImageCache {
    private static ImageCache instance;
    private final Context appContext;
    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache(Context appContext) {
        this.appContext = appContext;
        // An eighth of the heap, counted in bytes of bitmap data.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new ImageCache(appContext);
        }
        return instance;
    }

    /** Returns the cached image at once, or null after starting loadTask to load it. */
    public BitmapDrawable getBitmap(String imageRef, ImageLoadTask loadTask) {
        BitmapDrawable bitmap = cache.get(imageRef);
        if (bitmap == null && loadTask != null) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return bitmap;
    }

    /** Decodes the asset and keeps it in the cache; null if it can't be read. */
    BitmapDrawable load(String imageRef) {
        AssetManager assets = appContext.getAssets();
        Resources resources = appContext.getResources();
        try (InputStream in = assets.open(imageRef)) {
            Bitmap decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) {
                return null;
            }
            BitmapDrawable bitmap = new BitmapDrawable(resources, decoded);
            cache.put(imageRef, bitmap);
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
