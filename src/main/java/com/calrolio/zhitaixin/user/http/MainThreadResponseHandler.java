/*
 * Binds a response handler to the main thread's Looper, so its result messages are handled on the
 * UI thread.
 */
package com.calrolio.zhitaixin.user.http;

import android.os.Looper;

/**
 * 请求回调,在主线程执行
 */
public class MainThreadResponseHandler extends ResponseHandler {

    /**
     * 使用主线程的Looper
     */
    public MainThreadResponseHandler() {
        super(Looper.getMainLooper());
    }
}
