/*
 * Handles a request rejected for authentication by coordinating one shared reauthentication across
 * tasks. It does this through HttpTask.sReauthState, guarded by the AuthRetryTask class lock. A
 * task that finds the state idle and a logged-in user claims it and sends the reauth request.
 * Tasks arriving meanwhile wait, then resend their own request on success or drop it on failure. A
 * failed reauth cancels the holder's calls and opens the login screen.
 */
package com.calrolio.zhitaixin.user.http;

import android.content.Context;
import android.widget.Toast;

import api.ApiUrls;

import com.calrolio.zhitaixin.user.KyyApplication;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.ActivityManager;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.login.LoginActivity;

import crypto.PasswordEncoder;

import java.util.ArrayList;

import session.AuthResponseHandler;
import session.UserSession;

/**
 * 重新请求
 */
public final class AuthRetryTask implements Runnable {

    public final ResultCallback holder;

    public AuthRetryTask(ResultCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // HttpTask.sReauthState: 0 空闲, 1 正在重新认证, 2 重新认证成功, 3 重新认证失败
        int state;
        boolean claimed;
        // Polls every 100 ms while another task holds state 1. Any other state ends the loop and
        // is reset: to 1 if this task claims the reauth, otherwise to 0. A task that reads 2 or 3
        // therefore consumes that result, and the next task starts from idle.
        while(true) {
            synchronized (AuthRetryTask.class) {
                state = HttpTask.sReauthState;
                if(state != 1) {
                    claimed = state == 0 && UserSession.isLoggedIn();
                    HttpTask.sReauthState = claimed ? 1 : 0;
                    break;
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(state == 2) {
            RequestListener listener = holder.task.listener;
            if(listener != null) {
                // The cast holds for listeners built by HttpManager.request, which are
                // RetryListener objects. They carry the url, handler, body and auth flag needed to
                // resend the same request.
                HttpManager.RetryListener l = (HttpManager.RetryListener) listener;
                HttpManager.request(l.url, l.handler, l.body, l.authRequired);
            }
        }
        else if(state == 3){
            // Reauthentication failed: this request is not resent.
        }
        else {
            Context context = KyyApplication.appContext;
            // Runs when the reauth response arrives. Success publishes state 2 and resends this
            // task's request. Failure publishes state 3 and, if this task has a listener, shows
            // the relogin toast, cancels pending calls and launches the login activity.
            UserSession.LoginCallback callback = new UserSession.LoginCallback() {
                @Override
                public void onResult(boolean success) {
                    if(success) {
                        synchronized (AuthRetryTask.class) {
                            HttpTask.sReauthState = 2;
                        }
                        RequestListener listener = holder.task.listener;
                        if(listener != null) {
                            HttpManager.RetryListener l = (HttpManager.RetryListener) listener;
                            HttpManager.request(l.url, l.handler, l.body, l.authRequired);
                        }
                    }
                    else {
                        synchronized (AuthRetryTask.class) {
                            HttpTask.sReauthState = 3;
                        }
                        RequestListener listener = holder.task.listener;
                        if(listener != null) {
                            DialogUtils.showToast(MainActivity.getInstance(), R.string.relogin, Toast.LENGTH_SHORT);
                            HttpManager.cancelAll();
                            LoginActivity.launch(ActivityManager.getManager().currentActivity(), BaseActivity.REQUEST_CODE_LOGIN_FROM_HOME);
                        }
                    }
                }
            };
            if (claimed) {
                // State 1 is set before the reauth request, so tasks started meanwhile wait in the
                // loop above. Without a login there is no reauth, and the state stays idle.
                ArrayList<RequestParam> parameters = new ArrayList<>();
                parameters.add(new RequestParam("current_timestamp", System.currentTimeMillis()));
                // The auth code joins loginAuthCode, loginAuthTimestamp, userId and the fixed suffix, in that
                // order. The encoded result is upper-cased.
                String authCode = UserSession.getInstance().loginAuthCode + UserSession.getInstance().loginAuthTimestamp + UserSession.getInstance().userId + "YOUR_AUTH_SALT";
                parameters.add(new RequestParam("new_login_auth_request_code", PasswordEncoder.encode(authCode).toUpperCase()));
                parameters.add(new RequestParam("old_timestamp", UserSession.getInstance().loginAuthTimestamp));
                parameters.add(new RequestParam("user_id", UserSession.getInstance().userId));
                // Sent with needAuth false, so HttpManager.request skips its token refresh and
                // login check for the reauth call itself.
                HttpManager.request(ApiUrls.REAUTH_URL, new AuthResponseHandler(context, callback), new RequestBody(parameters).toString(), false);
            }
        }
    }
}
