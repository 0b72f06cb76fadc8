/*
 * Runs the login screen, which offers SMS-code login, password login and WeChat login. Each
 * successful response passes through onLoginSuccess and parseJson, which fill the shared
 * UserSession singleton and save it through UserInfoStore. The screen then either finishes with
 * RESULT_OK or opens SelectStateActivity, whose RESULT_OK makes this screen finish too. WeChat
 * login takes two steps: authorize sends the SDK request, and the resulting code comes back as an
 * ACTION_SEND_AUTH broadcast that SendAuthReceiver forwards to requestWeChatLogin. A Timer thread
 * drives the resend countdown by posting messages to a main-thread Handler. onCreate must set
 * loginType before initView runs, because initView picks the starting form from it.
 */
package com.calrolio.zhitaixin.user.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.baidu.android.pushservice.PushManager;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.HttpTask;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.setting.ModifyPasswordActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.ExtEditText;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import crypto.PasswordEncoder;
import store.UserInfoStore;
import session.UserSession;
import common.AppPrefs;
import util.SpanUtils;
import api.ApiUrls;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only broadcasts with this action reach SendAuthReceiver, which reads the code from the
     * INTENT_WECHAT_LOGIN_CODE extra.
     */
    public static final String ACTION_SEND_AUTH = "com.calrolio.zhitaixin.user.ACTION_SEND_AUTH";
    /**
     * Read once in onCreate; when the extra is missing, the screen starts in LOGIN_BY_VERIFICATION
     * mode.
     */
    public static final String INTENT_LOGIN_TYPE = "intent_login_type";
    public static final String INTENT_WECHAT_LOGIN_CODE = "intent_wechat_login_code";
    /**
     * initView maps every value other than LOGIN_BY_PASSWORD to the code form, so passing
     * LOGIN_BY_ONE_KEY opens the verification form.
     */
    public static final int LOGIN_BY_ONE_KEY = 2;
    public static final int LOGIN_BY_PASSWORD = 1;
    public static final int LOGIN_BY_VERIFICATION = 0;
    public static final int REQUEST_CODE_BIND_PHONE = 502;
    public static int REQUEST_CODE_LOGIN = 10430;
    private static final int REQUEST_CODE_SELECT_STATE = 503;
    private static boolean isFasting;
    private static boolean isLaunchSuccess;
    private static boolean isShow;
    private CheckBox cbAgree;
    /**
     * Seconds left before another code can be requested. The timer thread decrements it, and the
     * handler reads it on the main thread.
     */
    private int countDown;
    private ExtEditText etPassword;
    private EditText etPhone;
    private EditText etVerification;
    private ConstraintLayout layoutVerification;
    /**
     * Chooses which request login() sends. A value matching neither login constant makes login()
     * show the loading dialog and send nothing.
     */
    private int loginType;
    private SendAuthReceiver receiver;
    private Timer timer;
    private TimerTask timerTask;
    private TextView tvForgetPassword;
    private TextView tvPasswordLogin;
    private TextView tvSendVerification;
    private TextView tvVerificationLogin;
    private TextView tvWelcome;
    /**
     * Message codes the timer thread posts to handler: one for each tick, one for the end of the
     * countdown.
     */
    private final int MSG_COUNT_DOWN = 101;
    private final int MSG_COUNT_DOWN_FINISH = 102;
    /**
     * Time of the last back press that only warned the user. Starting at 0 means the first press
     * always warns.
     */
    private long backPressTime = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNT_DOWN:
                    // For example, countDown 42 shows "42S" on the send button.
                    tvSendVerification.setText(countDown + "S");
                    break;

                case MSG_COUNT_DOWN_FINISH:
                    // Restores the label, re-enables tapping and cancels the timer so no further
                    // ticks arrive.
                    tvSendVerification.setText(getString(R.string.send_verification_code));
                    tvSendVerification.setClickable(true);
                    stopTimer();
                    break;
            }
        }
    };

    /**
     * The agreement box must be checked first. The request asks for the snsapi_userinfo scope, and
     * its answer does not come back here but through the ACTION_SEND_AUTH broadcast handled by
     * SendAuthReceiver.
     */
    private void authorize() {
        if (!cbAgree.isChecked()) {
            DialogUtils.showToast(this, R.string.agree_protocol_first, Toast.LENGTH_SHORT);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        //微信登录sdk，注册应用的AppID
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxApi.sendReq(req);
    }

    private void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SEND_AUTH);
        receiver = new SendAuthReceiver();
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Besides binding views, this measures the send button with unspecified sizes and fixes its
     * width to that result, so the button keeps the same width when its text changes to countdown
     * values such as "59S".
     */
    private void initView() {
        setContentView(R.layout.activity_login);
        tvVerificationLogin = findViewById(R.id.tvVerificationLogin);
        tvForgetPassword = findViewById(R.id.tvForgetPassword);
        tvPasswordLogin = findViewById(R.id.tvPasswordLogin);
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        etVerification = findViewById(R.id.etVerification);
        tvSendVerification = findViewById(R.id.tvSendVerification);
        layoutVerification = findViewById(R.id.layoutVerification);
        tvWelcome = findViewById(R.id.tvWelcome);
        cbAgree = findViewById(R.id.cbAgree);
        //将欢迎文案设置为粗体
        tvWelcome.getPaint().setFakeBoldText(true);
        // The privacy dialog appears while the "first_start_up" preference is true or unset. This
        // method does not change that preference. Declining the dialog unchecks the agreement box,
        // and accepting does nothing here.
        if (AppPrefs.prefs.getBoolean("first_start_up", true)) {
            DialogUtils.showPrivacyDialog(this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cbAgree.setChecked(false);
                        }
                    });
        }
        //获取控件的测量宽度
        tvSendVerification.measure(0, 0);
        //设置按钮的宽度为获取到的测量宽度
        tvSendVerification.getLayoutParams().width = tvSendVerification.getMeasuredWidth();
        tvVerificationLogin.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvPasswordLogin.setOnClickListener(this);
        tvSendVerification.setOnClickListener(this);
        // Tapping the icon at position 2 switches between plain text
        // (HideReturnsTransformationMethod) and masked text, and swaps the show/hide icon to
        // match.
        etPassword.setOnDrawableClickListener(new ExtEditText.OnDrawableClickListener() {
            @Override
            public void onClick(int pos) {
                if (pos == 2) {
                    if (etPassword.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        etPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_password_hide, 0);
                    } else {
                        etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        etPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_password_show, 0);
                    }
                }
            }
        });
        findViewById(R.id.tvWechat).setOnClickListener(this);
        TextView statement = findViewById(R.id.statement);
        statement.append("已阅读并同意");
        SpannableString span = new SpannableString("《用户协议》");
        SpanUtils.setClickSpan(span, getResources().getColor(R.color.main), new View.OnClickListener() {
            public void onClick(View view) {
                // The span labelled 《用户协议》 passes false, and the 《隐私政策》 span below passes true.
                DialogUtils.requestPlatConfig(LoginActivity.this, false);
            }
        });
        statement.append(span);
        statement.append("和");
        span = new SpannableString("《隐私政策》");
        SpanUtils.setClickSpan(span, getResources().getColor(R.color.main), new View.OnClickListener() {
            public void onClick(View view) {
                DialogUtils.requestPlatConfig(LoginActivity.this, true);
            }
        });
        statement.append(span);
        // Without LinkMovementMethod the clickable spans added above would not receive taps.
        statement.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        // Also clears all three input fields, because switchLoginType empties them.
        switchLoginType(loginType == LOGIN_BY_PASSWORD ? LOGIN_BY_PASSWORD : LOGIN_BY_VERIFICATION);
        // Checking the box reports authorized state to PushManager. Unchecking it does not report
        // anything.
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                if (isChecked) {
                    PushManager.setAuthorizedState(true);
                }
            }
        });
    }

    /**
     * Opens this screen for a result. The caller gets RESULT_OK after login completes and
     * RESULT_CANCELED after a confirmed double back press.
     */
    public static void launch(Activity activity, int requestCode) {
        BaseActivity.launch(activity, LoginActivity.class, requestCode, false);
    }

    /**
     * The keyboard is hidden before the agreement check, so it closes even when the login is
     * refused.
     */
    private void login() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etVerification.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (!cbAgree.isChecked()) {
            DialogUtils.showToast(this, R.string.agree_protocol_first, Toast.LENGTH_SHORT);
            return;
        }
        // The loading dialog is passed false and is closed in every callback path below, including
        // through the finally blocks.
        DialogUtils.showLoadingDialog(this, R.string.logging, false, null);
        // Both branches send the phone number as typed. The code form sends the SMS code, and the
        // password form sends the password after PasswordEncoder.encode.
        if (loginType == LOGIN_BY_VERIFICATION) {
            HttpManager.request(ApiUrls.URL_LOGIN_BY_CODE, new MainThreadResponseHandler() {
                public void onFailure(Throwable e, String s) {
                    DialogUtils.showToast(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
                    DialogUtils.cancelLoadingDialog();
                }

                public void onSuccess(String jsonStr) {
                    try {
                        SafeJSONObject json = new SafeJSONObject(jsonStr);
                        // Precedence: success goes to onLoginSuccess. Otherwise the server's
                        // non-empty "msg" is shown, and failing that a generic failure toast.
                        if (json.optBoolean("success")) {
                            LoginActivity.this.onLoginSuccess(json);
                        } else if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(LoginActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        DialogUtils.showToast(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
                    } finally {
                        DialogUtils.cancelLoadingDialog();
                    }
                }

            }, new RequestBody(new RequestParam[] {
                    new RequestParam("user_phone", etPhone.getText().toString()), new RequestParam("user_phone_code", etVerification.getText().toString())}).toString(),
                    false);
            return;
        } else if (loginType == LOGIN_BY_PASSWORD) {
            // Response handling here is the same as in the verification branch; only the URL and
            // the password field differ.
            HttpManager.request(ApiUrls.URL_LOGIN_BY_PASSWORD, new MainThreadResponseHandler() {
                public void onFailure(Throwable e, String s) {
                    DialogUtils.showToast(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
                    DialogUtils.cancelLoadingDialog();
                }

                public void onSuccess(String jsonStr) {
                    try {
                        SafeJSONObject json = new SafeJSONObject(jsonStr);
                        if (json.optBoolean("success")) {
                            LoginActivity.this.onLoginSuccess(json);
                        } else if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(LoginActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        DialogUtils.showToast(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
                    } finally {
                        DialogUtils.cancelLoadingDialog();
                    }
                }

            }, new RequestBody(new RequestParam[] {
                    new RequestParam("user_phone", etPhone.getText().toString()), new RequestParam("user_pass", PasswordEncoder.encode(etPassword.getText().toString()))}).toString(),
                    false);
            return;
        }
    }

    /**
     * Used once the post-login steps are done, so the caller sees RESULT_OK.
     */
    private void onBack() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * needSelectState, set by parseJson, decides whether the user must pick a state before this
     * screen closes.
     */
    private void onLoginSuccess(SafeJSONObject json) {
        UserSession session = parseJson(json);
        // Sets HttpTask.sReauthState to 0, the same value parseJson has just written.
        HttpTask.sReauthState = 0;
        if (session.needSelectState) {
            BaseActivity.launch(this, SelectStateActivity.class, REQUEST_CODE_SELECT_STATE);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Static and public, so it fills the UserSession singleton in place and returns that same
     * instance. If "data" is missing, nothing is saved and the session keeps its previous values
     * apart from sReauthState.
     */
    public static UserSession parseJson(SafeJSONObject json) {
        JSONObject data = json.optJSONObject("data");
        UserSession session = UserSession.getInstance();
        if (data != null) {
            session.token = data.optString("token");
            session.loginAuthCode = data.optString("login_auth_code");
            session.loginAuthTimestamp = data.optLong("login_auth_timestamp");
            JSONObject userObj = data.optJSONObject("user");
            if (userObj != null) {
                session.userId = userObj.optString("user_id");
                session.nickName = userObj.optString("user_nick");
                session.userIcon = userObj.optString("user_icon");
                session.mobile = userObj.optString("user_phone");
                // A missing "pregnant_status" reads as -1 and forces state selection. For example,
                // a user object without that key gives needSelectState true, while the line below
                // stores pregnantStatus 0.
                if (userObj.optInt("pregnant_status", -1) == -1) {
                    session.needSelectState = true;
                } else {
                    session.needSelectState = false;
                }
                session.lastMenstrualDate = userObj.optLong("last_menstrual_date");
                session.expectedDate = userObj.optLong("expected_date");
                session.pregnantStatus = userObj.optInt("pregnant_status", 0);
                // An empty or missing "real_name" leaves the previous realName in the session
                // instead of clearing it.
                if (!CommonUtils.isEmpty(userObj.optString("real_name"))) {
                    session.realName = userObj.optString("real_name");
                }
                session.babyBirthedDay = userObj.optInt("babyBirthedDay");
                session.pregnantDay = userObj.optInt("pregnantDay");
            }
            // Saves only when "data" exists; a missing "user" object still saves the token fields.
            UserInfoStore.getInstance().save(session);
        }
        HttpTask.sReauthState = 0;
        return session;
    }

    /**
     * Sends the code from the WeChat broadcast. The server either completes login or asks for a
     * phone number to be bound first.
     */
    private void requestWeChatLogin(String code) {
        DialogUtils.showLoadingDialog(this, R.string.logging);
        HttpManager.request(ApiUrls.URL_LOGIN_BY_WECHAT, new MainThreadResponseHandler() {
            public void onFailure(Throwable e, String s) {
                DialogUtils.showToast(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            public void onSuccess(String jsonStr) {
                try {
                    SafeJSONObject json = new SafeJSONObject(jsonStr);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // When need_complete_mobile is true, BindPhoneActivity gets the
                            // "union_id" and its result is handled in onActivityResult. A
                            // successful response without "data" only closes the dialog.
                            if (data.optBoolean("need_complete_mobile")) {
                                BindPhoneActivity.launch(LoginActivity.this, data.optString("union_id"), REQUEST_CODE_BIND_PHONE);
                            } else {
                                LoginActivity.this.onLoginSuccess(json);
                            }
                        }
                    } else if (!TextUtils.isEmpty(json.optString("msg"))) {
                        DialogUtils.showToast(LoginActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("code", code)).toString(), false);
    }

    /**
     * This loading dialog is passed true, unlike the login dialogs. On success the button is
     * disabled and the 60-second countdown starts.
     */
    private void sendVerification() {
        DialogUtils.showLoadingDialog(this, R.string.waiting, true);
        HttpManager.request(ApiUrls.URL_SEND_VERIFICATION, new MainThreadResponseHandler() {
            public void onFailure(Throwable throwable, String s) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(LoginActivity.this, 0, R.string.send_fail, Toast.LENGTH_SHORT);
            }

            public void onSuccess(String s) {
                try {
                    JSONObject json = new SafeJSONObject(s);
                    if (json.optBoolean("success")) {
                        tvSendVerification.setClickable(false);
                        startTimer();
                    } else if (!TextUtils.isEmpty(json.optString("msg"))) {
                        // A non-success response without a "msg" shows no toast, and the button
                        // stays clickable.
                        DialogUtils.showToast(LoginActivity.this, "", json.optString("msg"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(LoginActivity.this, 0, R.string.send_fail, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("user_phone", etPhone.getText().toString())).toString(), false);
    }

    /**
     * Trace: countDown starts at 60, and the first tick runs immediately (delay 0), making it 59
     * and showing "59S". Each later second subtracts one, and the tick that reaches 0 posts
     * MSG_COUNT_DOWN_FINISH instead.
     */
    private void startTimer() {
        // Stops any running countdown first, so two timers never decrement the same counter.
        stopTimer();
        countDown = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                LoginActivity loginActivity = LoginActivity.this;
                loginActivity.countDown = loginActivity.countDown - 1;
                if (countDown > 0) {
                    handler.sendEmptyMessage(MSG_COUNT_DOWN);
                } else {
                    handler.sendEmptyMessage(MSG_COUNT_DOWN_FINISH);
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Null checks let this run when no timer exists, as it does from onDestroy and from
     * startTimer.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Clears the phone field too, so switching forms always starts from empty input.
     */
    private void switchLoginType(int type) {
        loginType = type;
        if (type == LOGIN_BY_VERIFICATION) {
            // INVISIBLE keeps the hidden views' space, so the layout does not shift between the
            // two forms.
            etPassword.setVisibility(View.INVISIBLE);
            layoutVerification.setVisibility(View.VISIBLE);
            tvPasswordLogin.setVisibility(View.VISIBLE);
            tvForgetPassword.setVisibility(View.GONE);
            tvVerificationLogin.setVisibility(View.GONE);
        } else if (type == LOGIN_BY_PASSWORD) {
            etPassword.setVisibility(View.VISIBLE);
            layoutVerification.setVisibility(View.INVISIBLE);
            tvPasswordLogin.setVisibility(View.INVISIBLE);
            tvForgetPassword.setVisibility(View.VISIBLE);
            tvVerificationLogin.setVisibility(View.VISIBLE);
        }
        etPhone.getText().clear();
        etVerification.getText().clear();
        etPassword.getText().clear();
    }

    /**
     * Only RESULT_OK continues the flow. Any other result leaves this screen open for another
     * attempt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_STATE) {
            if (resultCode == RESULT_OK) {
                onBack();
            }
        } else if (requestCode == REQUEST_CODE_BIND_PHONE) {
            if (resultCode == RESULT_OK) {
                if (UserSession.getInstance().needSelectState) {
                    BaseActivity.launch(this, SelectStateActivity.class, REQUEST_CODE_SELECT_STATE);
                } else {
                    onBack();
                }

            }
        }
    }

    /**
     * Two presses are needed. For example, a press at t=0 warns, a press at t=2500 ms leaves with
     * RESULT_CANCELED, and a press at t=3500 ms would only warn again.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - backPressTime > 3000) {
            backPressTime = System.currentTimeMillis();
            DialogUtils.showToast(this, R.string.back_again_to_quit, Toast.LENGTH_SHORT);
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvForgetPassword) {
            ModifyPasswordActivity.launch(this, 2);
        } else if (id == R.id.tvPasswordLogin) {
            switchLoginType(LOGIN_BY_PASSWORD);
        } else if (id == R.id.tvVerificationLogin) {
            switchLoginType(LOGIN_BY_VERIFICATION);
        } else if (id == R.id.tvSendVerification) {
            sendVerification();
        } else if (id == R.id.tvLogin) {
            login();
        } else if (id == R.id.ivBack) {
            onBackPressed();
        } else if (id == R.id.tvWechat) {
            authorize();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans();
        setStatusBarDarkColor(true);
        loginType = getIntent().getIntExtra(INTENT_LOGIN_TYPE, LOGIN_BY_VERIFICATION);
        initBroadcast();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        stopTimer();
        isShow = false;
    }

    /**
     * Bridges the WeChat SDK result back to this screen. It is registered only while the activity
     * exists.
     */
    public class SendAuthReceiver extends BroadcastReceiver {
        private SendAuthReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter only admits ACTION_SEND_AUTH.
            if (intent.getAction().equals(ACTION_SEND_AUTH)) {
                requestWeChatLogin(intent.getStringExtra(INTENT_WECHAT_LOGIN_CODE));
            }
        }
    }
}
