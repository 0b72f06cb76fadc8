/*
 * Lets the user enter or change one blood-sugar value and posts it to the save-blood-record API.
 * onCreate reads an optional Session extra, and initView seeds the form from it: the day shown,
 * the checked time-slot button and the prefilled value. Saving builds the request from the form's
 * current state, not from the Session. The Session only decides whether the existing record id
 * goes along. A reply with success true sets RESULT_OK and finishes; any other reply or a failure
 * leaves the form as it is.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DatePickerDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Session;

import util.DateUtils;

import api.ApiUrls;

/**
 * Records one blood-sugar reading, or changes the one a grid cell was opened with. The cell comes
 * as a Session: type is the record id, score the value (-1 when empty), sessionId the time slot
 * and startTime the day. The reading is saved under the same day and slot names the record list
 * returns (record_time, and e.g. breakfast_value and breakfast_id), and RESULT_OK tells the data
 * tab to reload.
 */
public class BloodRecordActivity extends BaseActivity {

    /**
     * launch puts the Session under this key even when it is null, and initView treats a null
     * record as a new reading.
     */
    private static final String INTENT_BLOOD_RECORD = "intent_blood_record";

    /**
     * Record-list key prefix per time slot: 0 fasting, 1/2/3 after breakfast, lunch and dinner,
     * 4/5 before lunch and dinner, 6 before sleep, 7 before dawn.
     */
    static final String[] SLOT_KEYS = {"empty", "breakfast", "lunch", "dinner",
            "before_lunch", "before_dinner", "before_sleep", "before_dawn"};

    private Session record;
    /**
     * The day sent as record_time, in epoch milliseconds. It starts from the cell's date or from
     * today and is replaced whenever a date is picked.
     */
    private long recordDate;
    private TextView tvRecordDate;
    private RadioGroup rgTimeType;
    private EditText etBloodValue;

    public static void launch(Activity activity, Session session, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_BLOOD_RECORD, session);
        BaseActivity.launch(activity, intent, BloodRecordActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        record = getIntent().getParcelableExtra(INTENT_BLOOD_RECORD);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_blood_record);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvRecordDate = findViewById(R.id.tvRecordDate);
        rgTimeType = findViewById(R.id.rgTimeType);
        etBloodValue = findViewById(R.id.etBloodValue);

        // A new reading starts on today and the fasting slot; a cell keeps its own day and slot.
        recordDate = record != null && record.date != 0 ? record.date : startOfToday();
        // A negative timeType counts as no slot and falls back to 0. Buttons are looked up by tag,
        // so each button's tag must be its slot number as text, e.g. "3" for the dinner key.
        int slot = record != null && record.timeType >= 0 ? record.timeType : 0;
        ((RadioButton) rgTimeType.findViewWithTag(String.valueOf(slot))).setChecked(true);
        // -1 marks an empty cell, so the field stays blank and its hint shows.
        if (record != null && record.value != -1) {
            etBloodValue.setText(String.valueOf(record.value));
        }
        tvRecordDate.setText(DateUtils.format(recordDate, "yyyy-MM-dd"));
        tvRecordDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current recordDate. A selection only changes local
                // state; nothing is sent until save.
                new DatePickerDialog(BloodRecordActivity.this, new DatePickerDialog.OnSelectListener() {
                    @Override
                    public void onSelect(long date) {
                        recordDate = date;
                        tvRecordDate.setText(DateUtils.format(date, "yyyy-MM-dd"));
                    }
                }, getString(R.string.select_date), recordDate).show();
            }
        });
        findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRecord();
            }
        });
    }

    /**
     * Returns midnight at the start of the current day in the default time zone. clear() zeroes
     * every field, including hours through milliseconds, before year, month and day are copied
     * from now. So at 15:42 the result is 00:00:00.000 of the same date.
     */
    private static long startOfToday() {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        return day.getTimeInMillis();
    }

    private void saveRecord() {
        String value = etBloodValue.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            DialogUtils.showToast(this, etBloodValue.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        // The slot is read back from the checked button's tag, so it follows the user's latest
        // choice. The tag must parse as an index into SLOT_KEYS; tag "2" gives the key
        // lunch_value.
        int slot = Integer.parseInt((String) findViewById(rgTimeType.getCheckedRadioButtonId()).getTag());
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("record_time", recordDate));
        // The value goes as the trimmed text; it is not parsed as a number here.
        params.add(new RequestParam(SLOT_KEYS[slot] + "_value", value));
        // The slot's record id goes along only when a recorded cell is changed in its own day and slot.
        if (record != null && record.recordId != 0 && slot == record.timeType
                && DateUtils.format(recordDate, "yyyy-MM-dd").equals(DateUtils.format(record.date, "yyyy-MM-dd"))) {
            // Days are compared as yyyy-MM-dd strings, so different times within one day still
            // match. A breakfast cell saved unchanged sends breakfast_id with breakfast_value. The
            // same cell moved to lunch or to another day sends its value with no id.
            params.add(new RequestParam(SLOT_KEYS[slot] + "_id", record.recordId));
        }

        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.SAVE_BLOOD_RECORD, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(BloodRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                // The loading dialog is closed in finally, so it goes away whether parsing
                // succeeds or throws.
                try {
                    JSONObject obj = new SafeJSONObject(content);
                    if (obj.optBoolean("success")) {
                        DialogUtils.showToast(BloodRecordActivity.this, R.string.submit_success, Toast.LENGTH_SHORT);
                        setResult(RESULT_OK);
                        finish();
                    } else if (!TextUtils.isEmpty(obj.optString("msg"))) {
                        DialogUtils.showToast(BloodRecordActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(BloodRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(BloodRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(params).toString(), true);
    }
}
