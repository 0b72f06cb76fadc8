/*
 * Shows a blood sugar dashboard inside a BloodSugarActivity host. It fetches the server's current
 * time, then requests the blood records and the high/low/normal counts for the date window that
 * time gives, and fills a horizontal record list and three counters. Buttons open related screens,
 * and what some of them do depends on the order state passed in through setOrderValue. A profile
 * dialog collects personal data and submits it. requestUserInfo opens that dialog as a required
 * step (isFirst) when the server has no profile or no ID number. tempBirth and
 * tempLastMenstruation are shared by that dialog, its pre-fill routine and its date pickers.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.EmptyChecker;
import common.IdCardUtils;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.bloodsugar.bind.BindBloodMeterActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.disease.BloodManageActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.disease.DoctorListActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.BuyTestPaperActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.ConsultActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.weight.WeightActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.weight.WeightRecordActivity;
import com.calrolio.zhitaixin.user.ui.dialog.CustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DatePickerDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.BloodDateModel;
import app.model.Lesson;

import session.UserSession;

import util.DateUtils;

import api.ApiUrls;

import store.UserInfoStore;

/**
 * The layout's views are created once and cached in rootView. Callers may change the order state
 * before or after the view exists, and both cases are handled.
 */
public class BloodDataFragment extends BaseFragment {
    private View rootView;

    private TextView tvBindBlood;
    private TextView tvBloodRecord;
    private TextView tvHighCount;
    private TextView tvLowCount;
    private TextView tvNormalCount;
    private TextView tvBloodCurve;
    private TextView tvModifyInfo;
    private TextView tvOutpatient;
    private TextView tvWeightManage;
    private RecyclerView rvBloodRecord;
    private TextView tvGuideToday;

    private BloodRecordAdapter bloodRecordAdapter;

    /**
     * These are public static but not final, so any code could reassign them. onActivityResult
     * compares against REQUEST_CODE_RECORD_BLOOD when it runs.
     */
    public static int REQUEST_CODE_RECORD_BLOOD = 2001;
    public static int REQUEST_CODE_BLOOD_STATISTICS = 2002;

    /**
     * Both dates are epoch milliseconds, and 0 means "not chosen". The profile submit refuses to
     * send while either one is still 0.
     */
    long tempBirth = 0;
    long tempLastMenstruation = 0;
    /**
     * When true, a doctorModel has been supplied. The outpatient, guide and buy-test-paper buttons
     * then act on that doctor instead of offering to buy a clinic.
     */
    private boolean isOrderValue;
    private boolean isFromConsult;

    /**
     * This stays null until the first successful records response. After that the same list
     * instance is cleared and refilled on each response. It is handed as-is to the statistics
     * screen.
     */
    private ArrayList<BloodDateModel> listBloodDateModel;
    private BloodSugarActivity activity;
    private ImageView ivBuyClinic;
    private ConstraintLayout layoutBuyClinic;
    private TextView tvBuyTestPaper;
    private Lesson doctorModel;
    private ScrollView svMain;
    /**
     * True while the profile dialog is a required first-time step. The dialog then cannot be
     * dismissed by touching outside, and cancelling it finishes the host activity.
     */
    private boolean isFirst = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BloodSugarActivity, or this cast throws ClassCastException. The
        // cached reference is later used for showBuyClinicDialog and showIndexDialog.
        activity = (BloodSugarActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view built earlier is returned unchanged, so views are looked up, listeners attached
        // and the adapter created only on the first call.
        if (null != rootView) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_blood_data, container, false);

        rvBloodRecord = rootView.findViewById(R.id.rvBloodRecord);
        tvBindBlood = rootView.findViewById(R.id.tvBindBlood);
        tvBloodRecord = rootView.findViewById(R.id.tvBloodRecord);
        tvHighCount = rootView.findViewById(R.id.tvHighCount);
        tvNormalCount = rootView.findViewById(R.id.tvNormalCount);
        tvLowCount = rootView.findViewById(R.id.tvLowCount);
        tvOutpatient = rootView.findViewById(R.id.tvOutpatient);
        tvBloodCurve = rootView.findViewById(R.id.tvBloodCurve);
        tvModifyInfo = rootView.findViewById(R.id.tvModifyInfo);
        tvWeightManage = rootView.findViewById(R.id.tvWeightManage);
        ivBuyClinic = rootView.findViewById(R.id.ivBuyClinic);
        tvGuideToday = rootView.findViewById(R.id.tvTodayGuide);
        layoutBuyClinic = rootView.findViewById(R.id.layoutBuyClinic);
        tvBuyTestPaper = rootView.findViewById(R.id.tvBuyTestPaper);
        svMain = rootView.findViewById(R.id.svMain);

