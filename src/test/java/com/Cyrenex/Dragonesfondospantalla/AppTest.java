package com.Cyrenex.Dragonesfondospantalla;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Starts the gallery as the app does and works its tiles as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Gallery130610 gallery;

    @Before
    public void startGallery() {
        // Image loads run on the calling thread; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        gallery = Robolectric.buildActivity(Gallery130610.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ImageView tile(int position) {
        return (ImageView) gallery.recyclerView.getChildAt(position).findViewById(R.id.thumbnail);
    }

    /** Long-presses a tile and returns the context menu dialog that opens. */
    AlertDialog longPress(int position) {
        gallery.recyclerView.getChildAt(position).performLongClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Long-presses a tile and chooses the menu item of the given group. */
    void choose(int position, int groupId) {
        ListView list = longPress(position).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getGroupId() == groupId) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item of group " + groupId);
    }

    String asset(int position) {
        return "Gallery130610/gallery_0/" + gallery.getResources().getStringArray(R.array.Gallery130610_photo_files)[position];
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    byte[] assetBytes(int position) throws IOException {
        return read(gallery.getAssets().open(asset(position)));
    }

}
