/*
 * Binds MusicModel items held by the BaseAdapter parent into rows inflated from item_hot_music,
 * showing cover, title, category and a formatted browse count. A tap anywhere on a row is passed
 * to the parent's listener with that row's position.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

public class HotMusicAdapter extends BaseAdapter<HotMusicAdapter.HotMusicHolder> {
    /**
     * Used only to get the LayoutInflater in onCreateViewHolder.
     */
    private Context context;

    public HotMusicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(HotMusicHolder holder, int position) {
        // Every item must be a MusicModel; any other type makes this cast throw
        // ClassCastException.
        MusicModel musicModel = (MusicModel) getItem(position);
        holder.ivCover.setImageURI(musicModel.getImageUrl());
        holder.tvMusicName.setText(musicModel.getTitle());
        holder.tvCategory.setText(musicModel.getCategory());
        holder.tvMusicBrowse.setText(CommonUtils.formatCount(musicModel.getBrowseCount()));
        // The listener field is read when the tap happens, not at bind time, so a listener set
        // later still receives taps on rows already shown; while it is null, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
    }

    @Override
    public HotMusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_music, parent, false);
        return new HotMusicHolder(view);
    }

    /**
     * Looks up the four child views once per inflated row so that each bind does not repeat
     * findViewById.
     */
    public class HotMusicHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivCover;
        TextView tvMusicName;
        TextView tvCategory;
        TextView tvMusicBrowse;

        public HotMusicHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvMusicName = itemView.findViewById(R.id.tvMusicName);
            tvCategory = itemView.findViewById(R.id.tvCategory);
            tvMusicBrowse = itemView.findViewById(R.id.tvMusicBrowse);
        }
    }
}
