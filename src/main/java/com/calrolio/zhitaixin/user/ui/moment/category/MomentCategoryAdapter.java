/*
 * Binds the category list. Each row shows a category name, or the recommend string for any item
 * that is not a MomentModel. The row at curIndex gets white text on a rounded main-color
 * background, and every other row gets plain title-colored text. Row taps go to the BaseAdapter
 * listener, which decides whether to move the highlight through setCurIndex.
 */
package com.calrolio.zhitaixin.user.ui.moment.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentModel;

public class MomentCategoryAdapter extends BaseAdapter<MomentCategoryAdapter.MomentCategoryHolder> {
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private int curIndex;
    private Context context;

    public class MomentCategoryHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public MomentCategoryHolder(View view) {
            super(view);
            this.tvName = (TextView) view.findViewById(R.id.tvName);
        }
    }

    public MomentCategoryAdapter(Context context) {
        this.context = context;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        // Rebinds every row, so the old highlight is cleared and the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public MomentCategoryHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MomentCategoryHolder(LayoutInflater.from(this.context).inflate(R.layout.item_moment_category, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MomentCategoryHolder momentCategoryHolder, final int position) {
        // The fragment puts an Integer placeholder at position 0, so that row takes the else
        // branch and shows the recommend label.
        if (getItem(position) instanceof MomentModel) {
            momentCategoryHolder.tvName.setText(((MomentModel) getItem(position)).getName());
        } else {
            momentCategoryHolder.tvName.setText(this.context.getString(R.string.recommend));
        }
        if (this.curIndex == position) {
            momentCategoryHolder.tvName.setTextColor(this.context.getResources().getColor(R.color.white));
            momentCategoryHolder.tvName.setBackgroundResource(R.drawable.shape_main_corner);
        } else {
            momentCategoryHolder.tvName.setTextColor(this.context.getResources().getColor(R.color.colorFirstTitle));
            // Resource 0 removes the background, which a recycled holder may still carry from an
            // earlier highlighted bind.
            momentCategoryHolder.tvName.setBackgroundResource(0);
        }
        momentCategoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MomentCategoryAdapter.this.listener != null) {
                    MomentCategoryAdapter.this.listener.OnClick(position);
                }
            }
        });
    }
}
