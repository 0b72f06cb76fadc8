package com.calrolio.zhitaixin.user.utils;

/** The callbacks of an app update download (CommonUtils.download). */
public final class DownloadUtils {

    private DownloadUtils() {
    }

    public interface DownloadListener {
        void onStart(long id);

        void onProgress(long id, int progress);

        void Finished(long id, String path);

        void onExist(long id, String path);

        void Canceled(long id);
    }
}
