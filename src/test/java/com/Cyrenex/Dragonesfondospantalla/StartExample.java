/*
 * Finds the launcher activity the way the system does, from the manifest's MAIN and LAUNCHER
 * entry, and builds it. It then idles the main looper in short waits until every visible thumbnail
 * has a drawable or the wait limit runs out. Finally it draws the window's decor view into a
 * bitmap and writes it out as a PNG.
 */
package com.Cyrenex.Dragonesfondospantalla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as its host: launches the manifest's launcher activity, lets
 * the thumbnails load, and saves the screen as target/gallery.png. The README's start command runs
 * it; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // setPackage limits the lookup to this app. If the manifest declared no launcher,
        // resolveActivity would return null and this chain would throw.
        String launcher = context.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        main.setClassName(context, launcher);
        // asSubclass fails fast with ClassCastException if the resolved name isn't an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main)
                .setup().get();

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // At most 250 waits of 20 ms each, about 5 seconds in all. Each wait is followed by an
        // idle so that finished loads reach their views, and the loop stops as soon as every
        // thumbnail shows.
        for (int wait = 0; wait < 250 && !thumbnailsShown(grid); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so a zero-sized view would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, so the target folder must exist when the
        // file is opened.
        File png = new File("target/gallery.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The gallery screen is saved as " + png);
    }

    /**
     * True only when the grid has children and every child's thumbnail has a drawable. An empty
     * grid counts as not ready, so the wait goes on.
     */
    private static boolean thumbnailsShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
    }
}
