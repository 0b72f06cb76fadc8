package com.calrolio.zhitaixin.user.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;
import crypto.PasswordEncoder;
import session.UserSession;

/**
 * Sets a new password for the phone number, proven by an SMS code: from the login screen
 * ("forgot password") and from the settings screen. The password is sent encoded as the login
 * sends it.
 */
public class ModifyPasswordActivity extends BaseActivity {
    private EditText etPhone;
    private EditText etVerification;
    private EditText etPassword;
    private TextView tvSendVerification;

    public static void launch(Activity activity, int requestCode) {
        BaseActivity.launch(activity, ModifyPasswordActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.modify_password);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etPhone = findViewById(R.id.etPhone);
        etVerification = findViewById(R.id.etVerification);
        etPassword = findViewById(R.id.etPassword);
        tvSendVerification = findViewById(R.id.tvSendVerification);
        if (UserSession.isLoggedIn()) {
            etPhone.setText(UserSession.getInstance().mobile);
        }
        tvSendVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request(ApiUrls.URL_SEND_VERIFICATION, false,
                        new RequestBody(new RequestParam("user_phone", etPhone.getText().toString())).toString());
            }
        });
        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    DialogUtils.showToast(ModifyPasswordActivity.this, R.string.new_password_hint, Toast.LENGTH_SHORT);
                    return;
                }
                request(ApiUrls.UPDATE_USER_INFO, true, new RequestBody(
                        new RequestParam("user_phone", etPhone.getText().toString()),
                        new RequestParam("user_phone_code", etVerification.getText().toString()),
                        new RequestParam("user_pass", PasswordEncoder.encode(etPassword.getText().toString()))).toString());
            }
        });
    }

    /**
     * Sends the code, or the new password (done: the screen closes with RESULT_OK). A rejection
     * shows the server's message.
     */
    private void request(String url, final boolean done, String body) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(url, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.cancelLoadingDialog();
                try {
                    JSONObject json = new SafeJSONObject(response);
                    if (json.optBoolean("success")) {
                        if (done) {
                            DialogUtils.showToast(ModifyPasswordActivity.this, R.string.modify_success, Toast.LENGTH_SHORT);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            tvSendVerification.setClickable(false);
                        }
                    } else if (!TextUtils.isEmpty(json.optString("msg"))) {
                        DialogUtils.showToast(ModifyPasswordActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(ModifyPasswordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(ModifyPasswordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(ModifyPasswordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, body, done && UserSession.isLoggedIn());
    }
}
