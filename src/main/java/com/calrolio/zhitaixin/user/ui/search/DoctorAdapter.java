/*
 * Binds Lesson objects to doctor rows in search results and opens ExpertDetailActivity with the
 * lesson id when a row is tapped. Each bind builds a new Fresco controller for the avatar, copies
 * text fields, restyles the score and toggles three tags and the divider. Every view property
 * changed in one branch is reset in the other, because RecyclerView reuses holders and would
 * otherwise carry one row's styling into another.
 */
package com.calrolio.zhitaixin.user.ui.search;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Lesson;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.inquiry.ExpertDetailActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

class DoctorAdapter extends BaseAdapter<DoctorAdapter.DoctorHolder> {

    private Context mContext;

    public DoctorAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(DoctorHolder holder, int position) {
        Lesson model = (Lesson) getItem(position);
        // The subtitle field is used as the avatar URI; it must be non-null, since Uri.parse
        // rejects null.
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(model.subtitle));
        // The image is decoded at 55dp square, converted to pixels by CommonUtils.dp2px, so Fresco
        // does not keep a full-size bitmap for a small avatar.
        requestBuilder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext, 55), CommonUtils.dp2px(mContext, 55)));
        ImageRequest imageRequest = requestBuilder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(imageRequest);
        DraweeController draweeController = controllerBuilder.build();
        holder.ivAvatar.setController(draweeController);
        holder.tvName.setText(model.teacher);
        holder.tvDept.setText(model.title);
        holder.tvLabel.setText(model.startTime);
        // A rating of -1 means no score: the row shows the no_score string in a lighter, non-bold
        // 13dp style with no star icon. Any other value is printed in its string form in bold
        // 15dp, with the star drawable at the end.
        if (model.rating == -1) {
            holder.tvStar.setText(mContext.getString(R.string.no_score));
            holder.tvStar.setTextColor(mContext.getResources().getColor(R.color.colorFirstTitleTrans80));
            holder.tvStar.getPaint().setFakeBoldText(false);
            holder.tvStar.getPaint().setTextSize(CommonUtils.dp2px(mContext, 13));
            holder.tvStar.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        } else {
            holder.tvStar.setText(model.rating + "");
            holder.tvStar.setTextColor(mContext.getResources().getColor(R.color.color_service_score));
            holder.tvStar.getPaint().setFakeBoldText(true);
            holder.tvStar.getPaint().setTextSize(CommonUtils.dp2px(mContext, 15));
            holder.tvStar.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.svg_star,0);
        }
        holder.tvHospital.setText(model.room);
        // The pinned, locked and hidden flags control tvPicInquiry, tvTelInquiry and
        // tvVideoInquiry respectively; each is set to GONE rather than INVISIBLE, so a missing tag
        // takes no space.
        if (model.pinned) {
            holder.tvPicInquiry.setVisibility(View.VISIBLE);
        } else {
            holder.tvPicInquiry.setVisibility(View.GONE);
        }
        if (model.locked) {
            holder.tvTelInquiry.setVisibility(View.VISIBLE);
        } else {
            holder.tvTelInquiry.setVisibility(View.GONE);
        }
        if (model.hidden) {
            holder.tvVideoInquiry.setVisibility(View.VISIBLE);
        } else {
            holder.tvVideoInquiry.setVisibility(View.GONE);
        }
        // Only the last row hides its divider, e.g. with 5 items position 4; a row bound as last
        // keeps it hidden until it is rebound.
        if (position == getItemCount() - 1) {
            holder.viewDivider.setVisibility(View.GONE);
        } else {
            holder.viewDivider.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpertDetailActivity.launch(mContext, model.lessonId);
            }
        });
    }

    @Override
    public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DoctorHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_search_doctor, parent, false));

    }

    public class DoctorHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivAvatar;
        TextView tvName;
        TextView tvDept;
        TextView tvLabel;
        TextView tvStar;
        TextView tvHospital;
        TextView tvPicInquiry, tvTelInquiry, tvVideoInquiry;
        View viewDivider;

        public DoctorHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvName = itemView.findViewById(R.id.tvName);
            tvDept = itemView.findViewById(R.id.tvDept);
            tvLabel = itemView.findViewById(R.id.tvLabel);
            tvStar = itemView.findViewById(R.id.tvStar);
            tvHospital = itemView.findViewById(R.id.tvHospital);
            tvPicInquiry = itemView.findViewById(R.id.tvPicInquiry);
            tvTelInquiry = itemView.findViewById(R.id.tvTelInquiry);
            tvVideoInquiry = itemView.findViewById(R.id.tvVideoInquiry);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            // Bold name styling is the same for every row, so it is applied once here rather than
            // on every bind.
            tvName.getPaint().setFakeBoldText(true);
        }
    }
}
