/*
 * Collects patient details, a last-menstruation date and a visit date and time slot for an
 * accompany booking, prefilled from the AccompanyModel passed in the launch intent. The
 * last-menstruation picker pages months locally. The visit-date picker is filled from a per-month
 * schedule query for the model's hospital, and the chosen day's status limits which time slots can
 * be picked. curDate is shared state: it seeds the first schedule query, is replaced by the picked
 * visit date, and becomes the treat date of a new order. On commit, a model with no order id gets
 * the form values and goes to the pay screen for a result; a model with an order id is sent as an
 * update request. Both success paths show the same alert, whose cancel sets RESULT_OK and leaves
 * the screen.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.BottomCustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.CalendarView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.CalendarDate;
import session.UserSession;
import store.UserInfoStore;
import util.DateUtils;
import api.ApiUrls;

public class AppointmentActivity extends BaseActivity {

    private EditText etPatientName;
    private EditText etPatientIDCard;
    private EditText etContactNum;
    private TextView tvLastMenstruation;
    private TextView tvHospitalName;
    private TextView tvAccompanyDate;
    private RadioGroup rgTimeType;
    private EditText etMessageContent;
    private TextView tvCommit;
    /**
     * The visibility of the two slot buttons is set from the chosen day's schedule status in
     * showCalendar.
     */
    private RadioButton rbMorning;
    private RadioButton rbAfternoon;

    /**
     * Read from the intent in onCreate before initView, which prefills the form from it; a new
     * order copies the edited values back into it before payment.
     */
    private AccompanyModel accompanyModel;

    /**
     * Starts as the current time, so the first schedule query covers the current month. It is
     * replaced by the visit date picked in the schedule calendar.
     */
    private long curDate;
    /**
     * Schedule calendar dialog kept in a field so showCalendar can reuse its view while it is
     * showing; paging months then refills the same dialog instead of opening another one.
     */
    private BottomCustomDialog pickDateDialog;


    /**
     * Request code for the pay screen; onActivityResult compares against it before showing the
     * success alert.
     */
    private int REQUEST_CODE_PAY = 3901;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because every prefill line there reads this model.
        accompanyModel = getIntent().getParcelableExtra(AccompanyModel.INTENT_ACCOMPANY_MODEL);
        curDate = System.currentTimeMillis();
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_appointment);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        etPatientName = (EditText) findViewById(R.id.etPatientName);
        etPatientIDCard = (EditText) findViewById(R.id.etPatientIDCard);
        etContactNum = (EditText) findViewById(R.id.etContactNum);
        tvLastMenstruation = (TextView) findViewById(R.id.tvLastMenstruation);
        tvHospitalName = (TextView) findViewById(R.id.tvHospitalName);
        tvAccompanyDate = (TextView) findViewById(R.id.tvAccompanyDate);
        rgTimeType = (RadioGroup) findViewById(R.id.rgTimeType);
        etMessageContent = (EditText) findViewById(R.id.etMessageContent);
        tvCommit = (TextView) findViewById(R.id.tvCommit);
        rbMorning = (RadioButton) findViewById(R.id.rbMorning);
        rbAfternoon = (RadioButton) findViewById(R.id.rbAfternoon);

        etPatientName.setText(accompanyModel.getPatientName());
        etPatientIDCard.setText(accompanyModel.getPatientIDCard());
        etContactNum.setText(accompanyModel.getPatientPhone());
        // Zero means no date is stored, so the text stays empty and requestAppointment stops on
        // this field's hint until a date is picked.
        if (accompanyModel.getLastMenstruation() != 0) {
            tvLastMenstruation.setText(DateUtils.format(accompanyModel.getLastMenstruation(), "yyyy-MM-dd"));
        }
        tvHospitalName.setText(accompanyModel.getHospitalName());
        //默认选择上午班
        rgTimeType.check(R.id.rbMorning);

        // The last-menstruation picker is built fresh on each tap and never queries the server.
        // Its month arrows change displayYear and displayMonth on the CalendarView directly.
        tvLastMenstruation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final View pickDateView = LayoutInflater.from(AppointmentActivity.this).inflate(
                        R.layout.dialog_accompany_date_picker, null, false);
                final BottomCustomDialog dialog = new BottomCustomDialog(AppointmentActivity.this, pickDateView);
                final TextView tvCurMonth = (TextView) pickDateView.findViewById(R.id.tvCurMonth);
                // Opens on the stored date, or on the current month when none is stored.
                tvCurMonth.setText(DateUtils.format(accompanyModel.getLastMenstruation() == 0 ? curDate : accompanyModel.getLastMenstruation(), "yyyy-MM"));
                final CalendarView calendarView = (CalendarView) pickDateView.findViewById(R.id.calenderView);
                calendarView.setTime(accompanyModel.getLastMenstruation() == 0 ? curDate : accompanyModel.getLastMenstruation());
                ((TextView) pickDateView.findViewById(R.id.tvComplete)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The model and the text change only on the complete button, so closing
                        // the dialog any other way keeps the old date.
                        accompanyModel.setLastMenstruation(calendarView.getTime());
                        tvLastMenstruation.setText(DateUtils.format(accompanyModel.getLastMenstruation(), "yyyy-MM-dd"));
                        dialog.cancel();
                    }
                });
                pickDateView.findViewById(R.id.ivLastMonth).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //切换到上一个月（month从1开始计数）
                        Calendar calendar = Calendar.getInstance();
                        // CalendarView.displayMonth is 1-based and Calendar months are 0-based, so
                        // month - 2 is the previous month. Calendar is lenient, so January rolls back a
                        // year: year 2024, month 1 sets (2024, -1, 1), which gives 2023-12, and
                        // month becomes 11 + 1 = 12.
                        calendar.set(calendarView.displayYear, calendarView.displayMonth - 2, 1);
                        calendarView.displayYear = calendar.get(Calendar.YEAR);
                        calendarView.displayMonth = calendar.get(Calendar.MONTH) + 1;
                        calendarView.fillMonth(calendarView.displayYear, calendarView.displayMonth, null);
                        // The header is formatted from the same Calendar, so it matches
                        // displayYear and displayMonth after a year rollover.
                        tvCurMonth.setText(DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM"));
                    }
                });
                pickDateView.findViewById(R.id.ivNextMonth).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //切换到下一个月（month从1开始计数）
                        Calendar calendar = Calendar.getInstance();
                        // displayMonth is 1-based, so passing it unchanged as the 0-based Calendar
                        // month gives the next month. December rolls over through lenient
                        // Calendar: month 12 of year Y becomes January of Y+1, and displayMonth
                        // becomes 1.
                        calendar.set(calendarView.displayYear, calendarView.displayMonth, 1);
                        calendarView.displayYear = calendar.get(Calendar.YEAR);
                        calendarView.displayMonth = calendar.get(Calendar.MONTH) + 1;
                        calendarView.fillMonth(calendarView.displayYear, calendarView.displayMonth, null);
                        tvCurMonth.setText(DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM"));
                    }
                });
                dialog.show();
            }
        });
        // Each tap starts from curDate, so the schedule reopens on the month of the last picked
        // visit date, or on the current month before any pick.
        tvAccompanyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false is used for the first opening; month paging inside the dialog calls this
                // with true.
                queryScheduleInfo(curDate, false);
            }
        });
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAppointment();
            }
        });
    }


    /**
     * 启动Activity
     *
     * @param activity
     */
    public static void launch(final Activity activity, AccompanyModel accompanyModel, int requestCode) {
        final Intent intent = new Intent();
        intent.putExtra(AccompanyModel.INTENT_ACCOMPANY_MODEL, accompanyModel);
        launch(activity, intent, AppointmentActivity.class, requestCode);
    }

    /**
     * 查询排期信息
     *
     * @param date
     */
    private void queryScheduleInfo(final long date, final boolean roamScreen) {
        // The loading dialog is closed in onFailure and in the finally block of onSuccess, so JSON
        // errors and server messages also dismiss it.
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.QUERY_SCHEDULE, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // Skips all UI work once the activity is finishing, because the response can
                // arrive after the user has left.
                if (isFinishing()) {
                    return;
                }
                DialogUtils.showToast(AppointmentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new SafeJSONObject(content);
                    if (json.optBoolean("success")) {
                        JSONArray jsonDays = json.optJSONArray("data");
                        // A success response with no data array shows nothing; finally still
                        // closes the loading dialog.
                        if (jsonDays != null) {
                            List<CalendarDate> dates = new ArrayList<>();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(date);
                            // Calendar months are 0-based, so one is added before comparing with
                            // each entry's month field.
                            int month = calendar.get(Calendar.MONTH)+1;
                            // Day numbers are not read from the response. Each entry matching the
                            // month takes the next number from 1 upward, so entries are numbered
                            // by their order: the third matching entry for month 7 becomes day 3
                            // of July.
                            int day = 1;//计算就诊日期使用
                            for (int i = 0; i < jsonDays.length(); i++) {
                                JSONObject jsonDay = jsonDays.optJSONObject(i);
                                // Entries for other months are skipped without using up a day
                                // number.
                                if (jsonDay.optInt("month") == month) {
                                    CalendarDate model = new CalendarDate(calendar.get(Calendar.YEAR),
                                            month, day++);
                                    model.status = jsonDay.optInt("status");//重置状态码
                                    dates.add(model);
                                }
                            }
                            // The requested date is passed on so the dialog's header and grid show
                            // that month.
                            showCalendar(dates, date, roamScreen);
                        }
                    } else if (!TextUtils.isEmpty(json.optString("msg"))) {
                        DialogUtils.showToast(AppointmentActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(AppointmentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(AppointmentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("hospital_id", accompanyModel.getHospitalId()),
                new RequestParam("month", DateUtils.format(date, "yyyyMM"))).toString(), true);
    }

    /**
     * 下单
     */
    private void requestAppointment() {
        // The checks run in screen order and stop at the first empty field. That field's hint is
        // used as the toast text, so each hint also serves as the prompt.
        if (TextUtils.isEmpty(etPatientName.getText().toString())) {
            DialogUtils.showToast(this, etPatientName.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(etPatientIDCard.getText().toString())) {
            DialogUtils.showToast(this, etPatientIDCard.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(etContactNum.getText().toString())) {
            DialogUtils.showToast(this, etContactNum.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(tvLastMenstruation.getText().toString())) {
            DialogUtils.showToast(this, tvLastMenstruation.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        // tvAccompanyDate is set only by the schedule calendar's complete button, so this check
        // also requires a visit date picked from the schedule.
        if (TextUtils.isEmpty(tvAccompanyDate.getText().toString())) {
            DialogUtils.showToast(this, tvAccompanyDate.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        // Nothing is sent for a new order. The edits go into the model, and the pay screen takes
        // it. The last-menstruation date is already in the model from its picker.
        if(CommonUtils.isEmpty(accompanyModel.getOrderId())){//新订单(提交订单)
            accompanyModel.setPatientName(etPatientName.getText().toString());
            accompanyModel.setPatientIDCard(etPatientIDCard.getText().toString());
            accompanyModel.setPatientPhone(etContactNum.getText().toString());
            // curDate holds the picked visit date here, because the schedule calendar sets it
            // together with tvAccompanyDate, which the check above requires.
            accompanyModel.setTreatDate(curDate);
            // The morning button maps to 0 and any other checked button to 1, the same mapping the
            // update request uses for treat_time_type.
            accompanyModel.setTreatTimeType(rgTimeType.getCheckedRadioButtonId() == R.id.rbMorning ? 0 : 1);
            // An empty message leaves any message already in the model unchanged.
            if (!TextUtils.isEmpty(etMessageContent.getText().toString())) {
                accompanyModel.setMessage(etMessageContent.getText().toString());
            }
            //本地未保存身份证号时，保存患者身份证号
            if(CommonUtils.isEmpty(UserSession.getInstance().idCard)){
                UserSession session = UserSession.getInstance();
                session.idCard = accompanyModel.getPatientIDCard();
                // Writes the session through UserInfoStore so the stored copy also holds the id
                // card.
                UserInfoStore.getInstance().save(session);
            }
            // The result comes back in onActivityResult under REQUEST_CODE_PAY.
            AccompanyPayActivity.launch(this, accompanyModel, REQUEST_CODE_PAY);
        }else{//更改订单（支付后提交）
            // The update sends the displayed values, not the model. Both dates go as the
            // yyyy-MM-dd strings shown in their text views.
            List<RequestParam> params = new ArrayList<>();
            params.add(new RequestParam("order_id", accompanyModel.getOrderId()));
            params.add(new RequestParam("patient_name", etPatientName.getText().toString()));
            params.add(new RequestParam("patient_id_card", etPatientIDCard.getText().toString()));
            params.add(new RequestParam("patient_mobile", etContactNum.getText().toString()));
            params.add(new RequestParam("last_menstrual_date", tvLastMenstruation.getText().toString()));
            params.add(new RequestParam("treat_date", tvAccompanyDate.getText().toString()));
            params.add(new RequestParam("treat_time_type", rgTimeType.getCheckedRadioButtonId() == R.id.rbMorning ? 0 : 1));
            if (!TextUtils.isEmpty(etMessageContent.getText().toString())) {
                params.add(new RequestParam("message", etMessageContent.getText().toString()));
            }
            DialogUtils.showLoadingDialog(this, R.string.waiting);
            HttpManager.request(ApiUrls.UPDATE_APPOINTMENT, new MainThreadResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    // Same finishing guard as the schedule query; on failure the toast shows
                    // before the loading dialog closes.
                    if (isFinishing()) {
                        return;
                    }
                    DialogUtils.showToast(AppointmentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    DialogUtils.cancelLoadingDialog();
                }

                @Override
                public void onSuccess(String content) {
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        JSONObject json = new SafeJSONObject(content);
                        if (json.optBoolean("success")) {
                            // RESULT_OK is set only when the alert is cancelled, so the caller
                            // gets the result after the user dismisses it.
                            DialogUtils.showAlertDialog(AppointmentActivity.this, getString(R.string.buy_accompany_success_tips),
                                    getString(R.string.tips)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    setResult(RESULT_OK);
                                    onBackPressed();
                                }
                            });//更新订单成功，直接返回
                        } else if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(AppointmentActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(AppointmentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        DialogUtils.showToast(AppointmentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    } finally {
                        DialogUtils.cancelLoadingDialog();
                    }
                }
            }, new RequestBody(params).toString(), true);
        }
    }

    /**
     * 展示日历
     *
     * @param data
     * @param date
     */
    private void showCalendar(List<CalendarDate> data, final long date, final boolean roamScreen) {
        // While the dialog is showing, its decor view is reused, and findViewById on it reaches
        // the inflated picker layout, so month paging redraws in place. A new view and dialog are
        // built only when none is showing.
        final View calendarDialog;
        if (pickDateDialog != null && pickDateDialog.isShowing()) {
            calendarDialog = pickDateDialog.getWindow().getDecorView();
        } else {
            calendarDialog = LayoutInflater.from(this).inflate(
                    R.layout.dialog_accompany_date_picker, null, false);
            pickDateDialog = new BottomCustomDialog(this, calendarDialog);
        }
        ((TextView) calendarDialog.findViewById(R.id.tvCurMonth)).setText(DateUtils.format(date, "yyyy-MM"));

        final CalendarView calendarView = (CalendarView) calendarDialog.findViewById(R.id.calenderView);
        calendarView.setShowCheckablePoint(true);
        calendarView.showMonth(data, date, roamScreen);
        ((TextView) calendarDialog.findViewById(R.id.tvComplete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarDate date = calendarView.getCurDateModel();
                // The status picks the time slots: 0 allows morning only, 1 afternoon only, and 2
                // both with morning checked. Any other status leaves the buttons as they were but
                // still accepts the date.
                if (date.status == 0) {
                    rgTimeType.check(R.id.rbMorning);
                    rbMorning.setVisibility(View.VISIBLE);
                    rbAfternoon.setVisibility(View.GONE);
                } else if (date.status == 1) {
                    rgTimeType.check(R.id.rbAfternoon);
                    rbMorning.setVisibility(View.GONE);
                    rbAfternoon.setVisibility(View.VISIBLE);
                } else if (date.status == 2) {
                    rgTimeType.check(R.id.rbMorning);
                    rbMorning.setVisibility(View.VISIBLE);
                    rbAfternoon.setVisibility(View.VISIBLE);
                }
                // curDate now holds the picked day. The next tap on tvAccompanyDate reopens this
                // month, and a new order uses it as its treat date.
                curDate = calendarView.getTime();
                tvAccompanyDate.setText(DateUtils.format(curDate, "yyyy-MM-dd"));
                pickDateDialog.cancel();
            }
        });
        calendarDialog.findViewById(R.id.ivLastMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paging starts from the month on screen (getTempTime), not from curDate, and
                // queries the server again with true. Lenient Calendar arithmetic rolls January
                // back to December of the previous year.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(calendarView.getTempTime());
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                queryScheduleInfo(calendar.getTimeInMillis(), true);
            }
        });
        calendarDialog.findViewById(R.id.ivNextMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the previous-month arrow but one month forward; December rolls into
                // January of the next year.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(calendarView.getTempTime());
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                queryScheduleInfo(calendar.getTimeInMillis(), true);
            }
        });
        pickDateDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付成功，返回到上一页面
        if(requestCode==REQUEST_CODE_PAY&&resultCode==RESULT_OK){
            // This shows the same alert as a successful order update: dismissing it sets RESULT_OK
            // for the caller and leaves. Any other result from the pay screen is ignored, and the
            // form stays open.
            DialogUtils.showAlertDialog(this, getString(R.string.buy_accompany_success_tips),
                    getString(R.string.tips)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setResult(RESULT_OK);
                    onBackPressed();
                }
            });
        }
    }
}
