/*
 * Lists recommended posts as rows showing a title, an author line and an optional thumbnail.
 * onCreateViewHolder inflates item_recommend_post into a PostHolder, and onBindViewHolder fills it
 * from the MomentDetailModel at that position. A row tap passes the position to the click listener
 * inherited from BaseAdapter.
 */
package com.calrolio.zhitaixin.user.ui.moment;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentDetailModel;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import com.facebook.imagepipeline.common.ResizeOptions;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

public class RecommendPostAdapter extends BaseAdapter<RecommendPostAdapter.PostHolder> {

    private Context mContext;

    public RecommendPostAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onBindViewHolder(PostHolder holder, final int position) {
        // Each item must be a MomentDetailModel; getItem returns it untyped.
        MomentDetailModel model = (MomentDetailModel) getItem(position);
        holder.tvTitle.setText(model.getTitle());
        // Reads as "author · N评论" (N comments); string concatenation turns the int count into
        // text.
        holder.tvUserName.setText(model.getUserName() + " · " + model.getCommentCount() + "评论");
        // Only the first image becomes the thumbnail. With a null or empty list the view is GONE,
        // so the text gets its space. Both branches set visibility so that recycled rows stay
        // correct.
        if (model.getImages() != null && model.getImages().size() > 0) {
            // Load the first image resized to 98x65dp
            Uri uri = Uri.parse(model.getImages().get(0));
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
            requestBuilder.setResizeOptions(new ResizeOptions(
                    CommonUtils.dp2px(mContext, 98),
                    CommonUtils.dp2px(mContext, 65)
            ));
            ImageRequest request = requestBuilder.build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            controllerBuilder.setImageRequest(request);
            DraweeController controller = controllerBuilder.build();
            holder.ivImage.setController(controller);
            holder.ivImage.setVisibility(View.VISIBLE);
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }
        // The final row keeps its divider's space but hides the line.
        if (position == getItemCount() - 1) {
            holder.viewDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.viewDivider.setVisibility(View.VISIBLE);
        }
        // The position is captured at bind time, so the callback gets the index the row had when
        // it was last bound.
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
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_recommend_post, parent, false));
    }

    /**
     * Looks up the row's views once per inflated layout, so binding needs no lookups.
     */
    public class PostHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvUserName;
        SimpleDraweeView ivImage;
        View viewDivider;

        public PostHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            ivImage = itemView.findViewById(R.id.ivImage);
            viewDivider = itemView.findViewById(R.id.viewDivider);
        }
    }
}
