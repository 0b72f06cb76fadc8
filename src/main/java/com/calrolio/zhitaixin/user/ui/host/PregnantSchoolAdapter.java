/*
 * Shows one image per entry using the item_pregnant_school layout. On a tap it either opens the
 * entry's page in JSWebViewActivity with the hospital id added as query parameters, or shows a
 * not-open-yet toast. The choice is made at click time from the model captured when the row was
 * bound.
 */
package com.calrolio.zhitaixin.user.ui.host;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;

public class PregnantSchoolAdapter extends BaseAdapter<PregnantSchoolAdapter.PregnantSchoolHolder> {

    private Context mContext;

    public PregnantSchoolAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(PregnantSchoolHolder holder, final int position) {
        // Declared final so the click listener below can capture it.
        final PregnantSchoolModel model = (PregnantSchoolModel) getItem(position);
        holder.ivImage.setImageURI(model.getImage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hospital id of -1 marks an entry that is not available yet. Otherwise, with
                // url /page and id 12, the page opened is /page?set_hp_id=12&closeWindow=true; the
                // query always starts with "?" whatever the url already holds.
                if (model.getHospitalId() != -1) {
                    JSWebViewActivity.launch(mContext, model.getUrl() + "?set_hp_id=" + model.getHospitalId() + "&closeWindow=true", true);
                } else {
                    DialogUtils.showToast(mContext, R.string.not_open_yet, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public PregnantSchoolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated with the parent for layout params but not attached, because
        // RecyclerView attaches it.
        return new PregnantSchoolHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pregnant_school, parent, false));
    }

    public class PregnantSchoolHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView ivImage;

        public PregnantSchoolHolder(View itemView) {
            super(itemView);
            ivImage = (SimpleDraweeView) itemView.findViewById(R.id.ivImage);
        }
    }
}
