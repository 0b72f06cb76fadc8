package storage;

import java.io.File;

/** The app's directories, set by KyyApplication.onCreate: root, fhr/ (recordings) and temp/. */
public final class AppDirs {

    public static String rootPath;
    public static String fhrPath;
    public static String tempPath;

    private AppDirs() {
    }

    public static void ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
