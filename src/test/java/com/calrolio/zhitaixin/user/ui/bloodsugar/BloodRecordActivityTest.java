package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Recording readings: they are saved into the day's column of the home grid and counted by level. */
@RunWith(RobolectricTestRunner.class)
public class BloodRecordActivityTest extends BloodSugarServer {

    private static void save(String slot, String value) {
        allowLaunch();
        BloodRecordActivity record = Robolectric.buildActivity(BloodRecordActivity.class, new Intent()).setup().get();
        record.<RadioGroup>findViewById(R.id.rgTimeType).findViewWithTag(slot).performClick();
        record.<EditText>findViewById(R.id.etBloodValue).setText(value);
        record.findViewById(R.id.tvSave).performClick();
        waitUntil(record::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
    }

    @Test
    public void savedReadingsShowInTheGridAndTheCounts() {
        // 6.1 after breakfast is normal (up to 6.7); 5.6 fasting is high (over 5.1).
        save("1", "6.1");
        save("0", "5.6");

        BloodSugarActivity home = BloodSugarActivityTest.openHome();
        // The grid shows the last 7 days: today's column, not the seed's reading of a year before.
        RecyclerView grid = home.findViewById(R.id.rvBloodRecord);
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("6.1", BloodSugarActivityTest.cell(home, 0, R.id.tvAfterBreakfast));
        assertEquals("5.6", BloodSugarActivityTest.cell(home, 0, R.id.tvFasting));
        assertEquals("+", BloodSugarActivityTest.cell(home, 0, R.id.tvBeforeSleep));
        TextView high = home.findViewById(R.id.tvHighCount);
        waitUntil(() -> "1".equals(high.getText().toString()));
        assertEquals("1", home.<TextView>findViewById(R.id.tvNormalCount).getText().toString());
        assertEquals("0", home.<TextView>findViewById(R.id.tvLowCount).getText().toString());
    }
}
