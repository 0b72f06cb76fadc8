/*
 * Binds blood order records to list rows. Each row shows the title, creation time and formatted
 * amount, and the order status sets the status label and decides which single action button, if
 * any, appears and which callback it fires. onCreateViewHolder inflates a row and the holder looks
 * up its views once; onBindViewHolder then fills them for position p from getItem. Action-button
 * taps go to the OnMoreItemClickListener given to setMoreItemClickListener, while a tap on the
 * whole row goes to the listener field inherited from BaseAdapter.
 */
package com.calrolio.zhitaixin.user.ui.order.blood;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BloodOrderModel;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import java.text.DecimalFormat;

import util.DateUtils;

/**
 * 订单列表Adapter
 * */
public class BloodOrderAdapter extends BaseAdapter<BloodOrderAdapter.holder> {

    /**
     * Receives action-button taps with the bound position, as dispatched in onBindViewHolder:
     * onDelete for status -1 or 3, onRepay for 0, and onReceipt for 2.
     */
    public interface OnMoreItemClickListener {
        void onRepay(int position);
        void onDelete(int position);
        void onReceipt(int position);
    }

    /**
     * Supplies the inflater, strings, colors and drawables for every row.
     */
    private Context mContext;
    /**
     * Set this before rows can be tapped, because the action-button handler calls it without
     * checking for null.
     */
    private OnMoreItemClickListener moreItemClickListener;

    public BloodOrderAdapter(Context context) {
        mContext = context;
    }

