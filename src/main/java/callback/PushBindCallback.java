/*
 * Logs the outcome of the push-bind request. A parsed reply is logged as bound or as refused with
 * its msg; an unparseable reply or a failed request is logged as an error.
 */
package callback;

import android.util.Log;

import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;

import org.json.JSONException;

/** The reply to PushReceiver's PUSH_BIND request; the bind only needs logging either way. */
public class PushBindCallback extends MainThreadResponseHandler {
    @Override
    public void onSuccess(String res) {
        try {
            // A reply that is not JSON throws here and lands in the catch below, rather than being
            // reported as refused.
            SafeJSONObject json = new SafeJSONObject(res);
            Log.i("PushBindCallback", json.optBoolean("success") ? "push bound" : "push bind refused: " + json.optString("msg"));
        } catch (JSONException e) {
            Log.e("PushBindCallback", "bad push bind reply", e);
        }
    }

    @Override
    public void onFailure(Throwable cause, String res) {
        Log.e("PushBindCallback", "push bind failed: " + res, cause);
    }
}
