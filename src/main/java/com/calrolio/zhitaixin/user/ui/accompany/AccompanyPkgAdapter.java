/*
 * Binds the list of package goods to rows and highlights one of them. setIndex records the
 * highlighted position, and onBindViewHolder colours the title, note name and count with the main
 * colour for that row and colorFirstTitle for all others. setIndex does not refresh rows itself,
 * so callers must notify the adapter for the colours to change.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

public class AccompanyPkgAdapter extends BaseAdapter<AccompanyPkgAdapter.PkgHolder> {

    private Context mContext;

    /**
     * Starts at 0, so the first row is highlighted until setIndex is called.
     */
    private int index;

    public AccompanyPkgAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void onBindViewHolder(PkgHolder holder, int position) {
        // Items come from BaseAdapter and are cast, so the list must hold AccompanyGoodsModel
        // objects.
        AccompanyGoodsModel bean = (AccompanyGoodsModel) getItem(position);
        int color = 0;
        if (index == position) {
            color = mContext.getResources().getColor(R.color.main);
        } else {
            color = mContext.getResources().getColor(R.color.colorFirstTitle);
        }
        holder.tvTitle.setTextColor(color);
        holder.tvNoteName.setTextColor(color);
        holder.tvCount.setTextColor(color);

        holder.tvTitle.setText(bean.getAbbrTitle());
        if (!CommonUtils.isEmpty(bean.getNoteName())) {
            holder.tvNoteName.setText(bean.getNoteName());
        } else {
            // Cleared explicitly so a recycled holder never shows the previous row's note name.
            holder.tvNoteName.setText("");
        }
        holder.tvCount.setText(bean.getCanUseCount() + "次");
        holder.tvCurPrice.setText(bean.getCurPrice() + "");
        holder.tvOriPrice.setText(mContext.getString(R.string.market_price) + "￥" + bean.getOriginalPrice());
        // The strike-through flag is added to the existing paint flags, which keeps the other
        // flags, and setting it again on rebind changes nothing.
        holder.tvOriPrice.setPaintFlags(holder.tvOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public PkgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PkgHolder(LayoutInflater.from(mContext).inflate(R.layout.item_accompany_pkg, parent, false));
    }

    public class PkgHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvNoteName;
        TextView tvCount;
        TextView tvCurPrice;
        TextView tvOriPrice;

        public PkgHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvNoteName = itemView.findViewById(R.id.tvNoteName);
            tvCount = itemView.findViewById(R.id.tvCount);
            tvCurPrice = itemView.findViewById(R.id.tvCurPrice);
            tvOriPrice = itemView.findViewById(R.id.tvOriPrice);
        }
    }
}
