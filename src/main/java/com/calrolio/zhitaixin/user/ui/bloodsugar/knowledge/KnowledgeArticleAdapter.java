/*
 * Shows a vertical list that mixes banner images and article cards, and decides each row's kind
 * from the item itself: a String item is a banner image URL and a Post item is an article.
 * getItemViewType turns that choice into a view type. onCreateViewHolder inflates the matching
 * layout into a BannerHolder or an ArticleHolder, and onBindViewHolder fills it. A banner's height
 * is set only after Fresco reports the loaded image's size. Taps on an article are passed to the
 * item click listener kept by the base adapter.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.knowledge;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import app.model.Post;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Items are stored by the base adapter and read here only through getItem. Any item that is not a
 * String is cast to Post, so callers must add only String or Post items.
 */
public class KnowledgeArticleAdapter extends BaseAdapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * These view type codes are returned by getItemViewType and matched in onCreateViewHolder; any
     * code other than the banner code builds an article holder.
     */
    private static final int VIEW_TYPE_BANNER = 0;
    private static final int VIEW_TYPE_ARTICLE = 1;

    public KnowledgeArticleAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof String) {
            return VIEW_TYPE_BANNER;
        } else {
            return VIEW_TYPE_ARTICLE;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItem(position) instanceof String) {
            final SimpleDraweeView ivImage = ((BannerHolder) holder).ivImage;
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            // Passing the holder's previous controller lets Fresco reuse it when a recycled row is
            // bound again.
            builder.setOldController(ivImage.getController());
            // Only onFinalImageSet does any work; the other callbacks are required by the
            // interface and left empty.
            builder.setControllerListener(new ControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                }

                @Override
                public void onRelease(String id) {
                }

                @Override
                public void onSubmit(String id, Object callerContext) {
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    // 按屏幕宽度等比缩放横幅高度
                    ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
                    // The full screen width is used rather than the view's own width, so the
                    // banner is sized as if it spans the screen.
                    int width = mContext.getResources().getDisplayMetrics().widthPixels;
                    // Multiplying before dividing keeps integer precision. For height 400, width 800
                    // and a 1080-pixel screen, the height is 400 * 1080 / 800 = 540.
                    layoutParams.height = imageInfo.getHeight() * width / imageInfo.getWidth();
                    // Setting the params again is what makes the view lay itself out with the new
                    // height.
                    ivImage.setLayoutParams(layoutParams);
                }
            });
            // The String item is parsed as the image URI, and the built controller replaces the
            // old one on the view.
            ivImage.setController(builder.setUri(Uri.parse((String) getItem(position))).build());
        } else {
            Post post = (Post) getItem(position);
            ArticleHolder articleHolder = (ArticleHolder) holder;
            // The cover shows the first image URL. A null or empty list passes null instead of
            // indexing into an empty list.
            articleHolder.ivCover.setImageURI(post.imageUrls != null && !post.imageUrls.isEmpty() ? post.imageUrls.get(0) : null);
            articleHolder.tvArticleTitle.setText(post.title);
            articleHolder.tvArticleContent.setText(post.description);
            articleHolder.tvDesc.setText(post.getCountLabel());

            // A new listener is set on every bind, replacing the one from the row's earlier use,
            // and it reports the position given to this bind call.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnClick(position);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_BANNER) {
            return new BannerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_banner, parent, false));
        } else {
            return new ArticleHolder(LayoutInflater.from(mContext).inflate(R.layout.item_article_education, parent, false));
        }
    }

    /**
     * Holds the one image view from item_banner; its height is changed at run time once the image
     * has loaded.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivImage;

        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
        }

    }

    public class ArticleHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivCover;
        TextView tvArticleTitle;
        TextView tvArticleContent;
        TextView tvDesc;

        public ArticleHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_image);
            tvArticleTitle = itemView.findViewById(R.id.tv_title);
            tvArticleContent = itemView.findViewById(R.id.tv_content);
            tvDesc = itemView.findViewById(R.id.tv_describe);
        }
    }

}
