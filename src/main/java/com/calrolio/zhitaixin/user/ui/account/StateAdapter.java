/*
 * Shows the FileRecord items kept by BaseAdapter as a single-choice list with swipeable rows. The
 * row at curCheckedPosition has its checkbox checked and locked, and checking any other row moves
 * that index and rebinds every row, which unchecks the old one. Each record's rowType picks the
 * icon, the description text and whether swipe is allowed. Row, more and delete taps are passed to
 * an optional OnMoreItemClickListener with the bound position, and for row and more taps also the
 * rowType.
 */
package com.calrolio.zhitaixin.user.ui.account;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.widget.SwipeDragLayout;

import app.model.FileRecord;

import session.UserSession;

import util.DateUtils;
import util.SpanUtils;

public class StateAdapter extends BaseAdapter<StateAdapter.StateHolder> {
    private Context mContext;
    private OnMoreItemClickListener listener;
    /**
     * Starts at 0, so the first row shows as checked until setCheckedPosition or a tap changes it.
     */
    private int curCheckedPosition;

    public StateAdapter(Context context) {
        mContext = context;
    }

    public int getCheckedPosition() {
        return curCheckedPosition;
    }

    /**
     * Rebinds the whole list because both the previously checked row and the new one must redraw.
     */
    public void setCheckedPosition(int pos) {
        curCheckedPosition = pos;
        notifyDataSetChanged();
    }

    public void setOnMoreItemClickListener(OnMoreItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(StateHolder holder, final int position) {
        // The cast assumes every item added to this adapter is a FileRecord; anything else throws
        // ClassCastException here.
        final FileRecord model = (FileRecord) getItem(position);

        UserSession.getInstance();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Recycled holders still carry the listener from their previous row, so it is removed
        // before setChecked; otherwise setting the state here would fire it and move
        // curCheckedPosition to a stale position.
        holder.cbState.setOnCheckedChangeListener(null);
        if (position == curCheckedPosition) {
            //选中项要显示was checked，且不可点击，否则可点击
            holder.cbState.setChecked(true);
            holder.cbState.setClickable(false);
        } else {
            holder.cbState.setChecked(false);
            holder.cbState.setClickable(true);
        }

        // Only checks are acted on: a checked box is made unclickable, so a user cannot uncheck
        // it. The position captured at bind time becomes the checked index, and the full rebind
        // then unchecks the old row.
        holder.cbState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    curCheckedPosition = position;
                    notifyDataSetChanged();
                    //如果该项被选中，则它的checkbox不能再点击
                    buttonView.setClickable(false);
                }
            }
        });

        holder.tvStateTitle.setText(model.title);

        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // rowType is passed as the kind argument so the listener can tell the three
                    // row kinds apart.
                    listener.onNextClick(model.rowType, position);
                }
            }
        });
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the position is reported; the listener must remove the item itself, for
                    // example through BaseAdapter.remove.
                    listener.onDeleteClick(position);
                }
            }
        });
        // Tapping anywhere on the row reports the same as the more icon.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextClick(model.rowType,position);
                }
            }
        });

        // For row types 0 and 1, model.date is formatted as a date, and 0 shows the not_set text in
        // the main color.
        if (model.rowType == 0) {
            holder.layoutSwipe.setSwipeEnable(false);
            holder.ivState.setImageResource(R.drawable.svg_prepare);
            // Clearing first matters because holders are recycled and the append calls below would
            // otherwise add to the old row's text.
            holder.tvStateDesc.setText("");
            holder.tvStateDesc.append(mContext.getString(R.string.last_menstruation) + " ");
            if (model.date == 0) {
                // The prefix is appended plainly, so only the not_set span carries the color.
                SpannableString spStr = new SpannableString(mContext.getString(R.string.not_set));
                SpanUtils.setForegroundColor(spStr, mContext.getResources().getColor(R.color.main));
                holder.tvStateDesc.append(spStr);
            } else {
                holder.tvStateDesc.append(DateUtils.format(model.date, "yyyy-MM-dd"));
            }
        } else if (model.rowType == 1) {
            holder.layoutSwipe.setSwipeEnable(false);
            holder.ivState.setImageResource(R.drawable.svg_real_name);
            holder.tvStateDesc.setText("");
            holder.tvStateDesc.append(mContext.getString(R.string.due_date) + " ");
            if (model.date == 0) {
                SpannableString spStr = new SpannableString(mContext.getString(R.string.not_set));
                SpanUtils.setForegroundColor(spStr, mContext.getResources().getColor(R.color.main));
                holder.tvStateDesc.append(spStr);
            } else {
                holder.tvStateDesc.append(DateUtils.format(model.date, "yyyy-MM-dd"));
            }
        } else {
            // Any row type other than 0 or 1 shows the baby birth date and can be swiped to delete; it
            // does not check for date 0.
            holder.layoutSwipe.setSwipeEnable(true);
            holder.ivState.setImageResource(R.drawable.svg_baby_nickname);
            holder.tvStateDesc.setText(mContext.getString(R.string.baby_birth) + " " + DateUtils.format(model.date, "yyyy-MM-dd"));
        }
    }

    @Override
    public StateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false gives the view the parent's layout params while
        // leaving attachment to RecyclerView.
        return new StateHolder(LayoutInflater.from(mContext).inflate(R.layout.item_state, parent, false));
    }

    public class StateHolder extends RecyclerView.ViewHolder {
        CheckBox cbState;
        ImageView ivState;
        TextView tvStateTitle;
        TextView tvStateDesc;
        ImageView ivDelete;
        ImageView ivMore;

        SwipeDragLayout layoutSwipe;

        public StateHolder(View itemView) {
            super(itemView);
            // The root view of item_state must be a SwipeDragLayout, or this cast fails for every
            // row.
            layoutSwipe = (SwipeDragLayout) itemView;
            cbState = itemView.findViewById(R.id.cbState);
            ivState = itemView.findViewById(R.id.ivState);
            tvStateTitle = itemView.findViewById(R.id.tvStateTitle);
            tvStateDesc = itemView.findViewById(R.id.tvStateDesc);

            ivDelete = itemView.findViewById(R.id.ivDelete);
            // ivMore is looked up by the ivAdd id.
            ivMore = itemView.findViewById(R.id.ivAdd);
        }
    }

    /**
     * position is the adapter position at bind time, so it can be stale if items are inserted or
     * removed without a rebind.
     */
    public static interface OnMoreItemClickListener {
        void onNextClick(int kind,int position);

        void onDeleteClick(int position);
    }
}
