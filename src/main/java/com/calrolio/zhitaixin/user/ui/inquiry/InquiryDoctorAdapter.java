/*
 * Binds Lesson items to rows of a RecyclerView list, inflating item_inquiry_doctor for each row
 * and caching its child views in DoctorHolder. onCreateViewHolder builds a holder for each new
 * row. onBindViewHolder fetches the Lesson for a position through BaseAdapter's getItem and pushes
 * its fields into the holder: a circular Fresco avatar, text fields, a score styled by whether a
 * rating exists, three inquiry badges, a divider and a status label. Because rows are reused, each
 * bind sets both sides of every visibility or style choice rather than relying on layout defaults.
 * Row clicks are forwarded by position to the listener inherited from BaseAdapter, when one is
 * set.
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

import app.model.Lesson;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

public class InquiryDoctorAdapter extends BaseAdapter<InquiryDoctorAdapter.DoctorHolder> {

    private Context mContext;

    public InquiryDoctorAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving attachment to the RecyclerView.
        return new DoctorHolder(LayoutInflater.from(mContext).inflate(R.layout.item_inquiry_doctor, parent, false));
    }

    @Override
    public void onBindViewHolder(DoctorHolder holder, int position) {
        // The cast assumes every item supplied to this adapter is a Lesson; any other type throws
        // ClassCastException here.
        Lesson lesson = (Lesson) getItem(position);

        // The subtitle string is parsed as the avatar URI, and ResizeOptions of 55 dp square via
        // CommonUtils.dp2px let Fresco decode a smaller bitmap for the avatar.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(lesson.subtitle))     // 加载的图片URI地址
                .setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext, 55), CommonUtils.dp2px(mContext, 55)))         // 设置重置大小
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .build();
        // A new hierarchy with a circle mask and a 0.5 dp colorDivider border is built on every
        // bind, replacing whatever the recycled view held.
        RoundingParams roundingParams = new RoundingParams();                                 // 圆形
        roundingParams.setBorder(mContext.getResources().getColor(R.color.colorDivider)  // 设置边框以及颜色
                , CommonUtils.dp2px(mContext, 0.5f));
        roundingParams.setRoundAsCircle(true);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setRoundingParams(roundingParams)
                .build();
        holder.ivAvatar.setHierarchy(hierarchy);                                 // 加上圆形处理
        holder.ivAvatar.setController(controller);

        holder.tvUserName.setText(lesson.teacher);
        holder.tvDept.setText(lesson.title);
        holder.tvDoctorLabel.setText(lesson.startTime);
        holder.tvSkills.setText(mContext.getString(R.string.skill_) + lesson.weekday);

        // a score of -1 means the doctor has not been rated yet
        if (lesson.rating == -1) {
            holder.tvScore.setText(mContext.getString(R.string.no_score));
            holder.tvScore.setTextColor(ContextCompat.getColor(mContext, R.color.colorFirstTitleTrans80));
            holder.tvScore.getPaint().setFakeBoldText(false);
            holder.tvScore.getPaint().setTextSize(CommonUtils.dp2px(mContext, 13));
            holder.tvScore.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        } else {
            // Both branches set text, color, bold, text size and the trailing drawable, so a
            // recycled row never keeps styling from the other state; for example, a rating of 4
            // shows "4" bold at 15 dp with the star, while -1 shows no_score at 13 dp with no
            // drawable.
            holder.tvScore.setText(lesson.rating + "");
            holder.tvScore.setTextColor(ContextCompat.getColor(mContext, R.color.color_service_score));
            holder.tvScore.getPaint().setFakeBoldText(true);
            holder.tvScore.getPaint().setTextSize(CommonUtils.dp2px(mContext, 15));
            holder.tvScore.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.svg_star,0);
        }
        holder.tvHospital.setText(lesson.room);

        // Each of the pinned, locked and hidden flags toggles one inquiry badge between VISIBLE
        // and GONE, so an absent badge takes no space.
        if (lesson.pinned) {
            holder.tvPicInquiry.setVisibility(View.VISIBLE);
        } else {
            holder.tvPicInquiry.setVisibility(View.GONE);
        }
        if (lesson.locked) {
            holder.tvTelInquiry.setVisibility(View.VISIBLE);
        } else {
            holder.tvTelInquiry.setVisibility(View.GONE);
        }
        if (lesson.hidden) {
            holder.tvVideoInquiry.setVisibility(View.VISIBLE);
        }else {
            holder.tvVideoInquiry.setVisibility(View.GONE);
        }

        // Only the last row hides its bottom divider; with 5 items, position 4 gets GONE and
        // positions 0 to 3 get VISIBLE.
        if (position == getItemCount() -1){
            holder.viewDivider2.setVisibility(View.GONE);
        } else {
            holder.viewDivider2.setVisibility(View.VISIBLE);
        }


        // Order matters here: trial false shows offline whatever shared or liked hold; with trial
        // true, shared hides the label before liked is checked, so all three true hides it, and
        // only trial true, shared false and liked true shows rest.
        if (!lesson.trial) {
            holder.tvDoctorStatus.setVisibility(View.VISIBLE);
            holder.tvDoctorStatus.setText(R.string.offline);
        } else if (lesson.shared){
            holder.tvDoctorStatus.setVisibility(View.GONE);
        } else if (lesson.liked) {
            holder.tvDoctorStatus.setVisibility(View.VISIBLE);
            holder.tvDoctorStatus.setText(R.string.rest);
        } else {
            holder.tvDoctorStatus.setVisibility(View.GONE);
        }


        // The listener is read at click time, so one set after binding still receives clicks; the
        // position passed is the one captured at bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
    }

    public class DoctorHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView ivAvatar;
        TextView tvUserName, tvDept, tvDoctorLabel,
                tvScore,  tvHospital, tvSkills;

        TextView tvPicInquiry, tvTelInquiry, tvVideoInquiry;

        View viewDivider2;

        TextView tvDoctorStatus;

        /**
         * Looks up every child view once per holder, so later binds reuse these references instead
         * of searching the row again.
         */
        public DoctorHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvDept = itemView.findViewById(R.id.tvDept);
            tvDoctorLabel = itemView.findViewById(R.id.tvDoctorLabel);

            tvScore = itemView.findViewById(R.id.tvScore);
            tvHospital = itemView.findViewById(R.id.tvHospital);
            tvSkills = itemView.findViewById(R.id.tvSkills);

            tvPicInquiry = itemView.findViewById(R.id.tvPicInquiry);
            tvTelInquiry = itemView.findViewById(R.id.tvTelInquiry);
            tvVideoInquiry = itemView.findViewById(R.id.tvVideoInquiry);

            viewDivider2 = itemView.findViewById(R.id.viewDivider2);

            tvDoctorStatus = itemView.findViewById(R.id.tvDoctorStatus);
        }
    }

}
