/*
 * Binds each message to a row with avatar, name, time and an unread dot. One message line is
 * chosen by testing the reply, comment, liked-comment and forward texts in that order, with the
 * like_your_post string as the fallback. A quote line appears only for replies and liked comments.
 * The post preview takes the first image or else the video cover. Each view in the row is set on
 * every bind, so a recycled row carries nothing over.
 */
package com.calrolio.zhitaixin.user.ui.moment.usercenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.moment.PostDetailActivity;

/**
 * Interaction messages of the user centre. What happened is told by which content the message
 * carries: a reply, a comment, a liked comment, a forward, or else a like of the post. A tap opens
 * the post.
 */
public class MessageAdapter extends BaseAdapter<MessageAdapter.MessageHolder> {
    /**
     * Must be an Activity, because the row click casts it to open the post screen.
     */
    private Context context;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        // Items are cast to DynamicMessageModel; any other item type throws here.
        final DynamicMessageModel model = (DynamicMessageModel) getItem(position);
        holder.ivAvatar.setImageURI(model.getInteractUserAvatar());
        holder.tvName.setText(model.getInteractUserName());
        holder.tvTime.setText(model.getTimeText());
        holder.ivUnread.setVisibility(model.isRead() ? View.GONE : View.VISIBLE);

        // Stays null unless a branch below sets it, and null hides tvQuote.
        String quote = null;
        // Order matters. With reply text "thanks" and comment text "nice", tvMessage shows
        // "thanks" and the quote is replyPreviousCommentContent, so the comment text is ignored.
        if (!TextUtils.isEmpty(model.getReplyCommentContent())) {
            holder.tvMessage.setText(model.getReplyCommentContent());
            quote = model.getReplyPreviousCommentContent();
        } else if (!TextUtils.isEmpty(model.getCommentContent())) {
            holder.tvMessage.setText(model.getCommentContent());
        } else if (!TextUtils.isEmpty(model.getLikeCommentContent())) {
            holder.tvMessage.setText(R.string.like_your_comment);
            quote = model.getLikeCommentContent();
        } else if (!TextUtils.isEmpty(model.getForwardContent())) {
            // The localized prefix and the forward text are joined directly, with no separator
            // added here.
            holder.tvMessage.setText(context.getString(R.string.forward_your_post) + model.getForwardContent());
        } else {
            // Reached when all four texts are null or empty.
            holder.tvMessage.setText(R.string.like_your_post);
        }
        // Only null hides the quote. An empty string leaves the line visible but blank.
        holder.tvQuote.setVisibility(quote == null ? View.GONE : View.VISIBLE);
        // Set even when hidden, so a recycled row drops the previous quote text.
        holder.tvQuote.setText(quote);

        // The post: its first image or video cover if it has one, and its title or else its text.
        String cover = model.getImages() != null && model.getImages().size() > 0 ? model.getImages().get(0) : model.getVideoCover();
        // Hidden when there is neither an image nor a cover, yet the URI is still set on every
        // bind.
        holder.ivPostImage.setVisibility(TextUtils.isEmpty(cover) ? View.GONE : View.VISIBLE);
        holder.ivPostImage.setImageURI(cover);
        // An empty or null title falls back to the post text, which may itself be null.
        holder.tvPostContent.setText(TextUtils.isEmpty(model.getPostTitle()) ? model.getPostContent() : model.getPostTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id goes out as a string. If the adapter was built with a non-Activity
                // context, the cast throws on tap.
                PostDetailActivity.launch((Activity) context, String.valueOf(model.getPostId()), 0);
            }
        });
    }

    public class MessageHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivAvatar, ivPostImage;
        TextView tvName, tvTime, tvMessage, tvQuote, tvPostContent;
        View ivUnread;

        public MessageHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.ivAvatar);
            ivPostImage = view.findViewById(R.id.ivPostImage);
            tvName = view.findViewById(R.id.tvName);
            tvTime = view.findViewById(R.id.tvTime);
            tvMessage = view.findViewById(R.id.tvMessage);
            tvQuote = view.findViewById(R.id.tvQuote);
            tvPostContent = view.findViewById(R.id.tvPostContent);
            ivUnread = view.findViewById(R.id.ivUnread);
        }
    }
}
