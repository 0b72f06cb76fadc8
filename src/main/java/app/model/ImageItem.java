package app.model;

/**
 * One image of a message: the full image URL and the thumbnail URL shown in the list.
 */
public final class ImageItem {
    public String url;
    public String thumbnail;
}
