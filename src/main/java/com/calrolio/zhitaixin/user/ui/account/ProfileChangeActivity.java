/*
 * Lets the user edit one profile text field, either nickname or real name, and send it to the
 * server. The caller starts it through launch with an action code and the current value. onCreate
 * reads the action into mAction before initView, which uses it to pick the title and hint. Tapping
 * save sends the text as a single request parameter. Only a success reply writes the value into
 * UserSession, sets RESULT_OK and finishes; other outcomes keep the screen open and may show a
 * toast.
 */
package com.calrolio.zhitaixin.user.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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

import org.json.JSONException;

import session.UserSession;
import api.ApiUrls;

/**
 * 修改名字页面
 */

public final class ProfileChangeActivity extends BaseActivity {
    /**
     * Action codes passed in EXTRA_PROFILE_ACTION; they select both the screen text in initView
     * and the request key in save.
     */
    public static final int ACTION_NICKNAME = 0x0001;
    public static final int ACTION_TRUE_NAME = 2;
    public static final String EXTRA_PROFILE_ACTION = "extra_profile_action";
    public static final String EXTRA_PROFILE_VALUE = "extra_profile_value";

    /**
     * Action code read from the launching Intent; any value other than the two constants leaves
     * the title and hint unset, and save then sends nothing.
     */
    private int mAction;
    private TitleBar titleBar;
    private EditText etContent;

    private void initView() {
        // Null when the caller passed no value; the text field then starts empty.
        String profile = getIntent().getStringExtra(EXTRA_PROFILE_VALUE);
        etContent = (EditText) findViewById(R.id.et_content);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Both cases use plain text input and differ only in title and hint; save reuses the hint
        // as the message for empty input.
        switch (mAction) {
            case ACTION_NICKNAME:
                titleBar.setTitleText(getString(R.string.edit_nickname));
                etContent.setText(profile);
                etContent.setHint(getString(R.string.edit_nickname_hint));
                etContent.setInputType(InputType.TYPE_CLASS_TEXT);
                break;

            case ACTION_TRUE_NAME:
                titleBar.setTitleText(getString(R.string.edit_real_name));
                etContent.setText(profile);
                etContent.setHint(getString(R.string.edit_real_name_hint));
                etContent.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    public static void launch(Activity a, int action, String value, int requestCode) {
        Intent data = new Intent(a, ProfileChangeActivity.class);
        data.putExtra(EXTRA_PROFILE_ACTION, action);
        data.putExtra(EXTRA_PROFILE_VALUE, value);
        // Hands the filled Intent and requestCode to the inherited launch helper.
        launch(a, data, ProfileChangeActivity.class, requestCode);
    }

    private void save() {
        String value = etContent.getText().toString();
        // Empty text sends nothing; the field's hint is shown as a toast instead, for example the
        // nickname hint when saving a blank nickname.
        if (TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(etContent.getHint())) {
                DialogUtils.showToast(this, etContent.getHint().toString(), Toast.LENGTH_SHORT);
            }
            return;
        }
        // The key sent to the server follows mAction: user_nick for a nickname, real_name for a
        // real name.
        switch (mAction) {
            case ACTION_NICKNAME:
                updateUserInfo(new RequestParam("user_nick", etContent.getText().toString()));
                break;
            case ACTION_TRUE_NAME:
                updateUserInfo(new RequestParam("real_name",etContent.getText().toString()));
                break;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_PROFILE_ACTION, mAction);
        data.putExtra(EXTRA_PROFILE_VALUE, value);
    }

    private void updateUserInfo(final RequestParam pair) {
        // The loading dialog is closed on every path of the handler: directly in onFailure, and in
        // the finally block of onSuccess.
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.URL_UPDATE_USER_INFO, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(ProfileChangeActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    // Only a true success flag updates the session; otherwise the server's msg is
                    // shown when present, and an empty msg shows nothing.
                    if (json.optBoolean("success")) {
                        switch (mAction) {
                            case ACTION_NICKNAME:
                                // The session field is set from the sent parameter, not from the
                                // reply, so it holds exactly what the user typed.
                                UserSession.getInstance().nickName = pair.getValue();
                                break;
                            case ACTION_TRUE_NAME:
                                UserSession.getInstance().realName=pair.getValue();
                                break;
                        }
                        // No data Intent is attached, so the caller gets only the code and must
                        // read the new value from UserSession.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(json.optString("msg")))
                            DialogUtils.showToast(ProfileChangeActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is reported with the same timeout message as a
                    // network failure.
                    DialogUtils.showToast(ProfileChangeActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(pair).toString(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_change);
        // A missing extra defaults to 0, which matches neither action constant; this must run
        // before initView, whose switch reads mAction.
        mAction = getIntent().getIntExtra(EXTRA_PROFILE_ACTION, 0);
        initView();
    }
}