        // This applies any order state set by setOrderValue before the view existed. With an
        // order, the outpatient button is narrowed to 210 dp and the buy-clinic block is hidden.
        // Without one, the button is 300 dp and the test-paper button is hidden.
        if (isOrderValue) {
            tvOutpatient.setText(R.string.nutrition_clinic_consult);
            layoutBuyClinic.setVisibility(View.GONE);
            tvBuyTestPaper.setVisibility(View.VISIBLE);
            // Level 0 shows the test-paper label. Any other level shows the blood package label,
            // which matches the two targets in the test-paper click handler.
            if (doctorModel.level == 0) {
                tvBuyTestPaper.setText(getString(R.string.buy_test_paper));
            } else {
                tvBuyTestPaper.setText(getString(R.string.buy_blood_pkg));
            }

            // The width is changed on the existing params object. Here the view has not yet been
            // laid out, so the first layout pass uses the new width.
            ViewGroup.LayoutParams layoutParams = tvOutpatient.getLayoutParams();
            layoutParams.width = CommonUtils.dp2px(getContext(), 210);
        } else {
            ViewGroup.LayoutParams layoutParams = tvOutpatient.getLayoutParams();
            layoutParams.width = CommonUtils.dp2px(getContext(), 300);
            layoutBuyClinic.setVisibility(View.VISIBLE);
            tvOutpatient.setText(R.string.buy_nutrition_clinic);
            tvBuyTestPaper.setVisibility(View.GONE);
        }

