/*
 * Scans only the external video table and passes the rows to MediaScanTask.deliver, so every
 * folder holds videos, newest first.
 */
package task;

import android.content.Context;
import android.provider.MediaStore;

import listener.MediaLoadCallback;

/** Like MediaScanTask, for videos only. */
public class VideoScanTask extends MediaScanTask {
    public VideoScanTask(Context context, MediaLoadCallback callback) {
        super(context, callback);
    }

    @Override
    public void run() {
        deliver(query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }
}
