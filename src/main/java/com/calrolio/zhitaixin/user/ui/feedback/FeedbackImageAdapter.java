/*
 * Binds the feedback image strip: each Uri item shows that image with a delete button, and any
 * other item is drawn as the add tile. Clicks go to the listener inherited from BaseAdapter, with
 * the item position for a delete and -1 for the add tile, and FeedbackActivity decides what to do
 * with them.
 */
package com.calrolio.zhitaixin.user.ui.feedback;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

public class FeedbackImageAdapter extends BaseAdapter<FeedbackImageAdapter.FeedbackImageHolder> {

    private Context mContext;

    public FeedbackImageAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(FeedbackImageAdapter.FeedbackImageHolder holder, int position) {
        Object obj = getItem(position);
        if (obj instanceof Uri) {
            holder.ivDelete.setVisibility(View.VISIBLE);
            // Delete reports the position bound here, which the activity passes straight to
            // remove.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnClick(position);
                    }
                }
            });
            // Holders are reused, so each branch resets what the other branch sets: here the
            // add-icon background and the tile's click, below the image and the delete button.
            holder.ivImage.setBackgroundResource(0);
            holder.ivImage.setImageURI((Uri) obj);
            holder.itemView.setOnClickListener(null);
        } else {
            // An empty URI string clears any image left over from a reused image holder.
            holder.ivImage.setImageURI("");
            holder.ivImage.setBackgroundResource(R.mipmap.icon_add_image);
            holder.ivDelete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnClick(-1);
                    }
                }
            });
        }
    }

    @Override
    public FeedbackImageAdapter.FeedbackImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedbackImageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_feedback_image, parent, false));
    }

    public class FeedbackImageHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivImage;
        ImageView ivDelete;

        public FeedbackImageHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivDelete = itemView.findViewById(R.id.ivDelete);
        }
    }
}
