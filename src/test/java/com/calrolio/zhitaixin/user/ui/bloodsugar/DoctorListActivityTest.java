package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.bloodsugar.disease.BloodManageActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.disease.DoctorListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.Lesson;

/** The doctor list: bought doctors on top, then every doctor; a doctor opens its packages. */
@RunWith(RobolectricTestRunner.class)
public class DoctorListActivityTest extends BloodSugarServer {

    @Test
    public void doctorRowOpensItsManagementPackages() {
        allowLaunch();
        DoctorListActivity activity = Robolectric.buildActivity(DoctorListActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvDoctor);
        // Header and two bought doctors, then header and the two doctors of the first page.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        list.scrollToPosition(5);
        waitUntil(() -> list.findViewHolderForAdapterPosition(5) != null);
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(5);
        assertEquals("Dr. Zhao", last.itemView.<TextView>findViewById(R.id.tvName).getText().toString());

        allowLaunch();
        last.itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BloodManageActivity.class.getName(), started.getComponent().getClassName());
        Lesson doctor = started.getParcelableExtra("intent_doctor_model");
        assertEquals(111, doctor.lessonId);
        assertEquals("Nutrition", doctor.title);
    }
}
