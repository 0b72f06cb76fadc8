/*
 * Tests the calendar's pregnancy-week label without any server. The due date reaches UserSession
 * through LoginActivity.parseJson fed with a login-shaped reply, so it takes the same parsing path
 * as a real login. tearDown clears the session so the due date cannot leak into other tests. With
 * the due date 140 days away, today's label reads 20 weeks 0 days. Tapping the 1st of the month
 * moves the counted day back by the day of month minus one.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.login.LoginActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.calendar.PregnantCalendarActivity;
import com.calrolio.zhitaixin.user.widget.CalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import session.UserSession;

import static org.junit.Assert.assertEquals;

/** The pregnancy calendar: the week and day of pregnancy of the picked day, from the due date. */
@RunWith(RobolectricTestRunner.class)
public class PregnantCalendarActivityTest {

    @After
    public void tearDown() {
        // UserSession is a shared singleton; without this clear, the next test would start with
        // this test's due date.
        UserSession.clear();
    }

    @Test
    public void todayAndAPickedDayShowTheirWeekOfPregnancy() throws Exception {
        Calendar due = Calendar.getInstance();
        // 140 days is exactly 20 weeks, which is why today's label has 0 extra days.
        due.add(Calendar.DATE, 140);
        // The due date as the login reply's user carries it.
        LoginActivity.parseJson(new SafeJSONObject("{\"data\":{\"user\":{\"expected_date\":" + due.getTimeInMillis() + "}}}"));
        PregnantCalendarActivity activity = Robolectric.buildActivity(PregnantCalendarActivity.class).setup().get();
        TextView day = activity.findViewById(R.id.tvPregnantDay);
        assertEquals("当天孕周：20周0天", day.getText().toString());

        // The 1st of this month lies (today's day of month - 1) days before today.
        int daysBack = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        // The grid is reached through the CalendarView's recyclerView field; the cells are its
        // children.
        RecyclerView grid = ((CalendarView) activity.findViewById(R.id.calenderView)).recyclerView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.tvDate);
            // Only a visible cell reading "1" is clicked, so hidden cells are skipped; the loop
            // stops at the first match.
            if (cell.getVisibility() == View.VISIBLE && cell.getText().toString().equals("1")) {
                grid.getChildAt(i).performClick();
                break;
            }
        }
        // Worked example: on the 10th, daysBack is 9, pregnantDay is 131, and the label reads 18
        // weeks 5 days.
        int pregnantDay = 140 - daysBack;
        assertEquals("当天孕周：" + pregnantDay / 7 + "周" + pregnantDay % 7 + "天", day.getText().toString());
    }

    @Test
    public void withoutADueDateTheDayHasNoWeek() {
        // Zero means no due date, and the label then shows the unset message instead of a week.
        UserSession.getInstance().expectedDate = 0;
        PregnantCalendarActivity activity = Robolectric.buildActivity(PregnantCalendarActivity.class).setup().get();
        assertEquals("未设置预产期", ((TextView) activity.findViewById(R.id.tvPregnantDay)).getText().toString());
    }
}
