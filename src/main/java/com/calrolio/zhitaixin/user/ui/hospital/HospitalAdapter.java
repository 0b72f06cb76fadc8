/*
 * Binds HospitalModel items into rows inflated from item_hospital, showing a resized logo, the
 * name and one of two detail lines chosen by the hospital type fixed at construction.
 * onCreateViewHolder inflates a row, and HospitalHolder caches its child views once.
 * onBindViewHolder then fills those views for each position, hides the divider on the last row and
 * sends taps to the inherited listener with the row's position.
 */
package com.calrolio.zhitaixin.user.ui.hospital;

import android.content.Context;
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

public class HospitalAdapter extends BaseAdapter<HospitalAdapter.HospitalHolder> {
    
    private Context mContext;
    /**
     * Compared in onBindViewHolder against SelectHospitalActivity's HOSPITAL_TYPE_ constants to
     * choose which detail line each row fills.
     */
    private int hospitalType;
    
    public HospitalAdapter(Context context, int hospitalType) {
        mContext = context;
        this.hospitalType = hospitalType;
    }
    
    @Override
    public void onBindViewHolder(HospitalHolder holder, final int position) {
        // Every item is expected to be a HospitalModel, and the cast throws if one is not.
        HospitalModel model = (HospitalModel) getItem(position);
        // Load the logo resized to 80 x 65 dp
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(model.getHospitalLogo()));
        // The converted pixel sizes only cap how large Fresco decodes the bitmap; the view's
        // layout still sets the displayed size.
        requestBuilder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext, 80.0F), CommonUtils.dp2px(mContext, 65.0F)));
        ImageRequest imageRequest = requestBuilder.build();
        // Each bind builds a fresh controller, so setting it on a recycled view replaces the image
        // request left by the row it showed before.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(imageRequest);
        DraweeController controller = controllerBuilder.build();
        holder.ivLogo.setController(controller);
        holder.tvName.setText(model.getHospitalName());
        // Each branch sets only some views, and a type matching no branch leaves both detail views
        // as inflated. Since hospitalType never changes, every row takes the same branch.
        if (hospitalType == SelectHospitalActivity.HOSPITAL_TYPE_BLOOD_SUGAR) {
            if (CommonUtils.isEmpty(model.getHospitalLevelDesc())) {
                holder.tvLevelDesc.setVisibility(View.GONE);
            } else {
                holder.tvLevelDesc.setVisibility(View.VISIBLE);
                holder.tvLevelDesc.setText(model.getHospitalLevelDesc());
            }
        } else if (hospitalType == SelectHospitalActivity.HOSPITAL_TYPE_INQUIRY
                || hospitalType == SelectHospitalActivity.HOSPITAL_TYPE_ACCOMPANY) {
            // Inquiry and accompany rows show the address in tvDesc and never touch tvLevelDesc.
            if (CommonUtils.isEmpty(model.getAddress())) {
                holder.tvDesc.setVisibility(View.GONE);
            } else {
                holder.tvDesc.setVisibility(View.VISIBLE);
                holder.tvDesc.setText(model.getAddress());
            }
        } else if (hospitalType == SelectHospitalActivity.HOSPITAL_TYPE_RECORDING) {
            if (CommonUtils.isEmpty(model.getHospitalLevelDesc())) {
                holder.tvLevelDesc.setVisibility(View.GONE);
            } else {
                holder.tvLevelDesc.setVisibility(View.VISIBLE);
                holder.tvLevelDesc.setText(model.getHospitalLevelDesc());
            }
            // Here tvDesc gets the prefix string and the special service with no empty check, and
            // its visibility is left as the layout sets it.
            holder.tvDesc.setText(mContext.getString(R.string.special_service) + model.getSpecialService());
        }
        // Only the row at getItemCount() - 1 hides its divider; with 5 items, position 4 hides it.
        // Both branches set visibility because a recycled holder keeps its previous state.
        if (position == getItemCount() - 1) {
            holder.viewDivider.setVisibility(View.GONE);
        } else {
            holder.viewDivider.setVisibility(View.VISIBLE);
        }
        // The click reports the position captured when this row was bound, and a null listener
        // makes taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
    }
    
    @Override
    public HospitalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HospitalHolder(LayoutInflater.from(mContext).inflate(R.layout.item_hospital, parent, false));
    }
    
    /**
     * Looks up the row's child views once at creation so later binds reuse them instead of
     * searching again.
     */
    public class HospitalHolder extends RecyclerView.ViewHolder {
        
        SimpleDraweeView ivLogo;
        TextView tvName;
        TextView tvLevelDesc;
        TextView tvDesc;
        View viewDivider;
       
        public HospitalHolder(View itemView) {
            super(itemView);
            ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.ivLogo);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvLevelDesc = (TextView) itemView.findViewById(R.id.tvLevelDesc);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            viewDivider = itemView.findViewById(R.id.viewDivider);
        }
    }
}
