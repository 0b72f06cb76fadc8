/*
 * Queries the media store's image and video tables on the calling thread and turns each row into a
 * MediaItem with a path and a time in milliseconds. It then groups the merged list into folders
 * for the callback. query and deliver are separate methods so that subclasses can scan one table
 * and reuse the same grouping.
 */
package task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import entity.ImageFolder;
import listener.MediaLoadCallback;
import manager.ConfigManager;
import media.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Lists the images and videos of the media store and hands them to the callback as folders: first
 * one folder with everything, then one per directory, each newest first (none if nothing is found).
 */
public class MediaScanTask implements Runnable {
    public final Context context;
    public final MediaLoadCallback callback;

    public MediaScanTask(Context context, MediaLoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList<MediaItem> items = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        items.addAll(query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        deliver(items);
    }

    /** Reads path, change time and type of each entry of the table; GIFs are skipped if filtered. */
    public ArrayList<MediaItem> query(Uri uri) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE};
        // A null cursor yields an empty list, which deliver turns into no folders.
        Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Because && binds tighter than ||, rows without a path are always skipped, and
                // GIFs are skipped only while filterGif is set.
                if (path == null || ConfigManager.getInstance().filterGif && "image/gif".equals(cursor.getString(2))) {
                    continue;
                }
                MediaItem item = new MediaItem();
                item.path = path;
                // DATE_MODIFIED is in seconds, so 1500 becomes 1,500,000 ms, the same unit used
                // for sorting.
                item.time = cursor.getLong(1) * 1000;
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public void deliver(ArrayList<MediaItem> items) {
        // Sorts newest first, which also interleaves by time the images and videos that run
        // appended one after the other.
        Collections.sort(items, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem a, MediaItem b) {
                return Long.compare(b.time, a.time);
            }
        });
        ImageFolder all = new ImageFolder("全部");
        all.images.addAll(items);
        // The insertion order puts folders in the order of their newest item, and because items
        // are already sorted, each folder's list is newest first as well.
        LinkedHashMap<String, ImageFolder> byDir = new LinkedHashMap<String, ImageFolder>();
        for (MediaItem item : items) {
            File dir = new File(item.path).getParentFile();
            String name = dir == null ? "/" : dir.getName();
            // Folders are keyed by full path, so two directories with the same name stay separate
            // while both show that name; a path with no parent goes under "/".
            String key = dir == null ? "/" : dir.getPath();
            ImageFolder folder = byDir.get(key);
            if (folder == null) {
                folder = new ImageFolder(name);
                byDir.put(key, folder);
            }
            folder.images.add(item);
        }
        ArrayList<ImageFolder> folders = new ArrayList<ImageFolder>();
        if (!items.isEmpty()) {
            folders.add(all);
            folders.addAll(byDir.values());
        }
        // This runs on the thread that ran the task, even when the list is empty.
        callback.loadMediaSuccess(folders);
    }
}
