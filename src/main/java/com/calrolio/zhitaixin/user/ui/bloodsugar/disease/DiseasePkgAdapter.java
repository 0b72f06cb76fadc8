/*
 * Shows Product packages as single-choice cards, each with its name and a summed price, and
 * highlights the card at curIndex. A tap on a card calls setCurIndex, which passes the new index
 * to the listener inherited from BaseAdapter and then redraws every row so the old choice loses
 * its highlight.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.disease;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import java.text.DecimalFormat;

import app.model.Product;

public class DiseasePkgAdapter extends BaseAdapter<DiseasePkgAdapter.PkgHolder> {

    private Context mContext;
    /**
     * Defaults to 0, so the first row is drawn as selected before any tap; on an empty list it
     * matches no row.
     */
    private int curIndex;

    public DiseasePkgAdapter(Context context) {
        mContext = context;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        // Fires even when the tapped index is already the current one, and before the rows are
        // redrawn.
        if (null != listener) {
            listener.OnClick(curIndex);
        }
        // A full redraw is needed because both the old and the new selected rows change background
        // and text color.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PkgHolder holder, int position) {
        Product model = (Product) getItem(position);
        holder.tvPkgName.setText(model.name);
        // The shown price is the sum of three parts, e.g. 99 + 50 + 30.5 = 179.5.
        float price = model.price + model.meterPrice + model.testPaperPrice;
        // Keeps at most two decimals and drops trailing zeros, so 179.5 shows as "179.5" and 180.0
        // as "180".
        DecimalFormat df = new DecimalFormat("0.##");
        String money = df.format(price);
        holder.tvPkgMoney.setText("￥" + money);
        // Both branches set the background and color because a recycled holder may still carry the
        // other state.
        if (position == curIndex) {
            holder.layoutBg.setBackgroundResource(R.drawable.shape_checked_corner_5dp);
            holder.tvPkgMoney.setTextColor(ContextCompat.getColor(mContext, R.color.main));
        } else {
            holder.layoutBg.setBackgroundResource(R.drawable.stroke_normal_corner_5dp);
            holder.tvPkgMoney.setTextColor(ContextCompat.getColor(mContext, R.color.uncheck_text_gray));
        }
        holder.layoutBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                setCurIndex(position);
            }
        });
    }

    @Override
    public PkgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PkgHolder(LayoutInflater.from(mContext).inflate(R.layout.item_disease_pkg, parent, false));
    }

    public class PkgHolder extends RecyclerView.ViewHolder {
        TextView tvPkgName;
        TextView tvPkgMoney;
        ConstraintLayout layoutBg;

        public PkgHolder(@NonNull View itemView) {
            super(itemView);
            tvPkgName = itemView.findViewById(R.id.tvPkgName);
            tvPkgMoney = itemView.findViewById(R.id.tvPkgMoney);
            layoutBg = itemView.findViewById(R.id.layoutBg);
        }
    }
}
