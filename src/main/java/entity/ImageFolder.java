package entity;

import media.MediaItem;

import java.util.ArrayList;
import java.util.List;

/** A folder of the picker: its name and its images, newest first; the first image is the cover. */
public class ImageFolder {
    public String name;
    public List<MediaItem> images = new ArrayList<MediaItem>();

    public ImageFolder(String name) {
        this.name = name;
    }
}
