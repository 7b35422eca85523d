package com.Cyrenex.Dragonesfondospantalla;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads one asset image into the cache off the main thread, then shows it in the view only if
 * the view's tag still names that image (a recycled view may have moved on).
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String imageRef;
    private final ImageCache imageCache;

    public ImageLoadTask(ImageView imageView, String imageRef) {
        this.imageView = imageView;
        this.imageRef = imageRef;
        this.imageCache = ImageCache.getInstance(imageView.getContext());
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        return imageCache.load(imageRef);
    }

    @Override
    protected void onPostExecute(BitmapDrawable bitmap) {
        if (bitmap != null && imageRef.equals(imageView.getTag())) {
            imageView.setImageDrawable(bitmap);
            imageView.setTag(null);
        }
    }
}
