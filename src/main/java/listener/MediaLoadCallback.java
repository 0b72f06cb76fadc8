package listener;

import entity.ImageFolder;

import java.util.ArrayList;

/** Called on the scan thread with the folders found; the first one holds all the media. */
public interface MediaLoadCallback {
    void loadMediaSuccess(ArrayList<ImageFolder> folders);
}
