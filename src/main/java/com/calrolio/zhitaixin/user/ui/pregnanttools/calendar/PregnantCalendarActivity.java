/*
 * Shows the current month on open and steps months from the one on display. On each selection it
 * shows the picked date and its pregnancy day. The day count uses the session's due date, with
 * both times moved to noon before subtracting. Without a due date a fixed message is shown, and a
 * date earlier than day 0 shows the empty-data message.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.CalendarView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.Calendar;

import app.model.CalendarDate;
import session.UserSession;
import util.DateUtils;

/**
 * 孕期日历: a month calendar; the picked day shows the week and day of pregnancy it falls on,
 * counted back from the user's due date (day 280).
 */
public class PregnantCalendarActivity extends BaseActivity {

    private CalendarView calendarView;
    private TextView tvCurMonth;
    private TextView tvDate;
    private TextView tvPregnantDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnant_calendar);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        calendarView = findViewById(R.id.calenderView);
        tvCurMonth = findViewById(R.id.tvCurMonth);
        tvDate = findViewById(R.id.tvDate);
        tvPregnantDay = findViewById(R.id.tvPregnantDay);
        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onSelected(CalendarDate date) {
                // Reads the selected time from the view rather than from the callback's date.
                showDay(calendarView.getTime());
            }
        });
        findViewById(R.id.ivLastMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(-1);
            }
        });
        findViewById(R.id.ivNextMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(1);
            }
        });
        // Selecting now first makes the opening screen show today's date and pregnancy day.
        calendarView.setTime(System.currentTimeMillis());
        tvCurMonth.setText(DateUtils.format(calendarView.getTempTime(), "yyyy-MM"));
        showDay(calendarView.getTime());
    }

    /**
     * Offsets from getTempTime, the month on display, not from the selected day.
     */
    private void showMonth(int offset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(calendarView.getTempTime());
        // Calendar.add rolls the year, so January with -1 becomes December of the year before. A
        // day past the new month's end is clamped to its last day.
        c.add(Calendar.MONTH, offset);
        calendarView.showMonth(null, c.getTimeInMillis(), true);
        tvCurMonth.setText(DateUtils.format(calendarView.getTempTime(), "yyyy-MM"));
    }

    private void showDay(long time) {
        tvDate.setText(DateUtils.format(time, "yyyy-MM-dd"));
        long dueDate = UserSession.getInstance().expectedDate;
        // A zero or negative due date counts as unset.
        if (dueDate <= 0) {
            tvPregnantDay.setText(R.string.no_due_date);
            return;
        }
        // The due date is day 280. A picked day 14 days before it gives 280 - 14 = 266, and one 7
        // days after gives 287. The division keeps only whole days.
        int pregnantDay = 280 - (int) ((noonOf(dueDate) - noonOf(time)) / 86400000L);
        // Values above 280 are still formatted. Only dates more than 280 days before the due date
        // show the empty-data message.
        tvPregnantDay.setText(pregnantDay < 0 ? getString(R.string.detect_data_null)
                : getString(R.string.pregnant_day_on) + DateUtils.formatPregnantDay(pregnantDay));
    }

    /**
     * Moves a time to 12:00:00.000 of the same day in the default time zone. The clock time of
     * either input then no longer changes the day gap.
     */
    private static long noonOf(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
