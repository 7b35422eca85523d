/*
 * Detail screen for a single gallery photo. The tapped position arrives as an int extra and
 * becomes an asset path under Gallery130610/gallery_0/. The image comes from ImageCache at once
 * when cached, or later from an ImageLoadTask that fills the view. Up leads to the first loadable
 * class named in the activity_000_classes array.
 */
package com.Cyrenex.Dragonesfondospantalla;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows one photo of the Gallery130610 grid, the one at "index_position". */
public class Gallery130610_Content extends AndromoActivity {
    /**
     * Shared by every instance; it holds no state, so one object serves them all.
     */
    private static AndromoActivity.ParentNavigation parentNavigation = new AndromoActivity.ParentNavigation();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery130610_activity_title);
        // A missing extra falls back to 0, the first photo. A position past the array's end throws
        // at the lookup below.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery130610_photo_files);
        String imageRef = "Gallery130610/gallery_0/" + photoFiles[position];
        ImageView photo = findViewById(R.id.photo);
        // The tag marks the image this view is waiting for. ImageLoadTask sets a drawable only
        // while the tag still equals imageRef.
        photo.setTag(imageRef);
        BitmapDrawable bitmap = ImageCache.getInstance(this).getBitmap(imageRef, new ImageLoadTask(photo, imageRef));
        if (bitmap != null) {
            photo.setImageDrawable(bitmap);
            // Cleared on a cache hit so the view no longer counts as waiting, the same state the
            // load task leaves after it sets the image.
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery130610_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The Up arrow shows only when a class named in activity_000_classes loads.
        return parentNavigation.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
