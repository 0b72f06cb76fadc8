/*
 * Binds MarkItem entries from the BaseAdapter item list to rows inflated from item_mark. Each row
 * shows the item's label and recolors the row's icon to the item's color. onCreateViewHolder
 * inflates rows through the context passed to the constructor, and onBindViewHolder reads the item
 * at the bound position and applies both values.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.MarkItem;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

public class LineMarkAdapter extends BaseAdapter<LineMarkAdapter.MarkHolder> {
    private Context mContext;

    public LineMarkAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onBindViewHolder(MarkHolder holder, int position) {
        MarkItem markItem = (MarkItem) getItem(position);
        holder.tvMark.setText(markItem.label);
        Drawable[] drawables = holder.tvMark.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = drawables[i];
            if (drawable != null) {
                // SRC_IN keeps the drawable's shape (its alpha) but replaces its pixels with
                // markItem.color, so one icon resource can show any mark color. Empty slots among
                // the four left, top, right and bottom drawables are null and are skipped.
                drawable.setColorFilter(new PorterDuffColorFilter(markItem.color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    @Override
    public MarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarkHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mark, parent, false));
    }

    public class MarkHolder extends RecyclerView.ViewHolder {
        TextView tvMark;

        public MarkHolder(View itemView) {
            super(itemView);
            tvMark = (TextView) itemView.findViewById(R.id.tvMark);
        }
    }
}
