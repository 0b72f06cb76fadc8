/*
 * Shows Product names as a single-choice list and highlights the row at curIndex. Nothing is
 * selected at first, because curIndex starts at -1. Tapping an unselected row calls setCurIndex,
 * which passes the new index to the BaseAdapter listener and redraws all rows; tapping the
 * selected row does nothing.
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

import app.model.Product;

public class ReceiveTypeAdapter extends BaseAdapter<ReceiveTypeAdapter.PkgHolder> {

    private Context mContext;
    /**
     * -1 matches no position, so no row is highlighted until a tap or a setCurIndex call.
     */
    private int curIndex = -1;

    public ReceiveTypeAdapter(Context context) {
        mContext = context;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        // Called with the new index; a caller of setCurIndex triggers it too, not only a tap.
        if (null != listener) {
            listener.OnClick(curIndex);
        }
        // Redraws every row so that the previously selected row goes back to the plain background.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PkgHolder holder, final int position) {
        Product model = (Product) getItem(position);
        holder.tvPkgName.setText(model.name);

        // Both branches set the background and color because recycled holders may carry the other
        // state.
        if (position == curIndex) {
            holder.layoutBg.setBackgroundResource(R.drawable.shape_checked_corner_5dp);
            holder.tvPkgName.setTextColor(ContextCompat.getColor(mContext, R.color.main));
        } else {
            holder.layoutBg.setBackgroundResource(R.drawable.shape_bg_corner_5dp);
            holder.tvPkgName.setTextColor(ContextCompat.getColor(mContext, R.color.colorFirstTitle));
        }
        holder.layoutBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early so that tapping the chosen row again neither notifies the listener
                // nor redraws.
                if (position == curIndex) {
                    return;
                }
                setCurIndex(position);
            }
        });
    }

    @Override
    public PkgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PkgHolder(LayoutInflater.from(mContext).inflate(R.layout.item_disease_pkg2, parent, false));
    }

    public class PkgHolder extends RecyclerView.ViewHolder {
        TextView tvPkgName;
        ConstraintLayout layoutBg;

        public PkgHolder(@NonNull View itemView) {
            super(itemView);
            tvPkgName = itemView.findViewById(R.id.tvPkgName);
            layoutBg = itemView.findViewById(R.id.layoutBg);
        }
    }
}
