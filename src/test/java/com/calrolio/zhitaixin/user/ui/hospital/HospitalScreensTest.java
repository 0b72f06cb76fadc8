/*
 * Exercises the hospital picker, the hospital detail, its QR-code screen and its local doctor list
 * against the shared test support, which is started before and stopped after every test. Each test
 * builds one screen, clicks a row or button, reads the intent that screen started next through
 * nextStarted, and builds the following screen from that intent. Lists fill asynchronously, so the
 * tests wait on adapter counts or bound text rather than asserting right after setup. The picker
 * helper keeps the setup common to two tests in one place.
 */
package com.calrolio.zhitaixin.user.ui.hospital;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport;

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
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.row;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing a hospital, and a hospital's registration detail with its QR code and doctors.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalScreensTest {

    /**
     * Paired with tearDown, so every test runs inside one start/stop cycle of the shared support.
     */
    @Before
    public void setUp() throws Exception {
        InquiryTestSupport.start();
    }

    @After
    public void tearDown() {
        InquiryTestSupport.stop();
    }

    /**
     * Opens the picker for a hospital type and blocks until its list holds exactly rows entries,
     * for example 1 for the inquiry type and 2 for the recording type; callers must pass the count
     * their type yields or the wait never succeeds.
     */
    private SelectHospitalActivity picker(int type, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectHospitalActivity.class)
                .putExtra("intent_hospital_type", type);
        SelectHospitalActivity picker = Robolectric.buildActivity(SelectHospitalActivity.class, intent).setup().get();
        RecyclerView hospitals = picker.findViewById(R.id.rvHospital);
        // The adapter is filled after the activity is set up, so the count is polled instead of
        // read once.
        waitFor(() -> hospitals.getAdapter().getItemCount() == rows);
        return picker;
    }

    @Test
    public void pickedHospitalIsReturnedForTheInquiryHome() throws Exception {
        // Only the hospital with doctors to ask.
        SelectHospitalActivity picker = picker(SelectHospitalActivity.HOSPITAL_TYPE_INQUIRY, 1);
        // The first row's description line holds the hospital's address.
        View city = row(picker.findViewById(R.id.rvHospital), 0);
        assertEquals("8 Health Street", text(city, R.id.tvDesc));
        // In inquiry mode a row click ends the picker at once with a result rather than opening
        // another screen, so finishing can be asserted without waiting.
        city.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen hospital travels back as a parcelable under
        // HospitalModel.INTENT_HOSPITAL_MODEL and keeps its id and name.
        HospitalModel picked = shadowOf(picker).getResultIntent().getParcelableExtra(HospitalModel.INTENT_HOSPITAL_MODEL);
        assertEquals(1, picked.getId());
        assertEquals("City Maternity Hospital", picked.getHospitalName());
    }

    @Test
    public void bloodSugarPickBindsTheHospitalFirst() throws Exception {
        // Built with no type extra; the list then holds two rows.
        SelectHospitalActivity picker = Robolectric.buildActivity(SelectHospitalActivity.class).setup().get();
        RecyclerView hospitals = picker.findViewById(R.id.rvHospital);
        waitFor(() -> hospitals.getAdapter().getItemCount() == 2);
        row(hospitals, 0).performClick();
        // Unlike the inquiry case, finishing is awaited, because in this mode the click does more
        // work before the picker closes.
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void recordingHospitalOpensItsDetailWithGuideCostsConditionsAndDoctors() throws Exception {
        // In recording mode a row click opens the hospital's detail screen instead of returning a
        // result.
        SelectHospitalActivity picker = picker(SelectHospitalActivity.HOSPITAL_TYPE_RECORDING, 2);
        row(picker.findViewById(R.id.rvHospital), 0).performClick();
        Intent open = nextStarted(picker);
        assertEquals(HospitalDetailActivity.class.getName(), open.getComponent().getClassName());

        allowNextLaunch();
        HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class, open).setup().get();
        // The name is bound only once the detail response arrives; waiting on it ensures the
        // sections and costs below are already filled.
        waitFor(() -> "City Maternity Hospital".equals(text(detail, R.id.tvHospitalName)));
        // the server's section: a title and its web view
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.layoutRecording)).getChildCount());
        RecyclerView costs = detail.findViewById(R.id.rvReferenceCost);
        assertEquals(2, costs.getAdapter().getItemCount());
        RecyclerView doctors = detail.findViewById(R.id.rvHospitalDoctors);
        // The doctor grid loads separately from the detail, so it gets its own wait.
        waitFor(() -> doctors.getAdapter().getItemCount() > 0);
        // The doctor grid shows each doctor's label.
        assertEquals("Fetal monitoring", text(row(doctors, 0), R.id.tvDoctorLabel));

        // Join group opens the QR-code screen, whose description keeps the line break from its
        // data.
        detail.findViewById(R.id.tvJoinGroup).performClick();
        Intent qr = nextStarted(detail);
        assertEquals(HospitalQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        HospitalQRCodeActivity code = Robolectric.buildActivity(HospitalQRCodeActivity.class, qr).setup().get();
        assertEquals("Scan to join\nthe mothers' group", text(code, R.id.tvQRDesc));

        allowNextLaunch();
        // View all opens the local doctor list, which is expected to reach two rows.
        detail.findViewById(R.id.tvViewAllDoctor).performClick();
        Intent local = nextStarted(detail);
        LocalDoctorActivity all = Robolectric.buildActivity(LocalDoctorActivity.class, local).setup().get();
        RecyclerView list = all.findViewById(R.id.rvMessage);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
