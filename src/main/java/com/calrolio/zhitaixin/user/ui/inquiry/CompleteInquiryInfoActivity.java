/*
 * Edits the patient's real name, ID card number and mobile for one doctor's inquiry, starting from
 * the values already held in UserSession. Submitting runs requestComplete, which stops at the
 * first empty field and otherwise sends the three values together with the doctor id. On success
 * it writes the same values back to UserSession, stores the session through UserInfoStore and
 * finishes with RESULT_OK. Failure paths leave the session untouched and keep the screen open.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import api.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;
import store.UserInfoStore;

/**
 * The patient's name, ID card number and phone, asked once before a first inquiry. Prefilled from
 * the session; saved to the server and the session, then RESULT_OK.
 */
public class CompleteInquiryInfoActivity extends BaseActivity {
    /**
     * Written by launch and read when building the request body; a missing extra makes doctor_id
     * 0.
     */
    private static final String INTENT_DOCTOR_ID = "intent_doctor_id";

    private EditText etPatientName;
    private EditText etPatientIDCard;
    private EditText etContactNum;

    /**
     * doctorId travels as an int extra, and the caller learns of success only through RESULT_OK
     * under requestCode.
     */
    public static void launch(Activity activity, int doctorId, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_DOCTOR_ID, doctorId);
        launch(activity, intent, CompleteInquiryInfoActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_inquiry_info);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        etPatientName = findViewById(R.id.etPatientName);
        etPatientIDCard = findViewById(R.id.etPatientIDCard);
        etContactNum = findViewById(R.id.etContactNum);
        // Prefilling lets a returning user submit the stored values unchanged with a single tap.
        UserSession session = UserSession.getInstance();
        etPatientName.setText(session.realName);
        etPatientIDCard.setText(session.idCard);
        etContactNum.setText(session.mobile);
        findViewById(R.id.tvCommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestComplete();
            }
        });
    }

    private void requestComplete() {
        // Checked in screen order, and the loop returns at the first gap. If both name and phone
        // are empty, only the name's hint is shown.
        for (EditText et : new EditText[]{etPatientName, etPatientIDCard, etContactNum}) {
            if (TextUtils.isEmpty(et.getText().toString())) {
                DialogUtils.showToast(this, et.getHint().toString(), Toast.LENGTH_SHORT);
                return;
            }
        }
        // Captured once as finals, so the request body and the later session update use the same
        // strings even if the user edits the fields while the request runs.
        final String name = etPatientName.getText().toString();
        final String idCard = etPatientIDCard.getText().toString();
        final String mobile = etContactNum.getText().toString();
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.COMPLETE_INQUIRY_INFO, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(CompleteInquiryInfoActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                DialogUtils.cancelLoadingDialog();
                try {
                    JSONObject object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {
                        // Session fields are overwritten only after the server confirms, which
                        // keeps local data in step with what the server accepted.
                        UserSession session = UserSession.getInstance();
                        session.realName = name;
                        session.idCard = idCard;
                        session.mobile = mobile;
                        // Runs after the in-memory update, so the stored copy carries the new
                        // values as well.
                        UserInfoStore.getInstance().save(session);
                        // This is the only place that sets a result; every error path leaves the
                        // caller without RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    } else if (!TextUtils.isEmpty(object.optString("msg"))) {
                        DialogUtils.showToast(CompleteInquiryInfoActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(CompleteInquiryInfoActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(CompleteInquiryInfoActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
            }
        }, new RequestBody(new RequestParam("doctor_id", getIntent().getIntExtra(INTENT_DOCTOR_ID, 0)),
                new RequestParam("real_name", name), new RequestParam("id_card", idCard),
                new RequestParam("mobile", mobile)).toString(), true);
    }
}
