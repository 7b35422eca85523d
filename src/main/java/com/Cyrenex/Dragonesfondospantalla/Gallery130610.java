/*
 * Shows a grid of image assets and, for each tile, opens a detail screen, sets the image as
 * wallpaper, or shares it. onCreate sizes square columns from the display and hands the width to
 * PhotoAdapter. Its holders report clicks back through PhotoClickListener and build a context menu
 * whose group id picks the action and whose item id carries the adapter position. Setting a
 * wallpaper first checks storage-write permission, keeping the position in pendingPosition until
 * onRequestPermissionsResult. It then either streams the asset straight to WallpaperManager or
 * copies it into public Pictures storage and offers it through an attach-data chooser.
 * wallpaperSetPending is shared with WallpaperReceiver, which shows a success toast once the
 * system reports the wallpaper change.
 */
package com.Cyrenex.Dragonesfondospantalla;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts as its own PhotoClickListener, so the adapter's tap callbacks land in openGalleryItem.
 * Positions from the adapter index both the thumbnail array and the photo_files array read by
 * getAssetPath, so the two arrays must agree in order and length for an action to reach the tapped
 * image.
 */
public class Gallery130610 extends AndromoActivity implements PhotoClickListener {
    /**
     * Read once at class load from the build flag. It is static so the static nested
     * PhotoViewHolder can read it when deciding whether to offer a context menu.
     */
    private static boolean wallpaperEnabled = !Gallery130610_BuildFlags.isWallpaperDisabled();
    /**
     * Static for the same reason as wallpaperEnabled. Nothing in this class changes it, so the
     * share entry is always offered.
     */
    private static boolean shareEnabled = true;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    /**
     * Set to 2 just before a permission request. The rationale dialog's listener reads the field
     * when it is clicked, not when it is built.
     */
    int permissionRequestCode;
    /**
     * -1 marks "not yet resolved", so the theme is looked up at most once per instance.
     */
    int themeId = -1;
    /**
     * Carries the tapped position across the asynchronous permission request, because the result
     * callback receives no position of its own.
     */
    private int pendingPosition;
    private int lastPosition = -1;
    /**
     * True only between a direct WallpaperManager.setStream call and either its failure or the
     * next wallpaper-changed broadcast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy. That pairing keeps exactly one
     * registration for each activity instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private static AndromoActivity.ParentNavigation parentNavigation = new AndromoActivity.ParentNavigation();
    private int columnWidth = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spanCount columns. 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;

    private Uri copyAssetToGallery(int position, boolean isWallpaper) {
        Uri asset = null;
        Uri fileUri = null;
        File storageDir = null;
        String assetPathString = getAssetPath(position);
        // getAssetPath returns an empty string for a blank array entry, and this test treats that
        // as "no image at this position".
        if (assetPathString != "") {
            asset = Uri.parse(assetPathString);

            if (asset != null) {
                String assetFileName = asset.getLastPathSegment();
                // Takes the text from the last dot onward, dot included. For example, "red.png"
                // gives ".png".
                String extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                String fileName = null;

                if (isWallpaper) {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    } else {
                        fileName = assetFileName;
                    }
                }
                // FROYO and later ask the platform for the public Pictures directory. Older builds
                // assemble the same path by hand under the external storage root. Both branches
                // end in the same app-named subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageDir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                            ),
                            File.separator + "Dragones fondos de pantalla"
                    );
                } else {
                    storageDir = new File(
                            Environment.getExternalStorageDirectory() + File.separator
                                    + "Pictures" + File.separator + "Dragones fondos de pantalla"
                    );
                }

                // Creates any missing parent folders so the FileOutputStream below can open the
                // target.
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                String storageDirPath = storageDir.getAbsolutePath();
                if (storageDirPath != null) {
                    storageDirPath = uniqueFilePath(storageDirPath, fileName, extension);
                }

                File fileInStorage = null;
                if (storageDirPath != null) {
                    fileUri = Uri.parse(storageDirPath);
                    if (fileUri != null) {
                        fileInStorage = new File(fileUri.getPath());
                    }
                }

                if (fileInStorage != null) {
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package. A compressed asset throws here and ends up in the catch below.
                        copyStreamToFile(assetManager.openFd(assetPathString), fileInStorage);
                        // Asks the media scanner to index the new file so galleries and MediaStore
                        // can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        // Removes the partly written file after a failed copy.
                        fileInStorage.delete();
                    }
                }
            }
        }
        return fileUri;
    }


    /**
     * Resolves a MediaStore content URI for file by matching its absolute path in the DATA column.
     * A found row yields the images URI with its id appended; for example, id 42 gives
     * .../images/media/42. With no row, an existing file gets a new row holding only DATA, and a
     * missing file gives null.
     */
    private static Uri getMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // The cursor is closed on both branches before returning, including when it is empty.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // The scan request from copyAssetToGallery is a broadcast and completes
            // asynchronously. The row may not exist yet, so one is inserted directly.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFilePath(String folderPath, String fileName, String extension) {
        String uniqueFilePath = fileName + extension;
        File existingFile = new File(folderPath, uniqueFilePath);
        int counter = 0;
        while (existingFile.exists()) {
            counter++;
            uniqueFilePath = fileName + counter + extension;
            existingFile = new File(folderPath, uniqueFilePath);
        }
        return "file://" + folderPath + File.separator + uniqueFilePath;
    }

    /**
     * Copies the descriptor's stream into outputFile through 8 KB buffered chunks. Any IOException
     * from the copy or from closing is printed and rethrown so the caller can delete the file.
     */
    private static void copyStreamToFile(AssetFileDescriptor assetFileDescriptor, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            byte[] buffer = new byte[8192];
            int bytesRead;
            // read returns -1 at end of stream. Writing only bytesRead bytes keeps the last,
            // shorter chunk from carrying stale buffer data.
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }

    /**
     * Maps a position to an asset path inside the gallery folder using the photo_files array. For
     * example, an entry "a.jpg" gives "Gallery130610/gallery_0/a.jpg", and a blank entry gives an
     * empty string. A position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int position) {
        String assetPath = null;
        String[] photoFiles = getResources().getStringArray(R.array.Gallery130610_photo_files);
        if (!"".equals(photoFiles[position])) {
            assetPath = "Gallery130610/gallery_0/" + photoFiles[position];

        } else {
            assetPath = "";
        }
        return assetPath;
    }

    /**
     * Below GINGERBREAD, when WallpaperFallback.useChooser is false, streams the asset directly to
     * WallpaperManager. Every other case goes through openSetAsChooser, which does not set
     * wallpaperSetPending and so never triggers the success toast.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.useChooser()) {
                String assetPathString = getAssetPath(position);
                if (assetPathString != "") {
                    try {
                        // Set before setStream so the flag is already true whenever the change
                        // broadcast reaches WallpaperReceiver.
                        wallpaperSetPending = true;
                        AssetManager assetManager = getResources().getAssets();
                        InputStream is = assetManager.open(assetPathString);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(is);
                        } finally {
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Clearing the flag on failure stops a later, unrelated wallpaper change
                        // from showing a success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } else {
                openSetAsChooser(position);
            }
        }
    }

    /**
     * Copies the asset into Pictures as a "wallpaper" file, which needs the storage permission
     * requested in onContextItemSelected. It then looks up that file's MediaStore URI and offers
     * it through an ACTION_ATTACH_DATA chooser, so the user picks which app applies it.
     * wallpaperEnabled is true inside this branch, so the copy always takes the wallpaper name.
     */
    private void openSetAsChooser(int position) {
        if (wallpaperEnabled) {
            String assetPathString = getAssetPath(position);
            if (assetPathString != "") {
                Uri wallpaperUri = copyAssetToGallery(position, wallpaperEnabled);
                File wallpaperFile = new File(wallpaperUri.getPath());
                Uri imageUri = getMediaUri(this, wallpaperFile);
                // Without a MediaStore URI nothing is shown to the user.
                if (imageUri != null) {
                    Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                    i.setDataAndType(imageUri, "image/*");
                    i.putExtra("mimeType", "image/*");
                    // The grant flags let whichever app the user picks open the content URI.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task, separate from this activity's
                    // stack.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperFallback.isAvailable()) {
                            WallpaperFallback.show(this);
                        } else {
                            try {
                                if (assetPathString != "") {
                                    try {
                                        // Set before setStream so WallpaperReceiver can report the
                                        // resulting change.
                                        wallpaperSetPending = true;
                                        AssetManager assetManager = getResources().getAssets();
                                        InputStream is = assetManager.open(assetPathString);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            } catch (NullPointerException e2) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the detail activity, looked up by class name, with the tapped position under
     * "index_position". CLEAR_TOP brings back an existing instance on the stack instead of
     * stacking a second one. If the class cannot be loaded, the tap does nothing.
     */
    @Override
    public final void openGalleryItem(int position) {
        Class contentClass;
        try {
            contentClass = Class.forName("com.Cyrenex.Dragonesfondospantalla.Gallery130610_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(Gallery130610.this, intent);
        } catch (ClassNotFoundException e) {
        }
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery130610_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported for this screen, unlike the title, which comes from resources.
        return "Photo Index";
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
        return false;
    }

    /**
     * Delegates the up-navigation check to the shared static ParentNavigation helper with the
     * "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentNavigation.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id carries the adapter position (see onCreateContextMenu) and the group id
        // picks the action: 1 is wallpaper, 3 is share. RecyclerView.NO_POSITION is the value
        // getAdapterPosition gives for an unbound holder; such items fall through to super.
        int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        // Saved before any permission check so both the immediate path and
                        // onRequestPermissionsResult act on the same position.
                        pendingPosition = position;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // True after the user has declined once. The dialog then explains the
                            // need, and only its OK button goes on to request the permission.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery130610.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String rationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                                // Cancel shares this listener, but it is ignored, so
                                                // declining leaves the wallpaper unset.
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    ActivityCompat.requestPermissions(Gallery130610.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                }
                                            }
                                        };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // permissionRequestCode must match the case in
                                // onRequestPermissionsResult; otherwise the grant is passed to
                                // super and the wallpaper is never set.
                                ActivityCompat.requestPermissions(Gallery130610.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                            // Consumes the menu item while the permission request or dialog is
                            // pending. setAsWallpaper runs later from onRequestPermissionsResult.
                            return true;
                        }
                        // Reached only when the permission is already granted, so the wallpaper is
                        // set at once.
                        setAsWallpaper(pendingPosition);
                    }
                    return true;
                }
                // Consumed with no action. PhotoViewHolder never adds items in group 2.
                case 2: {
                    return true;
                }
                case 3: {
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            // The stream URI is the asset provider's authority with the asset path
                            // appended, so the receiving app reads the asset through that
                            // provider. The type is always image/jpeg, whatever the file
                            // extension.
                            String assetPathString = getAssetPath(position);
                            if (assetPathString != "") {
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.Cyrenex.Dragonesfondospantalla.provider.FileAssetProvider/" + assetPathString));
                                shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                        }
                        // A blank array entry leaves shareIntent null, so no chooser opens.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                }
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the layout work and paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, iFilter);

        if (themeId == -1) {
            themeId = ThemeResolver.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery130610_activity_title);
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Sets columnWidth to 1/3 of the shorter screen dimension.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Worked example on a 1000x1920 display: columnWidth = min(333, 640) = 333 and
            // spanCount = 1000/333 = 3. Since 1000/333.0 is about 3.003 and exceeds 3, spanCount
            // becomes 4, and columnWidth ends as 1000/4 = 250. On a 1080x1920 display the ratio is
            // exactly 3.0, so the result is 3 columns of 360.
            spanCount = display.getWidth() / columnWidth;
            // If horizontal space is left over, add another (smaller) column that fills that space.
            if (spanCount < display.getWidth() / (double) columnWidth)
                spanCount++;
            // Adjust column width to fill the horizontal space, use whole integer division to avoid
            // cumulative rounding error.
            columnWidth = display.getWidth() / spanCount;


            // Tiles are fixed squares, so the list's own size does not depend on its contents.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // The final columnWidth reaches every holder, making each thumbnail a columnWidth
            // square. The activity serves as both context and click listener.
            adapter = new PhotoAdapter(this, columnWidth, this);
            // Spacing between grid tiles
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The banner is loaded here and loaded again in onDelayedAdLoad into the same container.
        AdBanner.load(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate. Without it the registration would
        // outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Case 2 must match the value stored in permissionRequestCode. Only the first result is
        // checked because a single permission is requested. A denial simply does nothing.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies the layout that holds the recycler and ad container found in onCreate.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * A static nested class, so it keeps no hidden reference to the activity. It shows one tile
     * per entry of the thumbnail array, asking ImageCache for each bitmap and handing it a load
     * task bound to the tile's ImageView.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private PhotoClickListener clickListener;
        private final LayoutInflater inflater;
        private int columnWidth;
        private ImageCache imageCache = null;
        Resources resources;
        String[] photoFiles;
        /**
         * Thumbnails use this array, while the actions use photo_files through getAssetPath. Both
         * are indexed by the same position.
         */
        int photoIndexArrayId = R.array.Gallery130610_photo_index_files;

        /**
         * Initializes the data to be used to display views in the RecyclerView.
         */
        public PhotoAdapter(Context context, int columnWidth, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            // Read once here, so getItemCount stays fixed for the adapter's lifetime.
            this.photoFiles = resources.getStringArray(this.photoIndexArrayId);
            this.columnWidth = columnWidth;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null && photoHolder.thumbnail != null) {
                String imageRef = "Gallery130610/gallery_0/" + photoFiles[position];
                ImageLoadTask loadTask = new ImageLoadTask(photoHolder.thumbnail, imageRef);
                // The tag is set to the image reference before the lookup and cleared only when
                // the cache returns a bitmap at once. A view that stays tagged therefore names the
                // image it was last bound to.
                photoHolder.thumbnail.setTag(imageRef);
                BitmapDrawable bitmap = imageCache.getBitmap(imageRef, loadTask);
                if (bitmap != null) {
                    photoHolder.thumbnail.setImageDrawable(bitmap);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // create a new view
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
            // Every holder gets the same column width and listener, so each recycled view keeps
            // its square size.
            return new PhotoViewHolder(view, columnWidth, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener listener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int columnWidth, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // The menu listener is attached only when at least one action can be offered.
                // Otherwise a long press shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // Read at tap time so the position reflects the current data. It is passed on
                    // unchanged, including RecyclerView.NO_POSITION.
                    final int position = this.getAdapterPosition();
                    listener.openGalleryItem(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position travels as the menu item id. Group 1 is wallpaper and group 3 is
                // share, matching the switch in onContextItemSelected.
                final int position = this.getAdapterPosition();


                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }

            }
        }
    }

    /**
     * An inner class so it can read and clear the activity's wallpaperSetPending field. It toasts
     * only after a direct setStream started here, and clearing the flag limits that to one toast
     * per set.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
