/*
 * Binds InquiryModel rows into item_inquiry rows for a RecyclerView, showing the avatar, user
 * name, question content, inquiry kind, time and a status label. onBindViewHolder reads each row
 * from the base adapter's getItem. For some statuses the status label also works as an action
 * button, reporting the inquiry id through OnMoreItemClickListener. A tap on the whole row goes to
 * the listener inherited from BaseAdapter with the bound position. Any view that a status branch
 * may change is reset at the start of binding, because holders are reused across rows.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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

public class InquiryAdapter extends BaseAdapter<InquiryAdapter.InquiryHolder> {

    /**
     * Used to inflate rows, resolve strings and colors, and convert dp to pixels.
     */
    private Context mContext;
    private OnMoreItemClickListener onMoreItemClickListener;

    public InquiryAdapter(Context context) {
        mContext = context;
    }

    /**
     * Caches the item views found once per inflated row, so binding does not search the view
     * hierarchy again.
     */
    public class InquiryHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivAvatar;
        TextView        tvUserName;
        TextView        tvStyle;
        TextView        tvTime;
        TextView        tvContent;
        TextView        tvLabel;
        TextView        tvStatus;

        public InquiryHolder(View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvLabel = itemView.findViewById(R.id.tvLabel);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvStyle = itemView.findViewById(R.id.tvStyle);
            tvTime = itemView.findViewById(R.id.tvTime);
         }
    }

    /**
     * Receives actions from the status label, and each method gets the row's inquiry id; neither
     * is called while no listener is set.
     */
    public interface OnMoreItemClickListener {
        void onComment(String inquiryId);
        void onFinishInquiry(String inquiryId);
    }

    public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
        this.onMoreItemClickListener = onMoreItemClickListener;
    }

    @Override
    public InquiryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself; the parent is passed only so
        // the row's layout params are resolved.
        return new InquiryHolder(LayoutInflater.from(mContext).inflate(R.layout.item_inquiry, parent, false));
     }

    @Override
    public void onBindViewHolder(InquiryHolder holder, int position) {
        // The cast assumes every item held by the base adapter is an InquiryModel; any other type
        // throws ClassCastException here.
        InquiryModel model = (InquiryModel) getItem(position);

        // Resizing to a 25 dp square asks Fresco to decode the avatar at about thumbnail size
        // rather than at full resolution.
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(model.getUserAvatar()))
                .setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext, 25.0F), CommonUtils.dp2px(mContext, 25.0F)));
        ImageRequest request = imageRequestBuilder.build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .build();
        holder.ivAvatar.setController(controller);

        holder.tvUserName.setText(model.getUserName());

        // Empty content collapses the line with GONE so it takes no space; the other branch must
        // set VISIBLE again for a recycled holder that was hidden.
        if (CommonUtils.isEmpty(model.getContent())) {
            holder.tvContent.setVisibility(View.GONE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(model.getContent());
        }

        // Types 0 and 1 get their own labels; any other value, including 2, shows the video label.
        if (model.getType() == 0) {
            holder.tvStyle.setText(mContext.getString(R.string.pic_inquiry));

        } else if (model.getType() == 1) {
            holder.tvStyle.setText(mContext.getString(R.string.tel_inquiry));

        } else {
            holder.tvStyle.setText(mContext.getString(R.string.video_inquiry));

        }

        holder.tvTime.setText(model.getTimeText());

        // Clearing the click listener and forcing VISIBLE undoes what an earlier row may have left
        // on this reused holder, such as a finish or comment handler or a hidden label.
        holder.tvStatus.setOnClickListener(null);
        holder.tvStatus.setVisibility(View.VISIBLE);
        // Statuses 0 and 1 only inform, with their own text, color and an 8 dp dot drawn at the
        // start of the label; statuses 2 and 3 remove the dot and make the label clickable.
        if (model.getStatus() == 0) {//新的回复
            holder.tvStatus.setText(mContext.getString(R.string.new_reply));
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
            holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_point_8dp_orange, 0,0,0);

        } else if (model.getStatus() == 1) {//未回复
            holder.tvStatus.setText(mContext.getString(R.string.unanswered));
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_light_blue));
            holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_point_8dp_blue, 0,0,0);

        } else if (model.getStatus() == 2) {
            // Within status 2, an expire time of 0 turns the label into a finish action, and any
            // other expire time hides the label.
            if (model.getExpireTime() == 0) {//未失效
                holder.tvStatus.setText(mContext.getString(R.string.finish_inquiry));
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.main));
                holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);

                // The anonymous listener captures model, so the callback reports the id of the row
                // bound at this moment.
                holder.tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onMoreItemClickListener != null) {
                            onMoreItemClickListener.onFinishInquiry(model.getId());
                        }
                    }
                });

            } else {//已结束（已失效）
                holder.tvStatus.setVisibility(View.GONE);
            }

        }else if (model.getStatus() == 3) {//已结束
            holder.tvStatus.setText(mContext.getString(R.string.go_comment));
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.main));
            holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);

            holder.tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onMoreItemClickListener != null) {
                        onMoreItemClickListener.onComment(model.getId());
                    }
                }
            });

        } else if (model.getStatus() == 4) {//已取消
            holder.tvStatus.setText(mContext.getString(R.string.canceled));
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondTitle));
            holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);

        } else if (model.getStatus() == 5) {//隐藏
            holder.tvStatus.setVisibility(View.GONE);

        }

        // The row click passes the position captured at bind time to the listener inherited from
        // the base adapter, and only when that listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
    }
}
