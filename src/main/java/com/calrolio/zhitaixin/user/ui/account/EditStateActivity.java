/*
 * Lets the user pick one date and returns it to the caller. The caller passes the starting date in
 * milliseconds (0 for none) and a hint text as extras. Save returns the picked milliseconds under
 * INTENT_EDIT_DATA with RESULT_OK. The title bar's back button finishes without setting a result.
 */
package com.calrolio.zhitaixin.user.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DatePickerDialog;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import util.DateUtils;

public class EditStateActivity extends BaseActivity {
    private TextView tvDate;

    public static final String INTENT_EDIT_DATA = "intent_edit_data";
    public static final String STATE_TEXT_VIEW_DATE = "state_text_view_date";
    public static final String STATE_TEXT_VIEW_HINT = "state_text_view_hint";

    /**
     * Selected date in milliseconds. 0 means no date has been chosen, and then the hint is shown
     * instead of text.
     */
    private long mDate;

    private void initView() {

        setContentView(R.layout.activity_edit_state);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvDate = (TextView) findViewById(R.id.tvDate);

        final String hint = getIntent().getStringExtra(STATE_TEXT_VIEW_HINT);
        tvDate.setHint(hint);
        if (mDate != 0) {
            tvDate.setText(DateUtils.format(mDate, "yyyy-MM-dd"));
        }

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument is true only when the hint equals the set_due_date string.
                // mDate seeds the picker's starting value.
                new DatePickerDialog(EditStateActivity.this, new DatePickerDialog.OnSelectListener() {
                    @Override
                    public void onSelect(long timestamp) {
                        mDate = timestamp;
                        tvDate.setText(DateUtils.format(mDate, "yyyy-MM-dd"));
                    }
                }, getString(R.string.select_date), mDate, hint.equals(getString(R.string.set_due_date))).show();
            }
        });

        findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Returns mDate even when it is 0, that is, when no date was picked.
                i.putExtra(INTENT_EDIT_DATA, mDate);
                setResult(RESULT_OK, i);
                finish();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initView so the starting date is shown when the layout is built.
        mDate = getIntent().getLongExtra(STATE_TEXT_VIEW_DATE, 0);

        initView();
    }
}
