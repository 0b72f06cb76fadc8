/*
 * Lists RequestParam items as two-column rows from item_recording_guide, with the key in tvName
 * and the value in tvValue. Row backgrounds alternate between two pink shades to form stripes.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.recording;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

public class RecordingGuideAdapter extends BaseAdapter<RecordingGuideAdapter.GuideHolder> {
    private Context mContext;

    public RecordingGuideAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onBindViewHolder(GuideHolder holder, int position) {
        // Items here must be RequestParam instances, not MusicModel; any other type makes the cast
        // throw.
        RequestParam param = (RequestParam) getItem(position);
        // Even positions take trans_pink and odd ones take pink_trans6, so rows 0, 2 and 4 share
        // one shade and rows 1 and 3 the other. Both branches set a colour because a recycled row
        // would otherwise keep its previous one.
        if (position % 2 == 0) {
            holder.layoutRoot.setBackgroundColor(mContext.getResources().getColor(R.color.trans_pink));
        } else {
            holder.layoutRoot.setBackgroundColor(mContext.getResources().getColor(R.color.pink_trans6));
        }
        holder.tvName.setText(param.getKey());
        holder.tvValue.setText(param.getValue());
    }

    @Override
    public GuideHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recording_guide, parent, false);
        return new GuideHolder(view);
    }

    /**
     * Caches the root layout and both text views once for each inflated row.
     */
    public class GuideHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutRoot;
        TextView tvName;
        TextView tvValue;

        public GuideHolder(View itemView) {
            super(itemView);
            layoutRoot = itemView.findViewById(R.id.layoutRoot);
            tvName = itemView.findViewById(R.id.tvName);
            tvValue = itemView.findViewById(R.id.tvValue);
        }
    }
}
