/*
 * Tests the recording guide against ToolsTestServer. The guide's request fills the static arrays
 * recordingCondition and hospitalRoom, which the hospital screens read, and loads its HTML into a
 * WebView. The "enter" button then records an intent to SelectHospitalActivity with the recording
 * hospital type.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools;

import android.content.Intent;
import android.webkit.WebView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.ToolsTestServer;
import com.calrolio.zhitaixin.user.ui.hospital.SelectHospitalActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.recording.RecordingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recording guide: its config feeds the hospital screens, and "enter" picks a hospital. */
@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

    @Before
    public void setUp() throws Exception {
        ToolsTestServer.start();
    }

    @Test
    public void theGuideLoadsTheRecordingListsAndEnterOpensTheHospitalPicker() throws Exception {
        // The field is static, so it is cleared before the activity is built; otherwise a value
        // left from an earlier run could pass the assert.
        RecordingActivity.recordingCondition = null;
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        // hospitalRoom being set marks that the guide's reply has been stored.
        ToolsTestServer.waitFor(() -> RecordingActivity.hospitalRoom != null);
        assertEquals("Bring your ID card.", RecordingActivity.recordingCondition[0]);
        assertEquals("Room 201", RecordingActivity.hospitalRoom[0]);
        // The content goes through loadDataWithBaseURL, which the WebView shadow records instead
        // of rendering.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL().data
                .contains("Register your pregnancy here."));

        activity.findViewById(R.id.tvEnter).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectHospitalActivity.class.getName(), picker.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than match.
        assertEquals(SelectHospitalActivity.HOSPITAL_TYPE_RECORDING, picker.getIntExtra("intent_hospital_type", -1));
    }
}
