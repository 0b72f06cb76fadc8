/*
 * Shows one month as a title row above a seven-column grid of 42 cells, six weeks with Sunday in
 * the first column. fillMonth builds the cell list (blank cells before the 1st, the month's days
 * passed in or generated, then next-month filler numbered from 1) and hands it to CalendarAdapter.
 * todayYear, todayMonth and todayDay mark the highlighted date, while displayYear and displayMonth
 * name the month in the grid; setTime and showMonth update them and refill. While binding, the
 * adapter stores the cell matching the highlighted date in curDateModel and attaches click
 * listeners depending on showCheckablePoint and each date's status.
 */
package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.CalendarItemDecoration;

import app.model.CalendarDate;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends LinearLayout {

    public LinearLayout titleLayout;
    public NoScrollRecyclerView recyclerView;
    public CalendarAdapter adapter;
    public OnDateSelectedListener onDateSelectedListener;
    /**
     * When true, only dates with status 0 to 2 get a dot and a click listener; when false, every
     * current-month date is clickable and no dot shows.
     */
    public boolean showCheckablePoint;
    /**
     * Highlighted date, set from the device clock at start and later by setTime or a non-forward
     * showMonth; months here are 1-based.
     */
    public int todayYear;
    public int todayMonth;
    /**
     * Month currently filled in the grid, 1-based like todayMonth.
     */
    public int displayYear;
    public int displayMonth;
    public int todayDay;
    /**
     * Assigned during binding when a cell matches the highlighted date; never cleared, so it keeps
     * the last match after the grid moves to another month.
     */
    public CalendarDate curDateModel;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void fillMonth(int year, int month, List<CalendarDate> calendarDates) {
        //1号之前
        List<CalendarDate> models = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Day 0 rolls back to the last day of the previous month; its DAY_OF_WEEK (Sunday 1 to
        // Saturday 7, with Saturday mapped to 0) is the number of blank cells. Example: if the 1st
        // is a Wednesday, the day before is Tuesday, 3, giving three blanks for Sunday to Tuesday.
        calendar.set(year, month - 1, 0);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        dayOfWeek = dayOfWeek > 6 ? 0 : dayOfWeek;
        for (int i = 0; i < dayOfWeek; i++) {
            CalendarDate model = new CalendarDate(true);
            models.add(model);
        }

        //1号到最后一号
        if (calendarDates != null && calendarDates.size() > 0) {
            models.addAll(calendarDates);
        } else {
            int day = 0;
            while (true) {
                //当月最大天数
                Calendar lastDay = Calendar.getInstance();
                lastDay.set(Calendar.YEAR, year);
                lastDay.set(Calendar.MONTH, month - 1);
                lastDay.set(Calendar.DATE, 1);
                // roll changes only the date field, so moving back one from the 1st wraps to the
                // last day of the same month, e.g. 30 for a month of 30 days.
                lastDay.roll(Calendar.DATE, -1);
                if (day >= lastDay.get(Calendar.DATE)) {
                    break;
                }
                models.add(new CalendarDate(year, month, ++day));
            }
        }

        //最后一号到6行之后
        int remaining = 42 - models.size();
        // Filler brings the grid to 42 cells, six rows of seven; with 3 blanks and 30 days there
        // are 9 filler cells numbered 1 to 9. If the list already has 42 or more cells, none are
        // added.
        for (int i = 0; i < remaining; i++) {
            CalendarDate model = new CalendarDate(false);
            model.day = i + 1;
            model.otherMonth = true;
            models.add(model);
        }

        adapter.reset(models);
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        titleLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_calendar_title, this, false);
        addView(titleLayout);

        // The adapter must exist before the fillMonth call at the end of this method, which passes
        // the cells to it.
        adapter = new CalendarAdapter();

        recyclerView = new NoScrollRecyclerView(getContext());
        recyclerView.setBackgroundColor(getResources().getColor(R.color.colorDivider));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new CalendarItemDecoration(this));
        addView(recyclerView);

        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        todayDay = calendar.get(Calendar.DATE);

        displayYear = todayYear;
        displayMonth = todayMonth;

        fillMonth(todayYear, todayMonth, null);
    }

    public CalendarDate getCurDateModel() {
        return curDateModel;
    }

    public long getTempTime() {
        Calendar calendar = Calendar.getInstance();
        // First day of the displayed month; set leaves the hour, minute and second of the current
        // time in place.
        calendar.set(displayYear, displayMonth - 1, 1);
        return calendar.getTimeInMillis();
    }

    public long getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(todayYear, todayMonth - 1, todayDay);
        return calendar.getTimeInMillis();
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bounds passed in are ignored: the title sits at the top-left and the grid directly
        // below it, both as wide as the title's measured width.
        titleLayout.layout(0, 0, titleLayout.getMeasuredWidth(), titleLayout.getMeasuredHeight());
        recyclerView.layout(0, titleLayout.getMeasuredHeight(), titleLayout.getMeasuredWidth(),
                titleLayout.getMeasuredHeight() + recyclerView.getMeasuredHeight());
    }

    public final void showMonth(List<CalendarDate> models, long time, boolean isForward) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // Forward only changes the displayed month and keeps the highlighted date; otherwise the
        // highlighted date moves to time and its month is shown.
        if (isForward) {
            displayYear = calendar.get(Calendar.YEAR);
            displayMonth = calendar.get(Calendar.MONTH) + 1;

        } else {
            todayYear = calendar.get(Calendar.YEAR);
            todayMonth = calendar.get(Calendar.MONTH) + 1;
            todayDay = calendar.get(Calendar.DATE);

            displayYear = todayYear;
            displayMonth = todayMonth;
        }

        // A null or empty models list makes fillMonth generate plain days.
        fillMonth(displayYear, displayMonth, models);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public void setShowCheckablePoint(boolean showCheckablePoint) {
        // Nothing is redrawn here; the flag is read the next time cells are bound.
        this.showCheckablePoint = showCheckablePoint;
    }

    public void setTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        todayDay = calendar.get(Calendar.DATE);

        displayYear = todayYear;
        displayMonth = todayMonth;

        // Same effect as showMonth with a null list and isForward false.
        fillMonth(displayYear, displayMonth, null);
    }

    public final class DayViewHolder extends RecyclerView.ViewHolder {

        public final TextView dayText;
        public final ImageView pointImage;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tvDate);
            pointImage = itemView.findViewById(R.id.ivPoint);
        }
    }

    public interface OnDateSelectedListener {
        void onSelected(CalendarDate calendarDate);
    }

    public final class CalendarAdapter extends BaseAdapter {
        // The day click listeners reach the view through this.
        public final CalendarView calendarView = CalendarView.this;

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            DayViewHolder holder = (DayViewHolder) viewHolder;
            CalendarDate model = (CalendarDate) getItem(position);
            // Holders are reused, so any listener from a previous binding is removed before the
            // branches below decide whether to add one.
            holder.itemView.setOnClickListener(null);
            if (model.empty) {
                holder.dayText.setVisibility(GONE);
                holder.pointImage.setVisibility(GONE);
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                holder.dayText.setVisibility(VISIBLE);
                holder.dayText.setText(model.day + "");
                // Next-month filler shows a grey number and never takes clicks.
                if (model.otherMonth) {
                    holder.itemView.setOnClickListener(null);
                    holder.pointImage.setVisibility(GONE);
                    holder.dayText.setTextColor(getResources().getColor(R.color.colorSecondTitle));
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.white));

                } else if (showCheckablePoint && (model.status <= 2 && model.status >= 0)) {
                    holder.itemView.setOnClickListener(new DayClickListener(this, model));
                    holder.pointImage.setVisibility(VISIBLE);
                    if (model.year == todayYear && model.month == todayMonth && model.day == todayDay) {
                        holder.dayText.setTextColor(getResources().getColor(R.color.white));
                        holder.pointImage.setImageResource(R.drawable.shape_point_white_6dp);
                        holder.itemView.setBackgroundColor(getResources().getColor(R.color.main));
                        curDateModel = model;

                    } else {
                        holder.dayText.setTextColor(getResources().getColor(R.color.main));
                        holder.pointImage.setImageResource(R.drawable.shape_point_pink_6dp);
                        holder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
                    }

                } else {
                    // With dots shown, a date outside status 0 to 2 falls here and gets no
                    // listener; without dots every current-month date is clickable.
                    if (!showCheckablePoint) {
                        holder.itemView.setOnClickListener(new DayClickListener(this, model));
                    }
                    holder.pointImage.setVisibility(GONE);
                    if (model.year == todayYear && model.month == todayMonth && model.day == todayDay) {
                        holder.dayText.setTextColor(getResources().getColor(R.color.white));
                        holder.itemView.setBackgroundColor(getResources().getColor(R.color.main));
                        curDateModel = model;

                    } else {
                        holder.dayText.setTextColor(getResources().getColor(R.color.colorFirstTitle));
                        holder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CalendarView.this.getContext()).inflate(R.layout.item_calendar, parent, false);
            DayViewHolder dayViewHolder = new DayViewHolder(view);
            return dayViewHolder;
        }
    }
}
