/*
 * Shows a chat screen for one consultation, built on ChatFragment. onCreate either takes a Lesson
 * passed in the Intent or first fetches the order detail by order id and builds the Lesson from
 * the reply. initFragment then gives the fragment its read, history and send endpoints and the
 * topic to subscribe to. The intent flags for guide and blood say whether the guide and
 * blood-sugar buttons open a new screen or go back to the one that started this activity.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.ChatFragment;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.BloodSugarActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.GuideTodayActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Lesson;
import api.ApiUrls;

public class ConsultActivity extends BaseActivity {
    /**
     * Keys for the Intent extras that the launch overloads write and onCreate and the click
     * handlers read.
     */
    private static String INTENT_CLINIC_ORDER_ID = "intent_clinic_order_id";
    private static String INTENT_IS_EXPIRED = "intent_is_expired";
    private static String INTENT_IS_NEED_REQUEST = "intent_is_need_request";
    private static String INTENT_IS_FROM_GUIDE = "intent_is_from_guide";
    private static String INTENT_IS_FROM_BLOOD = "intent_is_from_blood";

    private ChatFragment chatFragment;
    /**
     * Source of every chat id used here: endTime is used as the subject id and topic segment, and
     * language, when non-empty, as the dietitian id.
     */
    private Lesson doctorModel;
    private boolean isExpired;
    /**
     * Set only when the detail request returns success with a non-null data object; it gates both
     * initFragment and the finish on dialog cancel.
     */
    private boolean loadDetailSuccess = false;

    /**
     * Must run only after doctorModel is set, since every endpoint parameter and the topic come
     * from it.
     */
    private void initFragment() {
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        //设置阅读接口
        ArrayList<RequestParam> readParams = new ArrayList<>();
        // The read URL is registered with just subject_id and subject_type; dietitian_id is
        // appended to the list after this call, for the history and send setters.
        readParams.add(new RequestParam("subject_id", doctorModel.endTime));
        readParams.add(new RequestParam("subject_type", 0));
        chatFragment.setReadUrl(ApiUrls.READ_URL, readParams);

        //设置历史消息接口
        if (!CommonUtils.isEmpty(doctorModel.language)) {
            readParams.add(new RequestParam("dietitian_id", doctorModel.language));
        }
        chatFragment.setHistoryUrl(ApiUrls.HISTORY_URL, readParams);

        //设置发送消息接口
        chatFragment.setSendUrl(ApiUrls.SEND_URL, readParams);

        //设置订阅对象
        chatFragment.setId(doctorModel.endTime);

        //设置订阅topic
        readParams.clear();
        readParams.add(new RequestParam("subject_type", 0));
        // The topic path ends with the order id, plus the dietitian id when present; for endTime
        // "123" and language "45" it is "/yunyutong_special_disease_prod/0/123/45", and with an
        // empty language it is ".../0/123".
        chatFragment.setTopic("/yunyutong_special_disease_prod/0/" + doctorModel.endTime + (CommonUtils.isEmpty(doctorModel.language) ? "" : "/" + doctorModel.language));

        chatFragment.setOnItemClickListener(new ChatFragment.OnItemClickListener() {
            @Override
            public void onAvatarClick() {
            }

            @Override
            public void onGuideClick() {
                // When this screen was opened from the guide screen, going back returns there
                // instead of stacking another guide screen on top.
                if (getIntent().getBooleanExtra(INTENT_IS_FROM_GUIDE, false)) {
                    onBackPressed();
                } else {
                    GuideTodayActivity.launch(ConsultActivity.this, doctorModel, true);
                }
            }

            @Override
            public void onSendFailed() {
                // A failed send is shown as the blood service having expired.
                DialogUtils.showBloodServiceExpiredDialog(ConsultActivity.this);
            }

            @Override
            public void onSendSuccess() {
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_consult);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TitleBar) findViewById(R.id.title_bar)).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from the blood-sugar screen, going back returns to it, and RESULT_OK
                // is set only if the guide flag is also set; otherwise a new blood-sugar screen is
                // opened.
                if (getIntent().getBooleanExtra(INTENT_IS_FROM_BLOOD, false)) {
                    if (getIntent().getBooleanExtra(INTENT_IS_FROM_GUIDE, false)) {
                        setResult(RESULT_OK);
                    }
                    onBackPressed();
                } else BloodSugarActivity.launch(ConsultActivity.this, true);
            }
        });

        // Same choice as onGuideClick in initFragment, for the guide button in the layout.
        findViewById(R.id.tvGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getBooleanExtra(INTENT_IS_FROM_GUIDE, false)) {
                    onBackPressed();
                } else GuideTodayActivity.launch(ConsultActivity.this, doctorModel, true);
            }
        });
    }

    /**
     * For callers that hold only an order id: NEW_TASK lets a non-Activity Context start the
     * screen, and the need-request flag makes onCreate fetch the order detail first.
     */
    public static void launch(Context context, String clinicOrderId) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_CLINIC_ORDER_ID, clinicOrderId);
        intent.putExtra(INTENT_IS_NEED_REQUEST, true);
        launch(context, intent, ConsultActivity.class, false);
    }

    private void requestOrderDetail(final String orderId) {
        // If the user cancels the loading dialog before the detail has loaded, the activity
        // closes, since without doctorModel there is no chat to show.
        DialogUtils.showLoadingDialog(this, R.string.waiting)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!loadDetailSuccess) {
                            finish();
                        }
                    }
                });

        HttpManager.request(ApiUrls.ORDER_DETAIL_URL, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new SafeJSONObject(response);
                    if (object.optBoolean("success")) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            // The Lesson fields are reused to carry the order's ids: dietitian_id
                            // goes into language, doctor_id into lessonId, doctor_name into
                            // teacher, and the order id itself into endTime.
                            loadDetailSuccess = true;
                            doctorModel = new Lesson();
                            doctorModel.language = data.optString("dietitian_id");
                            doctorModel.level = data.optInt("pkg_show_type");
                            doctorModel.lessonId = data.optInt("doctor_id");
                            doctorModel.teacher = data.optString("doctor_name");
                            doctorModel.endTime = orderId;
                        }
                    } else {
                        // The server's msg is shown when non-empty; otherwise the generic timeout
                        // text is shown.
                        if (!TextUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(ConsultActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(ConsultActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(ConsultActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // The dialog is dismissed on every success-path outcome, including a JSON
                    // error, before the fragment is set up.
                    DialogUtils.cancelLoadingDialog();
                }
                // Runs outside the try so the dialog is already closed; a success reply without a
                // data object leaves the screen without chat setup.
                if (loadDetailSuccess) initFragment();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure only shows a toast and closes the dialog; the activity stays
                // open with no chat set up.
                DialogUtils.showToast(ConsultActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }
        }, new RequestBody(true, orderId).toString(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so pickers or other screens the chat fragment started can deliver
        // their data to it.
        chatFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageSize = 15;
        isExpired = getIntent().getBooleanExtra(INTENT_IS_EXPIRED, false);
        initView();
        // Two entry paths: by order id, with the detail fetched asynchronously, or with a ready
        // Lesson, set up straight away.
        if (getIntent().getBooleanExtra(INTENT_IS_NEED_REQUEST, false)) {
            requestOrderDetail(getIntent().getStringExtra(INTENT_CLINIC_ORDER_ID));
        } else {
            doctorModel = getIntent().getParcelableExtra("intent_doctor_model");
            initFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results on to the chat fragment, which may ask for permissions itself.
        chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the chat with isExpired, fromGuide and fromBlood all false and requestCode 0, going
     * through the chain of overloads below.
     */
    public static void launch(Activity context, Lesson doctorModel) {
        launch(context, doctorModel, false);
    }

    public static void launch(Activity context, Lesson doctorModel, boolean isExpired) {
        launch(context, doctorModel, isExpired, false);
    }

    public static void launch(Activity context, Lesson doctorModel, boolean isExpired, boolean fromGuide) {
        launch(context, doctorModel, isExpired, fromGuide, false, 0);
    }

    /**
     * Only this overload sets the guide and blood flags that the click handlers read; the Lesson
     * is stored under the same key that onCreate reads back.
     */
    public static void launch(Activity context, Lesson doctorModel, boolean isExpired, boolean fromGuide, boolean fromBlood, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_IS_EXPIRED, isExpired);
        intent.putExtra("intent_doctor_model", doctorModel);
        intent.putExtra(INTENT_IS_FROM_GUIDE, fromGuide);
        intent.putExtra(INTENT_IS_FROM_BLOOD, fromBlood);

        launch(context, intent, ConsultActivity.class, requestCode);
    }
}
