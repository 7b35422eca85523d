/*
 * Robolectric checks of the gallery screen, run with native graphics so that bitmaps really decode
 * and can be compared pixel by pixel. Each test starts from the gallery AppTest builds, where
 * image loads run inline and their results arrive when the main looper idles. The tests cover
 * layout geometry, the cache and the stale-view guard of image loading, the trip to the detail
 * screen and back by Up, the long-press menu, and the share URI that FileAssetProvider serves.
 */
package com.Cyrenex.Dragonesfondospantalla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * NATIVE mode gives real bitmap decoding and pixels, which the sameAs comparisons below depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends AppTest {

    /**
     * Reference image decoded straight from the asset, bypassing ImageCache, so each comparison
     * checks what a view shows against the file itself.
     */
    private Bitmap decoded(int position) throws IOException {
        return BitmapFactory.decodeStream(gallery.getAssets().open(asset(position)));
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void startShowsTitledGridOfSquareTilesWithoutUp() {
        ActionBar actionBar = gallery.getSupportActionBar();
        assertEquals(gallery.getString(R.string.Gallery130610_activity_title), actionBar.getTitle());
        // The gallery is the top screen, so the Up flag must be clear.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The default 320x470 display: a third of 320 is 106, which leaves room for a fourth column.
        assertEquals(4, ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount());
        // The loops below use these three children, and tile(i) indexes them by child position.
        assertEquals(3, gallery.recyclerView.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(80, tile(i).getWidth());
            assertEquals(80, tile(i).getHeight());
        }
        // 4 dp of spacing between tiles: 2 px on each side at this density.
        assertEquals(2, gallery.recyclerView.getChildAt(0).getLeft());
        // Each span is 320 / 4 = 80 px wide, and the decoration insets a child 2 px into its span.
        // So child 0 starts at 0 + 2 = 2 and child 1 at 80 + 2 = 82.
        assertEquals(82, gallery.recyclerView.getChildAt(1).getLeft());
    }

    @Test
    public void tilesShowTheirOwnImagesAndCacheHitsShowAtOnce() throws IOException {
        for (int i = 0; i < 3; i++) {
            // Each tile must show its own asset's pixels. A cleared tag shows the load finished
            // for that very view.
            assertTrue(shown(tile(i)).sameAs(decoded(i)));
            assertNull(tile(i).getTag());
        }
        // Guards the check above: if two assets decoded alike, matching images wouldn't prove each
        // tile got its own.
        assertTrue(!decoded(0).sameAs(decoded(1)));

        // Binding a fresh holder to position 2, which the grid has already loaded, must show the
        // image through the cache hit with no looper idle in between.
        RecyclerView.ViewHolder holder = gallery.adapter.onCreateViewHolder(gallery.recyclerView, 0);
        gallery.adapter.onBindViewHolder(holder, 2);
        ImageView thumbnail = (ImageView) holder.itemView.findViewById(R.id.thumbnail);
        assertTrue(shown(thumbnail).sameAs(decoded(2)));
        assertNull(thumbnail.getTag());
    }

    @Test
    public void loadLeavesAViewThatMovedOnToAnotherImage() {
        // The view's tag names asset 1 while the task loads asset 0, as with a recycled view bound
        // again. onPostExecute must leave both the drawable and the tag untouched.
        ImageView moved = new ImageView(gallery);
        moved.setTag(asset(1));
        new ImageLoadTask(moved, asset(0)).execute();
        // The load runs inline through AppTest's executor, and idling the main looper delivers
        // onPostExecute.
        idle();
        assertNull(moved.getDrawable());
        assertEquals(asset(1), moved.getTag());
    }

    @Test
    public void tapOpensThatPhotoAndUpReturnsToGallery() throws IOException {
        // Tapping the second child must open the detail screen for position 1, with CLEAR_TOP set.
        gallery.recyclerView.getChildAt(1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery130610_Content.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("index_position", -1));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The detail screen is started from the very intent the tap sent, so both sides must agree
        // on the extra's key.
        Gallery130610_Content content = Robolectric.buildActivity(Gallery130610_Content.class, open).setup().get();
        idle();
        assertTrue(shown((ImageView) content.findViewById(R.id.photo)).sameAs(decoded(1)));
        assertEquals(gallery.getString(R.string.Gallery130610_activity_title), content.getSupportActionBar().getTitle());
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Up must start the gallery and finish the detail screen.
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertEquals(Gallery130610.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    @Test
    public void longPressMenuCarriesTilePositionInBothItems() {
        // Both items carry item id 2, the tile's position. The group id tells wallpaper (1) from
        // share (3).
        AlertDialog menu = longPress(2);
        assertEquals(gallery.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        ListView list = menu.getListView();
        assertEquals(2, list.getCount());
        MenuItem wallpaper = (MenuItem) list.getItemAtPosition(0);
        MenuItem share = (MenuItem) list.getItemAtPosition(1);
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(3, share.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(2, share.getItemId());
        assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle().toString());
        assertEquals(gallery.getString(R.string.photo_context_menu_share), share.getTitle().toString());
    }

    @Test
    public void shareSendsProviderUriThatServesTheAsset() throws IOException {
        // Group 3 is the share item, as the menu test above shows.
        choose(1, 3);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider's authority followed by the asset path, which FileAssetProvider
        // opens after dropping the leading slash.
        assertEquals("content://com.Cyrenex.Dragonesfondospantalla.provider.FileAssetProvider/" + asset(1), stream.toString());
        // Reading through the content resolver must give back the asset's exact bytes.
        assertArrayEquals(assetBytes(1), read(gallery.getContentResolver().openInputStream(stream)));
        assertEquals("image/jpeg", gallery.getContentResolver().getType(stream));
        try {
            // A path that names no asset must surface as FileNotFoundException, not as some other
            // error.
            gallery.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
            throw new AssertionError("a path with no asset opened");
        } catch (FileNotFoundException expected) {
        }
    }
}
