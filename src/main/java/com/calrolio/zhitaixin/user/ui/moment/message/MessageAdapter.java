/*
 * Binds MessageModel rows to item_moment_message views. Each row shows an avatar, a name or "-", a
 * preview chosen by message type, time text with an unread dot, and a divider between rows. A tap
 * opens the chat page for that row's other user in JSWebViewActivity.
 */
package com.calrolio.zhitaixin.user.ui.moment.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import session.UserSession;

class MessageAdapter extends BaseAdapter<MessageAdapter.MessageHolder> {
    private Context context;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_moment_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        // The items held by BaseAdapter must be MessageModel, or this cast fails.
        MessageModel model = (MessageModel) getItem(position);
        holder.ivImage.setImageURI(model.getUserAvatar());
        if(!CommonUtils.isEmpty(model.getUserName())){
            holder.tvName.setText(model.getUserName());
        }else{
            holder.tvName.setText("-");
        }
        // Type 0 shows the text content. Types 1 and 2 show fixed bracketed labels for image and
        // voice instead of content.
        if(model.getMessageType() == 0){
            holder.tvMessage.setText(model.getContent());
        }else if(model.getMessageType() == 1){
            holder.tvMessage.setText("[图片]");
        }else if(model.getMessageType() == 2){
            holder.tvMessage.setText("[语音]");
        }
        holder.tvTime.setText(model.getMessageTimeText());
        // Holders are recycled, so read rows must clear the left drawable that an earlier unread
        // row may have set.
        if(model.isRead()){
            holder.tvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }else{
            holder.tvTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_point_8dp, 0, 0, 0);
        }
        // The divider is hidden only on the last row. For example, with 5 items, position 4 hides
        // it and positions 0 to 3 show it.
        if(position == getItemCount() - 1){
            holder.viewDivider.setVisibility(View.GONE);
        }else{
            holder.viewDivider.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat URL joins H5_PAGE_URL with to_user_id from the row, the current session
                // userId and closeWindow=true. The listener is replaced on each bind, so it always
                // uses the model bound last.
                JSWebViewActivity.launch(context, MainActivity.H5_PAGE_URL + "/circle/chat?to_user_id="
                        + model.getToUserId() + "&userId=" + UserSession.getInstance().userId + "&closeWindow=true");
            }
        });

    }

    /**
     * Looks up the row's views once per holder so binding does no findViewById calls.
     */
    public class MessageHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView ivImage;
        TextView tvName, tvMessage, tvTime;
        View viewDivider;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = (SimpleDraweeView) itemView.findViewById(R.id.ivImage);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            viewDivider = itemView.findViewById(R.id.viewDivider);
        }
    }
}
