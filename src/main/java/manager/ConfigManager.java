package manager;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** How the next pick is shown, as ImagePicker sets it. */
public class ConfigManager {
    private static volatile ConfigManager instance;

    public String title;
    public boolean showCamera;
    public boolean showVideo;
    /** Images are listed (ImagePickerActivity reads this as its image switch). */
    public boolean showImage;
    /** GIF images are left out of the list. */
    public boolean filterGif;
    /** Images and videos are not mixed in one pick. */
    public boolean singleType;
    /** The camera records a video instead of taking a photo. */
    public boolean videoOnly;
    /** A tap on an image opens the preview; otherwise it picks the image. */
    public boolean preview;
    public int maxCount = 1;
    private final ImageLoader imageLoader = new GlideLoader();

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public interface ImageLoader {
        void loadImage(ImageView view, String path);
    }

    /** Loads files and URLs with Glide. */
    public static class GlideLoader implements ImageLoader {
        @Override
        public void loadImage(ImageView view, String path) {
            Glide.with(view).load(path).into(view);
        }
    }
}
