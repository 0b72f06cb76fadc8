/*
 * Checks the fetal record history against ToolsTestServer. One test stores a count through the
 * CountFetalService.ADD_FETAL_RECORD request and reads it back on today's list. Another finishes a
 * count inside CountFetalService and looks for its mark in the month calendar. A third checks that
 * the reminder screen hands a repeating alarm to the clock app. Lists and dialogs fill
 * asynchronously, so each check polls with ToolsTestServer.waitFor.
 */
package com.calrolio.zhitaixin.user.ui.countfetal;

import android.content.Intent;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.service.CountFetalService;
import com.calrolio.zhitaixin.user.ui.ToolsTestServer;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.widget.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import app.model.CalendarDate;
import util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The fetal movement records of a day, the month's days with records, and the daily reminder set in the clock app. */
@RunWith(RobolectricTestRunner.class)
public class FetalRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        ToolsTestServer.start();
    }

    @Test
    public void theDaysRecordsShowAndTheNextDayButtonMovesTheDate() throws Exception {
        // A count of an hour, started now (the seed's count is of another day).
        long now = System.currentTimeMillis();
        // A one-element array gives the anonymous handler a flag it can set, since a plain local
        // would have to be effectively final.
        boolean[] stored = new boolean[1];
        // Stores a record of 14 taps, 10 of them valid, lasting 3600000 ms. That is the 60 minutes
        // the row later shows, and 14 and 10 return as the row's actual and valid counts.
        HttpManager.request(CountFetalService.ADD_FETAL_RECORD, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                stored[0] = true;
            }

            // A failure leaves the flag unset, so the wait below keeps polling instead of the test
            // going on without the record.
            @Override
            public void onFailure(Throwable error, String content) {
            }
        }, new RequestBody(new RequestParam("click_count", 14), new RequestParam("valid_count", 10),
                new RequestParam("start_time", now), new RequestParam("end_time", now + 3600000L),
                new RequestParam("duration", 3600000L)).toString(), true);
        ToolsTestServer.waitFor(() -> stored[0]);
        FetalRecordActivity activity = Robolectric.buildActivity(FetalRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvList);
        // Only the new record belongs to today, so the day's list has exactly one child.
        ToolsTestServer.waitFor(() -> list.getChildCount() == 1);
        // The screen loads the day twice (onCreate, onResume): only the later answer counts, so
        // curPage moves on once, and the next load-more asks for page 2.
        Field curPage = BaseActivity.class.getDeclaredField("curPage");
        curPage.setAccessible(true);
        ToolsTestServer.waitFor(() -> {
            try {
                return curPage.getInt(activity) == 2;
            } catch (IllegalAccessException e) {
                // Rethrown as an AssertionError so the lambda can fail the test without declaring
                // a checked exception.
                throw new AssertionError(e);
            }
        });

        assertEquals("60分钟", ((TextView) list.getChildAt(0).findViewById(R.id.tvDuration)).getText().toString());
        assertEquals("14", ((TextView) list.getChildAt(0).findViewById(R.id.tvRecordActualCount)).getText().toString());
        assertEquals("10", ((TextView) list.getChildAt(0).findViewById(R.id.tvRecordValidCount)).getText().toString());

        activity.findViewById(R.id.tvNextDay).performClick();
        // The expected label is today plus one calendar day, formatted yyyy-MM-dd.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(DateUtils.format(tomorrow.getTimeInMillis(), "yyyy-MM-dd"),
                ((TextView) activity.findViewById(R.id.tvDatePicker)).getText().toString());
        // Nothing is stored for tomorrow, so the empty-message view appears once the load returns.
        ToolsTestServer.waitFor(() -> activity.findViewById(R.id.tvMessageNull).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theMonthPickerMarksTheDayOfASavedCount() throws Exception {
        CountFetalService service = Robolectric.buildService(CountFetalService.class).create().get();
        boolean[] saved = new boolean[1];
        // A listener whose onFinish sets the flag tells the test when the count has finished.
        service.listeners.add(new CountFetalService.CountDownListener() {
            @Override
            public void onCountDown(long millisLeft) {
            }

            @Override
            public void onFinish() {
                saved[0] = true;
            }
        });
        // The two messages are posted to the service's handler in this order; the wait then lasts
        // until the listener reports the finish.
        service.handler.sendEmptyMessage(2001);
        service.handler.sendEmptyMessage(2002);
        ToolsTestServer.waitFor(() -> saved[0]);

        FetalRecordActivity activity = Robolectric.buildActivity(FetalRecordActivity.class).setup().get();
        activity.findViewById(R.id.tvDatePicker).performClick();
        ToolsTestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.calenderView) != null);
        CalendarView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calenderView);
        // The day grid is the calendar view's second child, and its adapter holds 42 cells, six
        // rows of seven.
        RecyclerView days = (RecyclerView) calendar.getChildAt(1);
        ToolsTestServer.waitFor(() -> days.findViewHolderForAdapterPosition(41) != null);
        int today = Calendar.getInstance().get(Calendar.DATE);
        for (int i = 0; i < 42; i++) {
            CalendarDate date = (CalendarDate) ((BaseAdapter) days.getAdapter()).getItem(i);
            View point = days.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivPoint);
            // A cell is marked only if it is a real day of the shown month and equals today, the
            // day of the saved count. Blank cells and days of other months never show the point.
            boolean marked = !date.empty && !date.otherMonth && date.day == today;
            assertEquals("day " + date.day, marked ? View.VISIBLE : View.GONE, point.getVisibility());
        }
    }

    @Test
    public void theReminderBecomesADailyAlarmOfTheClockApp() {
        FetalAlarmActivity activity = Robolectric.buildActivity(FetalAlarmActivity.class).setup().get();
        TimePicker picker = activity.findViewById(R.id.tpAlarm);
        // The picker is set to 20:30, and those values must come out unchanged as the alarm's hour
        // and minutes.
        picker.setCurrentHour(20);
        picker.setCurrentMinute(30);
        activity.findViewById(R.id.tvSetAlarm).performClick();

        Intent alarm = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals(20, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(30, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        // EXTRA_DAYS carries seven entries, one per weekday, which makes the alarm daily.
        assertEquals(7, ((ArrayList<?>) alarm.getSerializableExtra(AlarmClock.EXTRA_DAYS)).size());
    }
}
