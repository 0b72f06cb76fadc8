/*
 * Binds a list of goods models into rows showing a thumbnail, title, combined sold count, current
 * price, struck-through original price and a booking button. The RecyclerView calls
 * onCreateViewHolder to inflate a row and cache its views in GoodsHolder. It then calls
 * onBindViewHolder, which fills those views from the item the base adapter returns for that
 * position. A tap on the booking button goes to OnMoreItemClickListener.onAppoint, and a tap
 * elsewhere on the row goes to the listener inherited from the base class. Both receive the
 * position the row was bound at, and each call is skipped while its listener is null.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

public class AccompanyGoodsAdapter extends BaseAdapter<AccompanyGoodsAdapter.GoodsHolder> {

    private Context mContext;
    private OnMoreItemClickListener onMoreItemClickListener;

    /**
     * The context is used for inflation, for the sold-count string and for the dp-to-pixel sizes.
     */
    public AccompanyGoodsAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Can be set or replaced at any time. Rows bound earlier also see the new value, because each
     * click handler reads this field when tapped rather than when bound.
     */
    public void setOnMoreItemClickListener(OnMoreItemClickListener listener){
        this.onMoreItemClickListener = listener;
    }

    @Override
    public GoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsHolder(LayoutInflater.from(mContext).inflate(R.layout.item_accompany_goods,parent,false));
    }

    @Override
    public void onBindViewHolder(GoodsHolder holder, final int position) {
        AccompanyGoodsModel info = (AccompanyGoodsModel)getItem(position);
        // Load the image resized to the thumbnail size
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(info.getImage()));
        // Both sides are converted from dp, so on a screen of density 3 the decode target is 300
        // by 225 pixels.
        builder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext,100.0f),CommonUtils.dp2px(mContext,75.0f)));
        ImageRequest request = builder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(request);
        DraweeController controller = controllerBuilder.build();
        holder.ivImage.setController(controller);

        holder.tvTitle.setText(info.getTitle());
        // The shown count is the sum of both counters, for example 12 real plus 30 display gives
        // 42, formatted into the sold_count string.
        holder.tvSellCount.setText(mContext.getString(R.string.sold_count,info.getSellCount() + info.getDisplaySellCount()));
        holder.tvCurPrice.setText(""+ CommonUtils.round(info.getCurPrice(),2));
        holder.tvOriPrice.setText("￥"+CommonUtils.round(info.getOriginalPrice(),2));
        // The flag is OR-ed in, so the strike-through is added without clearing flags the view
        // already has.
        holder.tvOriPrice.setPaintFlags(holder.tvOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.tvScheduled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoreItemClickListener != null) {
                    onMoreItemClickListener.onAppoint(position);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.OnClick(position);
                }
            }
        });

        // Rows are recycled, so the divider must be set both ways: only the last row hides it, and
        // a reused former last row gets it back.
        if (position == getItemCount() - 1) {
            holder.viewDivider.setVisibility(View.GONE);
        } else {
            holder.viewDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the row's child views, looked up once at inflation so that each bind skips the
     * lookups.
     */
    public class GoodsHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView ivImage;
        TextView tvTitle,tvOriPrice,tvCurPrice,tvSellCount,tvScheduled;
        View viewDivider;

        public GoodsHolder(View itemView) {
            super(itemView);
            ivImage = (SimpleDraweeView) itemView.findViewById(R.id.ivImage);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvSellCount = (TextView)itemView.findViewById(R.id.tvSellCount);
            tvCurPrice = (TextView) itemView.findViewById(R.id.tvCurPrice);
            tvOriPrice = (TextView) itemView.findViewById(R.id.tvOriPrice);
            tvScheduled = (TextView) itemView.findViewById(R.id.tvScheduled);
            viewDivider = itemView.findViewById(R.id.viewDivider);
        }
    }

    public interface OnMoreItemClickListener {
        void onAppoint(int position);
    }
}
