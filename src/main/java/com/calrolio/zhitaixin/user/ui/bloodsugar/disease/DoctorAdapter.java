/*
 * Renders a mixed list in which String items are section headers and Lesson items are doctor
 * cards, using three view types: header, bought doctor (online true) and other doctor.
 * onCreateViewHolder picks the layout from the type, and onBindViewHolder fills the matching
 * holder, so getItemViewType and the item's class must agree. A tap on a doctor card reports its
 * position through the BaseAdapter listener. A bought card's report button also opens
 * GuideTodayActivity with that Lesson.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.disease;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.bloodsugar.GuideTodayActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import app.model.Lesson;

public class DoctorAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_BOUGHT_DOCTOR = 1;
    private final int VIEW_TYPE_DOCTOR = 2;

    public DoctorAdapter(Context context) {
        mContext = context;
    }

    // String items are section headers; doctor items are split into bought and not bought
    @Override
    public int getItemViewType(int position) {
        // Any item that is not a Lesson is treated as a header, and onBindViewHolder then casts it
        // to String.
        if (getItem(position) instanceof Lesson) {
            if (((Lesson) getItem(position)).online) {
                return VIEW_TYPE_BOUGHT_DOCTOR;
            } else {
                return VIEW_TYPE_DOCTOR;
            }
        } else {
            return VIEW_TYPE_HEADER;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItem(position) instanceof Lesson) {
            Lesson model = (Lesson) getItem(position);
            ((DoctorHolder) holder).ivAvatar.setImageURI(model.subtitle);
            ((DoctorHolder) holder).tvName.setText(model.teacher);
            ((DoctorHolder) holder).tvName.getPaint().setFakeBoldText(true);
            ((DoctorHolder) holder).tvDept.setText(model.title);
            ((DoctorHolder) holder).tvDoctorLabel.setText(model.subject);
            ((DoctorHolder) holder).tvHospital.setText(model.room);
            ((DoctorHolder) holder).tvSkills.setText(mContext.getString(R.string.skill_));
            // The label text is set first and the skills are appended only when present, so empty
            // skills leave just the label.
            if (!CommonUtils.isEmpty(model.language)) {
                ((DoctorHolder) holder).tvSkills.append(model.language);
            }
            // Only doctor cards get an item click, so a header position never reaches the
            // listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.OnClick(position);
                    }
                }
            });
            // Non-bought cards handle only the divider, and bought cards handle only the report
            // button; each holder touches just the view its own layout is expected to have.
            if (!model.online) {
                // Hides the divider on the very last row of the whole list.
                if (position == getItemCount() - 1) {
                    ((DoctorHolder) holder).viewDivider1.setVisibility(View.GONE);
                } else {
                    ((DoctorHolder) holder).viewDivider1.setVisibility(View.VISIBLE);
                }
            } else {
                ((DoctorHolder) holder).tvViewReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuideTodayActivity.launch(mContext, model);
                    }
                });
            }
        } else {
            ((TitleHolder) holder).tvTitle.setText((String) getItem(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_TYPE_BOUGHT_DOCTOR falls through to the final else and gets the bought layout.
        if (viewType == VIEW_TYPE_HEADER) {
            return new TitleHolder(LayoutInflater.from(mContext).inflate(R.layout.item_doctor_title, parent, false));
        } else if (viewType == VIEW_TYPE_DOCTOR) {
            return new DoctorHolder(LayoutInflater.from(mContext).inflate(R.layout.item_doctor, parent, false));
        } else {
            return new DoctorHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bought_doctor, parent, false));
        }
    }

    /**
     * Holder for header rows; its single text view receives the String item.
     */
    public class TitleHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Shared by both doctor layouts; findViewById returns null for an id that a layout lacks,
     * which is why the bind code picks the views to touch by the online flag.
     */
    public class DoctorHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivAvatar;
        TextView tvName;
        TextView tvDept;
        TextView tvDoctorLabel;
        TextView tvHospital;
        TextView tvSkills;
        TextView tvBuy;
        View viewDivider1;
        TextView tvViewReport;

        public DoctorHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvName = itemView.findViewById(R.id.tvName);
            tvDept = itemView.findViewById(R.id.tvDept);
            tvDoctorLabel = itemView.findViewById(R.id.tvDoctorLabel);
            tvHospital = itemView.findViewById(R.id.tvHospital);
            tvSkills = itemView.findViewById(R.id.tvSkills);
            tvBuy = itemView.findViewById(R.id.tvBuy);
            viewDivider1 = itemView.findViewById(R.id.viewDivider1);
            tvViewReport = itemView.findViewById(R.id.tvViewReport);
        }
    }
}
