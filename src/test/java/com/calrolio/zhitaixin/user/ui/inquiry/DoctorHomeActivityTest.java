/*
 * Opens the detail for doctor 111, moves to the doctor's home through the intent the detail
 * started, and checks the profile fields, the follow toggle, and that a canceled return from the
 * disease screen leaves the follow state as it was.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.app.Activity;
import android.content.Intent;

import com.calrolio.zhitaixin.user.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.calrolio.zhitaixin.user.ui.UiTestServer.waitFor;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.allowNextLaunch;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.nextStarted;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A doctor's home, opened from the doctor's detail: the profile handed over, following, and
 * coming back from the disease-management service.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorHomeActivityTest {

    @Before
    public void setUp() throws Exception {
        InquiryTestSupport.start();
    }

    @After
    public void tearDown() {
        InquiryTestSupport.stop();
    }

    @Test
    public void followsTheDoctorAndSurvivesAnUnansweredDiseaseScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertDetailActivity.class)
                .putExtra(ExpertDetailActivity.INTENT_DOCTOR_ID, 111);
        ExpertDetailActivity detail = Robolectric.buildActivity(ExpertDetailActivity.class, intent).setup().get();
        // Waiting on the name ensures the detail has loaded the doctor before the home entry is
        // clicked.
        waitFor(() -> "Dr. Zhao".equals(text(detail, R.id.tvName)));
        detail.findViewById(R.id.tvDoctorCenter).performClick();
        allowNextLaunch();

        // Built from the detail's own intent, so the profile shown is the one the detail passed
        // on.
        DoctorHomeActivity home = Robolectric.buildActivity(DoctorHomeActivity.class, nextStarted(detail)).setup().get();
        assertEquals("Dr. Zhao", text(home, R.id.tvName));
        // The skills and the score travel with the doctor through the Parcel.
        assertEquals("擅长：Gestational diabetes", text(home, R.id.tvSkills));
        assertEquals("4.8", text(home, R.id.tvServiceScoreNum));
        // The follow label depends on a separate request, so it is polled until it shows the
        // unfollowed text.
        waitFor(() -> "+ 关注".equals(text(home, R.id.tvFollow)));

        home.findViewById(R.id.tvFollow).performClick();
        // A click on follow changes the label once the request completes.
        waitFor(() -> "已关注".equals(text(home, R.id.tvFollow)));

        home.findViewById(R.id.tvDisease).performClick();
        Intent disease = nextStarted(home);
        // A RESULT_CANCELED return must not reset the follow label to its unfollowed text.
        shadowOf(home).receiveResult(disease, Activity.RESULT_CANCELED, null);
        assertEquals("已关注", text(home, R.id.tvFollow));
    }
}
