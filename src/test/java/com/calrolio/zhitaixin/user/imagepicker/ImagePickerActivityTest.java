/*
 * Opens ImagePickerActivity as a calling screen would. The ImagePicker builder starts it for
 * result from a plain Activity, and the intent it started is replayed into a real picker.
 * MediaStoreProvider, registered under the "media" authority, supplies two images in two folders.
 * With the camera cell first, the grid shows three items. Tests tap check views in grid cells and
 * read the commit label, the result intent, SelectionManager's paths and the folder popup.
 */
package com.calrolio.zhitaixin.user.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.imagepicker.activity.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import manager.SelectionManager;
import picker.ImagePicker;
import picker.PickerOptions;

/** The album picker as a screen opens it: the media store's images, picked and handed back. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    /** The device's media store: two images in two folders, no videos. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().contains("images")) {
                cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/a.jpg", 1700000000L, "image/jpeg"});
                cursor.addRow(new Object[]{"/sdcard/Pictures/b.png", 1700000500L, "image/png"});
            }
            return cursor;
        }

        /**
         * The remaining operations are stubs; only query serves data.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    private ImagePickerActivity picker;
    private RecyclerView grid;

    /**
     * Leaves picker and grid set up, with the images loaded and the grid laid out.
     */
    private void open(int maxCount) throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // clearSelected empties the shared selection left by an earlier test; 6 is the request
        // code.
        ImagePicker.getInstance().setTitle("").showMedia(true, false).showCamera(true).filterGif(false)
                .clearSelected().setMaxCount(maxCount).enablePreview().setOptions(new PickerOptions()).start(screen, 6);
        // The plain Activity only records the start, and its intent, carrying the options set
        // above, opens the real picker.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        grid = picker.findViewById(R.id.rv_main_images);
        // Loading finishes asynchronously; 3 is the camera cell plus the two images.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // Measuring and laying out the grid creates the view holders that
        // findViewHolderForAdapterPosition returns; before layout there are none.
        grid.measure(1080, 1800);
        grid.layout(0, 0, 1080, 1800);
    }

    @Test
    public void pickedImagesComeBackAsSelectItems() throws Exception {
        open(9);
        TextView confirm = picker.findViewById(R.id.tv_actionBar_commit);
        // Commit stays disabled until something is picked.
        assertFalse(confirm.isEnabled());
        // After the camera cell, newest first: b.png, then a.jpg.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_item_check).performClick();
        // The label counts picked items over maxCount, here 1 of 9.
        assertEquals("确定(1/9)", confirm.getText().toString());
        confirm.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Picked paths come back under "selectItems"; position 2 held a.jpg.
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/a.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("selectItems"));
    }

    @Test
    public void pickStopsAtMaxCountAndFoldersFilterTheGrid() throws Exception {
        open(1);
        // With maxCount 1, picking b.png at position 1 fills the quota, so the tap on a.jpg is
        // refused and the selection keeps only b.png.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_item_check).performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_item_check).performClick();
        assertEquals(Arrays.asList("/sdcard/Pictures/b.png"), SelectionManager.getInstance().selectPaths);
        assertEquals("确定(1/1)", ((TextView) picker.findViewById(R.id.tv_actionBar_commit)).getText().toString());

        // Folders: all, Pictures (b.png), Camera (a.jpg).
        assertEquals(3, picker.folders.size());
        picker.findViewById(R.id.tv_main_imageFolders).performClick();
        assertTrue(picker.folderPopup.isShowing());
        // Folder index 2 is Camera; the popup's listener is called directly, with no view.
        picker.folderPopup.adapter.listener.onFolderClick(null, 2);
        assertFalse(picker.folderPopup.isShowing());
        assertEquals("Camera", ((TextView) picker.findViewById(R.id.tv_main_imageFolders)).getText().toString());
        // The Camera folder holds only a.jpg, so the grid shows the camera cell plus one image, at
        // position 1.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", picker.imageAdapter.getMediaItem(1).path);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of idling and a 20 ms sleep, about 5 s, before the final assertion.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
