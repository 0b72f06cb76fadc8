/*
 * Tests the monitor report list and the request for a doctor's reading, against ToolsTestServer.
 * The first test switches the state filters and checks the rows shown and the empty page. The
 * second taps the request button on the report not yet applied for and builds
 * RequestReportActivity from the captured intent. It adds a note, submits, and confirms the fee
 * and success dialogs. The result intent returned to the list makes the list reload and show the
 * report as waiting.
 */
package com.calrolio.zhitaixin.user.ui.report;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.ToolsTestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.model.DownloadTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monitor report list, and requesting a doctor's interpretation of a report. */
@RunWith(RobolectricTestRunner.class)
public class GuardRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        ToolsTestServer.start();
    }

    @Test
    public void theFilterShowsOnlyTheReportsOfItsState() throws Exception {
        GuardRecordActivity list = Robolectric.buildActivity(GuardRecordActivity.class).setup().get();
        RecyclerView reports = list.findViewById(R.id.rvReport);
        // Two seeded reports are listed before any filter is chosen.
        ToolsTestServer.waitFor(() -> reports.getChildCount() == 2);
        // Tapping a filter button asks again for only that state, so the row count drops to the
        // one interpreted report.
        list.findViewById(R.id.rbInterpreted).performClick();
        ToolsTestServer.waitFor(() -> reports.getChildCount() == 1);
        assertEquals("报告编号：R0080", ((TextView) reports.getChildAt(0).findViewById(R.id.tvReportCode)).getText().toString());
        // No report waits for its reading.
        list.findViewById(R.id.rbWaitInterpret).performClick();
        // With no report in the waiting state, the empty placeholder becomes visible instead of
        // rows.
        ToolsTestServer.waitFor(() -> list.findViewById(R.id.layoutReportNull).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLongEnoughReportIsSentForInterpretationWithTheNote() throws Exception {
        GuardRecordActivity list = Robolectric.buildActivity(GuardRecordActivity.class).setup().get();
        RecyclerView reports = list.findViewById(R.id.rvReport);
        ToolsTestServer.waitFor(() -> reports.getChildCount() == 2);
        // R0080 is interpreted; R0081 (25 minutes, not yet applied for) offers the request.
        View interpreted = reports.getChildAt(0);
        assertEquals("报告编号：R0080", ((TextView) interpreted.findViewById(R.id.tvReportCode)).getText().toString());
        assertEquals("已解读", ((TextView) interpreted.findViewById(R.id.tvInterpretState)).getText().toString());
        // The request button shows only on the report with no application, here the second row.
        View waiting = reports.getChildAt(1).findViewById(R.id.tvInterpret);
        assertEquals(View.VISIBLE, waiting.getVisibility());
        // The list shows 25 minutes as minutes and seconds with a zero-padded seconds field.
        assertTrue(((TextView) reports.getChildAt(1).findViewById(R.id.tvReportData)).getText().toString()
                .contains("监测时长：25分00秒"));

        waiting.performClick();
        // peek waits for the for-result intent without consuming it; get then takes it.
        ToolsTestServer.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(RequestReportActivity.class.getName(), request.intent.getComponent().getClassName());

        RequestReportActivity apply = Robolectric.buildActivity(RequestReportActivity.class, request.intent).setup().get();
        // The request screen shows the same 25 minutes in mm:ss form, so the report data came
        // through the intent.
        assertTrue(((TextView) apply.findViewById(R.id.tvReportData)).getText().toString().contains("记录时长：25:00"));
        ((EditText) apply.findViewById(R.id.etContent)).setText("Fewer kicks today");
        apply.findViewById(R.id.tvSubmit).performClick();
        // The hospital charges offline for it (seed): the fee is confirmed first, then success.
        ToolsTestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive) != null);
        // The first dialog confirms the fee; the request is sent only after this positive tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        // The same dialog view is reused, so the wait is on its content text changing to the
        // success message.
        ToolsTestServer.waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent))
                .getText().toString().equals("申请成功，请耐心等待医生解读"));
        // Dismissing the success dialog sets RESULT_OK and the result intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
        // The report comes back as a DownloadTask: its url field holds the note, and priority is 1
        // after the request.
        DownloadTask applied = shadowOf(apply).getResultIntent().getParcelableExtra("intent_report_model");
        assertEquals("Fewer kicks today", applied.url);
        assertEquals(1, applied.priority);

        // Back on the list, which reloads: R0081 now waits for the doctor.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(apply).getResultIntent());
        // The list reloads after the result, so the wait covers both the row count and the second
        // row's new waiting state.
        ToolsTestServer.waitFor(() -> reports.getChildCount() == 2 && "待解读".equals(
                ((TextView) reports.getChildAt(1).findViewById(R.id.tvInterpretState)).getText().toString()));
    }
}
