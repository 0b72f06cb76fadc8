/*
 * Binds merchant review entries to list rows. Each row shows the reviewer's avatar, name, time,
 * star score and text, plus an optional grid of attached photos. onBindViewHolder reads a
 * MerchantCommentModel from the base adapter's items and loads the avatar through Fresco. When the
 * review has photos, it builds a fresh nested adapter for that row's image RecyclerView. Tapping a
 * photo wraps the whole photo list in MediaItem objects and opens ImagePreActivity at the tapped
 * index.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.imagepicker.activity.ImagePreActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.StarView;

import media.MediaItem;

import java.util.ArrayList;

public class MerchantCommentAdapter extends BaseAdapter<MerchantCommentAdapter.CommentHolder> {
    /**
     * Context used for inflation, string lookups, dp conversion and starting the preview activity.
     */
    private Context mContext;

    public MerchantCommentAdapter(Context context){
        this.mContext = context;
    }
    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        // The cast assumes every item added to this adapter is a MerchantCommentModel.
        MerchantCommentModel model = (MerchantCommentModel) getItem(position);
        // The avatar request is downsampled to a 34dp square, so Fresco decodes a small bitmap
        // rather than the full-size icon.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(model.getUserIcon())).setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext,34),CommonUtils.dp2px(mContext,34))).build();
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
        // Forces each row to the full screen width in pixels, overriding whatever width the
        // inflated layout declared.
        holder.itemView.getLayoutParams().width = mContext.getResources().getDisplayMetrics().widthPixels;
        holder.ivAvatar.setController(draweeController);
        holder.tvUserName.setText(model.getUserName());
        holder.tvTime.setText(model.getTimeText());
        // The score is truncated, not rounded: a score of 4.7 shows four stars.
        holder.starView.setCount((int) model.getScore());
        holder.tvContent.setText(model.getContent());
        // Only the last row hides its divider. Because rows are recycled, the else branch has to
        // restore visibility for views reused at other positions.
        if (position == getItemCount()-1)
            holder.viewDivider.setVisibility(View.GONE);
        else
            holder.viewDivider.setVisibility(View.VISIBLE);
        // For anonymous reviews, the name and avatar set above are overwritten with a string
        // resource and the local default avatar image.
        if (model.isAnonymous()){
            holder.tvUserName.setText(mContext.getString(R.string.anonymous_user));
            holder.ivAvatar.setImageResource(R.mipmap.ic_default_avatar);
        }
        // A null list and an empty list both hide the photo grid.
        if (model.getListImage() == null || model.getListImage().size() <=0 ){
            holder.rvImage.setVisibility(View.GONE);
        }else {
            holder.rvImage.setVisibility(View.VISIBLE);
            // Several images share a row in three columns; a single image is shown larger
            final int imageWidth = model.getListImage().size()>1?
                    (mContext.getResources().getDisplayMetrics().widthPixels-CommonUtils.dp2px(mContext,83.5f))/3:CommonUtils.dp2px(mContext,145);

            // A new inner adapter is created on every bind, so a recycled row does not keep the
            // previous review's images.
            BaseAdapter adapter = new BaseAdapter() {
                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    SimpleDraweeView sdv= (SimpleDraweeView) holder.itemView;
                    // Each cell is made a square of imageWidth, and its image request is resized
                    // to the same pixel size so decoding matches the display size.
                    sdv.setLayoutParams(new ViewGroup.LayoutParams(imageWidth,imageWidth));
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse((String) getItem(position)))
                            .setResizeOptions(new ResizeOptions(imageWidth,imageWidth)).build();
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
                    sdv.setController(draweeController);
                    sdv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position here is the cell's index within this review's photos,
                            // and it becomes the start index of the preview.
                            if (listener != null)
                                listener.OnClick(position);
                        }
                    });
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Cells are created in code with 3dp rounded corners rather than inflated from
                    // a layout.
                    SimpleDraweeView imageView = new SimpleDraweeView(mContext);
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(CommonUtils.dp2px(mContext,3));
                    GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) imageView.getHierarchy();
                    hierarchy.setRoundingParams(roundingParams);
                    return new RecyclerView.ViewHolder(imageView) {
                    };
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void OnClick(int position) {
                    // Every photo path is wrapped in a MediaItem, so the preview can page through
                    // all of this review's images and not only the tapped one.
                    ArrayList<MediaItem> items = new ArrayList<>();
                    for (int i =0;i<model.getListImage().size();i++){
                        MediaItem item = new MediaItem();
                        item.path = model.getListImage().get(i);
                        items.add(item);
                    }
                    ImagePreActivity.start(mContext,items,position);
                }
            });
            holder.rvImage.setAdapter(adapter);
            // Three columns matches the width formula above, which divides the remaining screen
            // width by three.
            holder.rvImage.setLayoutManager(new GridLayoutManager(mContext, 3));
            adapter.addAll(model.getListImage());
        }
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(mContext).inflate(R.layout.item_merchant_comment,parent,false));
    }

    /**
     * Looks up each row's views once when the holder is created, so binding only sets content.
     */
    public class CommentHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView ivAvatar;
        TextView tvUserName;
        TextView tvTime;
        TextView tvScore;
        StarView starView;
        TextView tvContent;
        RecyclerView rvImage;
        View viewDivider;
        public CommentHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvScore = itemView.findViewById(R.id.tvScore);
            starView = itemView.findViewById(R.id.starView);
            tvContent = itemView.findViewById(R.id.tvContent);
            rvImage = itemView.findViewById(R.id.rvImage);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            rvImage.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            });

        }

    }
}
