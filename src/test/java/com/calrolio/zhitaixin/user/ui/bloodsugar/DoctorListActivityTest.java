package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        // Header and Dr. Zhao, the one doctor of the user's disease orders, then header and the two doctors of the first page.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Dr. Zhao", list.findViewHolderForAdapterPosition(1).itemView.<TextView>findViewById(R.id.tvName).getText().toString());
        list.scrollToPosition(4);
        waitUntil(() -> list.findViewHolderForAdapterPosition(4) != null);
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(4);
        assertEquals("Dr. Zhao", last.itemView.<TextView>findViewById(R.id.tvName).getText().toString());

        allowLaunch();
        last.itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BloodManageActivity.class.getName(), started.getComponent().getClassName());
        Lesson doctor = started.getParcelableExtra("intent_doctor_model");
        assertEquals(111, doctor.lessonId);
        assertEquals("Nutrition", doctor.title);
        // Bought: the row carries the id of the disease order (170); Dr. Wang's carries none.
        assertEquals("170", doctor.endTime);
        assertNull(((Lesson) ((com.calrolio.zhitaixin.user.ui.base.BaseAdapter<?>) list.getAdapter()).getItem(3)).endTime);
    }
}
