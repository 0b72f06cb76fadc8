/*
 * Covers a hospital's inquiry home and the doctor list it opens. The home loads its hospital,
 * shows a department choice and doctor rows, and a row click hands the doctor id to
 * ExpertDetailActivity. The list test builds its HospitalModel by hand and passes it in the
 * intent, so it doesn't depend on the home screen.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.hospital.HospitalModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.calrolio.zhitaixin.user.ui.UiTestServer.waitFor;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.nextStarted;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.row;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.text;
import static org.junit.Assert.assertEquals;

/**
 * The inquiry home of a hospital and the doctor lists it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class InquiryActivityTest {

    @Before
    public void setUp() throws Exception {
        InquiryTestSupport.start();
    }

    @After
    public void tearDown() {
        InquiryTestSupport.stop();
    }

    @Test
    public void homeShowsHospitalDepartmentsAndDoctorRows() throws Exception {
        // Built with no extras; the hospital is loaded after setup, so the title is awaited.
        InquiryActivity home = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        waitFor(() -> "City Maternity Hospital".equals(text(home, R.id.tvTitle)));
        RadioGroup departments = home.findViewById(R.id.rgDepartment);
        // Three department choices are expected for this hospital.
        assertEquals(3, departments.getChildCount());
        RecyclerView doctors = home.findViewById(R.id.rvData);
        waitFor(() -> doctors.getAdapter().getItemCount() == 2);

        // A doctor row shows the fields the list response filled in: the open one has no status
        // label, the one with online_switch 1 is marked off duty.
        View wang = row(doctors, 0);
        assertEquals("Dr. Wang", text(wang, R.id.tvUserName));
        assertEquals("Fetal monitoring", text(wang, R.id.tvDoctorLabel));
        assertEquals("擅长：High-risk pregnancy", text(wang, R.id.tvSkills));
        // The open doctor has its status label hidden and offers a picture inquiry.
        assertEquals(View.GONE, wang.findViewById(R.id.tvDoctorStatus).getVisibility());
        assertEquals(View.VISIBLE, wang.findViewById(R.id.tvPicInquiry).getVisibility());
        // The second doctor, with online_switch 1, shows the off-duty status text.
        assertEquals("停诊", text(row(doctors, 1), R.id.tvDoctorStatus));

        wang.performClick();
        Intent detail = nextStarted(home);
        assertEquals(ExpertDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the doctor by its int id, 110 for the first row.
        assertEquals(110, detail.getIntExtra(ExpertDetailActivity.INTENT_DOCTOR_ID, 0));
    }

    @Test
    public void allDoctorsListShowsLabelAndSkillsInTheirPlaces() throws Exception {
        // Only the id and a single department with the all-departments name are set; that is all
        // this list screen is given.
        HospitalModel hospital = new HospitalModel();
        hospital.setId(1);
        HospitalModel.Department all = new HospitalModel.Department();
        all.setName("全部");
        hospital.setListDept(java.util.Collections.singletonList(all));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InquiryDoctorListActivity.class)
                .putExtra("intent_doctor_type", InquiryDoctorListActivity.DOCTOR_TYPE_ALL)
                .putExtra("intent_hospital_model", hospital);
        InquiryDoctorListActivity list = Robolectric.buildActivity(InquiryDoctorListActivity.class, intent).setup().get();
        RecyclerView doctors = list.findViewById(R.id.rvMessage);
        // The list loads asynchronously and is expected to reach two doctors.
        waitFor(() -> doctors.getAdapter().getItemCount() == 2);
        View wang = row(doctors, 0);
        // Label and skills must land in their own views; the skills text keeps its label prefix.
        assertEquals("Fetal monitoring", text(wang, R.id.tvDoctorLabel));
        assertEquals("擅长：High-risk pregnancy", text(wang, R.id.tvSkills));
    }
}
