/*
 * Shows a list of filter items as selectable text chips and tracks which ones are checked, in
 * either single-choice or multiple-choice mode. A tap on a chip calls setCheck, which updates the
 * checked flag stored on each item and then redraws the whole list, so the selection lives in the
 * items rather than in the views. Index 0 is a special entry: choosing it clears every other item,
 * choosing any other item clears it, and the getters report it as an empty string or a null list.
 */
package com.calrolio.zhitaixin.user.ui.hospital;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class HospitalFilterAdapter extends BaseAdapter<HospitalFilterAdapter.FilterHolder> {

    private Context mContext;
    private boolean isMultiple = false;
    /**
     * Index of the chosen item in single-choice mode; only setCheck in that mode changes it, so it
     * stays 0 while multiple mode is on.
     */
    private int curIndex = 0;
    private boolean checkable = true;

    public HospitalFilterAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public int getSelectId() {
        // Returns -1 for an empty list, otherwise the id of the item at curIndex, which may be the
        // special item at index 0.
        if (getItemCount() == 0) return -1;
        return ((HospitalFilterModel) getItem(curIndex)).getId();
    }

    public List<String> getSelectList() {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            HospitalFilterModel model = (HospitalFilterModel) getItem(i);
            if (model.isChecked()) {
                // Item 0 is the first item looked at, so a checked item 0 makes the result null at
                // once; e.g. with items [0, B, C] and B and C checked the result is ["B", "C"],
                // and with nothing checked it is an empty list.
                if (i == 0) return null;
                strings.add(model.getName());
            }
        }
        return strings;
    }

    public String getSelectString() {
        if (getItemCount() == 0)
            return "";

        if (curIndex == 0) return "";
        return ((HospitalFilterModel) getItem(curIndex)).getName();
    }

    public void setCheck(int index) {
        if (isMultiple) {
            HospitalFilterModel model = (HospitalFilterModel) getItem(index);
            // Index 0 is always set checked, not toggled, and clears the rest; any other index
            // toggles itself and clears index 0, so the list can end up with nothing checked.
            if (index == 0) {
                model.setChecked(true);
                for (int i = 1; i < getItemCount(); i++) {
                    ((HospitalFilterModel) getItem(i)).setChecked(false);
                }
            } else {
                model.setChecked(!model.isChecked());
                ((HospitalFilterModel) getItem(0)).setChecked(false);
            }
        } else {
            // Single mode keeps exactly the tapped index checked; an index past the end leaves
            // every item unchecked and curIndex unchanged.
            for (int i = 0; i < getItemCount(); i++) {
                HospitalFilterModel model = (HospitalFilterModel) getItem(i);
                if (index == i) {
                    this.curIndex = index;
                    model.setChecked(true);
                } else {
                    model.setChecked(false);
                }
            }
        }
        // A full refresh is needed because one tap can change the checked state of any row.
        this.notifyDataSetChanged();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setMultiple(boolean multiple) {
        this.isMultiple = multiple;
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, final int position) {
        HospitalFilterModel model = (HospitalFilterModel) getItem(position);
        holder.tvName.setText(model.getName());
        if (model.isChecked()) {
            holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.main));
            holder.tvName.setBackgroundResource(R.drawable.shape_pink_trans_corner);
        } else {
            holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.colorFirstTitleTrans80));
            holder.tvName.setBackgroundResource(R.drawable.shape_bg_corner);
        }
        // The listener captures the bound position; this stays correct because every setCheck
        // triggers a full rebind.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkable)
                    setCheck(position);
            }
        });
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_hospital_filter, parent, false);
        return new FilterHolder(view);
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public FilterHolder(View itemView) {
            super(itemView);
            // The root view of the item layout must itself be the TextView, or this cast fails.
            tvName = (TextView) itemView;
        }
    }
}
