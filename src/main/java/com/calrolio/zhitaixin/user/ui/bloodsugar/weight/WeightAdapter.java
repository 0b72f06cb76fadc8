package com.calrolio.zhitaixin.user.ui.bloodsugar.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Stats;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import util.DateUtils;

/**
 * Binds Stats items to weight rows. recordDate is shown as the date, pregnantDays as pregnancy
 * days, weight in kg, increaseValue as the change, and increaseType picks the trend style.
 */
public class WeightAdapter extends BaseAdapter<WeightAdapter.WeightHolder> {
    private Context mContext;


    public WeightAdapter(Context context) {
        this.mContext = context;
    }



    @Override
    public void onBindViewHolder(WeightHolder holder, final int position) {
        Stats entity = (Stats) getItem(position);
        holder.tvDate.setText(DateUtils.format(entity.recordDate,"yyyy年MM月dd日"));
        holder.tvPregnantDay.setText("孕"+ DateUtils.formatPregnantDay(entity.pregnantDays));
        String weight = entity.weight+" Kg";
        holder.tvWeight.setText(weight);
        // Concatenating with "" passes a String, so the number is never looked up as a string
        // resource id.
        holder.tvIncrease.setText(""+entity.increaseValue);


        // increaseType selects the style. 0 hides the arrow and uses the title colour. 1 shows the
        // up icon in the main colour. Any other value shows the down icon in green.
        if (entity.increaseType == 0){
            holder.ivArrow.setVisibility(View.GONE);
            holder.tvIncrease.setTextColor(ContextCompat.getColor(mContext,R.color.colorFirstTitle));

        }else if (entity.increaseType == 1){
            holder.ivArrow.setVisibility(View.VISIBLE);
            holder.ivArrow.setImageResource(R.mipmap.ic_weight_up);
            // The arrow is turned 180° when the sign of increaseValue disagrees with the icon.
            // Both branches set rotation explicitly because recycled holders keep the previous
            // rotation.
            if (entity.increaseValue<0)
                holder.ivArrow.setRotation(180);
            else
                holder.ivArrow.setRotation(0);

            holder.tvIncrease.setTextColor(ContextCompat.getColor(mContext,R.color.main));
        }else{
            holder.ivArrow.setVisibility(View.VISIBLE);
            holder.ivArrow.setImageResource(R.mipmap.ic_weight_down);
            if (entity.increaseValue>0)
                holder.ivArrow.setRotation(180);
            else
                holder.ivArrow.setRotation(0);
            holder.tvIncrease.setTextColor(ContextCompat.getColor(mContext,R.color.color_green_ring));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks report the bound position. Nothing happens when no listener is set.
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
    }

    @Override
    public WeightHolder onCreateViewHolder(ViewGroup parent, int i) {
        WeightHolder holder = new WeightHolder(LayoutInflater.from(mContext).inflate(R.layout.item_weight, parent, false));
        return holder;
    }

    public class WeightHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvPregnantDay;
        TextView tvWeight;
        TextView tvIncrease;
        ImageView ivArrow;

        public WeightHolder(View view) {
            super(view);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvPregnantDay = (TextView) view.findViewById(R.id.tvPregnantDay);
            tvWeight = (TextView) view.findViewById(R.id.tvWeight);
            tvIncrease = (TextView) view.findViewById(R.id.tvIncrease);
            ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
        }
    }
}
