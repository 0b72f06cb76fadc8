/*
 * Feeds a RecyclerView a mixed list in which String items are letter headers and every other item
 * is treated as a CityModel row. getItemViewType picks the type from the item's runtime class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder branches on the holder's
 * class, so the three must stay in agreement. Tapping a city writes its name, code and parent code
 * into the shared CityManager singleton and only then calls the BaseAdapter listener with the row
 * position, so the listener can read the new selection.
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

public class CityAdapter extends BaseAdapter<RecyclerView.ViewHolder> {

    public int TYPE_LETTER = 0;
    public int TYPE_CITY = 1;
    private Context mContext;

    public CityAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Only String items become headers; everything else goes down the city path and is cast to
        // CityModel when bound, so the list may hold only String and CityModel items.
        if (getItem(position) instanceof String) {
            return TYPE_LETTER;
        } else {
            return TYPE_CITY;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CityHolder) {
            CityModel model = (CityModel) getItem(position);
            ((CityHolder) holder).tvCity.setText(model.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CityManager nameManager = CityManager.getInstance();
                    String name = model.getName();
                    // An empty name or code leaves the previous CityManager value in place.
                    // provinceCode below is always overwritten, so it can end up paired with an
                    // older name or code.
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
                    // The listener runs after CityManager has been updated, so it sees the tapped
                    // city.
                    if (listener != null) {
                        listener.OnClick(position);
                    }

                }
            });
        } else {
            String letter = (String) getItem(position);
            ((TextView) holder.itemView.findViewById(R.id.tvLetter)).setText(letter);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LETTER) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the header
            // needs no fields because its TextView is looked up on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_letter, parent, false)) {
            };
        }
        return new CityHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_city, parent, false));

    }

    public class CityHolder extends RecyclerView.ViewHolder {
        TextView tvCity;
        View viewDivider;

        public CityHolder(View itemView) {
            super(itemView);
            tvCity = itemView.findViewById(R.id.tvCity);
            viewDivider = itemView.findViewById(R.id.viewDivider);

        }
    }
}
