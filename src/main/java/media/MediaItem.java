package media;

/**
 * One image or video: its file path (or URL, for previews of uploaded images) and the time it
 * was last changed, in ms.
 */
public class MediaItem {
    public String path;
    public long time;
}