    public void setMoreItemClickListener(OnMoreItemClickListener listener) {
        moreItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final holder vh, final int p) {
        final BloodOrderModel data = (BloodOrderModel) getItem(p);

        vh.tvOrderTitle.setText(data.title);
        vh.tvOrderCreateTime.setText(DateUtils.format(data.createTime, "yyyy-MM-dd  HH:mm"));

        // The "0.##" pattern drops trailing zeros and keeps at most two decimals, so 30.0 shows as
        // "30" and 12.50 as "12.5". The same string feeds both the row price and the total line.
        String strMoney = new DecimalFormat("0.##").format(data.totalMoney);
        vh.tvMoney.setText("￥"+ strMoney);
        vh.tvTotalMoney.setText(mContext.getString(R.string.total_) + strMoney);

        // Only -1, 0, 2 and 3 set the action button; -3, -2 and 1 give no action (they hide the
        // button).
        if (data.status == -3) {
            vh.tvStatus.setText(mContext.getString(R.string.order_status_refund));
            vh.tvOrderDetail.setVisibility(View.VISIBLE);
            vh.tvAction.setVisibility(View.GONE);
        } else if (data.status == -2) {
            vh.tvStatus.setText(mContext.getString(R.string.order_status_refunding));
            vh.tvOrderDetail.setVisibility(View.VISIBLE);
            vh.tvAction.setVisibility(View.GONE);
        } else if (data.status == -1) {
            vh.tvStatus.setText(mContext.getString(R.string.canceled));
            vh.tvOrderDetail.setVisibility(View.GONE);
            vh.tvAction.setVisibility(View.VISIBLE);
            vh.tvAction.setText(mContext.getString(R.string.delete_order));
            vh.tvAction.setTextColor(ContextCompat.getColor(mContext, R.color.uncheck_text_gray));
            vh.tvAction.setBackgroundResource(R.drawable.stroke_gray_corner);
        } else if (data.status == 0) {
            vh.tvStatus.setText(mContext.getString(R.string.order_status_unpaid));
            vh.tvOrderDetail.setVisibility(View.VISIBLE);
            vh.tvAction.setVisibility(View.VISIBLE);
            vh.tvAction.setText(mContext.getString(R.string.go_pay));
            vh.tvAction.setTextColor(ContextCompat.getColor(mContext, R.color.main));
            vh.tvAction.setBackgroundResource(R.drawable.stroke_main_corner);
        } else if (data.status == 1) {
            vh.tvStatus.setText(mContext.getString(R.string.wait_to_delivery));
            vh.tvOrderDetail.setVisibility(View.VISIBLE);
            vh.tvAction.setVisibility(View.GONE);
        } else if (data.status == 2) {
            vh.tvStatus.setText(mContext.getString(R.string.shipped_by_seller));
            vh.tvOrderDetail.setVisibility(View.VISIBLE);
            vh.tvAction.setVisibility(View.VISIBLE);
            vh.tvAction.setText(mContext.getString(R.string.confirm_receipt));
            vh.tvAction.setTextColor(ContextCompat.getColor(mContext, R.color.main));
            vh.tvAction.setBackgroundResource(R.drawable.stroke_main_corner);
        } else if (data.status == 3) {
            vh.tvStatus.setText(mContext.getString(R.string.completed));
            vh.tvOrderDetail.setVisibility(View.GONE);
            vh.tvAction.setVisibility(View.VISIBLE);
            vh.tvAction.setText(mContext.getString(R.string.delete_order));
            vh.tvAction.setTextColor(ContextCompat.getColor(mContext, R.color.uncheck_text_gray));
            vh.tvAction.setBackgroundResource(R.drawable.stroke_gray_corner);
        }

        // The listener is reattached on every bind because holders are recycled. It reads the
        // status of the order bound now, and statuses -3, -2 and 1 fall through with no callback.
        vh.tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.status == -1 || data.status == 3) {
                    moreItemClickListener.onDelete(p);
                } else if (data.status == 0) {
                    moreItemClickListener.onRepay(p);
                }  else if (data.status == 2) {
                    moreItemClickListener.onReceipt(p);
                }
            }
        });

        // Whether the meter image appears depends on meterTitle, while the picture itself loads
        // from meterImageUrl. GONE removes the slot from the layout.
        if (CommonUtils.isEmpty(data.meterTitle)) {
            vh.ivMeter.setVisibility(View.GONE);
        } else {
            vh.ivMeter.setVisibility(View.VISIBLE);
            vh.ivMeter.setImageURI(data.meterImageUrl);
        }
        // Unlike GONE above, INVISIBLE keeps the paper image's space in the row, so the views
        // around it do not shift.
        if (CommonUtils.isEmpty(data.paperTitle)) {
            vh.ivPaper.setVisibility(View.INVISIBLE);
        } else {
            vh.ivPaper.setVisibility(View.VISIBLE);
            vh.ivPaper.setImageURI(data.paperImageUrl);
        }

        // Whole-row taps report the bound position through the listener field of BaseAdapter,
        // which may be null, hence the check.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClick(p);
                }
            }
        });
    }

    @Override
    public holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params be resolved.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_blood_order, parent, false);
        return new holder(v);
    }

    /**
     * Caches the row's views once per inflated row, so binding a recycled row skips findViewById.
     */
    public class holder extends RecyclerView.ViewHolder {
        TextView tvOrderCreateTime, tvStatus, tvOrderTitle, tvMoney, tvTotalMoney, tvAction, tvOrderDetail;
        SimpleDraweeView ivMeter, ivPaper;
        public holder(View view) {
            super(view);
            tvOrderCreateTime = (TextView) view.findViewById(R.id.tvOrderCreateTime);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            ivMeter = (SimpleDraweeView) view.findViewById(R.id.ivMeter);
            ivPaper = (SimpleDraweeView) view.findViewById(R.id.ivPaper);
            tvOrderTitle = (TextView) view.findViewById(R.id.tvOrderTitle);
            tvMoney = (TextView) view.findViewById(R.id.tvMoney);
            tvTotalMoney = (TextView) view.findViewById(R.id.tvTotalMoney);
            tvAction = (TextView) view.findViewById(R.id.tvAction);
            tvOrderDetail = (TextView) view.findViewById(R.id.tvOrderDetail);
        }
    }
}
