/*
 * Lists MusicModel items as a play queue from item_music_play and highlights the row at curIndex
 * with the main colour and a trailing played icon. Tapping a row asks the OnMoreItemClickListener
 * to play it. Tapping the close icon asks it to delete the row, unless hideDelete(true) has hidden
 * that icon. Only the last row shows its bottom divider. The highlighted index is held here and
 * set from outside through setCurIndex, which refreshes every row.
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

public class MusicPlayAdapter extends BaseAdapter<MusicPlayAdapter.MusicPlayHolder> {
    private Context mContext;
    private OnMoreItemClickListener onMoreItemClickListener;
    /**
     * Position of the highlighted row, starting at the first item; it is compared directly with
     * each position, so a value outside the list highlights nothing.
     */
    private int curIndex = 0;
    /**
     * Read only in onBindViewHolder, and hideDelete does not notify, so a change affects only rows
     * bound after the call.
     */
    private boolean isHideDelete = false;

    public MusicPlayAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void hideDelete(boolean hideDelete) {
        isHideDelete = hideDelete;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        // A full refresh is needed because both the previously highlighted row and the new one
        // must be rebound to swap colour and icon.
        notifyDataSetChanged();
    }

    public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
        this.onMoreItemClickListener = onMoreItemClickListener;
    }

    @Override
    public void onBindViewHolder(MusicPlayHolder holder, int position) {
        MusicModel musicModel = (MusicModel) getItem(position);
        // Rows are recycled, so the divider is set in both branches; with 5 items only position 4
        // shows it.
        if (position == getItemCount() - 1) {
            holder.viewBottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.viewBottomDivider.setVisibility(View.GONE);
        }
        holder.ivMusicCover.setImageURI(musicModel.getImageUrl());
        holder.tvMusicName.setText(musicModel.getTitle());
        // Both branches set the colour and the compound drawable; otherwise a recycled row that
        // was once current would keep the highlight.
        if (curIndex == position) {
            holder.tvMusicName.setTextColor(mContext.getResources().getColor(R.color.main));
            holder.tvMusicName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_music_played, 0);
        } else {
            holder.tvMusicName.setTextColor(mContext.getResources().getColor(R.color.feedback_style_color));
            holder.tvMusicName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (isHideDelete) {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the same
            // as in the deletable form.
            holder.ivClose.setVisibility(View.INVISIBLE);
        } else {
            holder.ivClose.setVisibility(View.VISIBLE);
            holder.ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the close icon and the row stops a second delete or a play tap on
                    // this row while the deletion is handled. setOnClickListener makes a view
                    // clickable again, so the next bind restores the row, and the close icon too
                    // when it is shown.
                    holder.ivClose.setClickable(false);
                    holder.itemView.setClickable(false);
                    if (onMoreItemClickListener != null) {
                        onMoreItemClickListener.onDelete(position);
                    }
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoreItemClickListener != null) {
                    onMoreItemClickListener.onPlay(position);
                }
            }
        });
    }

    @Override
    public MusicPlayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_music_play, parent, false);
        return new MusicPlayHolder(view);
    }

    public class MusicPlayHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivMusicCover;
        TextView tvMusicName;
        ImageView ivClose;
        View viewBottomDivider;

        public MusicPlayHolder(View itemView) {
            super(itemView);
            ivMusicCover = itemView.findViewById(R.id.ivMusicCover);
            tvMusicName = itemView.findViewById(R.id.tvMusicName);
            ivClose = itemView.findViewById(R.id.ivClose);
            viewBottomDivider = itemView.findViewById(R.id.viewBottomDivider);
        }
    }

    public interface OnMoreItemClickListener {
        void onPlay(int position);

        void onDelete(int position);
    }
}
