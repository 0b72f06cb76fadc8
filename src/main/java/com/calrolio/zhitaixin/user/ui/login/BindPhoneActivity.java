/*
 * Links a phone number to the account whose union id is passed in by launch. The user first asks
 * for a code: sendVerification posts the phone number and, on success, locks the send button and
 * starts a 60-second countdown. A Timer task posts messages to the main-thread handler, which
 * redraws the label and unlocks the button when the count ends. requestBind then posts code, phone
 * and union id; on success it broadcasts ACTION_BIND_PHONE, returns RESULT_OK and finishes.
 * onDestroy stops the timer and drains the handler.
 */
package com.calrolio.zhitaixin.user.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

public class BindPhoneActivity
    extends BaseActivity
{
    /**
     * Extra key for the union id that launch stores and requestBind reads back as the union_id
     * parameter.
     */
    public static String INTENT_UNION_ID = "intent_union_id";
    public static String ACTION_BIND_PHONE = "com.calrolio.zhitaixin.user.ACTION.BIND.PHONE";
    private EditText etPhone;
    private EditText etVerification;
    private TextView tvBindPhone;
    private TextView tvSendVerification;

    /**
     * Called from onCreate after super: it inflates the layout and wires the back arrow, the
     * send-code button and the bind button to their handlers.
     */
    private void initView()
    {
        setContentView(R.layout.activity_bind_phone);
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        etPhone = (EditText)findViewById(R.id.etPhone);
        etVerification = (EditText)findViewById(R.id.etVerification);
        tvBindPhone = (TextView)findViewById(R.id.tvBindPhone);
        tvSendVerification = (TextView)findViewById(R.id.tvSendVerification);
        tvSendVerification.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                sendVerification();
            }
        });
        tvBindPhone.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                requestBind();
            }
        });
    }

    /**
     * The caller gets RESULT_OK back only when the bind succeeds, because requestBind is the only
     * place that sets a result.
     */
    public static void launch(Activity activity, String unionId, int requestCode)
    {
        Intent intent = new Intent();
        intent.putExtra(INTENT_UNION_ID, unionId);
        BaseActivity.launch(activity, intent, BindPhoneActivity.class, requestCode);
    }

    /**
     * Posts the code, phone and union id as they are at call time, even when empty. In the JSON
     * reply, success true binds; otherwise a non-empty msg is shown, and any other reply or a
     * parse error shows the time-out text.
     */
    private void requestBind()
    {
        DialogUtils.showLoadingDialog(BindPhoneActivity.this, R.string.waiting);
        HttpManager.request(ApiUrls.URL_BIND_PHONE,
            new MainThreadResponseHandler()
            {
                @Override
                public void onFailure(Throwable error, String content)
                {
                    DialogUtils.cancelLoadingDialog();
                    DialogUtils.showToast(BindPhoneActivity.this,
                        R.string.time_out,
                        Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(String t)
                {
                    try
                    {
                        SafeJSONObject obj = new SafeJSONObject(t);
                        if (obj.optBoolean("success"))
                        {
                            // parseJson returns before sendBroadcast is called, so broadcast
                            // receivers run after it.
                            LoginActivity.parseJson(obj);
                            Intent intent = new Intent();
                            intent.setAction(ACTION_BIND_PHONE);
                            sendBroadcast(intent);
                            setResult(RESULT_OK);
                            finish();
                        } else if (!TextUtils.isEmpty(obj.optString("msg")))
                        {
                            DialogUtils.showToast(BindPhoneActivity.this,
                                obj.optString("msg"), Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            DialogUtils.showToast(BindPhoneActivity.this,
                                R.string.time_out,
                                Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e)
                    {
                        DialogUtils.showToast(BindPhoneActivity.this,
                            R.string.time_out,
                            Toast.LENGTH_SHORT);
                    } finally
                    {
                        // Runs on every branch, including a parse error, so the dialog opened at
                        // the start of requestBind is dismissed.
                        DialogUtils.cancelLoadingDialog();
                    }
                }
            },
            new RequestBody(new RequestParam("code", etVerification.getText().toString()),
                new RequestParam("user_phone", etPhone.getText().toString()),
                new RequestParam("union_id", getIntent().getStringExtra(INTENT_UNION_ID))).toString(),
            false);
    }

    /**
     * Only the phone number is sent. Failures leave the send button clickable so the user can try
     * again.
     */
    private void sendVerification()
    {
        DialogUtils.showLoadingDialog(BindPhoneActivity.this, R.string.waiting);
        HttpManager.request(ApiUrls.URL_SEND_VERIFICATION,
            new MainThreadResponseHandler()
            {
                @Override
                public void onFailure(Throwable error, String content)
                {
                    DialogUtils.cancelLoadingDialog();
                    DialogUtils.showToast(BindPhoneActivity.this,
                        R.string.send_fail,
                        Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(String t)
                {
                    try
                    {
                        // Returning here still runs the finally block, so the loading dialog is
                        // dismissed on this early exit too.
                        if (tvSendVerification == null)
                        {
                            return;
                        }
                        JSONObject obj = new SafeJSONObject(t);
                        if (obj.optBoolean("success"))
                        {
                            // Blocks a second request while the countdown runs; the finish message
                            // in handleMessage makes the button clickable again.
                            tvSendVerification.setClickable(false);
                            startTimer();
                        } else if (!TextUtils.isEmpty(obj.optString("msg")))
                        {
                            DialogUtils.showToast(BindPhoneActivity.this,
                                obj.optString("msg"), Toast.LENGTH_SHORT);
                        } else
                        {
                            DialogUtils.showToast(BindPhoneActivity.this,
                                R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e)
                    {
                        DialogUtils.showToast(BindPhoneActivity.this,
                            R.string.time_out, Toast.LENGTH_SHORT);
                    } finally
                    {
                        DialogUtils.cancelLoadingDialog();
                    }
                }
            },
            new RequestBody(new RequestParam("user_phone", etPhone.getText().toString())).toString(),
            false);
    }

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left. The timer thread writes it, and the main thread reads it when it redraws the
     * label.
     */
    private int countDown;
    private final int MSG_COUNT_DOWN = 101;
    private final int MSG_COUNT_DOWN_FINISH = 102;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there and can update views for ticks posted from the timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_COUNT_DOWN:
                    // The message carries no value, so the label reads countDown when the message
                    // is handled; 59, for example, shows as "59S".
                    tvSendVerification.setText(countDown + "S");
                    break;
                case MSG_COUNT_DOWN_FINISH:
                    tvSendVerification.setText(getString(R.string.send_verification_code));
                    tvSendVerification.setClickable(true);
                    stopTimer();
                    break;
            }
        }
    };

    /**
     * stopTimer runs first so that two tasks never decrement countDown together. The task runs at
     * once and then every 1000 ms. The first run shows 59S, the 59th run (58 s later) shows 1S,
     * and the 60th run, at 59 s, reaches 0 and sends the finish message.
     */
    private void startTimer()
    {
        stopTimer();
        countDown = 60;
        timer = new Timer();
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                countDown--;
                if (countDown > 0)
                {
                    handler.sendEmptyMessage(MSG_COUNT_DOWN);
                } else
                {
                    handler.sendEmptyMessage(MSG_COUNT_DOWN_FINISH);
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Does nothing when neither the timer nor the task is set, so startTimer, handleMessage and
     * onDestroy can call it unconditionally.
     */
    private void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        stopTimer();
        // Runs after the timer is cancelled, so ticks already queued are not delivered after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
