/*
 * Binds a list of tag strings to chip views inflated from item_merchant_tag, one chip per item;
 * getItem comes from BaseAdapter.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

/**
 * A merchant's feature tags (strings), one chip each.
 */
public class TagAdapter extends BaseAdapter<TagAdapter.TagHolder> {

    /**
     * Used only to get the inflater when holders are created.
     */
    private Context mContext;

    public TagAdapter(Context context) {
        mContext = context;
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(mContext).inflate(R.layout.item_merchant_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        // Every item must be a String; anything else fails the cast when its row is bound.
        holder.tvTag.setText((String) getItem(position));
    }

    public class TagHolder extends RecyclerView.ViewHolder {
        TextView tvTag;

        public TagHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tvTag);
        }
    }
}
