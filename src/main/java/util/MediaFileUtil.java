/*
 * Decides from the path's ending alone, without opening the file; a null path or any ending not in
 * the list counts as not a video.
 */
package util;

import java.util.Locale;

public final class MediaFileUtil {
    private static final String[] VIDEO_EXTENSIONS = {
        ".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov", ".m4v", ".mpg", ".mpeg", ".wmv", ".flv", ".ts"
    };

    private MediaFileUtil() {
    }

    /** Tells a video from an image by the file name's extension. */
    public static boolean isVideo(String path) {
        if (path == null) {
            return false;
        }
        // Lowercasing with Locale.ROOT lets "CLIP.MP4" match ".mp4" whatever the device language
        // is.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String extension : VIDEO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