        // Setting a listener makes the bottom menu clickable. Taps on its empty areas are
        // therefore consumed and do not reach views behind it.
        rootView.findViewById(R.id.layoutBottomMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bloodRecordAdapter = new BloodRecordAdapter(getContext());
        rvBloodRecord.setAdapter(bloodRecordAdapter);
        // The records scroll horizontally, one item per record in the response.
        rvBloodRecord.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        tvBloodRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses a request code so that onActivityResult can refetch the data when the
                // record screen reports RESULT_OK.
                BaseActivity.launch((Activity) getContext(), BloodRecordActivity.class, REQUEST_CODE_RECORD_BLOOD);
            }
        });
        tvBloodCurve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listBloodDateModel is passed as currently held, which is null if no records
                // response has arrived yet.
                BloodStatisticsActivity.launch((Activity) getContext(), listBloodDateModel, REQUEST_CODE_BLOOD_STATISTICS);
            }
        });

        tvBindBlood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.launch(getContext(), BindBloodMeterActivity.class);
            }
        });
        tvWeightManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A session flag picks the target. A user with weight data goes to the weight
                // overview, and anyone else goes to the entry screen.
                if (UserSession.getInstance().hasWeightInfo) {
                    BaseActivity.launch(getContext(), WeightActivity.class);
                } else {
                    BaseActivity.launch(getContext(), WeightRecordActivity.class);
                }
            }
        });
        tvOutpatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOrderValue) {
                    // When this fragment was reached from a consult screen, finishing the host
                    // activity returns to it instead of opening another consult screen.
                    if (isFromConsult) {
                        getActivity().finish();
                    } else {
                        ConsultActivity.launch(getActivity(), doctorModel, false, false, true, 0);
                    }
                } else {
                    // REQUEST_CODE_DOCTOR_LIST is not handled in this fragment's onActivityResult.
                    BaseActivity.launch(getActivity(), DoctorListActivity.class, BloodSugarActivity.REQUEST_CODE_DOCTOR_LIST);
                }
            }
        });
        ivBuyClinic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.launch(getActivity(), DoctorListActivity.class, BloodSugarActivity.REQUEST_CODE_DOCTOR_LIST);
            }
        });
        tvModifyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCompleteDialog();
            }
        });
        tvBuyTestPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doctorModel.level == 0) {
                    BaseActivity.launch(getContext(), BuyTestPaperActivity.class);
                } else {
                    BloodManageActivity.launch(getActivity(), doctorModel, 0);
                }
            }
        });
        rootView.findViewById(R.id.tvContactService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showContactServiceDialog(getContext());
            }
        });
        tvGuideToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today's guide needs a doctor from an active order. Otherwise the host activity's
                // buy-clinic dialog is shown.
                if (isOrderValue) {
                    GuideTodayActivity.launch(getContext(), doctorModel);
                } else {
                    activity.showBuyClinicDialog();
                }
            }
        });
        return rootView;//返回这个view
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Because onCreateView may return the cached view, this still runs every time the view is
        // attached, so the data is refetched each time.
        requestCurTime();
    }

    private void requestCurTime() {
        // The window is computed from the time the server returns, not the device clock. On
        // failure or an unsuccessful response nothing is requested and the views keep their
        // current content.
        HttpManager.get(ApiUrls.CURRENT_TIME, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        long curTime = jsonObject.optLong("data");
                        // The start date comes from DateUtils.offsetDate with -6 from the server
                        // time, and the end date is that server day as yyyy-MM-dd. Both requests
                        // below receive the same pair and run independently of each other.
                        String startDate = DateUtils.offsetDate(-6, curTime);
                        String endData = DateUtils.format(curTime, "yyyy-MM-dd");
                        requestBloodRecord(startDate, endData);
                        requestBloodStatistics(startDate, endData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {
            }
        });
    }

    /**
     * This is public and is called from outside this fragment. It refreshes UserSession from the
     * server and decides whether the profile dialog must be forced.
     */
    public void requestUserInfo() {
        HttpManager.request(ApiUrls.USER_INFO, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    // Before the view exists, the response is ignored completely, so neither the
                    // session nor the dialog is touched.
                    if (null == tvGuideToday) {
                        return;
                    }
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        // A successful response with no data object means there is no profile yet.
                        // The dialog opens as a required step with empty fields.
                        if (null == jsonData) {
                            isFirst = true;
                            initCompleteDialog();
                            return;
                        }
                        UserSession userSession = UserSession.getInstance();
                        userSession.realName = jsonData.optString("name");
                        userSession.birthday = jsonData.optLong("birthday");
                        userSession.lastMenstrualDate = jsonData.optLong("last_menstrual_date");
                        // Missing height or weight becomes 0, which refreshCompleteInfo treats as
                        // incomplete and leaves blank.
                        userSession.height = (float) jsonData.optDouble("height", 0);
                        userSession.weight = (float) jsonData.optDouble("weight", 0);
                        userSession.workInfo = jsonData.optInt("work_info");
                        // The session fields above are assigned before this check, so a forced
                        // dialog opens with name, dates and measurements pre-filled. Only the ID
                        // is left for the user. In that case the session keeps whatever idCard it
                        // already had.
                        if (CommonUtils.isEmpty(jsonData.optString("identity_no"))) {
                            isFirst = true;
                            initCompleteDialog();
                        } else {
                            userSession.idCard = jsonData.optString("identity_no");
                        }
                        UserInfoStore.getInstance().save(userSession);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {
            }
        }, new RequestBody().toString(), true);
    }

    private void requestBloodRecord(String startTime, String endTime) {
        HttpManager.request(ApiUrls.BLOOD_RECORD_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    // A null adapter means onCreateView has not run, so the response is dropped.
                    if (null == bloodRecordAdapter) {
                        return;
                    }
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        if (null == jsonData) {
                            return;
                        }
                        JSONArray jsonArray = jsonData.optJSONArray("records");
                        if (null == jsonArray) {
                            return;
                        }
                        if (null == listBloodDateModel) {
                            listBloodDateModel = new ArrayList<>();
                        }
                        // The list is cleared before refilling so it holds only this response's
                        // records. A response with an empty records array leaves both the list and
                        // the adapter empty.
                        listBloodDateModel.clear();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            BloodDateModel model = new BloodDateModel();
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            model.recordTime = jsonObject1.optLong("record_time");
                            // Each reading slot defaults to -1 when its value key is absent, while
                            // its level and id default to 0 through optInt. For example, a record
                            // without "lunch_value" gets lunchValue -1.0f, lunchLevel 0 and
                            // lunchId 0.
                            model.emptyValue = (float) jsonObject1.optDouble("empty_value", -1);
                            model.emptyLevel = jsonObject1.optInt("empty_level");
                            model.emptyId = jsonObject1.optInt("empty_id");
                            model.breakfastValue = (float) jsonObject1.optDouble("breakfast_value", -1);
                            model.breakfastLevel = jsonObject1.optInt("breakfast_level");
                            model.breakfastId = jsonObject1.optInt("breakfast_id");
                            model.beforeLunchValue = (float) jsonObject1.optDouble("before_lunch_value", -1);
                            model.beforeLunchLevel = jsonObject1.optInt("before_lunch_level");
                            model.beforeLunchId = jsonObject1.optInt("before_lunch_id");
                            model.lunchValue = (float) jsonObject1.optDouble("lunch_value", -1);
                            model.lunchLevel = jsonObject1.optInt("lunch_level");
                            model.lunchId = jsonObject1.optInt("lunch_id");
                            model.beforeDinnerValue = (float) jsonObject1.optDouble("before_dinner_value", -1);
                            model.beforeDinnerLevel = jsonObject1.optInt("before_dinner_level");
                            model.beforeDinnerId = jsonObject1.optInt("before_dinner_id");
                            model.dinnerValue = (float) jsonObject1.optDouble("dinner_value", -1);
                            model.dinnerLevel = jsonObject1.optInt("dinner_level");
                            model.dinnerId = jsonObject1.optInt("dinner_id");
                            model.beforeSleepValue = (float) jsonObject1.optDouble("before_sleep_value", -1);
                            model.beforeSleepLevel = jsonObject1.optInt("before_sleep_level");
                            model.beforeSleepId = jsonObject1.optInt("before_sleep_id");
                            model.beforeDawnValue = (float) jsonObject1.optDouble("before_dawn_value", -1);
                            model.beforeDawnLevel = jsonObject1.optInt("before_dawn_level");
                            model.beforeDawnId = jsonObject1.optInt("before_dawn_id");

                            listBloodDateModel.add(model);
                        }
                        // The adapter's contents are replaced rather than appended, so repeated
                        // fetches do not duplicate items.
                        bloodRecordAdapter.clear();
                        bloodRecordAdapter.addAll(listBloodDateModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {

            }
        }, new RequestBody(new RequestParam("end_time", endTime), new RequestParam("start_time", startTime)).toString(), true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the record screen triggers a refetch. Other request codes
        // and results are passed to super only.
        if (requestCode == REQUEST_CODE_RECORD_BLOOD) {
            if (resultCode == Activity.RESULT_OK) {
                requestCurTime();
            }
        }
    }

    private void requestBloodStatistics(String startTime, String endTime) {
        HttpManager.request(ApiUrls.BLOOD_STATISTICS, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    // The counters are written only once the view exists.
                    if (null == tvHighCount) {
                        return;
                    }
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (null == jsonArray) {
                            return;
                        }
                        // record_level 2 goes to the high counter and 1 to the low counter, and
                        // any other value goes to the normal counter. For example,
                        // [{record_level:2,count:3},{record_level:0,count:5}] sets high to "3" and
                        // normal to "5" and leaves low unchanged. A level absent from the response
                        // keeps its earlier text, and a repeated level shows the last count.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            int level = jsonObject1.optInt("record_level");
                            if (level == 2) {
                                tvHighCount.setText("" + jsonObject1.optInt("count"));
                            } else if (level == 1) {
                                tvLowCount.setText("" + jsonObject1.optInt("count"));
                            } else {
                                tvNormalCount.setText("" + jsonObject1.optInt("count"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {

            }
        }, new RequestBody(new RequestParam("end_time", endTime), new RequestParam("start_time", startTime)).toString(), true);
    }


    /**
     * 完善信息弹出框
     */
    private void initCompleteDialog() {
        // A null context means the fragment is not attached, and no dialog is shown.
        Context context = getContext();
        if (context == null) {
            return;
        }
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_complete_user_info, null, false);

        CustomDialog customDialog = new CustomDialog(context, inflate);
        // A required first-time dialog can only be closed by a successful submit or by cancelling,
        // and cancelling finishes the activity.
        customDialog.setCanceledOnTouchOutside(!isFirst);
        EditText etRealName = inflate.findViewById(R.id.etRealName);
        TextView tvBirth = inflate.findViewById(R.id.tvBirthday);
        TextView tvLastMenstruation = inflate.findViewById(R.id.tvLastMenstruation);
        EditText etHeight = inflate.findViewById(R.id.etHeight);
        EditText etWeight = inflate.findViewById(R.id.etWeight);
        RadioGroup rgWorkStatus = inflate.findViewById(R.id.rgWorkStatus);
        EditText etIDCard = inflate.findViewById(R.id.etIDCard);

        // Pre-filling also resets tempBirth and tempLastMenstruation from the session, so dates
        // picked in an earlier dialog and never submitted are discarded. The incomplete flag it
        // returns is not used here.
        refreshCompleteInfo(inflate);

        etIDCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String idCard = s.toString();
                // The birthday is filled automatically only when all 18 characters are present and
                // IdCardUtils accepts the number. Shorter input leaves the current birthday alone.
                if (idCard.length() == 18 && IdCardUtils.isValidIdCard(idCard)) {
                    // the birth date is stored as yyyyMMdd in digits 7 to 14 of the ID card number
                    long time;
                    try {
                        if (IdCardUtils.isValidIdCard(idCard)) {
                            String substring = idCard.substring(6, 14);
                            // SimpleDateFormat uses the default time zone, so "19900215" becomes
                            // local midnight of 15 Feb 1990 in milliseconds and is shown as
                            // "1990-02-15". A parse failure sets tempBirth to 0, which the submit
                            // check then rejects.
                            time = new SimpleDateFormat("yyyyMMdd").parse(substring).getTime();
                        } else {
                            time = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        time = 0;
                    }
                    tempBirth = time;

                    tvBirth.setText(DateUtils.format(tempBirth, "yyyy-MM-dd"));
                }
            }
        });

        inflate.findViewById(R.id.tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in this order: name, ID, birthday, last menstruation, weight,
                // height. The first one missing shows its own hint as a toast and stops the
                // submit, so the user sees one hint at a time.
                ArrayList<RequestParam> list = new ArrayList<>();

                if (EmptyChecker.isEmpty(etRealName)) {
                    DialogUtils.showToast(getContext(), etRealName.getHint().toString(), Toast.LENGTH_SHORT);
                    return;
                }
                list.add(new RequestParam("name", etRealName.getText().toString()));
                if (EmptyChecker.isEmpty(etIDCard)) {
                    DialogUtils.showToast(getContext(), etIDCard.getHint().toString(), Toast.LENGTH_SHORT);
                    return;
                }
                list.add(new RequestParam("identity_no", etIDCard.getText().toString()));
                if (tempBirth == 0) {
                    DialogUtils.showToast(getContext(), tvBirth.getHint().toString(), Toast.LENGTH_SHORT);
                    return;
                }
                list.add(new RequestParam("birthday", tempBirth));
                if (tempLastMenstruation == 0) {
                    DialogUtils.showToast(getContext(), tvLastMenstruation.getHint().toString(), Toast.LENGTH_SHORT);
                    return;
                }
                list.add(new RequestParam("last_menstrual_date", tempLastMenstruation));
                if (EmptyChecker.isEmpty(etWeight)) {
                    DialogUtils.showToast(getContext(), etWeight.getHint().toString(), Toast.LENGTH_SHORT);
                    return;
                }
                list.add(new RequestParam("weight", etWeight.getText().toString()));

                if (EmptyChecker.isEmpty(etHeight)) {
                    DialogUtils.showToast(getContext(), etHeight.getHint().toString(), Toast.LENGTH_SHORT);
                    return;
                }
                list.add(new RequestParam("height", etHeight.getText().toString()));
                // The work status is sent as 0 when the normal-work button is checked and as 1 for
                // any other choice, including no choice.
                list.add(new RequestParam("work_info", rgWorkStatus.getCheckedRadioButtonId() == R.id.rbNormalWork ? 0 : 1));

                // The phone number is taken from the session, not from the dialog, so the server
                // receives the logged-in user's number.
                list.add(new RequestParam("mobile", UserSession.getInstance().mobile));

                DialogUtils.showLoadingDialog(getContext(), R.string.waiting, true);

                HttpManager.request(ApiUrls.SUBMIT_USER_INFO, new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject jsonObject = new SafeJSONObject(content);
                            if (jsonObject.optBoolean("success")) {
                                // On success the session is updated from the dialog's own fields
                                // and dates, not from the server reply, and is then saved to
                                // UserInfoStore.
                                UserSession userSession = UserSession.getInstance();
                                userSession.realName = etRealName.getText().toString();
                                userSession.birthday = tempBirth;
                                userSession.lastMenstrualDate = tempLastMenstruation;
                                userSession.height = Float.parseFloat(etHeight.getText().toString());
                                userSession.weight = Float.parseFloat(etWeight.getText().toString());
                                userSession.idCard = etIDCard.getText().toString();
                                userSession.workInfo = rgWorkStatus.getCheckedRadioButtonId() == R.id.rbNormalWork ? 0 : 1;
                                UserInfoStore.getInstance().save(userSession);

                                DialogUtils.showToast(getContext(), R.string.submit_success, Toast.LENGTH_SHORT);
                                // isFirst is cleared before cancel() below. The cancel listener
                                // therefore sees false and does not finish the activity after a
                                // successful first submit.
                                if (isFirst) {
                                    isFirst = false;
                                    svMain.scrollTo(0, 0);
                                    activity.showIndexDialog();
                                }
                                customDialog.cancel();
                            } else {
                                // A failure message from the server is shown when present, and the
                                // time-out text otherwise. The dialog stays open so the user can
                                // retry.
                                if (!CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                                    DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                                } else {
                                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        } finally {
                            // The loading dialog is dismissed after success, server rejection and
                            // parse error alike.
                            DialogUtils.cancelLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String content) {
                        DialogUtils.cancelLoadingDialog();
                        DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    }
                }, new RequestBody(list).toString(), true);
            }
        });

        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only a required first-time dialog finishes the host activity when cancelled. A
                // dialog opened from the modify button just closes.
                if (isFirst) {
                    getActivity().finish();
                }
            }
        });
        customDialog.show();
    }

    /**
     * This fills the dialog from UserSession and wires the two date fields to pickers that write
     * tempBirth and tempLastMenstruation. It returns true when any of name, ID, birthday, last
     * menstruation, height or weight is empty or zero. The work status is always set, which avoids
     * a case with no choice made.
     */
    private boolean refreshCompleteInfo(View inflate) {
        EditText etRealName = inflate.findViewById(R.id.etRealName);
        TextView tvBirth = inflate.findViewById(R.id.tvBirthday);
        TextView tvLastMenstruation = inflate.findViewById(R.id.tvLastMenstruation);
        TextView etHeight = inflate.findViewById(R.id.etHeight);
        TextView etWeight = inflate.findViewById(R.id.etWeight);
        RadioGroup rgWorkStatus = inflate.findViewById(R.id.rgWorkStatus);
        TextView etIDCard = inflate.findViewById(R.id.etIDCard);

        boolean isIncomplete = false;
        if (!CommonUtils.isEmpty(UserSession.getInstance().realName)) {
            etRealName.setText(UserSession.getInstance().realName);
        } else {
            isIncomplete = true;
        }

        if (!CommonUtils.isEmpty(UserSession.getInstance().idCard)) {
            etIDCard.setText(UserSession.getInstance().idCard);
        } else {
            isIncomplete = true;
        }

        // The shared birthday is reset to the session value, so an unsaved pick is lost here. The
        // picker below opens on this value and overwrites it on selection.
        tempBirth = UserSession.getInstance().birthday;
        if (tempBirth != 0) {
            tvBirth.setText(DateUtils.format(tempBirth, "yyyy-MM-dd"));
        } else {
            isIncomplete = true;
        }
        tvBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getContext(), new DatePickerDialog.OnSelectListener() {
                    @Override
                    public void onSelect(long date) {
                        tempBirth = date;
                        tvBirth.setText(DateUtils.format(date, "yyyy-MM-dd"));
                    }
                }, getString(R.string.select_date), tempBirth).show();
            }
        });

        // The same reset-then-pick flow applies to the last menstrual date. A value of 0 leaves
        // the field empty and marks the profile incomplete.
        tempLastMenstruation = UserSession.getInstance().lastMenstrualDate;
        if (tempLastMenstruation != 0) {
            tvLastMenstruation.setText(DateUtils.format(tempLastMenstruation, "yyyy-MM-dd"));
        } else {
            isIncomplete = true;
        }
        tvLastMenstruation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnSelectListener() {
                            @Override
                            public void onSelect(long date) {
                                tempLastMenstruation = date;
                                tvLastMenstruation.setText(DateUtils.format(date, "yyyy-MM-dd"));
                            }
                        }, getString(R.string.select_date), tempLastMenstruation).show();
            }
        });

        if (UserSession.getInstance().height != 0) {
            // The float is turned into text by string concatenation, so a height of 165 shows as
            // "165.0".
            etHeight.setText("" + UserSession.getInstance().height);
        } else {
            isIncomplete = true;
        }

        if (UserSession.getInstance().weight != 0) {
            etWeight.setText("" + UserSession.getInstance().weight);
        } else {
            isIncomplete = true;
        }
        // A workInfo of 0 checks normal work, and any other value checks rest. This matches the
        // 0/1 mapping used when submitting.
        rgWorkStatus.check(UserSession.getInstance().workInfo == 0 ? R.id.rbNormalWork : R.id.rbRest);
        return isIncomplete;
    }

    /**
     * The state is stored whether or not the view exists. If it does not exist yet, onCreateView
     * applies it later. If it does, the same changes are made now on the live views.
     */
    public void setOrderValue(boolean isOrderValue, Lesson doctorModel) {
        this.isOrderValue = isOrderValue;
        this.doctorModel = doctorModel;

        if (null != tvOutpatient) {
            if (this.isOrderValue) {
                tvOutpatient.setText(R.string.nutrition_clinic_consult);
                layoutBuyClinic.setVisibility(View.GONE);
                tvBuyTestPaper.setVisibility(View.VISIBLE);
                if (this.doctorModel.level == 0) {
                    tvBuyTestPaper.setText(getString(R.string.buy_test_paper));
                } else {
                    tvBuyTestPaper.setText(getString(R.string.buy_blood_pkg));
                }
                ViewGroup.LayoutParams layoutParams = tvOutpatient.getLayoutParams();
                layoutParams.width = CommonUtils.dp2px(getContext(), 210);
            } else {
                ViewGroup.LayoutParams layoutParams = tvOutpatient.getLayoutParams();
                layoutParams.width = CommonUtils.dp2px(getContext(), 300);
                layoutBuyClinic.setVisibility(View.VISIBLE);
                tvOutpatient.setText(R.string.buy_nutrition_clinic);
                tvBuyTestPaper.setVisibility(View.GONE);
            }

        }
    }

    /**
     * This is read only by the outpatient button while an order is active.
     */
    public void setFromConsult(boolean fromConsult) {
        isFromConsult = fromConsult;
    }

    /**
     * This and the following view getters return null until onCreateView has run.
     */
    public TextView getBindBloodView() {
        return tvBindBlood;
    }

    public TextView getBloodRecordView() {
        return tvBloodRecord;
    }

    public TextView getGuideTodayView() {
        return tvGuideToday;
    }

    public TextView getWeightManageView() {
        return tvWeightManage;
    }

    /**
     * This returns the fasting TextView of the record at position 0. It needs that item to be laid
     * out, so the list must have at least one record and its first item must be on screen.
     */
    public TextView getFirstAddItem() {
        return ((BloodRecordAdapter.BloodRecordHolder) rvBloodRecord.getChildViewHolder(rvBloodRecord.getLayoutManager().findViewByPosition(0))).tvFasting;
    }
}
