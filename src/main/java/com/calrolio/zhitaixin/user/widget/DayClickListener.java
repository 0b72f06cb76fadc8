/*
 * Click handler tied to one calendar day: it writes that day into the owning CalendarView's
 * selected and displayed fields, rebinds the adapter so the grid redraws, then passes the day to
 * the date-selected listener if one is set.
 */
package com.calrolio.zhitaixin.user.widget;

import android.view.View;

import app.model.CalendarDate;

public final class DayClickListener implements View.OnClickListener {

    public final CalendarView.CalendarAdapter owner;
    public final CalendarDate day;


    public DayClickListener(CalendarView.CalendarAdapter owner, CalendarDate day) {
        this.owner = owner;
        this.day = day;
    }


    @Override
    public final void onClick(View v) {
        CalendarView owner = this.owner.calendarView;
        owner.todayYear = day.year;
        owner.todayMonth = day.month;
        owner.todayDay = day.day;
        owner.displayYear = day.year;
        owner.displayMonth = day.month;
        // Rebinding only after all five fields are set lets every cell draw against the new
        // selection and month together.
        owner.adapter.notifyDataSetChanged();
        CalendarView.OnDateSelectedListener onDateSelectedListener = this.owner.calendarView.onDateSelectedListener;
        if (onDateSelectedListener != null) onDateSelectedListener.onSelected(day);
    }
}
