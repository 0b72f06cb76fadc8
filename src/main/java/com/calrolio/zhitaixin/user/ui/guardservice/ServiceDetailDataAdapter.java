/*
 * Adapter that turns the label/value rows the service-detail screen builds into list items, one
 * item_service_detail_data row per KeyValue. The screen fills and empties it through BaseAdapter's
 * add and clear, and this class only inflates and binds.
 */
package com.calrolio.zhitaixin.user.ui.guardservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.KeyValue;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

public class ServiceDetailDataAdapter extends BaseAdapter<ServiceDetailDataAdapter.ServiceDataHolder> {

    private Context mContext;

    public ServiceDetailDataAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onBindViewHolder(ServiceDataHolder holder, int position) {
        // Every item must be a KeyValue; the key goes to the name column and the value to the info
        // column.
        KeyValue keyValue = (KeyValue) getItem(position);
        holder.tvDataName.setText(keyValue.key);
        holder.tvDataInfo.setText(keyValue.value);
    }

    @Override
    public ServiceDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but does not attach, so RecyclerView adds the view itself while
        // the row still gets layout params from the parent.
        return new ServiceDataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_service_detail_data, parent, false));
    }

    /**
     * Looks up the two columns once per created view so that binding does not search the view tree
     * again.
     */
    public class ServiceDataHolder extends RecyclerView.ViewHolder {
        TextView tvDataName;
        TextView tvDataInfo;

        public ServiceDataHolder(View itemView) {
            super(itemView);
            tvDataName = (TextView) itemView.findViewById(R.id.tvDataName);
            tvDataInfo = (TextView) itemView.findViewById(R.id.tvDataInfo);
        }
    }

}
