/*
 * Binds one order card per OrderModel: a service title, order or refund number, amount, status and
 * a nested list of detail lines. A payStatus other than -1 selects the normal-order layout, and -1
 * selects the refund layout, which uses the refund fields. Only an unpaid order (payStatus 0)
 * shows the pay button and divider. Row clicks go to the listener inherited from BaseAdapter with
 * the bound position.
 */
package com.calrolio.zhitaixin.user.ui.order.guard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.OrderModel;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.NoScrollRecyclerView;

import util.DateUtils;

public class OrderAdapter extends BaseAdapter<OrderAdapter.holder> {
	private Context mContext;

	public OrderAdapter(Context context) {
		mContext = context;
	}

	@Override
	public holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new holder(LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false));
	}

	@Override
	public void onBindViewHolder(holder holder, final int position) {
		// Starts visible and is cleared by every branch except the unpaid one, so the pay button
		// appears only for payStatus 0.
		boolean tvPayVisible = true; //标记pay是否显示
		final OrderModel orderModel = (OrderModel) getItem(position);
		int orderService = orderModel.serviceItem;
		// Maps serviceItem 0 to 4 to a title; any other value leaves the recycled view's previous
		// text in place.
		if (orderService == 0) holder.tvOrderName.setText(R.string.guard_service);
		else if (orderService == 1) holder.tvOrderName.setText(R.string.service_interpret);
		else if (orderService == 2) holder.tvOrderName.setText(R.string.service_renew);
		else if (orderService == 3) holder.tvOrderName.setText(R.string.service_material);
		else if (orderService == 4) holder.tvOrderName.setText(R.string.guard_medical_cummerbund);

		holder.tvOrderNumber.setText(mContext.getString(R.string.order_code) + orderModel.orderNo);
		// The tag marks a recycled nested list that already has its layout manager and decoration,
		// so rebinding does not stack another 7dp decoration each time.
		if (holder.rvOrderData.getTag() == null || !(Boolean) holder.rvOrderData.getTag()) {
			holder.rvOrderData.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
			holder.rvOrderData.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					super.getItemOffsets(outRect, view, parent, state);
					// Adds 7dp above every detail line after the first, spacing the lines without
					// a gap at the top.
					if (parent.getChildAdapterPosition(view) > 0) outRect.top = CommonUtils.dp2px(mContext, 7);
				}
			});
		}
		holder.rvOrderData.setTag(true);
		// A new adapter is built on every bind, so the detail lines always reflect only this
		// order.
		OrderDataAdapter dataAdapter = new OrderDataAdapter(mContext);
		if (!TextUtils.isEmpty(orderModel.serviceCode)
				&& !orderModel.serviceCode.equals("null")) dataAdapter.add(mContext.getString(R.string.service_code_) + orderModel.serviceCode);
		Resources resources = mContext.getResources();
		if (orderModel.payStatus != -1) {
			// Normal orders show totalMoney; e.g. a value of 99.5 is shown as "￥99.5" through
			// float string conversion.
			holder.tvPayAmount.setText("￥" + orderModel.totalMoney);
			// A time of 0 counts as unset and adds no line, so an unpaid order usually lists only
			// its creation time.
			if (orderModel.createTime != 0) dataAdapter.add(mContext.getString(R.string.create_order_time_) + DateUtils.format(orderModel.createTime, "yyyy-MM-dd HH:mm"));
			if (orderModel.payTime != 0) dataAdapter.add(mContext.getString(R.string.order_pay_time) + DateUtils.format(orderModel.payTime, "yyyy-MM-dd HH:mm"));
			if (orderModel.payStatus == 1) {
				holder.tvPayStatus.setText(resources.getString(R.string.order_status_paid));
				holder.tvPayStatus.setTextColor(resources.getColor(R.color.color_green_paid));
				tvPayVisible = false; //隐藏tvPay
			} else if (orderModel.payStatus == 0) {
				holder.tvPayStatus.setText(resources.getString(R.string.order_status_unpaid));
				holder.tvPayStatus.setTextColor(resources.getColor(R.color.colorFirstTitle));
			} else {
				holder.tvPayStatus.setText("");
				tvPayVisible = false; //隐藏tvPay
			}
		} else {
			holder.tvPayAmount.setText("￥" + orderModel.refundMoney);
			if (orderModel.rebackTime != 0) dataAdapter.add(mContext.getString(R.string.reback_time) + DateUtils.format(orderModel.rebackTime, "yyyy-MM-dd HH:mm"));
			if (orderModel.refundTime != 0) dataAdapter.add(mContext.getString(R.string.refund_time) + DateUtils.format(orderModel.refundTime, "yyyy-MM-dd HH:mm"));
			if (orderModel.refundStatus == 2) {
				holder.tvPayStatus.setText(resources.getString(R.string.order_status_refund));
				holder.tvPayStatus.setTextColor(resources.getColor(R.color.colorSecondTitle));
			} else if (orderModel.refundStatus == 0) {
				holder.tvPayStatus.setText(resources.getString(R.string.order_status_unrefund));
				holder.tvPayStatus.setTextColor(resources.getColor(R.color.colorSecondTitle));
			} else if (orderModel.refundStatus == 1) {
				holder.tvPayStatus.setText(resources.getString(R.string.order_status_part_refund));
				holder.tvPayStatus.setTextColor(resources.getColor(R.color.colorSecondTitle));
			}
			// Refund rows never offer payment, whatever their refundStatus.
			tvPayVisible = false; //隐藏tvPay
		}
		holder.rvOrderData.setAdapter(dataAdapter);
		if (tvPayVisible) {
			holder.viewDivider.setVisibility(View.VISIBLE);
			holder.tvPay.setVisibility(View.VISIBLE);
		} else {
			// The divider becomes INVISIBLE so it keeps its space, while the pay button is GONE
			// and takes none.
			holder.viewDivider.setVisibility(View.INVISIBLE);
			holder.tvPay.setVisibility(View.GONE);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured at bind time, and the listener may be null, in which
				// case clicks do nothing.
				if (listener != null) listener.OnClick(position);
			}
		});
	}

	public class holder extends RecyclerView.ViewHolder {
		TextView tvOrderNumber;
		TextView tvPayStatus;
		TextView tvOrderName;
		TextView tvPayAmount;
		NoScrollRecyclerView rvOrderData;
		TextView tvPay;
		View viewDivider;

		public holder(View itemView) {
			super(itemView);
			tvOrderNumber = itemView.findViewById(R.id.tvOrderNumber);
			tvPayStatus = itemView.findViewById(R.id.tvPayStatus);
			tvOrderName = itemView.findViewById(R.id.tvOrderName);
			tvPayAmount = itemView.findViewById(R.id.tvPayAmount);
			rvOrderData = itemView.findViewById(R.id.rvOrderData);
			rvOrderData.setTouchEnable(false);
			tvPay = itemView.findViewById(R.id.tvPay);
			viewDivider = itemView.findViewById(R.id.viewDivider2);
		}
	}
}
