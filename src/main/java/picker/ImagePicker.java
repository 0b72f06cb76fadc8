/*
 * Collects the settings of one media pick through chained calls, then opens the picker screen. The
 * builder keeps no state of its own: each setter writes into the object
 * ConfigManager.getInstance() returns, and clearSelected empties SelectionManager's selectPaths.
 * So the calls must come before start, and a value that is not set again keeps whatever an earlier
 * pick left there.
 */
package picker;

import android.app.Activity;
import android.content.Intent;

import com.calrolio.zhitaixin.user.imagepicker.activity.ImagePickerActivity;

import manager.ConfigManager;
import manager.SelectionManager;

/**
 * Sets up a pick and opens ImagePickerActivity, which answers with the picked paths in the
 * "selectItems" extra, for example
 * ImagePicker.getInstance().setTitle("").showMedia(true, false).showCamera(true).filterGif(false)
 * .clearSelected().setMaxCount(9).enablePreview().setOptions(new PickerOptions()).start(activity, code).
 */
public class ImagePicker {
    private static volatile ImagePicker instance;

    /**
     * Double-checked locking on the volatile field creates a single instance even when threads
     * call this at the same time, and later calls skip the lock.
     */
    public static ImagePicker getInstance() {
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    public ImagePicker setTitle(String title) {
        ConfigManager.getInstance().title = title;
        return this;
    }

    public ImagePicker showMedia(boolean showImage, boolean showVideo) {
        ConfigManager.getInstance().showImage = showImage;
        ConfigManager.getInstance().showVideo = showVideo;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        ConfigManager.getInstance().showCamera = showCamera;
        return this;
    }

    public ImagePicker filterGif(boolean filterGif) {
        ConfigManager.getInstance().filterGif = filterGif;
        return this;
    }

    /**
     * Without this call, any paths an earlier pick left in selectPaths stay selected.
     */
    public ImagePicker clearSelected() {
        SelectionManager.getInstance().selectPaths.clear();
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        ConfigManager.getInstance().maxCount = maxCount;
        return this;
    }

    /**
     * This only switches preview on; nothing in this class switches it off again.
     */
    public ImagePicker enablePreview() {
        ConfigManager.getInstance().preview = true;
        return this;
    }

    public ImagePicker setOptions(PickerOptions options) {
        ConfigManager.getInstance().singleType = options.singleType;
        ConfigManager.getInstance().videoOnly = options.videoOnly;
        return this;
    }

    /**
     * No extras are passed; the result comes back to the activity's onActivityResult under
     * requestCode.
     */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}
