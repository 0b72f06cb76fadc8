/*
 * Binds merchant entries from the inherited item list into rows of the item_host_merchant layout,
 * showing the first image, a brand badge, the name and a score with stars, and opens the merchant
 * detail screen when a row is tapped. onCreateViewHolder inflates a row, and MerchantHolder looks
 * up its views once. onBindViewHolder then fills those cached views from the MerchantModel at the
 * given position. Every visual property is set in both branches because holders are reused for
 * different merchants.
 */
package com.calrolio.zhitaixin.user.ui.host;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.merchant.MerchantDetailActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.StarView;

public class HostMerchantAdapter extends BaseAdapter<HostMerchantAdapter.MerchantHolder> {

    /**
     * Used to inflate rows, read string resources, convert dp to pixels and launch the detail
     * screen; it is held for the adapter's lifetime.
     */
    private Context mContext;

    public HostMerchantAdapter(Context context) {
        this.mContext = context;
    }

    private void goMerchant(int id) {
        MerchantDetailActivity.launch(mContext, id);
    }

    @Override
    public void onBindViewHolder(MerchantHolder holder, int position) {
        // Items must be MerchantModel instances; any other type fails this cast.
        MerchantModel model = (MerchantModel) getItem(position);
        // Only the first image is shown. A null or empty list clears the view with a null Uri, so
        // a recycled row does not keep the previous merchant's picture; the cast picks the Uri
        // overload of setImageURI.
        if (model.getImages() != null && !model.getImages().isEmpty()) {
            holder.ivImage.setImageURI(model.getImages().get(0));
        } else {
            holder.ivImage.setImageURI((Uri) null);
        }
        if (model.isBrand()) {
            holder.ivBrand.setVisibility(View.VISIBLE);
        } else {
            holder.ivBrand.setVisibility(View.GONE);
        }
        holder.tvName.setText(model.getName());
        // A score of exactly -1 marks an unrated merchant, which gets the no-score text, zero
        // stars and no gap after the stars.
        if (model.getScore() == -1f) {
            holder.tvScore.setText(mContext.getString(R.string.no_score));
            holder.starView.setCount(0);
            ((RelativeLayout.LayoutParams) holder.starView.getLayoutParams()).rightMargin = 0;
        } else {
            // A score of 4.5 shows "4.5分" and four stars, because the cast to int truncates; the
            // 5dp right margin spaces the stars from the text. The layout params cast assumes the
            // star view sits in a RelativeLayout.
            holder.tvScore.setText(model.getScore() + "分");
            holder.starView.setCount((int) model.getScore());
            ((RelativeLayout.LayoutParams) holder.starView.getLayoutParams()).rightMargin = CommonUtils.dp2px(mContext, 5.0F);
        }

        // A new listener is set on each bind, so a click opens the merchant bound now rather than
        // one from an earlier use of this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMerchant(model.getId());
            }
        });

    }

    @Override
    public MerchantHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MerchantHolder holder = new MerchantHolder(LayoutInflater.from(mContext).inflate(R.layout.item_host_merchant,
                parent, false));
        return holder;
    }

    public class MerchantHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivImage;
        ImageView ivBrand;
        TextView tvName;
        TextView tvScore;
        StarView starView;

        public MerchantHolder(View itemView) {
            super(itemView);
            ivImage = (SimpleDraweeView) itemView.findViewById(R.id.ivImage);
            ivBrand = (ImageView) itemView.findViewById(R.id.ivBrand);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvScore = (TextView) itemView.findViewById(R.id.tvScore);
            starView = (StarView) itemView.findViewById(R.id.starView);
        }
    }

}
