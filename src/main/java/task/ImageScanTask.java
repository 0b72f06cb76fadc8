/*
 * Scans only the external images table and passes the rows to MediaScanTask.deliver, so every
 * folder holds images, newest first.
 */
package task;

import android.content.Context;
import android.provider.MediaStore;

import listener.MediaLoadCallback;

/** Like MediaScanTask, for images only. */
public class ImageScanTask extends MediaScanTask {
    public ImageScanTask(Context context, MediaLoadCallback callback) {
        super(context, callback);
    }

    @Override
    public void run() {
        deliver(query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }
}
