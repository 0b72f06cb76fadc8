/*
 * Lets the user pick a time on a 24-hour picker and hands it to the phone's alarm app through
 * AlarmClock.ACTION_SET_ALARM. The alarm repeats on every day of the week and carries a fixed
 * message. This screen keeps no alarm state of its own.
 */
package com.calrolio.zhitaixin.user.ui.countfetal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 数胎动提醒: the chosen time becomes a daily alarm of the phone's clock app.
 */
public class FetalAlarmActivity extends BaseActivity {

    private TimePicker tpAlarm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetal_alarm);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tpAlarm = findViewById(R.id.tpAlarm);
        // Changes only the display; getCurrentHour returns 0 to 23 either way.
        tpAlarm.setIs24HourView(true);
        findViewById(R.id.tvSetAlarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlarm();
            }
        });
    }

    private void setAlarm() {
        ArrayList<Integer> days = new ArrayList<>();
        // Calendar.SUNDAY (1) through Calendar.SATURDAY (7) gives all seven days, so the alarm
        // repeats daily.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            days.add(day);
        }
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.putExtra(AlarmClock.EXTRA_HOUR, tpAlarm.getCurrentHour());
        intent.putExtra(AlarmClock.EXTRA_MINUTES, tpAlarm.getCurrentMinute());
        intent.putExtra(AlarmClock.EXTRA_DAYS, days);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, getString(R.string.fetal_alarm_message));
        // If no installed app handles ACTION_SET_ALARM, a toast says so instead of the screen
        // crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showToast(this, R.string.no_alarm_app, Toast.LENGTH_SHORT);
        }
    }
}
