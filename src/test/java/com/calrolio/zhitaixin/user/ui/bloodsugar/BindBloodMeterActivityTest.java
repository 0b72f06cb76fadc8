/*
 * Drives the meter-binding screen against the stub server that BloodSugarServer starts. One test
 * scans a code through the capture screen's result, confirms the bind and checks that the buttons
 * and meter text change. It then unbinds and shows that a second screen, still holding the bound
 * state, gets a "no such record" toast and keeps its unbind label. The other test confirms manual
 * binding with no code typed, and nothing gets bound. Every launch is preceded by allowLaunch, and
 * every reply from the server is awaited with waitUntil.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.bloodsugar.bind.BindBloodMeterActivity;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.DateUtils;

/** Binding a meter by its scanned code, through the scanner stand-in, and unbinding it. */
@RunWith(RobolectricTestRunner.class)
public class BindBloodMeterActivityTest extends BloodSugarServer {

    @Test
    public void scannedCodeBindsTheMeter() {
        allowLaunch();
        BindBloodMeterActivity activity = Robolectric.buildActivity(BindBloodMeterActivity.class, new Intent()).setup().get();
        TextView left = activity.findViewById(R.id.tvLeftBtn);
        TextView right = activity.findViewById(R.id.tvRightBtn);
        // The left button reads manual bind only after the server's reply says no meter is bound,
        // so the clicks below act on loaded state.
        waitUntil(() -> activity.getString(R.string.manual_bind).equals(left.getText().toString()));

        right.performClick();
        // While unbound, the right button starts the scanner for a result; that request is fed
        // back with receiveResult, so the activity's result handling runs as if a code had been
        // scanned.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("intent_scan_result_string", "SN-2026-01"));

        // The scanned code leads to a confirm dialog whose text is bind_tips filled with that
        // code.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.bind_tips, "SN-2026-01"),
                confirm.<TextView>findViewById(R.id.tvContent).getText().toString());
        confirm.findViewById(R.id.tvPositive).performClick();
        waitUntil(() -> activity.getString(R.string.unbind).equals(left.getText().toString()));
        assertEquals(activity.getString(R.string.bind_record), right.getText().toString());
        String meter = activity.<TextView>findViewById(R.id.tvMeterData).getText().toString();
        // Only the date part of the bind time is compared, so the time of day at which the bind
        // happened does not matter.
        assertTrue(meter, meter.startsWith(activity.getString(R.string.meter_code) + "SN-2026-01\n"
                + activity.getString(R.string.bind_time) + DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd")));

        // Unbinding removes the meter: a second screen, opened while it was bound, is refused.
        allowLaunch();
        // Opened while the meter is still bound, this screen loads the bound state and keeps it
        // after the first screen unbinds.
        BindBloodMeterActivity stale = Robolectric.buildActivity(BindBloodMeterActivity.class, new Intent()).setup().get();
        TextView staleLeft = stale.findViewById(R.id.tvLeftBtn);
        waitUntil(() -> activity.getString(R.string.unbind).equals(staleLeft.getText().toString()));
        left.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        waitUntil(() -> activity.getString(R.string.manual_bind).equals(left.getText().toString()));
        // Its unbind now targets a record the server no longer has; the server's message is read
        // from the toast's own view.
        staleLeft.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null && "no such record".equals(
                ShadowToast.getLatestToast().getView().<TextView>findViewById(R.id.tvMessage).getText().toString()));
        // The refused unbind leaves the stale screen's label unchanged.
        assertEquals(activity.getString(R.string.unbind), staleLeft.getText().toString());
    }

    @Test
    public void anEmptyManualCodeIsRefusedAndNothingIsBound() {
        allowLaunch();
        BindBloodMeterActivity activity = Robolectric.buildActivity(BindBloodMeterActivity.class, new Intent()).setup().get();
        TextView left = activity.findViewById(R.id.tvLeftBtn);
        waitUntil(() -> activity.getString(R.string.manual_bind).equals(left.getText().toString()));
        left.performClick();
        // Confirms manual entry without typing a code, then presses the positive button of the
        // dialog shown after it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null && "enter the meter code".equals(
                ShadowToast.getLatestToast().getView().<TextView>findViewById(R.id.tvMessage).getText().toString()));
        // Nothing was bound, so the left button still offers manual binding.
        assertEquals(activity.getString(R.string.manual_bind), left.getText().toString());
    }
}
