package com.calrolio.zhitaixin.user.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;

import java.util.Calendar;

/**
 * Picks a day and hands its local midnight in milliseconds to the listener on confirm. A date of
 * 0 starts at today. Without future any day is offered; with future true today is the first day
 * (a due date), with false the last (a birthday, a record).
 */
public class DatePickerDialog extends Dialog {

    public DatePickerDialog(Context context, OnSelectListener listener, String title) {
        this(context, listener, title, 0);
    }

    public DatePickerDialog(Context context, OnSelectListener listener, String title, long date) {
        this(context, listener, title, date, null);
    }

    public DatePickerDialog(Context context, final OnSelectListener listener, String title, long date, Boolean future) {
        super(context, R.style.base_dialog_style);
        setContentView(R.layout.dialog_date_picker);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        final DatePicker datePicker = findViewById(R.id.datePicker);
        Calendar today = Calendar.getInstance();
        if (Boolean.TRUE.equals(future)) {
            datePicker.setMinDate(today.getTimeInMillis() - 1000);
        } else if (future != null) {
            datePicker.setMaxDate(today.getTimeInMillis());
        }
        Calendar calendar = Calendar.getInstance();
        if (date != 0) {
            calendar.setTimeInMillis(date);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                dismiss();
                listener.onSelect(picked.getTimeInMillis());
            }
        });
    }

    public interface OnSelectListener {
        void onSelect(long date);
    }
}
