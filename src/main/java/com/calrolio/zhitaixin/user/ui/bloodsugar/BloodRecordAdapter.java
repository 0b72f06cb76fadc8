/*
 * Binds one row per day of blood-sugar readings in a RecyclerView: a month-day label followed by
 * eight time-slot cells, each drawn by refreshRecordText. A cell's text color and right-hand icon
 * come from its level, and its text comes from its value. Tapping a cell packs that slot's data
 * into a Session and opens BloodRecordActivity with a request code. The context given to the
 * constructor is cast to Activity on tap, so it must be one.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import app.model.BloodDateModel;
import app.model.Session;

import util.DateUtils;

/**
 * 血糖数据列表
 */
public class BloodRecordAdapter extends BaseAdapter<BloodRecordAdapter.BloodRecordHolder>{

    /**
     * Used for inflating rows, resolving colors, and as the Activity that starts the record
     * screen.
     */
    private Context mContext;

    public BloodRecordAdapter(Context context) {
        mContext = context;
    }

    @Override
    public BloodRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BloodRecordHolder(LayoutInflater.from(mContext).inflate(R.layout.item_blood_record, parent, false));
    }

    /**
     * Every path sets the color, icon, text, width and click listener, because recycled holders
     * still carry the previous row's state; skipping any of them would show stale data. The float
     * comparison with -1 must match exactly. A value of 6.5 prints as "6.5", and a whole value of
     * 7 prints as "7.0".
     */
    private void refreshRecordText(TextView tv, final float value, final int status, final int id, final int timeType, final long date) {
        // 1: 偏低, 2: 偏高
        if(status == 1) {
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_blue));
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_blood_low, 0);
        } else if(status == 2) {
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.main));
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_blood_high, 0);
        } else {
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.colorFirstTitle));
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // -1 表示未记录
        if(value == -1) {
            // An empty slot becomes a full-width "+" so the whole cell can be tapped.
            tv.setText("+");
            tv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            tv.setText(value + "");
            tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cell goes to BloodRecordActivity in a Session: its record id, value, status
                // (as level), time-type code and day.
                Session session = new Session();
                session.recordId = id;
                session.value = value;
                session.level = status;
                session.timeType = timeType;
                session.date = date;
                BloodRecordActivity.launch((Activity) mContext, session, BloodDataFragment.REQUEST_CODE_RECORD_BLOOD);
            }
        });
    }

    @Override
    public void onBindViewHolder(final BloodRecordHolder holder, int position) {
        // Items in the base adapter are assumed to be BloodDateModel; any other type throws
        // ClassCastException here.
        final BloodDateModel model = (BloodDateModel) getItem(position);
        // The date label uses a month-day pattern. Each slot below passes its own value, level and
        // id plus a fixed time-type code, and the codes are not in column order: fasting 0, after
        // breakfast 1, before lunch 4, after lunch 2, before dinner 5, after dinner 3, before
        // sleep 6, before dawn 7. Reordering columns must keep each slot's code.
        holder.tvDate.setText(DateUtils.format(model.recordTime, "MM-dd"));
        //空腹血糖
        refreshRecordText(holder.tvFasting, model.emptyValue, model.emptyLevel, model.emptyId, 0, model.recordTime);
        //早餐后血糖
        refreshRecordText(holder.tvAfterBreakfast, model.breakfastValue, model.breakfastLevel, model.breakfastId, 1, model.recordTime);
        //午餐前血糖
        refreshRecordText(holder.tvBeforeLunch, model.beforeLunchValue, model.beforeLunchLevel, model.beforeLunchId, 4, model.recordTime);
        //午餐后血糖
        refreshRecordText(holder.tvAfterLunch, model.lunchValue, model.lunchLevel, model.lunchId, 2, model.recordTime);
        //晚餐前血糖
        refreshRecordText(holder.tvBeforeDinner, model.beforeDinnerValue, model.beforeDinnerLevel, model.beforeDinnerId, 5, model.recordTime);
        //晚餐后血糖
        refreshRecordText(holder.tvAfterDinner, model.dinnerValue, model.dinnerLevel, model.dinnerId, 3, model.recordTime);
        //睡前血糖
        refreshRecordText(holder.tvBeforeSleep, model.beforeSleepValue, model.beforeSleepLevel, model.beforeSleepId, 6, model.recordTime);
        //凌晨血糖
        refreshRecordText(holder.tvBeforeDawn, model.beforeDawnValue, model.beforeDawnLevel, model.beforeDawnId, 7, model.recordTime);
    }

    /**
     * Looks up the nine cells once per inflated row, so binding does no view searches.
     */
    public class BloodRecordHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvFasting;
        TextView tvAfterBreakfast;
        TextView tvBeforeLunch;
        TextView tvAfterLunch;
        TextView tvBeforeDinner;
        TextView tvAfterDinner;
        TextView tvBeforeSleep;
        TextView tvBeforeDawn;
        public BloodRecordHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvFasting = (TextView) itemView.findViewById(R.id.tvFasting);
            tvAfterBreakfast = (TextView) itemView.findViewById(R.id.tvAfterBreakfast);
            tvBeforeLunch = (TextView) itemView.findViewById(R.id.tvBeforeLunch);
            tvAfterLunch = (TextView) itemView.findViewById(R.id.tvAfterLunch);
            tvBeforeDinner = (TextView) itemView.findViewById(R.id.tvBeforeDinner);
            tvAfterDinner = (TextView) itemView.findViewById(R.id.tvAfterDinner);
            tvBeforeSleep = (TextView) itemView.findViewById(R.id.tvBeforeSleep);
            tvBeforeDawn = (TextView) itemView.findViewById(R.id.tvBeforeDawn);
        }
    }
}
