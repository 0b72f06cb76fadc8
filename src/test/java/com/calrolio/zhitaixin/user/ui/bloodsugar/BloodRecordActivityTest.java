package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Recording a reading: it is saved, and the home grid shows it. */
@RunWith(RobolectricTestRunner.class)
public class BloodRecordActivityTest extends BloodSugarServer {

    @Test
    public void savedReadingShowsInTheGrid() {
        allowLaunch();
        BloodRecordActivity record = Robolectric.buildActivity(BloodRecordActivity.class, new Intent()).setup().get();
        record.<RadioGroup>findViewById(R.id.rgTimeType).findViewWithTag("1").performClick();
        record.<EditText>findViewById(R.id.etBloodValue).setText("6.1");
        record.findViewById(R.id.tvSave).performClick();
        waitUntil(record::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());

        BloodSugarActivity home = BloodSugarActivityTest.openHome();
        RecyclerView grid = home.findViewById(R.id.rvBloodRecord);
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("6.1", BloodSugarActivityTest.cell(home, 1, R.id.tvAfterBreakfast));
        assertEquals("+", BloodSugarActivityTest.cell(home, 1, R.id.tvFasting));
    }
}
