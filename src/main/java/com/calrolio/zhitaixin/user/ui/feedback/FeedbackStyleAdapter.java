/*
 * Lists the feedback types, each a String item, as selectable chips, and a tap makes that chip the
 * single chosen one. The chosen position lives in curCheckedIndex, which starts at 0 and is read
 * back through getCurCheckedIndex.
 */
package com.calrolio.zhitaixin.user.ui.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

/**
 * The feedback types as chips; exactly one is chosen (the first at the start), and its index is
 * the feedback_type sent with the feedback.
 */
public class FeedbackStyleAdapter extends BaseAdapter<FeedbackStyleAdapter.StyleHolder> {
    private Context mContext;
    private int curCheckedIndex = 0;

    public FeedbackStyleAdapter(Context context) {
        this.mContext = context;
    }

    public int getCurCheckedIndex() {
        return curCheckedIndex;
    }

    @Override
    public void onBindViewHolder(StyleHolder holder, final int position) {
        holder.tvStyle.setText((String) getItem(position));
        // Selection is drawn from curCheckedIndex on every bind, so a recycled holder never keeps
        // another chip's state.
        holder.tvStyle.setSelected(position == curCheckedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curCheckedIndex = position;
                // Rebinding every item clears the previous chip and marks the new one; tapping the
                // chosen chip again leaves the index unchanged.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StyleHolder(LayoutInflater.from(mContext).inflate(R.layout.item_feedback_style, parent, false));
    }

    public class StyleHolder extends RecyclerView.ViewHolder {
        TextView tvStyle;

        public StyleHolder(View itemView) {
            super(itemView);
            tvStyle = itemView.findViewById(R.id.tvStyle);
        }
    }
}
