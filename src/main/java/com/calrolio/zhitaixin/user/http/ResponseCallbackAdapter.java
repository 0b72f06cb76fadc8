package com.calrolio.zhitaixin.user.http;

import java.io.IOException;

import pb.c0_2;
import pb.e_2;

/**
 * 请求回调
 */
public final class ResponseCallbackAdapter implements e_2 {

    public final ResponseHandler listener;

    public ResponseCallbackAdapter(MainThreadResponseHandler listener) {
        this.listener = listener;
    }

    @Override
    public final void a(IOException e) {
        if (listener != null) {
            listener.onFailure(e, "请求失败");
            listener.onFinish();
        }
    }

    @Override
    public final void b(c0_2 response) throws IOException {
        if (listener != null) {
            listener.onSuccess(response.g.g());
            listener.onFinish();
        }
    }
}
