/*
 * Binds each FetalModel in the base adapter's list to one row of item_fetal_record. Each row shows
 * the duration in whole minutes, the start and end clock times and the two counts; FetalHolder
 * looks up the row's text views.
 */
package com.calrolio.zhitaixin.user.ui.countfetal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import util.DateUtils;

/**
 * 数胎动记录列表适配器
 */
public class FetalRecordAdapter extends BaseAdapter<FetalRecordAdapter.FetalHolder> {

    private Context mContext;

    public FetalRecordAdapter(Context context) {
        mContext = context;
    }

    @Override
    public FetalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FetalRecordAdapter.FetalHolder(LayoutInflater.from(mContext).inflate(R.layout.item_fetal_record, parent, false));
    }

    @Override
    public void onBindViewHolder(FetalHolder holder, int position) {
        // Items are cast to FetalModel, so the list must hold only FetalModel objects. Duration is
        // divided by 60000 with integer division, so 150,000 shows as 2 and anything under 60,000
        // as 0. Counts are concatenated with "" so setText receives text, not an int taken as a
        // resource id.
        FetalModel model = (FetalModel) getItem(position);
        // 胎动时长
        holder.tvDuration.setText(model.getDuration() / 60000 + "分钟");
        // 时间段
        holder.tvTimePeriod.setText(DateUtils.format(model.getStartTime(), "HH:mm") + "-" +
                DateUtils.format(model.getEndTime(), "HH:mm"));
        // 实际次数
        holder.tvRecordActualCount.setText(model.getActualCount() + "");
        // 有效次数
        holder.tvRecordValidCount.setText(model.getValidCount() + "");
    }

    public class FetalHolder extends RecyclerView.ViewHolder {

        // 胎动时长
        TextView tvDuration;
        // 时间段
        TextView tvTimePeriod;
        // 实际次数
        TextView tvRecordActualCount;
        // 有效次数
        TextView tvRecordValidCount;

        /**
         * Looks up the four text views once, when the row view is created, so binding only sets
         * text.
         */
        public FetalHolder(View itemView) {
            super(itemView);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            tvTimePeriod = itemView.findViewById(R.id.tvTimePeriod);
            tvRecordActualCount = itemView.findViewById(R.id.tvRecordActualCount);
            tvRecordValidCount = itemView.findViewById(R.id.tvRecordValidCount);
        }
    }
}
