/*
 * Exercises the weight screen against the server's seeded records: the list, adding a weight
 * through the toolbar dialog, the curve tab's chart, recreation, leaving while the curve loads,
 * and a second user with no height. Each test clears the session's showIndexGuide flag before it
 * builds the screen. Each then polls with waitUntil, because lists and charts fill asynchronously.
 * Expected week labels are computed from the current date, so they hold on any day.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.bloodsugar.weight.WeightRecordActivity;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import session.UserSession;

/** The weight list and curve: the recorded weights, a new one added with its week and gain, the measured curve; a user without a height. */
@RunWith(RobolectricTestRunner.class)
public class WeightRecordActivityTest extends BloodSugarServer {

    @Test
    public void addedWeightJoinsTheListAndTheCurveDrawsTheMeasuredWeeks() {
        UserSession.getInstance().showIndexGuide = false;
        WeightRecordActivity activity = Robolectric.buildActivity(WeightRecordActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvWeight);
        // Two seeded weights and a height of 162 come back from the server for the default user.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        waitUntil(() -> "162".equals(activity.<TextView>findViewById(R.id.tvHeight).getText().toString()));

        activity.findViewById(R.id.tb_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.<EditText>findViewById(R.id.etWeight).setText("56.5");
        dialog.findViewById(R.id.tvSubmit).performClick();
        // The new weight is the third row; the holder check waits until position 2 is laid out
        // before its views are read.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        // Today's day of pregnancy by the seed's due date, and the gain over the seed's pre-pregnancy 55 kg.
        ZoneId zone = ZoneId.systemDefault();
        // DAYS.between counts the days from today to the due date, and subtracting that from 280
        // gives the day of pregnancy. With 100 days left, days is 180, so the label shows week 25,
        // day 5.
        int days = 280 - (int) ChronoUnit.DAYS.between(LocalDate.now(zone),
                Instant.ofEpochMilli(1811289600000L).atZone(zone).toLocalDate());
        TextView week = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvPregnantDay);
        assertEquals("孕" + days / 7 + "周" + days % 7 + "天", week.getText().toString());
        TextView gain = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvIncrease);
        // Worked: 56.5 entered minus 55 gives 1.5.
        assertEquals("1.5", gain.getText().toString());

        activity.findViewById(R.id.rbWeightCurve).performClick();
        LineChart chart = activity.findViewById(R.id.chartWeight);
        waitUntil(() -> chart.getData() != null);
        // Lower and upper standard lines, then the measured weights: the two recorded and the one entered.
        assertEquals(3, chart.getData().getDataSets().size());
        // Data set 2 is the measured line, with two seeded points plus the new one. The new point
        // comes last, with y the entered weight and x the current week, days / 7.
        assertEquals(3, chart.getData().getDataSets().get(2).getEntryCount());
        assertEquals(56.5f, chart.getData().getDataSets().get(2).getEntryForIndex(2).getY(), 0f);
        assertEquals(days / 7, chart.getData().getDataSets().get(2).getEntryForIndex(2).getX(), 0f);
    }

    @Test
    public void theRecreatedScreenListsTheWeightsAgain() {
        UserSession.getInstance().showIndexGuide = false;
        ActivityController<WeightRecordActivity> controller = Robolectric.buildActivity(WeightRecordActivity.class, new Intent()).setup();
        waitUntil(() -> controller.get().<RecyclerView>findViewById(R.id.rvWeight).getAdapter().getItemCount() == 2);
        // As on a rotation: the pager's restored fragments take the reloaded list.
        controller.recreate();
        RecyclerView list = controller.get().findViewById(R.id.rvWeight);
        // The recreated activity has new views, so the list is looked up again through
        // controller.get() rather than reused.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void leavingBeforeTheCurveArrivesIsQuiet() {
        UserSession.getInstance().showIndexGuide = false;
        ActivityController<WeightRecordActivity> controller = Robolectric.buildActivity(WeightRecordActivity.class, new Intent()).setup();
        // Switching to the curve tab shows a loading dialog, which is captured before the activity
        // is torn down.
        controller.get().findViewById(R.id.rbWeightCurve).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Pausing, stopping and destroying before the reply arrives leaves the request in flight;
        // the test ends once the dialog is no longer showing.
        controller.pause().stop().destroy();
        // The curve's reply reaches the detached fragment.
        waitUntil(() -> !loading.isShowing());
    }

    @Test
    public void aUserWithoutHeightSeesTheWeightSheRecordedAndNoHeight() throws Exception {
        UserSession.getInstance().showIndexGuide = false;
        // Logs in as a second user who has no height on record and no weights, so the list holds
        // exactly one row after the submit.
        UiTestServer.logIn("13800000002");
        WeightRecordActivity first = Robolectric.buildActivity(WeightRecordActivity.class, new Intent()).setup().get();
        first.findViewById(R.id.tb_right).performClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.etWeight).setText("60.5");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSubmit).performClick();
        RecyclerView list = first.findViewById(R.id.rvWeight);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        allowLaunch();
        // A fresh screen reloads from the server, which shows the weight was stored and not only
        // added to the first screen's list.
        WeightRecordActivity again = Robolectric.buildActivity(WeightRecordActivity.class, new Intent()).setup().get();
        waitUntil(() -> "60.5kg".equals(again.<TextView>findViewById(R.id.tvWeight).getText().toString()));
        // An unknown height leaves tvHeight empty rather than showing a number.
        assertEquals("", again.<TextView>findViewById(R.id.tvHeight).getText().toString());
    }
}
