/*
 * Feeds the nested list inside each order card, turning each item into one text row. Items are
 * strings that OrderAdapter has already labelled and formatted.
 */
package com.calrolio.zhitaixin.user.ui.order.guard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

public class OrderDataAdapter extends BaseAdapter<OrderDataAdapter.DataHolder> {
	private Context mContext;

	public OrderDataAdapter(Context context) {
		mContext = context;
	}

	@Override
	public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_data, parent, false));
	}

	@Override
	public void onBindViewHolder(DataHolder holder, int position) {
		// Assumes every item is a String; OrderAdapter only ever adds strings built from a label
		// and a value.
		String orderData = (String) getItem(position);
		holder.tvOrderData.setText(orderData);
	}

	public class DataHolder extends RecyclerView.ViewHolder {
		TextView tvOrderData;
		public DataHolder(View itemView) {
			super(itemView);
			tvOrderData = itemView.findViewById(R.id.tvOrderData);
		}
	}
}
