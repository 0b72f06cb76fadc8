/*
 * Shows the comments of one post in a RecyclerView and lets the user like them. onCreateViewHolder
 * inflates item_post_comment into a CommentHolder, and onBindViewHolder fills it from the
 * PostCommentModel at that position, draws the replied-to comment inline and routes taps on the
 * avatar, the row and the like count to the optional OnMoreItemClickListener. A tap on the like
 * count also calls requestLikeComment, which sends this adapter's post id with the comment id. On
 * success it flips the model's like state and count and repaints the same holder, so the change
 * lives in the model and survives rebinding.
 */
package com.calrolio.zhitaixin.user.ui.moment;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.imagepipeline.common.ResizeOptions;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import util.SpanUtils;

import api.ApiUrls;

public class PostCommentAdapter extends BaseAdapter<PostCommentAdapter.CommentHolder> {

    private Context mContext;
    private OnMoreItemClickListener onMoreItemClickListener;
    /**
     * Post that every comment in this list belongs to; sent as post_id with each like request.
     */
    private String postId;

    public PostCommentAdapter(Context mContext, String id) {
        this.mContext = mContext;
        postId = id;
    }

    public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
        this.onMoreItemClickListener = onMoreItemClickListener;
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, final int position) {
        // Items come from BaseAdapter untyped and must be PostCommentModel here, or the cast
        // throws.
        final PostCommentModel model = (PostCommentModel) getItem(position);
        // Load the avatar resized to 34dp
        Uri uri = Uri.parse(model.getUserAvatar());
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        requestBuilder.setResizeOptions(new ResizeOptions(
                CommonUtils.dp2px(mContext, 34),
                CommonUtils.dp2px(mContext, 34)
        ));
        ImageRequest request = requestBuilder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(request);
        DraweeController controller = controllerBuilder.build();
        holder.ivAvatar.setController(controller);
        holder.tvUserName.setText(model.getUserName());
        // Both branches set the icon because holders are recycled; setting only the liked case
        // would leave a filled icon on an unliked comment.
        if (model.isLike()) {
            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_liked_small, 0, 0, 0);
        } else {
            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_like_small, 0, 0, 0);
        }
        // Concatenating with an empty string turns the int into text; passing the int itself would
        // make setText treat it as a string resource id.
        holder.tvLike.setText(model.getLikeCount()+"");
        holder.tvContent.setText(model.getContent());
        // For a reply the text becomes this content, then " @name" in the tag color, then "：" and
        // the earlier comment's content. The setText just above resets the view, so these appends
        // never pile up across binds.
        if (model.getPreComment() != null) {
            final PostCommentModel preModel = model.getPreComment();
            SpannableString string = new SpannableString(" @" + preModel.getUserName());
            SpanUtils.setForegroundColor(string, mContext.getResources().getColor(R.color.color_moment_tag));
            holder.tvContent.append(string);
            holder.tvContent.append("：" + preModel.getContent());
        }
        holder.tvTime.setText(model.getTimeText() + " · ");
        // With replies the label reads "N条回复" (N replies) on a rounded background padded 8dp by
        // 2.5dp. With none it shows the plain reply string and clears background and padding, so a
        // recycled row does not keep them.
        if (model.getReplyCount() > 0) {
            holder.tvRepay.setText(model.getReplyCount() + "条回复");
            holder.tvRepay.setBackgroundResource(R.drawable.shape_bg_corner);
            holder.tvRepay.setPadding(CommonUtils.dp2px(mContext, 8),
                    CommonUtils.dp2px(mContext, 2.5f),
                    CommonUtils.dp2px(mContext, 8),
                    CommonUtils.dp2px(mContext, 2.5f));
        } else {
            holder.tvRepay.setBackgroundResource(0);
            holder.tvRepay.setText(mContext.getString(R.string.reply));
            holder.tvRepay.setPadding(0, 0, 0, 0);
        }

        // The last row hides its divider but keeps its space, because INVISIBLE is used rather
        // than GONE.
        if (position == getItemCount() - 1) {
            holder.viewDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.viewDivider.setVisibility(View.VISIBLE);
        }
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMoreItemClickListener != null) {
                    onMoreItemClickListener.onAvatar(model);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMoreItemClickListener != null) {
                    onMoreItemClickListener.onReply(model);
                }
            }
        });
        holder.tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMoreItemClickListener != null) {
                    onMoreItemClickListener.onLike(model);
                }
                // The listener hears of the tap before the server answers; the local toggle
                // happens only in the success path of requestLikeComment.
                requestLikeComment(model, holder);
            }
        });
    }

    /**
     * Shows a loading dialog, then posts post_id and comment_id to the like endpoint. The same
     * request serves like and unlike, since on success the client just inverts isLike. The dialog
     * is closed on both paths: directly in onFailure and in finally in onSuccess.
     */
    private void requestLikeComment(final PostCommentModel model, final CommentHolder holder) {
        DialogUtils.showLoadingDialog(mContext, R.string.waiting);
        HttpManager.request(ApiUrls.LIKE_COMMENT, new MainThreadResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new SafeJSONObject(s);
                    if (object.optBoolean("success")) {
                        // Example: unliked with count 4 becomes liked with count 5; a second
                        // successful tap returns it to unliked and 4.
                        model.setLike(!model.isLike());
                        if (model.isLike()){
                            model.setLikeCount(model.getLikeCount()+1);
                            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_liked_small, 0, 0, 0);
                        }else {
                            model.setLikeCount(model.getLikeCount()-1);
                            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_like_small, 0, 0, 0);
                        }
                        holder.tvLike.setText(model.getLikeCount()+"");
                    } else {
                        // When success is false, the server's msg is shown if present, else the
                        // timeout text; the model stays unchanged.
                        if (!CommonUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(mContext, object.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("post_id", postId),
                new RequestParam("comment_id", model.getId())).toString(), true);
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_post_comment, parent, false));
    }

    public class CommentHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivAvatar;
        TextView tvUserName, tvContent, tvTime, tvRepay, tvLike;
        View viewDivider;

        public CommentHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvLike = itemView.findViewById(R.id.tvLike);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvRepay = itemView.findViewById(R.id.tvRepay);
            viewDivider = itemView.findViewById(R.id.viewDivider);
        }
    }

    /**
     * Callbacks for taps on a comment's avatar, its row and its like count, each given the bound
     * model.
     */
    public interface OnMoreItemClickListener {
        void onAvatar(PostCommentModel model);

        void onReply(PostCommentModel model);

        void onLike(PostCommentModel model);
    }
}
