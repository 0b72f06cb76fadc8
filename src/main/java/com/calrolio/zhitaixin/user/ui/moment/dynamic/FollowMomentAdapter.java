/*
 * Renders the followed-circle strip and reports each tap to one listener with the row's position
 * and circle id. Each bind picks one of the two looks from the item's type and captures the id in
 * that row's click handler. As a result, the listener receives the values from the most recent
 * bind of that row.
 */
package com.calrolio.zhitaixin.user.ui.moment.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

/**
 * The strip of followed circles. An item that is not a MomentModel (the placeholder the fragment
 * puts first) shows the entry for finding more circles; every other item is a circle.
 */
public class FollowMomentAdapter extends BaseAdapter<FollowMomentAdapter.FollowMomentHolder> {
    private Context context;
    /**
     * May be null or set after binding. It is read at click time, so a listener set later still
     * receives taps.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        /**
         * circleId is 0 for the placeholder entry.
         */
        void onClick(int position, int circleId);
    }

    public FollowMomentAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public FollowMomentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FollowMomentHolder(LayoutInflater.from(context).inflate(R.layout.item_follow_moment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FollowMomentHolder holder, final int position) {
        final int circleId;
        // Both branches set the image and the name, so a recycled holder never keeps the previous
        // row's picture or text.
        if (getItem(position) instanceof MomentModel) {
            MomentModel model = (MomentModel) getItem(position);
            circleId = model.getId();
            holder.ivImage.setImageURI(model.getImage());
            holder.tvName.setText(model.getName());
        } else {
            circleId = 0;
            // The placeholder's icon comes from a local resource rather than a URL.
            holder.ivImage.setActualImageResource(R.mipmap.ic_more_moment);
            holder.tvName.setText(R.string.more_moment);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener a tap does nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position, circleId);
                }
            }
        });
    }

    public class FollowMomentHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivImage;
        TextView tvName;

        public FollowMomentHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);
            tvName = view.findViewById(R.id.tvName);
        }
    }
}
