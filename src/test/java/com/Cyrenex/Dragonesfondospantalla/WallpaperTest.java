/*
 * Robolectric checks of the set-as-wallpaper item in the tile long-press menu. Before copying
 * anything, the gallery needs storage permission, asking through a rationale dialog when the
 * system wants one. With a grant, it copies the asset into a Pictures subfolder, has it scanned,
 * and offers a MediaStore URI to a set-as chooser. When no app can take that chooser, the
 * wallpaper is written directly, and a toast follows the first change broadcast.
 */
package com.Cyrenex.Dragonesfondospantalla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class WallpaperTest extends AppTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Group id of the wallpaper item in the gallery's long-press menu.
     */
    private static final int WALLPAPER = 1;

    /**
     * Where the gallery puts its copies: a named subfolder of the public Pictures directory.
     */
    private File copy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Dragones fondos de pantalla/" + name);
    }

    /**
     * Null while nothing has asked for a permission.
     */
    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(gallery).getLastRequestedPermission();
    }

    @Test
    public void withoutGrantItAsksAndCopiesNothing() {
        // Without a grant, the gallery asks for storage under request code 2 and copies nothing
        // until a result arrives.
        choose(0, WALLPAPER);
        assertEquals(2, lastRequest().requestCode);
        assertArrayEquals(new String[]{STORAGE}, lastRequest().requestedPermissions);
        assertFalse(copy("wallpaper.jpg").exists());
    }

    @Test
    public void rationaleAsksOnlyThroughItsPositiveButton() {
        // With the rationale flag set, a dialog comes first. Its negative button must not request,
        // and only the positive one does.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        choose(0, WALLPAPER);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Null proves the negative button closed the dialog without a request.
        assertNull(lastRequest());

        choose(0, WALLPAPER);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, lastRequest().requestCode);
        assertArrayEquals(new String[]{STORAGE}, lastRequest().requestedPermissions);
    }

    @Test
    public void onlyAGrantGoesOnToSetTheWallpaper() {
        choose(2, WALLPAPER);
        // A denial and an empty grant array, the form a cancelled request takes, must both stop
        // before any copy.
        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[0]);
        assertFalse(copy("wallpaper.jpg").exists());

        // Only a granted result, with the permission also granted to the app, goes on to copy the
        // file.
        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(copy("wallpaper.jpg").exists());
    }

    @Test
    public void withGrantEachSetCopiesTheAssetAndOpensSetAsChooser() throws IOException {
        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        // Two sets of the same tile give wallpaper.jpg and then wallpaper1.jpg, so the first copy
        // is kept rather than overwritten. Both must hold the asset's bytes.
        choose(1, WALLPAPER);
        choose(1, WALLPAPER);
        for (String name : new String[]{"wallpaper.jpg", "wallpaper1.jpg"}) {
            assertArrayEquals(assetBytes(1), read(new FileInputStream(copy(name))));
        }
        List<Intent> broadcasts = shadowOf(gallery.getApplication()).getBroadcastIntents();
        // The latest broadcast must be the scan of the newest copy, which brings it into
        // MediaStore.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy("wallpaper1.jpg").getPath(), scan.getData().getPath());

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        Uri image = attach.getData();
        assertEquals("content", image.getScheme());
        // The chooser gets a MediaStore content URI rather than a file path, with both read and
        // write grants for the app that receives it.
        assertTrue(image.toString().startsWith(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(grants, attach.getFlags() & grants);
    }

    @Test
    public void anExistingMediaRowIsReusedAndItsCursorClosed() {
        // The fake cursor makes the MediaStore query find a row with _ID 7. The gallery must reuse
        // that row instead of adding one, and must close the cursor afterwards.
        RowCursor row = new RowCursor();
        shadowOf(gallery.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        choose(0, WALLPAPER);
        Intent attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected URI is EXTERNAL_CONTENT_URI with the row id appended.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), attach.getData());
        assertTrue(row.isClosed());
    }

    /** A MediaStore answer of one row, _ID 7. */
    private static class RowCursor extends BaseCursor {
        /**
         * Set by close so the test can check the gallery released the cursor.
         */
        private boolean closed;

        @Override
        public boolean moveToFirst() {
            // Claims a first row exists, so the gallery goes on to read an id from it.
            return true;
        }

        @Override
        public int getColumnIndex(String columnName) {
            // Every column name maps to index 0, which getInt answers.
            return 0;
        }

        @Override
        public int getInt(int columnIndex) {
            // The row id the test expects at the end of the URI.
            return 7;
        }

        @Override
        public void close() {
            closed = true;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }
    }

    @Test
    public void withNoChooserAppTheWallpaperIsWrittenAndReportedOnce() {
        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        // checkActivities makes startActivity throw when no activity matches. The chooser then
        // can't open, and the direct-write path runs.
        shadowOf(gallery.getApplication()).checkActivities(true);
        choose(0, WALLPAPER);
        // The wallpaper is set at once, but no toast shows until the system reports the change.
        assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(0, ShadowToast.shownToastCount());

        // The toast waits for the system's WALLPAPER_CHANGED broadcast.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A second broadcast adds no toast, so only the first change is reported.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
