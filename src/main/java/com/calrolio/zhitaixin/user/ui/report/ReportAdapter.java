/*
 * Binds each DownloadTask from the base adapter's list into an item_guard_report row: a report
 * number, a text block with gestation week, detection duration and record time, and an
 * interpretation state. Which views show is decided first by priority, then by rank, and finally
 * overridden by the pinned and hidden flags. Tapping the apply view passes the row's model to the
 * OnMoreItemClickListener. Tapping anywhere else on the row reports its position through the
 * listener inherited from BaseAdapter.
 */
package com.calrolio.zhitaixin.user.ui.report;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import app.model.DownloadTask;

import util.DateUtils;
import util.SpanUtils;

/**
 * <p>报告列表适配器</p>
 */
public class ReportAdapter extends BaseAdapter<ReportAdapter.ReportHolder> {

    /**
     * Optional; while it is null, taps on the apply view do nothing.
     */
    private OnMoreItemClickListener mMoreClickListener;
    /**
     * Used for string, color and layout lookups in every bind and inflate.
     */
    private Context mContext;

    public ReportAdapter(Context context) {
        mContext = context;
    }

    public void setOnMoreItemClickListener(OnMoreItemClickListener moreClickListener) {
        mMoreClickListener = moreClickListener;
    }

    /**
     * Callback for the apply-for-interpretation view; it receives the model bound to the tapped
     * row.
     */
    public interface OnMoreItemClickListener {
        void onInterpret(DownloadTask model);
    }

    /**
     * Looks up the four text views once per inflated row, so binds reuse them instead of searching
     * the view tree again.
     */
    public class ReportHolder extends RecyclerView.ViewHolder {
        TextView tvReportCode;
        TextView tvInterpretState;
        TextView tvReportData;
        TextView tvInterpret;

        public ReportHolder(View itemView) {
            super(itemView);
            tvReportCode = (TextView) itemView.findViewById(R.id.tvReportCode);
            tvInterpretState = (TextView) itemView.findViewById(R.id.tvInterpretState);
            tvReportData = (TextView) itemView.findViewById(R.id.tvReportData);
            tvInterpret = (TextView) itemView.findViewById(R.id.tvInterpret);
        }
    }

