/*
 * Binds MessageModel items to message cards in a RecyclerView. onCreateViewHolder inflates the
 * item layout, and the holder's constructor caches the child views and bolds the title once.
 * onBindViewHolder fills a holder from the item at its position, choosing an icon by message type
 * and showing a detail link only when the item has a page mark. Items are stored by BaseAdapter
 * and read back with getItem.
 */
package com.calrolio.zhitaixin.user.ui.account;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.report.PlayReportActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import app.model.DownloadTask;
import app.model.MessageModel;

public class MessageAdapter extends BaseAdapter<MessageAdapter.MessageHolder> {
    /**
     * Used both to inflate rows and to start the report screen from a card.
     */
    private Context mContext;

    public MessageAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        // The cast relies on the adapter holding only MessageModel objects, which MessageActivity
        // supplies through reset and addAll.
        MessageModel model = (MessageModel) getItem(position);
        holder.tvTitle.setText(model.title);
        // The unread dot is shown only while read is false.
        holder.ivUnreadTag.setVisibility(model.read ? View.GONE : View.VISIBLE);
        holder.tvContent.setText(model.content);
        holder.tvTime.setText(model.timeText);
        // Type codes 0 to 4 each map to their own drawable. Any other value leaves the icon view's
        // image as it was.
        if(model.messageType == 0){
            holder.ivIcon.setImageResource(R.drawable.svg_open_success);
        }else if(model.messageType == 1){
            holder.ivIcon.setImageResource(R.drawable.svg_renew_success);
        }else if(model.messageType == 2){
            holder.ivIcon.setImageResource(R.drawable.svg_doc_interpret);
        }else if(model.messageType == 3){
            holder.ivIcon.setImageResource(R.drawable.svg_sys_interpret);
        }else if(model.messageType == 4){
            holder.ivIcon.setImageResource(R.drawable.svg_interpret_invalid);
        }
        // Clearing the listener as well as hiding the link means a reused holder keeps no click
        // action from an earlier item.
        if(CommonUtils.isEmpty(model.pageMark)){
            holder.layoutViewDetail.setVisibility(View.GONE);
            holder.layoutViewDetail.setOnClickListener(null);
        }else{
            holder.layoutViewDetail.setVisibility(View.VISIBLE);
            holder.layoutViewDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the "report" mark acts. Its target_id becomes the task source with an
                    // empty title, and both true flags are passed to PlayReportActivity.launch.
                    // Any other non-empty mark shows the link, but a click does nothing.
                    if(model.pageMark.equals("report")){
                        DownloadTask task = new DownloadTask();
                        task.source = model.targetId;
                        task.title = "";
                        PlayReportActivity.launch(mContext, task, true, true);
                    }
                }
            });
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false));
    }

    public class MessageHolder extends RecyclerView.ViewHolder {
        TextView tvTitle,tvTime,tvContent;
        ImageView ivUnreadTag,ivIcon;
        ConstraintLayout layoutViewDetail;

        public MessageHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            ivUnreadTag = itemView.findViewById(R.id.ivUnreadTag);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvContent = itemView.findViewById(R.id.tvContent);
            layoutViewDetail = itemView.findViewById(R.id.layoutViewDetail);

            // Bolding uses the paint's fake-bold flag rather than a bold typeface, and is set once
            // per holder.
            TextPaint tp = tvTitle.getPaint();
            tp.setFakeBoldText(true);
        }
    }
}
