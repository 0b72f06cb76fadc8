/*
 * Launches BloodStatisticsActivity through its static launch helper with two days of readings. The
 * screen is then built from the captured intent, and the test inspects the chart. Fasting has
 * readings on both days and after-breakfast only on the second, so two data sets result. Slots
 * without readings on either day get no line, and the legend list has one row per line.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.model.BloodDateModel;

/** The curve draws one line per time slot that has readings, at the days' positions. */
@RunWith(RobolectricTestRunner.class)
public class BloodStatisticsActivityTest {

    @Test
    public void slotsWithReadingsBecomeLinesWithALegendRow() {
        BloodDateModel first = new BloodDateModel();
        first.recordTime = 1767139200000L;
        first.emptyValue = 5.0f;
        BloodDateModel second = new BloodDateModel();
        second.recordTime = 1767225600000L;
        second.emptyValue = 5.5f;
        second.breakfastValue = 7.2f;
        ArrayList<BloodDateModel> days = new ArrayList<>();
        days.add(first);
        days.add(second);

        // launch starts a screen, so the launch throttle is lifted first.
        BloodSugarServer.allowLaunch();
        Activity host = Robolectric.setupActivity(Activity.class);
        BloodStatisticsActivity.launch(host, days, 2002);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        // Building from the captured intent hands the activity the days list that launch put into
        // it.
        BloodStatisticsActivity activity = Robolectric.buildActivity(BloodStatisticsActivity.class, started).setup().get();

        List<ILineDataSet> lines = activity.<LineChart>findViewById(R.id.chartBlood).getData().getDataSets();
        assertEquals(2, lines.size());
        // Data sets come in slot order: fasting first, then after breakfast.
        assertEquals("空腹", lines.get(0).getLabel());
        assertEquals(2, lines.get(0).getEntryCount());
        assertEquals("早餐后", lines.get(1).getLabel());
        assertEquals(1, lines.get(1).getEntryCount());
        // The after-breakfast point sits at x = 1, the second day's index in the list, not at its
        // timestamp.
        assertEquals(1f, lines.get(1).getEntryForIndex(0).getX(), 0f);
        assertEquals(7.2f, lines.get(1).getEntryForIndex(0).getY(), 0f);
        // One legend row for each of the two lines.
        assertEquals(2, activity.<RecyclerView>findViewById(R.id.rvMark).getAdapter().getItemCount());
    }
}
