package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.bloodsugar.weight.WeightRecordActivity;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import session.UserSession;

/** The weight list and curve: the recorded weights, a new one added, the measured curve. */
@RunWith(RobolectricTestRunner.class)
public class WeightRecordActivityTest extends BloodSugarServer {

    @Test
    public void addedWeightJoinsTheListAndTheCurveDrawsTheMeasuredWeeks() {
        UserSession.getInstance().showIndexGuide = false;
        WeightRecordActivity activity = Robolectric.buildActivity(WeightRecordActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvWeight);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        waitUntil(() -> "162".equals(activity.<TextView>findViewById(R.id.tvHeight).getText().toString()));

        activity.findViewById(R.id.tb_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.<EditText>findViewById(R.id.etWeight).setText("56.5");
        dialog.findViewById(R.id.tvSubmit).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 3);

        activity.findViewById(R.id.rbWeightCurve).performClick();
        LineChart chart = activity.findViewById(R.id.chartWeight);
        waitUntil(() -> chart.getData() != null);
        // Lower and upper standard lines, then the measured weights.
        assertEquals(3, chart.getData().getDataSets().size());
        assertEquals(2, chart.getData().getDataSets().get(2).getEntryCount());
    }
}
