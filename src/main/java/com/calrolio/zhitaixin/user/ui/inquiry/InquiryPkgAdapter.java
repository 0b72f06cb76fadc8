/*
 * Renders InquiryPkgModel items as cells showing a title and a price, and tracks one selected cell
 * in curIndex. Every tap goes through setCurIndex, which redraws all cells and forwards the index
 * to the BaseAdapter item listener, so selecting in code and selecting by touch behave the same.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import app.model.InquiryPkgModel;

import java.text.DecimalFormat;

/**
 * Monthly packages (InquiryPkgModel) as a single-choice grid. A tap selects the cell and then
 * reports its position to the item listener.
 */
public class InquiryPkgAdapter extends BaseAdapter<InquiryPkgAdapter.PkgHolder> {
    private Context mContext;
    /**
     * Defaults to 0, so the first cell shows as selected before any tap. It is not checked against
     * the item count.
     */
    private int curIndex;

    public InquiryPkgAdapter(Context context) {
        this.mContext = context;
    }

    public int getCurIndex() {
        return curIndex;
    }

    /**
     * Selects the cell and reports it as a tap would, so the caller's tips and total follow.
     */
    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        // Rebinds every row because both the old and the new selected cell change state.
        notifyDataSetChanged();
        if (listener != null) {
            listener.OnClick(curIndex);
        }
    }

    @Override
    public void onBindViewHolder(PkgHolder holder, final int position) {
        InquiryPkgModel model = (InquiryPkgModel) getItem(position);
        holder.tvTitle.setText(model.title);
        // The pattern 0.## drops trailing zeros and keeps at most two decimals, so 99.0 shows as
        // ￥99 and 99.5 as ￥99.5.
        holder.tvPrice.setText("￥" + new DecimalFormat("0.##").format(model.currentPrice));
        holder.itemView.setSelected(position == curIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through setCurIndex keeps the selection, the redraw and the listener
                // callback in one place.
                setCurIndex(position);
            }
        });
    }

    @Override
    public PkgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PkgHolder(LayoutInflater.from(mContext).inflate(R.layout.item_inquiry_pkg, parent, false));
    }

    public class PkgHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvPrice;

        public PkgHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvPrice = itemView.findViewById(R.id.tvPrice);
        }
    }
}
