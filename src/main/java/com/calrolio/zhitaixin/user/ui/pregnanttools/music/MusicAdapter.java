/*
 * Shows MusicModel items from the BaseAdapter parent as rows inflated from item_music, with cover,
 * title, category and formatted browse count. Each row has two separate tap targets, a play icon
 * and a more icon. Their taps go to an OnMoreItemClickListener as onPlay or onMore with the row
 * position. The listener is optional and may be set or replaced at any time, because the click
 * handlers read the field only when a tap occurs.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

public class MusicAdapter extends BaseAdapter<MusicAdapter.MusicHolder> {
    private Context context;
    /**
     * Receives play and more taps; while it is null, those taps are ignored.
     */
    private OnMoreItemClickListener onMoreItemClickListener;

    public MusicAdapter(Context context) {
        this.context = context;
    }

    public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
        this.onMoreItemClickListener = onMoreItemClickListener;
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        // Items must be MusicModel instances; the cast throws for any other type.
        MusicModel musicModel = (MusicModel) getItem(position);
        holder.ivMusicCover.setImageURI(musicModel.getImageUrl());
        holder.tvMusicName.setText(musicModel.getTitle());
        holder.tvMusicCategory.setText(musicModel.getCategory());
        holder.tvMusicBrowse.setText(CommonUtils.formatCount(musicModel.getBrowseCount()));
        // Listeners are replaced on every bind so that a recycled holder reports the position it
        // now shows, not the one it was first bound to.
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoreItemClickListener != null) {
                    onMoreItemClickListener.onPlay(position);
                }
            }
        });
        holder.ivMusicMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoreItemClickListener != null) {
                    onMoreItemClickListener.onMore(position);
                }
            }
        });
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
        return new MusicHolder(view);
    }

    public class MusicHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivMusicCover;
        TextView tvMusicName;
        ImageView ivPlay;
        ImageView ivMusicMore;
        TextView tvMusicCategory;
        TextView tvMusicBrowse;

        public MusicHolder(View itemView) {
            super(itemView);
            ivMusicCover = itemView.findViewById(R.id.ivMusicCover);
            tvMusicName = itemView.findViewById(R.id.tvMusicName);
            tvMusicCategory = itemView.findViewById(R.id.tvMusicCategory);
            tvMusicBrowse = itemView.findViewById(R.id.tvMusicBrowse);
            ivPlay = itemView.findViewById(R.id.ivPlay);
            ivMusicMore = itemView.findViewById(R.id.ivMusicMore);
        }
    }

    /**
     * Callback pair for the two icons: onMore for ivMusicMore and onPlay for ivPlay, both given
     * the position captured at bind time.
     */
    public interface OnMoreItemClickListener {
        void onMore(int position);

        void onPlay(int position);
    }
}
