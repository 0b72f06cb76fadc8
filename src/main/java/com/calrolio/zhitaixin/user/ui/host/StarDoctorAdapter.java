/*
 * Renders Lesson objects as doctor cards in the item_star_doctor layout and opens
 * ExpertDetailActivity with the lesson's id when a card is tapped. The bind step copies six Lesson
 * fields straight into the card views without any null or format handling. DoctorHolder caches
 * those views and sets the name text to bold once per holder.
 */
package com.calrolio.zhitaixin.user.ui.host;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.inquiry.ExpertDetailActivity;

import app.model.Lesson;

public class StarDoctorAdapter extends BaseAdapter<StarDoctorAdapter.DoctorHolder> {

    private Context mContext;

    public StarDoctorAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(DoctorHolder holder, int position) {
        // Items must be Lesson instances. Each field goes to a fixed view: teacher to the name,
        // subtitle loaded as the avatar image URI, title to the department, startTime to the
        // label, room to the hospital and weekday to the skills line.
        final Lesson model = (Lesson) getItem(position);

        holder.tvName.setText(model.teacher);
        holder.ivAvatar.setImageURI(model.subtitle);
        holder.tvDept.setText(model.title);
        holder.tvLabel.setText(model.startTime);
        holder.tvHospital.setText(model.room);
        holder.tvSkills.setText(model.weekday);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the lessonId of the lesson bound to this row.
                ExpertDetailActivity.launch(mContext, model.lessonId);
            }
        });
    }

    @Override
    public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DoctorHolder(LayoutInflater.from(mContext).inflate(R.layout.item_star_doctor, parent, false));
    }

    public class DoctorHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivAvatar;
        TextView tvName;
        TextView tvDept;
        TextView tvHospital;
        TextView tvSkills;
        TextView tvLabel;

        public DoctorHolder(View itemView) {
            super(itemView);
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvDept = (TextView) itemView.findViewById(R.id.tvDept);
            tvHospital = (TextView) itemView.findViewById(R.id.tvHospital);
            tvSkills = (TextView) itemView.findViewById(R.id.tvSkills);
            tvLabel = (TextView) itemView.findViewById(R.id.tvLabel);
            // Fake bold is applied to the Paint once, when the holder is created. The TextView is
            // reused across binds, so the name stays bold in every row.
            tvName.getPaint().setFakeBoldText(true);
        }
    }

}
