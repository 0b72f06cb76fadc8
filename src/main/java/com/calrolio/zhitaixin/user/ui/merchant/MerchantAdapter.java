/*
 * Binds MerchantModel items to merchant list rows: a downsized first image, the name, a brand
 * badge, the star score, the distance and a wrapping list of feature tags, and opens the merchant
 * detail screen when a row is tapped. Items come from BaseAdapter's getItem. Each bind builds a
 * new Fresco controller and a new TagAdapter with its own layout manager. The holder finds its
 * views once and adds a single spacing decoration to the tag list.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.host.MerchantModel;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.AutoLineLayoutManager;
import com.calrolio.zhitaixin.user.widget.StarView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class MerchantAdapter extends BaseAdapter<MerchantAdapter.MerchantHolder> {

    /**
     * Used to inflate rows, convert dp to pixels, read strings and start the detail screen.
     */
    private Context mContext;

    public MerchantAdapter(Context context) {
        mContext = context;
    }

    private void goMerchant(int id) {
        MerchantDetailActivity.launch(mContext, id);
    }

    @Override
    public MerchantHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new MerchantHolder(LayoutInflater.from(mContext).inflate(R.layout.item_merchant, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MerchantHolder holder, int position) {
        final MerchantModel model = (MerchantModel) getItem(position);
        // Only the first image is shown; a null or empty image list falls back to an empty string
        // as the source.
        String image = model.getImages() != null && !model.getImages().isEmpty() ? model.getImages().get(0) : "";
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(image));
        // Fresco decodes the image at 115 by 80 dp converted to pixels rather than at full size,
        // which keeps memory use down in a long list.
        requestBuilder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext, 115), CommonUtils.dp2px(mContext, 80)));
        ImageRequest request = requestBuilder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(request);
        DraweeController controller = controllerBuilder.build();
        holder.ivImage.setController(controller);
        holder.tvName.setText(model.getName());
        holder.ivBrand.setVisibility(model.isBrand() ? View.VISIBLE : View.GONE);
        // A score of -1 marks a merchant with no score, which shows the no_score text, zero stars
        // and no gap after the stars. Any other score shows its number, stars for its integer part
        // (4.7 gives 4 stars) and a 5 dp gap. The margin is changed on the view's existing layout
        // params object.
        if (model.getScore() == -1) {
            holder.tvScore.setText(mContext.getString(R.string.no_score));
            holder.starView.setCount(0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.starView.getLayoutParams();
            layoutParams.rightMargin = 0;
        } else {
            holder.tvScore.setText(model.getScore() + "");
            holder.starView.setCount((int) model.getScore());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.starView.getLayoutParams();
            layoutParams.rightMargin = CommonUtils.dp2px(mContext, 5);
        }
        // Distances up to 1000 are shown as the float's own text, so 350 shows as "350.0". Larger
        // values are divided by 1000 and rounded to one place by CommonUtils.round, so 2350
        // becomes 2.35 before rounding. No unit is added here.
        float distance = model.getDistance();
        String distanceStr = distance + "";
        if (distance > 1000) {
            distanceStr = CommonUtils.round(distance / 1000, 1) + "";
        }
        holder.tvDistance.setText(distanceStr);
        // A fresh tag adapter and layout manager on every bind keep a recycled row from showing
        // the tags of the merchant it showed before.
        TagAdapter tagAdapter = new TagAdapter(mContext);
        holder.rvTag.setAdapter(tagAdapter);
        tagAdapter.reset(model.getFeatures());
        AutoLineLayoutManager layoutManager = new AutoLineLayoutManager();
        layoutManager.setAutoMeasureEnabled(true);
        holder.rvTag.setLayoutManager(layoutManager);
        // The listener captures the final model, so a tap opens the merchant from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMerchant(model.getId());
            }
        });
    }

    /**
     * An inner class rather than a static one, so its decoration can use the adapter's mContext.
     */
    public class MerchantHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView ivImage;

        ImageView ivBrand;

        TextView tvName;

        StarView starView;

        TextView tvScore;

        TextView tvDistance;

        RecyclerView rvTag;

        public MerchantHolder(View itemView) {
            super(itemView);
            ivImage = (SimpleDraweeView) itemView.findViewById(R.id.ivImage);
            ivBrand = (ImageView) itemView.findViewById(R.id.ivBrand);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            starView = (StarView) itemView.findViewById(R.id.starView);
            tvScore = (TextView) itemView.findViewById(R.id.tvScore);
            tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
            rvTag = (RecyclerView) itemView.findViewById(R.id.rvTag);
            // The decoration is added once when the holder is built, not in onBindViewHolder, so
            // its offsets do not pile up as rows are recycled. Each tag gets a 5 dp gap on its
            // right and bottom.
            rvTag.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.right = CommonUtils.dp2px(mContext, 5);
                    outRect.bottom = CommonUtils.dp2px(mContext, 5);
                }
            });
        }
    }
}
