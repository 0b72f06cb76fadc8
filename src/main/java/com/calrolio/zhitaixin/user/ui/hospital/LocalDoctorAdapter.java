/*
 * Binds doctor entries, carried in Lesson objects, to grid cells that show an avatar, a name and a
 * label text. LocalDoctorActivity fills it through reset and addAll; each bind sizes the cell to a
 * third of the screen width and starts a Fresco image load.
 */
package com.calrolio.zhitaixin.user.ui.hospital;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import app.model.Lesson;
class LocalDoctorAdapter extends BaseAdapter<LocalDoctorAdapter.DoctorHolder> {

    private Context context;

    public LocalDoctorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(DoctorHolder holder, int position) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // The width is set on every bind because holders are reused; e.g. on a 1080px-wide screen
        // where 20dp is 60px, each cell is (1080 - 60) / 3 = 340px, and integer division drops any
        // remainder.
        holder.itemView.getLayoutParams().width = ((screenWidth - CommonUtils.dp2px(context, 20)) / 3);

        Lesson lesson = (Lesson) getItem(position);
        // subtitle holds the avatar URL, teacher the name and startTime the label text, as filled
        // in by the activity's JSON mapping.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(lesson.subtitle));
        // The avatar is decoded down to a 75dp square rather than its full size.
        builder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(context, 75), CommonUtils.dp2px(context, 75)));
        ImageRequest request = builder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(request);
        // Setting a new controller on each bind replaces whatever image request a recycled holder
        // was showing before.
        holder.ivImage.setController(controllerBuilder.build());
        holder.tvDoctorName.setText(lesson.teacher);
        holder.tvDoctorLabel.setText(lesson.startTime);
    }

    @Override
    public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DoctorHolder(LayoutInflater.from(context).inflate(R.layout.item_local_doctor, parent, false));
    }

    public class DoctorHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView ivImage;
        TextView tvDoctorName;
        TextView tvDoctorLabel;

        public DoctorHolder(View itemView) {
            super(itemView);
            // The child views are looked up once per holder, so binding does not repeat
            // findViewById.
            ivImage = itemView.findViewById(R.id.ivImage);
            tvDoctorName = itemView.findViewById(R.id.tvDoctorName);
            tvDoctorLabel = itemView.findViewById(R.id.tvDoctorLabel);
        }
    }
}
