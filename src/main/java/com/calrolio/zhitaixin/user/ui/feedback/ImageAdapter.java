/*
 * Binds a list of ImageItem thumbnails into item_image views and forwards a tap on any of them to
 * the adapter's listener as the tapped position. When setMaxCount reports more images than the
 * list holds, the last thumbnail carries a "+n" badge for the rest.
 */
package com.calrolio.zhitaixin.user.ui.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import app.model.ImageItem;

/**
 * The thumbnails of a message's images; a tap reports the image's position.
 */
public class ImageAdapter extends BaseAdapter<ImageAdapter.ImageHolder> {
    private Context mContext;
    private int maxCount;

    public ImageAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        ImageItem item = (ImageItem) getItem(position);
        holder.ivImage.setImageURI(item.thumbnail);
        // For example, maxCount 7 with 3 thumbnails gives more = 4, so the third thumbnail shows
        // "+4". While maxCount is 0 or not above the item count, more is 0 or negative and the
        // badge stays hidden.
        int more = maxCount - getItemCount();
        holder.tvMore.setVisibility(more > 0 && position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
        holder.tvMore.setText("+" + more);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset, in which case taps do nothing.
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
    }

    /**
     * The number of images in all. When it is more than the thumbnails held, the last thumbnail
     * shows how many more there are.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false));
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivImage;
        TextView tvMore;

        public ImageHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvMore = itemView.findViewById(R.id.tvMore);
        }
    }
}
