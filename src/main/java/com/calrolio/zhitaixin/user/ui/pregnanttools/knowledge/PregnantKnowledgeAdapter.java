/*
 * RecyclerView adapter for the article list. The activity fills it through BaseAdapter's reset and
 * addAll, and each row is bound from getItem. A row shows the title with optional pinned and hot
 * icons and a view-count label. Below the title it shows one of three layouts, chosen by image
 * count: nothing, one picture beside the description, or a horizontal row of three rounded
 * thumbnails. Because the count label's position differs in each layout, its ConstraintLayout
 * parameters are rebuilt on every bind. Tapping a row opens ArticleDetailActivity with that row's
 * Post.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.knowledge;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Post;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.guard.ArticleDetailActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import com.facebook.imagepipeline.common.ResizeOptions;

import java.util.List;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import com.facebook.drawee.generic.RoundingParams;

public class PregnantKnowledgeAdapter extends BaseAdapter<PregnantKnowledgeAdapter.ArticleHolder> {
    private Context mContext;

    /**
     * Holds the row's views. The thumbnail spacing decoration is added once here, not in
     * onBindViewHolder, so recycling a holder cannot stack offsets.
     */
    public class ArticleHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layoutRoot;
        SimpleDraweeView ivImage;
        TextView tvTitle;
        TextView tvContent;
        RecyclerView rvImages;
        TextView tvBrowse;

        public ArticleHolder(View view) {
            super(view);
            this.layoutRoot = (ConstraintLayout) view.findViewById(R.id.layoutRoot);
            this.ivImage = (SimpleDraweeView) view.findViewById(R.id.ivImage);
            this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            this.tvContent = (TextView) view.findViewById(R.id.tvContent);
            this.rvImages = (RecyclerView) view.findViewById(R.id.rvImages);
            this.tvBrowse = (TextView) view.findViewById(R.id.tvBrowse);
            this.rvImages.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                    super.getItemOffsets(rect, view, recyclerView, state);
                    // every image after the first gets a gap on its left
                    if (recyclerView.getChildAdapterPosition(view) != 0) {
                        // The offset is measured from the adapter position, so the first thumbnail
                        // sits flush and each later one is shifted by the 3.5 dp gap.
                        rect.left = CommonUtils.dp2px(PregnantKnowledgeAdapter.this.mContext, 3.5f);
                    }
                }
            });
        }
    }

    public PregnantKnowledgeAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Puts a top icon and then a hot icon in front of the text that is already set. Each icon is
     * an ImageSpan drawn over the placeholder "pics" and followed by a space.
     */
    private void addFlat(TextView textView, boolean isHot, boolean isTop) {
        SpannableString spannableString = new SpannableString("pics");
        // Reads the text already in the view before clearing it. Calling this twice on the same
        // text would put a second set of icons in front, so onBindViewHolder sets the plain title
        // first on every bind.
        String text = textView.getText().toString();
        textView.setText("");
        if (isTop) {
            Drawable drawable = this.mContext.getResources().getDrawable(R.mipmap.ic_top_tag);
            // An ImageSpan draws its drawable within the drawable's bounds, so they are set to its
            // intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_CENTER), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.append(spannableString);
            textView.append(" ");
        }
        if (isHot) {
            Drawable drawable2 = this.mContext.getResources().getDrawable(R.mipmap.ic_hot_tag);
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
            spannableString.setSpan(new ImageSpan(drawable2, ImageSpan.ALIGN_CENTER), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.append(spannableString);
            textView.append(" ");
        }
        textView.append(text);
    }

    @Override
    public void onBindViewHolder(ArticleHolder holder, int i) {
        final Post kDModel = (Post) getItem(i);
        List<String> list = kDModel.imageUrls;
        // Holders are recycled, so every optional view is hidden first and each branch below shows
        // only what it needs.
        holder.ivImage.setVisibility(View.GONE);
        holder.rvImages.setVisibility(View.GONE);
        holder.tvContent.setVisibility(View.GONE);
        holder.tvTitle.setText(kDModel.title);
        addFlat(holder.tvTitle, kDModel.hot, kDModel.top);
        holder.tvBrowse.setText(kDModel.getCountLabel());
        // New parameters on every bind keep constraints from a previous item's layout from
        // carrying over to this one.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Without images, the count label sits under the title and is pinned to the bottom of the
        // row.
        if (list == null || list.size() == 0) {
            layoutParams.topToBottom = R.id.tvTitle;
            layoutParams.leftToLeft = R.id.tvTitle;
            layoutParams.bottomToBottom = R.id.layoutRoot;
            layoutParams.topMargin = CommonUtils.dp2px(this.mContext, 6.5f);
            layoutParams.bottomMargin = CommonUtils.dp2px(this.mContext, 10.0f);
        } else {
            // With one or two images, only the first is shown, decoded at the 100 by 90 dp size,
            // and the label's bottom lines up with the image.
            if (list.size() < 3) {
                holder.ivImage.setVisibility(View.VISIBLE);
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(kDModel.description);
                ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(kDModel.imageUrls.get(0)));
                requestBuilder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(this.mContext, 100.0f), CommonUtils.dp2px(this.mContext, 90.0f)));
                ImageRequest imageRequest = requestBuilder.build();
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                controllerBuilder.setImageRequest(imageRequest);
                DraweeController controller = controllerBuilder.build();
                holder.ivImage.setController(controller);
                layoutParams.bottomToBottom = R.id.ivImage;
                layoutParams.leftToLeft = R.id.tvTitle;
            } else {
                holder.rvImages.setVisibility(View.VISIBLE);
                layoutParams.topToBottom = R.id.rvImages;
                layoutParams.leftToLeft = R.id.tvTitle;
                layoutParams.bottomToBottom = R.id.layoutRoot;
                layoutParams.topMargin = CommonUtils.dp2px(this.mContext, 10.0f);
                layoutParams.bottomMargin = CommonUtils.dp2px(this.mContext, 10.0f);
                // three square thumbnails share the row width minus the paddings
                int imageWidth = (this.mContext.getResources().getDisplayMetrics().widthPixels - CommonUtils.dp2px(this.mContext, 39.0f)) / 3;
                // A new inner adapter is made on each bind. It sizes every thumbnail as an
                // imageWidth square and requests a decode at that same size.
                BaseAdapter imagesAdapter = new BaseAdapter<RecyclerView.ViewHolder>() {
                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                        SimpleDraweeView draweeView = (SimpleDraweeView) viewHolder.itemView;
                        draweeView.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageWidth));
                        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse((String) getItem(position)));
                        imageRequestBuilder.setResizeOptions(new ResizeOptions(imageWidth, imageWidth));
                        ImageRequest imageRequest = imageRequestBuilder.build();
                        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                        controllerBuilder.setImageRequest(imageRequest);
                        draweeView.setController(controllerBuilder.build());
                    }

                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                        // Thumbnails are built in code rather than inflated, with corners rounded
                        // to 5 dp on the drawee hierarchy.
                        SimpleDraweeView draweeView = new SimpleDraweeView(PregnantKnowledgeAdapter.this.mContext);
                        ((GenericDraweeHierarchy) draweeView.getHierarchy()).setRoundingParams(RoundingParams.fromCornersRadius((float) CommonUtils.dp2px(PregnantKnowledgeAdapter.this.mContext, 5.0f)));
                        return new RecyclerView.ViewHolder(draweeView) {
                        };
                    }
                };
                holder.rvImages.setAdapter(imagesAdapter);
                holder.rvImages.setLayoutManager(new LinearLayoutManager(holder.rvImages.getContext(), LinearLayoutManager.HORIZONTAL, false));
                // The adapter and layout manager are attached before the three URLs are handed
                // over.
                imagesAdapter.reset(list.subList(0, 3));
            }
        }
        // Applied after every branch, so the label always gets the parameters chosen for this
        // item.
        holder.tvBrowse.setLayoutParams(layoutParams);
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final kDModel captured in this bind makes the click open the Post of the
                // item now shown in this holder.
                ArticleDetailActivity.launch(PregnantKnowledgeAdapter.this.mContext, kDModel);
            }
        });
    }

    @Override
    public ArticleHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching it, so the parent's layout parameters
        // apply and the RecyclerView adds the view itself.
        return new ArticleHolder(LayoutInflater.from(this.mContext).inflate(R.layout.item_pregnant_knowledge, viewGroup, false));
    }
}
