/*
 * Makes a newly logged-in user choose a pregnancy state before leaving this screen, because the
 * back key is ignored. Each choice writes pregnantStatus into the UserSession singleton and saves
 * it through UserInfoStore right away. "Prepare" also reports the choice to the server, while the
 * other two continue to CompleteInfoActivity. Either path ends in onBack, which broadcasts
 * ACTION_SELECT_STATE and returns RESULT_OK, and LoginActivity then finishes too.
 */
package com.calrolio.zhitaixin.user.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import store.UserInfoStore;
import session.UserSession;
import api.ApiUrls;

public class SelectStateActivity extends BaseActivity {

    /**
     * Broadcast sent from onBack when a state has been chosen.
     */
    public static String ACTION_SELECT_STATE = "com.calrolio.zhitaixin.user.ACTION_SELECT_STATE";
    private final int REQUEST_CODE_COMPLETE_INFO = 601;
    private RadioGroup rgState;

    private void initView() {
        setContentView(R.layout.activity_select_state);
        rgState = findViewById(R.id.rgGestationState);
        findViewById(R.id.rbStatePrepare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The value is saved locally before the request, so it stays saved even when the
                // request fails. On failure the user stays here and can tap again.
                UserSession.getInstance().pregnantStatus = 0;
                UserInfoStore.getInstance().save(UserSession.getInstance());
                HttpManager.request(ApiUrls.URL_SET_PREPARE_STATE, new MainThreadResponseHandler() {
                    public void onFailure(Throwable e, String s) {
                        DialogUtils.showToast(SelectStateActivity.this, 0, R.string.time_out, Toast.LENGTH_SHORT);
                    }

                    public void onSuccess(String jsonStr) {
                        try {
                            JSONObject json = new SafeJSONObject(jsonStr);
                            if (json.optBoolean("success")) {
                                // Only a successful server reply finishes the screen. A
                                // non-success reply without "msg" shows nothing.
                                onBack();
                            } else if (!TextUtils.isEmpty(json.optString("msg"))) {
                                DialogUtils.showToast(SelectStateActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            DialogUtils.showToast(SelectStateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }

                }, new RequestBody().toString(), true);
            }
        });
        findViewById(R.id.rbStatePregnancy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 1 and, below, 2 are saved and then need extra details from CompleteInfoActivity
                // before this screen can finish.
                UserSession.getInstance().pregnantStatus = 1;
                UserInfoStore.getInstance().save(UserSession.getInstance());
                BaseActivity.launch(SelectStateActivity.this, CompleteInfoActivity.class, REQUEST_CODE_COMPLETE_INFO);
            }
        });
        findViewById(R.id.rbStateBirth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserSession.getInstance().pregnantStatus = 2;
                UserInfoStore.getInstance().save(UserSession.getInstance());
                BaseActivity.launch(SelectStateActivity.this, CompleteInfoActivity.class, REQUEST_CODE_COMPLETE_INFO);
            }
        });
    }

    /**
     * The broadcast is sent before setResult and finish, so listeners hear about the choice even
     * though LoginActivity gets only the result code.
     */
    private void onBack() {
        Intent intent = new Intent();
        intent.setAction(ACTION_SELECT_STATE);
        sendBroadcast(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling CompleteInfoActivity keeps the user here to choose again.
        if (requestCode == REQUEST_CODE_COMPLETE_INFO && resultCode == RESULT_OK) {
            onBack();
        }
    }

    /**
     * Ignoring back means choosing a state is the only way to leave.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
