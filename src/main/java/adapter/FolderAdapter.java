/*
 * Feeds a RecyclerView from a caller-supplied list of ImageFolder entries, inflating one
 * item_image_folder row per entry and filling in its name, image count and cover. Taps go out
 * through the public listener field, which the caller sets after construction. The list is kept by
 * reference, so after changing it the caller must call the adapter's notify methods.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;

import entity.ImageFolder;
import manager.ConfigManager;

import java.util.List;

/** The folder list of the picker's popup: cover, name and count of each folder. */
public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null or replaced at any time; each tap reads it afresh, so a new listener takes
     * effect without rebinding.
     */
    public OnFolderClickListener listener;
    private final Context context;
    private final List<ImageFolder> folders;

    public FolderAdapter(Context context, List<ImageFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_image_folder, parent, false)) {
        };
        // The tap handler is attached once per holder at creation, not on every bind. It asks the
        // holder for its position at tap time, so it still reports the right row after rows move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a layout is
                    // pending or the row is being removed, and the listener receives that value as
                    // is.
                    listener.onFolderClick(view, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageFolder folder = folders.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_folder_name)).setText(folder.name);
        ((TextView) holder.itemView.findViewById(R.id.tv_folder_count)).setText(String.valueOf(folder.images.size()));
        // An empty folder skips the cover load, so get(0) is never called on an empty image list.
        if (!folder.images.isEmpty()) {
            ConfigManager.getInstance().getImageLoader().loadImage(
                    (ImageView) holder.itemView.findViewById(R.id.iv_folder_cover), folder.images.get(0).path);
        }
    }

    public interface OnFolderClickListener {
        void onFolderClick(View view, int position);
    }
}
