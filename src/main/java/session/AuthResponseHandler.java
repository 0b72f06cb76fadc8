/*
 * Each reply ends in one onResult call. It is true only when the JSON parses, success is true and
 * a data object is present, and false in every other case, including a failed request.
 */
package session;

import android.content.Context;

import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

import store.UserInfoStore;

/**
 * Handles the re-login reply (AuthRetryTask): on success its token and login codes replace the
 * session's and are saved; the callback hears whether that worked.
 */
public final class AuthResponseHandler extends MainThreadResponseHandler {

    private final UserSession.LoginCallback callback;

    public AuthResponseHandler(Context context, UserSession.LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String content) {
        try {
            SafeJSONObject json = new SafeJSONObject(content);
            JSONObject data = json.optJSONObject("data");
            if (json.optBoolean("success") && data != null) {
                // The fields are set before save so that the stored JSON holds the new token; save
                // also makes this object the current session and marks it changed.
                UserSession session = UserSession.getInstance();
                // If the token key is missing this stores an empty string, and isLoggedIn then
                // reports false.
                session.token = data.optString("token");
                session.loginAuthCode = data.optString("login_auth_code");
                session.loginAuthTimestamp = data.optLong("login_auth_timestamp");
                UserInfoStore.getInstance().save(session);
                callback.onResult(true);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onResult(false);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        callback.onResult(false);
    }
}
