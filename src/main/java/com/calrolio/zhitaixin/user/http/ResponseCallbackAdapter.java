/*
 * Adapts OkHttp's Callback to a ResponseHandler. A transport failure sends a failure, then a
 * finish message. Any received response, whatever its status code, sends its body text as a
 * success with code 200, followed by finish.
 */
package com.calrolio.zhitaixin.user.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 请求回调
 */
public final class ResponseCallbackAdapter implements Callback {

    public final ResponseHandler listener;

    public ResponseCallbackAdapter(MainThreadResponseHandler listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        if (listener != null) {
            listener.sendFailureMessage(e, "请求失败");
            listener.sendFinishMessage();
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (listener != null) {
            listener.sendSuccessMessage(200, response.body().string());
            listener.sendFinishMessage();
        }
    }
}
