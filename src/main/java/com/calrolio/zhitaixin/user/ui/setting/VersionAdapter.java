/*
 * Binds VersionInfo items from BaseAdapter into rows showing a prefixed version name and the
 * update date as yyyy-MM-dd. A row tap reports its position to the listener set through
 * setOnItemClickListener, and every row except the last shows a divider.
 */
package com.calrolio.zhitaixin.user.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import app.model.VersionInfo;

import util.DateUtils;

public class VersionAdapter extends BaseAdapter<VersionAdapter.VersionHolder>{

    private Context mContext;

    public VersionAdapter(Context mContext){
        this.mContext = mContext;
    }

    @Override
    public void onBindViewHolder(final VersionHolder holder, final int position){
        VersionInfo model = (VersionInfo)getItem(position);
        holder.tvVersionName.setText("V" + model.versionName);
        holder.tvUpdateTime.setText("更新时间 " + DateUtils.format(model.updateTime, "yyyy-MM-dd"));

        // Passes the position captured at bind time to the listener, which VersionHistoryActivity
        // uses to open the detail screen.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                listener.OnClick(position);
            }
        });
        // The else branch is needed because a recycled holder may still have its divider GONE from
        // an earlier bind as the last row.
        if (position == getItemCount() - 1){
            holder.viewDivider.setVisibility(View.GONE);
        } else {
            holder.viewDivider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public VersionHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return new VersionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_version, parent, false));
    }

    public class VersionHolder extends RecyclerView.ViewHolder{
        TextView tvVersionName;
        TextView tvUpdateTime;
        View viewDivider;

        public VersionHolder(View view){
            super(view);
            tvVersionName = (TextView)view.findViewById(R.id.tvVersionName);
            tvUpdateTime = (TextView)view.findViewById(R.id.tvUpdateTime);
            viewDivider = view.findViewById(R.id.viewDivider);
        }
    }
}
