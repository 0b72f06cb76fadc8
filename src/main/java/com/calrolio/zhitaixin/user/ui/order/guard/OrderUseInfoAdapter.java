/*
 * Shows a list of InfoItem rows in a RecyclerView, each as a title label and a value text.
 * onCreateViewHolder inflates item_order_useinfo into a UseInfoHolder that caches the two text
 * views. onBindViewHolder fills them from the item at that position and colors the value by the
 * item's highlight flag.
 */
package com.calrolio.zhitaixin.user.ui.order.guard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import app.model.InfoItem;

public class OrderUseInfoAdapter extends BaseAdapter<OrderUseInfoAdapter.UseInfoHolder> {

    private Context mContext;

    public OrderUseInfoAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onBindViewHolder(UseInfoHolder holder, int position) {
        // Items held by BaseAdapter are cast to InfoItem, so every stored item must be one.
        InfoItem infoItem = (InfoItem) getItem(position);
        holder.tvUseName.setText(infoItem.title);
        holder.tvUseInfo.setText(infoItem.value);
        // Both branches set a color because holders are recycled; without the else, a reused row
        // would keep the highlight color of an earlier item.
        if (infoItem.highlight) {
            holder.tvUseInfo.setTextColor(ContextCompat.getColor(mContext, R.color.main));
        } else {
            holder.tvUseInfo.setTextColor(ContextCompat.getColor(mContext, R.color.colorFirstTitle));
        }
    }

    @Override
    public UseInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UseInfoHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_useinfo, parent, false));
    }

    public class UseInfoHolder extends RecyclerView.ViewHolder {

        TextView tvUseName;
        TextView tvUseInfo;

        public UseInfoHolder(View itemView) {
            super(itemView);
            tvUseName = itemView.findViewById(R.id.tvUseName);
            tvUseInfo = itemView.findViewById(R.id.tvUseInfo);
        }
    }
}
