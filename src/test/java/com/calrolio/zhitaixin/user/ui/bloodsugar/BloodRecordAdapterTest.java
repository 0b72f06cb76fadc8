/*
 * Binds one BloodDateModel into a BloodRecordAdapter holder by hand and checks the cells. A filled
 * slot shows its value, a text colour chosen by its level and a right-hand mark. An empty slot
 * shows "+", has no mark and is as wide as its parent. Tapping a filled cell starts
 * BloodRecordActivity for a result, with a Session describing that slot.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrolio.zhitaixin.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.model.BloodDateModel;
import app.model.Session;

/** One day of the grid: the level picks colour and mark, an empty slot shows "+", a tap opens it. */
@RunWith(RobolectricTestRunner.class)
public class BloodRecordAdapterTest {

    @Test
    public void cellsShowLevelAndOpenTheirSlot() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BloodDateModel day = new BloodDateModel();
        // Only the fasting and after-lunch slots are filled; the after-breakfast fields keep their
        // defaults, so that cell is empty.
        day.recordTime = 1767139200000L;
        day.emptyValue = 6.9f;
        day.emptyLevel = 2;
        day.emptyId = 31;
        day.lunchValue = 3.2f;
        day.lunchLevel = 1;
        BloodRecordAdapter adapter = new BloodRecordAdapter(activity);
        adapter.reset(Collections.singletonList(day));
        // The holder is created and bound directly, with a FrameLayout as parent, so no
        // RecyclerView layout pass is involved.
        BloodRecordAdapter.BloodRecordHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);

        TextView fasting = holder.itemView.findViewById(R.id.tvFasting);
        assertEquals("6.9", fasting.getText().toString());
        // Level 2 here gives the main colour, while level 1 on the after-lunch cell gives the blue
        // one.
        assertEquals(ContextCompat.getColor(activity, R.color.main), fasting.getCurrentTextColor());
        // Index 2 of getCompoundDrawables is the right-hand drawable, the level mark.
        assertNotNull(fasting.getCompoundDrawables()[2]);
        TextView afterLunch = holder.itemView.findViewById(R.id.tvAfterLunch);
        assertEquals(ContextCompat.getColor(activity, R.color.color_text_blue), afterLunch.getCurrentTextColor());
        TextView afterBreakfast = holder.itemView.findViewById(R.id.tvAfterBreakfast);
        assertEquals("+", afterBreakfast.getText().toString());
        assertNull(afterBreakfast.getCompoundDrawables()[2]);
        // An empty cell's width is set to MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, afterBreakfast.getLayoutParams().width);

        // The tap starts a screen, so the launch throttle is lifted first.
        BloodSugarServer.allowLaunch();
        fasting.performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BloodRecordActivity.class.getName(), started.getComponent().getClassName());
        Session cell = started.getParcelableExtra("intent_blood_record");
        // The fasting slot maps to timeType 0, and the Session carries the slot's id, value and
        // level plus the day's recordTime as its date.
        assertEquals(31, cell.recordId);
        assertEquals(0, cell.timeType);
        assertEquals(6.9f, cell.value, 0f);
        assertEquals(2, cell.level);
        assertEquals(day.recordTime, cell.date);
    }
}
