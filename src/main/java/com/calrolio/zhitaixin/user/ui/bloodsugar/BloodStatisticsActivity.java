/*
 * Draws a line chart of blood-sugar readings from a list of day models passed in the intent, with
 * a horizontal legend row built by LineMarkAdapter. onCreate sets up the chart and the legend
 * list. initChart then configures the axes so that x is a day's index in the list, and builds one
 * data set per time slot that has at least one reading. Each data set and its legend item take the
 * same name and colour from the slot index. Both lists are filled in the same order, so legend and
 * lines match.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.TitleBar;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import app.model.BloodDateModel;
import app.model.MarkItem;

import util.DateUtils;

/**
 * Blood-sugar curve of the days the data tab loaded: one line per time slot that has readings,
 * over the days in order, with a legend row per line.
 */
public class BloodStatisticsActivity extends BaseActivity {

    /**
     * Key for the serializable ArrayList. A missing list is replaced by an empty one, which draws
     * an empty chart.
     */
    private static final String INTENT_BLOOD_LIST = "intent_blood_list";

    /** One colour per time slot, in slot-code order. */
    private static final int[] SLOT_COLORS = {Color.rgb(255, 107, 157), Color.rgb(255, 167, 38),
            Color.rgb(102, 187, 106), Color.rgb(41, 182, 246), Color.rgb(171, 71, 188),
            Color.rgb(141, 110, 99), Color.rgb(92, 107, 192), Color.rgb(120, 144, 156)};

    private LineChart chartBlood;
    private LineMarkAdapter markAdapter;

    public static void launch(Activity activity, ArrayList<BloodDateModel> list, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_BLOOD_LIST, list);
        BaseActivity.launch(activity, intent, BloodStatisticsActivity.class, requestCode);
    }

    /** The eight slot values of one day, in slot-code order (see BloodRecordActivity.SLOT_KEYS). */
    static float[] slotValues(BloodDateModel model) {
        return new float[]{model.emptyValue, model.breakfastValue, model.lunchValue, model.dinnerValue,
                model.beforeLunchValue, model.beforeDinnerValue, model.beforeSleepValue, model.beforeDawnValue};
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_statistics);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        chartBlood = findViewById(R.id.chartBlood);
        RecyclerView rvMark = findViewById(R.id.rvMark);
        markAdapter = new LineMarkAdapter(this);
        rvMark.setAdapter(markAdapter);
        rvMark.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        ArrayList<BloodDateModel> list = (ArrayList<BloodDateModel>) getIntent().getSerializableExtra(INTENT_BLOOD_LIST);
        initChart(list != null ? list : new ArrayList<BloodDateModel>());
    }

    private void initChart(final List<BloodDateModel> days) {
        chartBlood.getDescription().setEnabled(false);
        // The chart's own legend is off because the RecyclerView row shows one. The right axis and
        // zooming are off, so the left axis is the only value scale.
        chartBlood.getLegend().setEnabled(false);
        chartBlood.getAxisRight().setEnabled(false);
        chartBlood.setScaleEnabled(false);
        chartBlood.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chartBlood.getXAxis().setTextColor(getResources().getColor(R.color.chart_label_color));
        chartBlood.getAxisLeft().setTextColor(getResources().getColor(R.color.chart_label_color));
        chartBlood.getXAxis().setAxisMinimum(0f);
        // With n days the axis spans 0 to n-1, one unit per day. For one day or none it spans 0 to
        // 1, so the range is never zero.
        chartBlood.getXAxis().setAxisMaximum(Math.max(1, days.size() - 1));
        // Labels are forced to evenly spaced positions, one per day: with 5 days they fall on 0 to
        // 4. With a single day, the second label at 1 has no day and prints empty.
        chartBlood.getXAxis().setLabelCount(Math.max(2, days.size()), true);
        chartBlood.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Rounding maps each label position to the nearest day index; positions outside
                // the list get an empty label.
                int index = Math.round(value);
                return index >= 0 && index < days.size() ? DateUtils.format(days.get(index).recordTime, "MM-dd") : "";
            }
        });

        String[] slotNames = getResources().getStringArray(R.array.blood_time_types);
        List<ILineDataSet> dataSets = new ArrayList<>();
        List<MarkItem> marks = new ArrayList<>();
        // The slot names come from the string array, and each slot number also indexes slotValues
        // and SLOT_COLORS, so the array must list its names in slot-code order.
        for (int slot = 0; slot < slotNames.length; slot++) {
            ArrayList<Entry> entries = new ArrayList<>();
            for (int day = 0; day < days.size(); day++) {
                float value = slotValues(days.get(day))[slot];
                // -1 marks a slot with no reading on that day.
                if (value != -1) {
                    // x is the day's index, not its timestamp, so gaps between recorded days are
                    // drawn as equal steps.
                    entries.add(new Entry(day, value));
                }
            }
            // A slot with no reading on any day gets neither a line nor a legend item.
            if (entries.isEmpty()) {
                continue;
            }
            LineDataSet set = new LineDataSet(entries, slotNames[slot]);
            set.setColor(SLOT_COLORS[slot]);
            set.setCircleColor(SLOT_COLORS[slot]);
            set.setCircleRadius(3f);
            set.setDrawCircleHole(false);
            // A text size of 0 keeps the numbers off the points.
            set.setValueTextSize(0f);
            dataSets.add(set);
            marks.add(new MarkItem(slotNames[slot], SLOT_COLORS[slot]));
        }
        // The legend gets only the drawn slots, in the same order as the data sets.
        markAdapter.reset(marks);
        chartBlood.setData(new LineData(dataSets));
        chartBlood.invalidate();
    }
}
