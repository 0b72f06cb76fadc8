/*
 * Shows hot cities as a single-type list of CityModel rows inflated from item_hot_city. A tap
 * records the city's name, code and parent code in the shared CityManager singleton, following the
 * same rules as CityAdapter's city rows. It then reports the row position to the BaseAdapter
 * listener.
 */
package com.calrolio.zhitaixin.user.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import city.CityManager;

public class HotCityAdapter extends BaseAdapter<HotCityAdapter.CityHolder> {

    private Context mContext;

    public HotCityAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        // Every item must be a CityModel; the cast fails on anything else.
        CityModel model = (CityModel) getItem(position);
        holder.tvCity.setText(model.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityManager nameManager = CityManager.getInstance();
                String name = model.getName();
                // An empty name or code keeps the earlier CityManager value, while provinceCode is
                // always overwritten.
                if (!CommonUtils.isEmpty(name)) {
                    nameManager.cityName = name;
                }
                CityManager codeManager = CityManager.getInstance();
                String code = model.getCode();
                if (!CommonUtils.isEmpty(code)) {
                    codeManager.cityCode = code;
                }
                CityManager.getInstance().provinceCode = model.getParentCode();
                // the pinyin is read but not stored
                CityManager.getInstance();
                model.getPinyin();
                // The listener is called last so it can read the selection just stored in
                // CityManager; with no listener set, the tap still updates CityManager.
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_hot_city, parent, false));

    }

    public class CityHolder extends RecyclerView.ViewHolder {
        TextView tvCity;

        public CityHolder(View itemView) {
            super(itemView);
            tvCity = itemView.findViewById(R.id.tvCity);
        }
    }
}
