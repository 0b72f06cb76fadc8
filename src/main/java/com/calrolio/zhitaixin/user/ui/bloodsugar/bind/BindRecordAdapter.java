/*
 * Binds CacheEntry binding records to rows inflated from item_bind_meter. Each row shows the meter
 * title, the binding time to the minute and a status label. Rows are created through the context
 * given to the constructor, and the item list comes from BaseAdapter, which BindRecordActivity
 * fills through reset and addAll.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.bind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.account.AccountHelpersKt;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import app.model.CacheEntry;

import util.DateUtils;

public class BindRecordAdapter extends BaseAdapter<BindRecordAdapter.BindRecordHolder> {
    private Context mContext;

    public BindRecordAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(BindRecordHolder holder, int position) {
        CacheEntry cacheEntry = (CacheEntry) getItem(position);
        holder.tvMeterTitle.setText(cacheEntry.meterTitle);
        // bindingTime is passed to DateUtils.format as read from the server, with a year-to-minute
        // pattern, the same one the bind screen uses for its bind time.
        holder.tvBindTime.setText(DateUtils.format(cacheEntry.bindingTime, "yyyy-MM-dd HH:mm"));
        // 0-绑定中
        holder.tvBindStatus.setText(cacheEntry.bindingStatus == 0 ? mContext.getString(R.string.binding) : "");
    }

    @Override
    public BindRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BindRecordHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bind_meter, parent, false));
    }

    public class BindRecordHolder extends RecyclerView.ViewHolder {
        TextView tvMeterTitle;
        TextView tvBindTime;
        TextView tvBindStatus;

        public BindRecordHolder(View itemView) {
            super(itemView);
            tvMeterTitle = (TextView) itemView.findViewById(R.id.tvMeterTitle);
            tvBindTime = (TextView) AccountHelpersKt.setBoldAndFindView(tvMeterTitle, true, itemView, R.id.tvBindTime);
            tvBindStatus = (TextView) itemView.findViewById(R.id.tvBindStatus);
        }
    }
}
