/*
 * Binds CommentModel items from the BaseAdapter list into item_comment rows through CommentHolder,
 * which looks up its six views once per inflated row. onBindViewHolder chooses between the
 * anonymous placeholders and a Fresco-loaded avatar. It then fills the time, stars and text, and
 * hides the divider under the final row.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.StarView;

import util.DateUtils;

/**
 * Patient comments (CommentModel rows): avatar, name, time, stars and text. Anonymous comments
 * show neither the name nor the avatar.
 */
public class CommentAdapter extends BaseAdapter<CommentAdapter.CommentHolder> {
    /**
     * Used for inflation, string lookup and dp conversion, and held for the adapter's whole life.
     */
    private Context mContext;

    public CommentAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        CommentModel model = (CommentModel) getItem(position);
        // Both branches set the name and the avatar, so a recycled row never keeps the previous
        // comment's user.
        if (model.isAnonymous()) {
            holder.tvUserName.setText(mContext.getString(R.string.anonymous_user));
            holder.ivAvatar.setImageResource(R.mipmap.ic_default_avatar);
        } else {
            // The request asks Fresco to resize to 34dp square, converted to pixels, so large
            // uploads are not decoded at full size for a small avatar.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(model.getAvatar()))
                    .setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext, 34), CommonUtils.dp2px(mContext, 34))).build();
            DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
            holder.ivAvatar.setController(draweeController);
            holder.tvUserName.setText(model.getUserName());
        }
        holder.tvTime.setText(DateUtils.format(model.getCreateTime(), "yyyy-MM-dd HH:mm"));
        // The float score is truncated, not rounded: 4.5 draws four stars and 0.9 draws none.
        holder.starView.setCount((int) model.getScore());
        holder.tvContent.setText(model.getContent());
        // Only position getItemCount() - 1 loses its divider. With three comments, rows 0 and 1
        // show a divider and row 2 does not.
        holder.viewDivider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, because RecyclerView attaches item views
        // itself.
        return new CommentHolder(LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false));
    }

    public class CommentHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivAvatar;
        TextView tvUserName;
        TextView tvTime;
        StarView starView;
        TextView tvContent;
        View viewDivider;

        public CommentHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvTime = itemView.findViewById(R.id.tvTime);
            starView = itemView.findViewById(R.id.starView);
            tvContent = itemView.findViewById(R.id.tvContent);
            viewDivider = itemView.findViewById(R.id.viewDivider);
        }
    }
}
