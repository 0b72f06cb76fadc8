/*
 * Binds MerchantModel rows into item_merchant_search views: the first image is loaded through
 * Fresco at a resized size, along with the name, a score with stars or a no-score text, and a
 * distance shown in m or km. setImageSize supplies the image size, and width and height stay 0
 * until it is called. Tapping a row opens MerchantDetailActivity for that merchant's id.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.host.MerchantModel;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.StarView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class MerchantSearchAdapter  extends BaseAdapter<MerchantSearchAdapter.MerchantHolder> {

    private Context mContext;
    private int width;
    private int height;
    public MerchantSearchAdapter(Context context){
        mContext = context;
    }

    /**
     * Sets the size used for both the Fresco resize and the image view's layout params, so call it
     * before rows are bound.
     */
    public void setImageSize(int width,int height){
        this.width = width;
        this.height = height;
    }

    @Override
    public MerchantSearchAdapter.MerchantHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MerchantSearchAdapter.MerchantHolder(LayoutInflater.from(mContext).inflate(R.layout.item_merchant_search,parent,false));
    }

    @Override
    public void onBindViewHolder(MerchantSearchAdapter.MerchantHolder holder, int position) {
        final MerchantModel merchantModel = (MerchantModel)getItem(position);
        // Reads index 0 of the image list; a merchant without images gets an empty source.
        String image = merchantModel.getImages() != null && !merchantModel.getImages().isEmpty() ? merchantModel.getImages().get(0) : "";
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(image));
        // width and height are passed through CommonUtils.dp2px before they bound the decoded
        // bitmap size.
        requestBuilder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext,width),CommonUtils.dp2px(mContext,height))); // 定义拉伸处理
        ImageRequest request = requestBuilder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(request);
        DraweeController controller = controllerBuilder.build();
        holder.ivImage.setController(controller);
        holder.ivImage.getLayoutParams().width = width;
        holder.ivImage.getLayoutParams().height = height;
        holder.tvName.setText(merchantModel.getName());
        // -1 is the value MerchantFragment stores when comment_score is missing; such rows show
        // the no_score text and hide the stars.
        if (merchantModel.getScore() == -1){
            holder.tvScore.setText(mContext.getString(R.string.no_score));
            holder.starView.setVisibility(View.GONE);
        } else {
            holder.starView.setVisibility(View.VISIBLE);
            // A score of 4.5 shows as "4.5分" with a star count of 4, because the cast to int
            // truncates.
            holder.tvScore.setText(merchantModel.getScore() + "分");
            holder.starView.setCount((int)merchantModel.getScore());
        }
        float meter = merchantModel.getDistance();
        String mStr;
        // Up to 1000 the float is printed as is, so 850 shows "850.0m". Above that, 2350 becomes
        // 2.35 and is passed to CommonUtils.round with one decimal before "km" is added.
        if (meter <= 1000){
            mStr = meter + "m";
        } else {
            mStr = CommonUtils.round((meter / 1000),1) + "km";
        }
        holder.tvDistance.setText(mStr);

        // The listener is set again on every bind and captures the final model, so a recycled view
        // always opens the merchant it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMerchant(merchantModel.getId());
            }
        });
    }

    /**
     * Opens the native detail screen, unlike MerchantFragment, which opens merchants as H5 pages.
     */
    private void goMerchant(int merchantId){
        MerchantDetailActivity.launch(mContext,merchantId);
    }


    /**
     * Caches the row's child views so each bind avoids repeated findViewById lookups.
     */
    public class MerchantHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView ivImage;
        TextView tvName;
        StarView starView;
        TextView tvScore;
        TextView tvDistance;
        public MerchantHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvName = itemView.findViewById(R.id.tvName);
            starView = itemView.findViewById(R.id.starView);
            tvScore = itemView.findViewById(R.id.tvScore);
            tvDistance = itemView.findViewById(R.id.tvDistance);
        }
    }
}