    @Override
    public void onBindViewHolder(ReportHolder holder, final int position) {
        DownloadTask model = (DownloadTask) getItem(position);

        // A hidden model shows only the in-sync text in place of its report number.
        if (model.hidden) {
            holder.tvReportCode.setText(mContext.getString(R.string.report_in_sync));
        } else {
            holder.tvReportCode.setText(mContext.getString(R.string.report_code) + model.title);
        }
        // Cleared first because the rest of the block is built with append, and a recycled row
        // would otherwise keep the previous report's lines.
        holder.tvReportData.setText("");
        // level is split into whole weeks and remaining days, e.g. 38 becomes 5周+3天.
        String weekLine = mContext.getString(R.string.gestation_week) + model.level / 7 + "周+" + model.level % 7 + "天\n";
        holder.tvReportData.append(weekLine);
        // 时长格式化为 mm分ss秒
        String time = "";
        long duration = model.createdAt;
        // The sign is dropped and milliseconds are truncated to whole seconds, e.g. -125900 ms
        // becomes 125 s and shows 02分05秒; minutes are not capped at 59, so 3725 s shows 62分05秒.
        int totalSeconds = (int) ((duration < 0L ? -duration : duration) / 1000L);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        // The static formatter writes into a shared static builder, so the builder is emptied
        // first; otherwise this row's time would follow earlier output.
        DateUtils.sFormatBuilder.setLength(0);
        try {
            // If formatting throws, time stays empty and the line shows only its label.
            time = DateUtils.sFormatter.format("%02d分%02d秒", minutes, seconds).toString();
        } catch (Exception e) {
        }
        String durationLine = mContext.getString(R.string.detect_time) + time + "\n";
        holder.tvReportData.append(durationLine);
        String recordTimeLine = mContext.getString(R.string.record_time) + DateUtils.format(model.expiresAt, "yyyy-MM-dd HH:mm");
        holder.tvReportData.append(recordTimeLine);

        final int rank = model.rank;// 0 未解读，1已解读
        // priority 0 is checked before rank, so it wins whatever the rank is.
        if (model.priority == 0) {// 不可解读
            holder.tvInterpretState.setVisibility(View.VISIBLE);
            holder.tvInterpret.setVisibility(View.GONE);
            holder.tvInterpretState.setText(mContext.getString(R.string.report_interpret_invalid));
            holder.tvInterpretState.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tvInterpretState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_type_uninterpretable, 0, 0, 0);
        } else if (rank == -1){
            holder.tvInterpretState.setVisibility(View.GONE);
            if (model.createdAt < 20 * 60 * 1000) {// 时长<20分钟
                holder.tvInterpret.setVisibility(View.GONE);
            } else {// >20分钟
                holder.tvInterpret.setVisibility(View.VISIBLE);
            }
            // Replaced on every bind, so the listener always refers to the model currently shown
            // in this recycled row.
            holder.tvInterpret.setOnClickListener(new View.OnClickListener() {// 申请解读
                @Override
                public void onClick(View v) {
                    if (mMoreClickListener != null) {
                        mMoreClickListener.onInterpret(model);
                    }
                }
            });
        } else {
            holder.tvInterpretState.setVisibility(View.VISIBLE);
            holder.tvInterpret.setVisibility(View.GONE);
            if (rank == 0) {// 待解读
                holder.tvInterpretState.setText(mContext.getString(R.string.report_wait_interpret));
                holder.tvInterpretState.setTextColor(mContext.getResources().getColor(R.color.highlight));
                holder.tvInterpretState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_type_wait_interpret, 0, 0, 0);
            }
            else if (rank == 1) {// 已解读
                holder.tvInterpretState.setText(mContext.getString(R.string.report_interpreted));
                holder.tvInterpretState.setTextColor(mContext.getResources().getColor(R.color.color_green_paid));
                holder.tvInterpretState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_type_interpreted, 0, 0, 0);
                holder.tvReportData.append("\n"+mContext.getString(R.string.interpret_result));
                // Starts from the model's path text; counts 0 to 3 replace it with a fixed label,
                // and any other count shows path as the result.
                SpannableString ss = new SpannableString(model.path);
                if (model.count == 0) {
                    ss = new SpannableString(mContext.getString(R.string.normal));
                } else if (model.count == 1) {
                    ss = new SpannableString(mContext.getString(R.string.suspect));
                } else if (model.count == 2) {
                    ss = new SpannableString(mContext.getString(R.string.exception));
                } else if (model.count == 3) {
                    ss = new SpannableString(mContext.getString(R.string.uninterpretable));
                }
                // Only count 2 uses the ex color; every other result, including a raw path, uses
                // colorFirstTitle.
                if (model.count == 2) {//异常
                    SpanUtils.setForegroundColor(ss, mContext.getResources().getColor(R.color.ex));
                } else {
                    SpanUtils.setForegroundColor(ss, mContext.getResources().getColor(R.color.colorFirstTitle));
                }
                holder.tvReportData.append(ss);
            }
        }

        // Runs last, so a pinned or hidden row never shows the apply view, whatever the branches
        // above chose.
        if (model.pinned || model.hidden) {
            holder.tvInterpret.setVisibility(View.GONE);
        }

        // position is captured at bind time, so the reported index is the one the row had when it
        // was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
    }

    @Override
    public ReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent so the row gets its layout params, but not attached, because
        // RecyclerView adds the view itself.
        return new ReportHolder(LayoutInflater.from(mContext).inflate(R.layout.item_guard_report, parent, false));
    }
}
