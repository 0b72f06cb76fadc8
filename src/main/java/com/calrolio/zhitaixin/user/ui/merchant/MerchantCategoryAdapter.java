/*
 * Shows merchant categories as an image and a name per item, loading the image URI through Fresco.
 * Tapping either the image or the name reports the item's position to the click listener held by
 * BaseAdapter. Nothing happens when no listener is set. Items are MerchantCategoryModel objects
 * read from BaseAdapter's getItem.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

public class MerchantCategoryAdapter extends BaseAdapter<MerchantCategoryAdapter.MerchantCategoryHolder> {

    private Context mContext;

    public MerchantCategoryAdapter(Context context) {
        mContext = context;
    }

    @Override
    public MerchantCategoryHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new MerchantCategoryHolder(LayoutInflater.from(mContext).inflate(R.layout.item_merchant_category, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MerchantCategoryHolder holder, final int position) {
        MerchantCategoryModel model = (MerchantCategoryModel) getItem(position);
        holder.tvName.setText(model.getName());
        holder.ivImage.setImageURI(model.getImage());
        // The name and the image each get the same handler, so a tap on either one gives the same
        // callback.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
    }

    public class MerchantCategoryHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView ivImage;

        TextView tvName;

        public MerchantCategoryHolder(View itemView) {
            super(itemView);
            ivImage = (SimpleDraweeView) itemView.findViewById(R.id.ivImage);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
