/*
 * Renders a grid of MediaItem entries, preceded by one camera cell when ConfigManager's showCamera
 * flag is set at construction. getMediaItem maps each adapter position to a list index,
 * subtracting one when the camera cell is present; getItemCount, getItemViewType and
 * onBindViewHolder all rely on that same offset. Taps on a cell and on its pick mark go to one
 * listener with the raw adapter position. The pick mark's selected state mirrors whether
 * SelectionManager's selectPaths holds the item's path.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;

import manager.ConfigManager;
import manager.SelectionManager;
import media.MediaItem;
import util.MediaFileUtil;

import java.util.ArrayList;

/**
 * The picker's grid: a camera cell first when the camera is shown, then the media, each with its
 * pick mark.
 */
public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_MEDIA = 1;

    public OnItemClickListener onItemClickListener;
    private final Context context;
    private final ArrayList<MediaItem> items;
    /**
     * Captured once in the constructor, so the position offset stays fixed for this adapter's
     * lifetime even if the config changes later.
     */
    private final boolean showCamera;

    /**
     * Stores the caller's list by reference, so later changes appear only after the caller's
     * notify calls.
     */
    public ImageAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.showCamera = ConfigManager.getInstance().showCamera;
    }

    /** The item shown at an adapter position, or null for the camera cell or a position past the end. */
    public MediaItem getMediaItem(int position) {
        // Example: with the camera shown, position 0 gives index -1 and so null, and position 3
        // gives items.get(2). Without the camera, position 3 gives items.get(3).
        int index = showCamera ? position - 1 : position;
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showCamera ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_MEDIA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CAMERA ? R.layout.item_image_camera : R.layout.item_picker_image;
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The position is read at tap time and may be RecyclerView.NO_POSITION (-1);
                    // getMediaItem turns that into null.
                    onItemClickListener.onMediaClick(view, holder.getAdapterPosition());
                }
            }
        });
        // Only media cells get a pick-mark handler, so onMediaCheck fires only for media
        // positions.
        if (viewType == TYPE_MEDIA) {
            holder.itemView.findViewById(R.id.iv_item_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onMediaCheck(view, holder.getAdapterPosition());
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaItem item = getMediaItem(position);
        // The camera cell has nothing to bind, so the method returns before looking up the image,
        // video badge or pick-mark views.
        if (item == null) {
            return;
        }
        ConfigManager.getInstance().getImageLoader()
                .loadImage((ImageView) holder.itemView.findViewById(R.id.iv_item_image), item.path);
        // The badge is set both ways on every bind because a recycled holder may come from a video
        // cell.
        holder.itemView.findViewById(R.id.tv_item_video)
                .setVisibility(MediaFileUtil.isVideo(item.path) ? View.VISIBLE : View.GONE);
        // Recomputed from SelectionManager on every bind. When a pick changes selectPaths, the row
        // must be re-bound through a notify call before its mark updates.
        holder.itemView.findViewById(R.id.iv_item_check)
                .setSelected(SelectionManager.getInstance().selectPaths.contains(item.path));
    }

    public interface OnItemClickListener {
        /** A tap on the cell: the camera cell, or an image to preview. */
        void onMediaClick(View view, int position);

        /** A tap on an image's pick mark. */
        void onMediaCheck(View view, int position);
    }
}
