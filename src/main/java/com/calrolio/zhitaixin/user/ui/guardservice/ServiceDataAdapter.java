/*
 * Shows a plain list of strings, one per item_service_data row, in a RecyclerView.
 * onCreateViewHolder inflates a row, ServiceDataHolder keeps its single text view, and
 * onBindViewHolder sets the text and forwards row taps, with the bound position, to the listener
 * inherited from BaseAdapter.
 */
package com.calrolio.zhitaixin.user.ui.guardservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

public class ServiceDataAdapter extends BaseAdapter<ServiceDataAdapter.ServiceDataHolder> {
    private Context mContext;

    public ServiceDataAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ServiceDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_service_data, parent, false);
        ServiceDataHolder holder = new ServiceDataHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ServiceDataHolder holder, final int position) {
        // The cast requires the inherited item list to hold Strings. Any other type throws
        // ClassCastException.
        holder.tvData.setText((String) getItem(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
    }

    public class ServiceDataHolder extends RecyclerView.ViewHolder {
        TextView tvData;

        public ServiceDataHolder(View itemView) {
            super(itemView);
            // The row text goes into the view with id tvInterpretRest, so item_service_data must
            // declare that id.
            tvData = itemView.findViewById(R.id.tvInterpretRest);
        }
    }
}
