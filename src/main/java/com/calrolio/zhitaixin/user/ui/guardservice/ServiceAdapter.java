/*
 * Binds a list of MediaDetail records to item_service rows in a RecyclerView, reading the duration
 * field as a status code from 0 to 5. onCreateViewHolder inflates a row and ServiceHolder caches
 * its text views once. onBindViewHolder resets the shared colors, then sets per-status text,
 * colors, visibility and button action, and finally fills every text view whether or not it is
 * shown. Row taps go to the listener inherited from BaseAdapter. The delete button goes to the
 * separately registered OnItemMoreClickListener, so deletes do nothing until a caller sets that
 * listener.
 */
package com.calrolio.zhitaixin.user.ui.guardservice;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import app.model.MediaDetail;

import util.DateUtils;
import util.SpanUtils;

public class ServiceAdapter extends BaseAdapter<ServiceAdapter.ServiceHolder> {
    /**
     * Used for inflation, string and color lookups, and in status 0 it is cast to Activity, so the
     * adapter needs an Activity context or that click throws ClassCastException.
     */
    private Context mContext;

    public ServiceAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stays null until setOnItemMoreClickListener is called; the delete click handlers check for
     * null before calling it.
     */
    private OnItemMoreClickListener moreListener;

    public void setOnItemMoreClickListener(OnItemMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public ServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the layout params from the parent while
        // leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_service, parent, false);
        ServiceHolder holder = new ServiceHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ServiceHolder holder, final int position) {
        // The cast assumes every item in the inherited list is a MediaDetail; any other type
        // throws ClassCastException here.
        final MediaDetail model = (MediaDetail) getItem(position);
        holder.tvStartTime.setText(mContext.getString(R.string.start_time) + DateUtils.format(model.timestamp, "yyyy-MM-dd"));
        // A null summary becomes an empty string, so a recycled row never keeps the previous
        // hospital text.
        holder.tvHospital.setText(model.summary == null ? "" : model.summary);
        holder.tvHospital.getPaint().setFakeBoldText(true);

        // Rows are recycled, so these default colors and background are reapplied on every bind.
        // Statuses 1 and 2 then override the status color, and status 3 overrides all three.
        // Statuses 0, 4 and 5 keep the defaults.
        holder.tvServiceStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_alert_text));
        holder.tvAction.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        holder.tvAction.setBackgroundResource(R.drawable.shape_main_corner);

        if (model.duration == 0) {//待开启
            holder.tvServiceStatus.setText(mContext.getString(R.string.service_status_tobe_open));
            holder.tvAction.setText(mContext.getString(R.string.open_now));

            holder.tvBluetoothCode.setVisibility(View.GONE);
            holder.tvRentDays.setVisibility(View.VISIBLE);
            holder.tvPayMoney.setVisibility(View.VISIBLE);
            holder.tvTimeUp.setVisibility(View.GONE);
            holder.tvRebackTime.setVisibility(View.GONE);
            holder.tvRebackTips.setVisibility(View.GONE);
            holder.tvAction.setVisibility(View.VISIBLE);
            holder.tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the lease screen with request code 203, so the hosting Activity
                    // receives the result in onActivityResult.
                    LeaseInfoActivity.launch((Activity) mContext, model, 203);
                }
            });
        } else if (model.duration == 1) {//待归还
            holder.tvServiceStatus.setText(mContext.getString(R.string.service_status_tobe_reback));
            holder.tvServiceStatus.setTextColor(ContextCompat.getColor(mContext, R.color.main));

            holder.tvBluetoothCode.setVisibility(View.VISIBLE);
            holder.tvRentDays.setVisibility(View.VISIBLE);
            holder.tvPayMoney.setVisibility(View.GONE);
            // A negative rating marks the rental as overdue and shows the overdue-days line that
            // is filled in further down.
            if (model.rating < 0)
                holder.tvTimeUp.setVisibility(View.VISIBLE);
            else
                holder.tvTimeUp.setVisibility(View.GONE);
            holder.tvRebackTime.setVisibility(View.VISIBLE);
            holder.tvRebackTips.setVisibility(View.VISIBLE);
            holder.tvAction.setVisibility(View.GONE);
        } else if (model.duration == 2) {//待保险
            holder.tvServiceStatus.setText(mContext.getString(R.string.service_status_tobe_insure));
            holder.tvServiceStatus.setTextColor(ContextCompat.getColor(mContext, R.color.main));

            holder.tvBluetoothCode.setVisibility(View.VISIBLE);
            holder.tvRentDays.setVisibility(View.VISIBLE);
            holder.tvPayMoney.setVisibility(View.GONE);
            holder.tvTimeUp.setVisibility(View.GONE);
            holder.tvRebackTime.setVisibility(View.VISIBLE);
            holder.tvRebackTips.setVisibility(View.GONE);
            holder.tvAction.setVisibility(View.GONE);
        } else if (model.duration == 3) {//已归还
            holder.tvServiceStatus.setText(mContext.getString(R.string.service_status_reback));
            // Statuses 3 and 5 both turn the action button into a delete button that reports the
            // bound position to moreListener.
            holder.tvAction.setText(mContext.getString(R.string.delete_service));

            holder.tvServiceStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_green_paid));
            holder.tvAction.setTextColor(ContextCompat.getColor(mContext, R.color.uncheck_order_menu_text));
            holder.tvAction.setBackgroundResource(R.drawable.shape_delete_e2);

            holder.tvBluetoothCode.setVisibility(View.VISIBLE);
            holder.tvRentDays.setVisibility(View.VISIBLE);
            holder.tvPayMoney.setVisibility(View.GONE);
            holder.tvTimeUp.setVisibility(View.GONE);
            holder.tvRebackTime.setVisibility(View.VISIBLE);
            holder.tvRebackTips.setVisibility(View.GONE);
            holder.tvAction.setVisibility(View.VISIBLE);
            holder.tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != moreListener)
                        moreListener.onDelete(position);
                }
            });
        } else if (model.duration == 4) {//超时待归还
            holder.tvServiceStatus.setText(mContext.getString(R.string.service_status_time_up));

            holder.tvBluetoothCode.setVisibility(View.VISIBLE);
            holder.tvRentDays.setVisibility(View.VISIBLE);
            holder.tvPayMoney.setVisibility(View.GONE);
            holder.tvTimeUp.setVisibility(View.VISIBLE);
            holder.tvRebackTime.setVisibility(View.VISIBLE);
            holder.tvRebackTips.setVisibility(View.VISIBLE);
            holder.tvAction.setVisibility(View.GONE);
        } else if (model.duration == 5) {//已关闭
            holder.tvServiceStatus.setText(mContext.getString(R.string.service_status_close));
            holder.tvAction.setText(mContext.getString(R.string.delete_service));

            holder.tvBluetoothCode.setVisibility(View.GONE);
            holder.tvRentDays.setVisibility(View.VISIBLE);
            holder.tvPayMoney.setVisibility(View.VISIBLE);
            holder.tvTimeUp.setVisibility(View.GONE);
            holder.tvRebackTime.setVisibility(View.GONE);
            holder.tvRebackTips.setVisibility(View.GONE);
            holder.tvAction.setVisibility(View.VISIBLE);
            holder.tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != moreListener)
                        moreListener.onDelete(position);
                }
            });
        }

        //填充数据
        holder.tvBluetoothCode.setText(mContext.getString(R.string.bluetooth_code) + model.url);
        // A finished record shows a fixed full-term label. Otherwise rent_days is formatted with
        // model.width as its argument.
        if (model.finished)
            holder.tvRentDays.setText(mContext.getString(R.string.rent_full_pregnant)
                    + mContext.getString(R.string.full_pregnant));
        else
            holder.tvRentDays.setText(mContext.getString(R.string.rent_days, model.width));
        // Clearing before the appends is needed because append adds to the existing text, and
        // without it a recycled row would stack a new amount onto the old one.
        holder.tvPayMoney.setText("");
        holder.tvPayMoney.append(mContext.getString(R.string.pay_money));
        // The amount and its unit are colored as one span. For example, a progress of 50 shows as
        // "50元" in the main color after the pay_money label.
        SpannableString money = new SpannableString(model.progress + "元");
        SpanUtils.setForegroundColor(money, mContext.getResources().getColor(R.color.main));
        holder.tvPayMoney.append(money);
        holder.tvTimeUp.setText("");
        holder.tvTimeUp.append(mContext.getString(R.string.time_up));
        // The rating is negated to show a positive day count. For example, a rating of -3 produces
        // "3天", which is shown only when the status-1 or status-4 branch made this view visible.
        SpannableString days = new SpannableString(new StringBuilder().append(-model.rating).append("天").toString());
        SpanUtils.setForegroundColor(days, mContext.getResources().getColor(R.color.main));
        holder.tvTimeUp.append(days);
        // The return date comes from startedAt, not from timestamp, which feeds the start-date
        // line above.
        holder.tvRebackTime.setText(mContext.getString(R.string.reback_time) + DateUtils.format(model.startedAt, "yyyy-MM-dd"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position was captured when the row was bound, so the callback receives
                    // that value rather than a position looked up at click time.
                    listener.OnClick(position);
                }
            }
        });
    }

    /**
     * Implemented by the screen that owns the list to remove the item at the given position. The
     * adapter calls it only from the delete button shown in statuses 3 and 5.
     */
    public interface OnItemMoreClickListener {
        void onDelete(int position);
    }

    /**
     * Looks up every text view once per inflated row, so onBindViewHolder only sets their text,
     * colors and visibility.
     */
    public class ServiceHolder extends RecyclerView.ViewHolder {
        TextView tvStartTime, tvServiceStatus, tvAction, tvHospital, tvRentDays, tvPayMoney;
        TextView tvRebackTips, tvBluetoothCode, tvTimeUp, tvRebackTime;//各状态的具体文案

        public ServiceHolder(View itemView) {
            super(itemView);
            tvStartTime = itemView.findViewById(R.id.tvStartTime);
            tvServiceStatus = itemView.findViewById(R.id.tvServiceStatus);
            tvAction = itemView.findViewById(R.id.tvAction);
            tvHospital = itemView.findViewById(R.id.tvHospital);
            tvRentDays = itemView.findViewById(R.id.tvRentDays);
            tvPayMoney = itemView.findViewById(R.id.tvPayMoney);

            tvRebackTips = itemView.findViewById(R.id.tvRebackTips);
            tvBluetoothCode = itemView.findViewById(R.id.tvBluetoothCode);
            tvTimeUp = itemView.findViewById(R.id.tvTimeUp);
            tvRebackTime = itemView.findViewById(R.id.tvRebackTime);

        }
    }
}
