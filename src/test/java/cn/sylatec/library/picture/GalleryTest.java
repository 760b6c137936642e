/*
 * Robolectric tests for the image picker. A content provider stub registered under the MediaStore
 * authority supplies image paths, and the gallery is built from the intent it is started with. The
 * tests click tiles in its grid and read the paths it returns under all_path. The first tile takes
 * a photo and the images follow it, so grid position p shows path p-1.
 */
package cn.sylatec.library.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import cn.sylatec.library.jsbridge.R;
import cn.sylatec.library.picture.activity.DXYGalleryActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The device's images as MediaStore lists them. */
    public static class Images extends ContentProvider {
        /**
         * Paths listed by every query, in the given order.
         */
        private final String[] paths;

        public Images(String... paths) {
            this.paths = paths;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the DATA column is returned, whatever projection, selection or sort order is
            // asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picksAtMostMaxNumImagesAndReturnsTheirPaths() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Images("/sdcard/a.jpg", "/sdcard/b.png", "/sdcard/c.jpg"));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Started from a plain activity, so the intent the gallery receives is the one
        // startForResult builds.
        DXYGalleryActivity.startForResult(page, 1, 2);
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        DXYGalleryActivity gallery = Robolectric.buildActivity(DXYGalleryActivity.class, request.intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gridGallery);
        // Before storage access is granted, only the camera tile is shown.
        assertEquals(1, grid.getCount());

        String[] storage = shadowOf(gallery).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, storage);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The test grants the permission and then reports the result itself, replaying the
        // gallery's own request code.
        gallery.onRequestPermissionsResult(shadowOf(gallery).getLastRequestedPermission().requestCode, storage,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The camera tile plus the three provider images.
        assertEquals(4, grid.getCount());
        // Clicks c.jpg and a.jpg, then b.jpg; b.jpg would exceed the limit of 2 and is refused
        // with a toast.
        for (int position : new int[] {3, 1, 2}) {
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        assertEquals("最多选择 2 张图片", ShadowToast.getTextOfLatestToast());
        // Clicking c.jpg again deselects it, which makes room for b.jpg.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        shadowOf(gallery).clickMenuItem(R.id.action_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Only a.jpg and b.jpg remain selected.
        assertArrayEquals(new String[] {"/sdcard/a.jpg", "/sdcard/b.png"},
                shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path"));
    }

    @Test
    public void firstTileTakesAPhotoThatComesBackSelected() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Images("/sdcard/a.jpg"));
        // Started directly with maxNum 2 and without granting storage, so tile 0 is the camera
        // tile.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DXYGalleryActivity.class).putExtra("maxNum", 2);
        DXYGalleryActivity gallery = Robolectric.buildActivity(DXYGalleryActivity.class, start).setup().get();
        GridView grid = gallery.findViewById(R.id.gridGallery);
        // Tile 0 starts the image capture intent instead of selecting an image.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera answers with a bitmap in the data extra, which the gallery saves and selects.
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        shadowOf(gallery).clickMenuItem(R.id.action_ok);

        String[] paths = shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path");
        assertEquals(1, paths.length);
        // The returned path names a file with content, so the photo was written.
        assertTrue(new File(paths[0]).length() > 0);
    }
}
