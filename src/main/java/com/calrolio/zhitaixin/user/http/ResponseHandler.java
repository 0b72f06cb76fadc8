/*
 * Turns calls from a network thread into messages on the handler's Looper. Each send* method posts
 * one message tagged START, SUCCESS, FAILURE or FINISH, and handleMessage unpacks it into the
 * matching on* call, so the callbacks run one at a time in the order their messages were queued.
 */
package com.calrolio.zhitaixin.user.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers a request's start, success, failure and finish to the overridable on* methods on the
 * thread of its Looper. The send* methods may be called from any thread.
 */
public class ResponseHandler extends Handler {

    private static final int START = 0;
    private static final int SUCCESS = 1;
    private static final int FAILURE = 2;
    private static final int FINISH = 3;

    public ResponseHandler(Looper looper) {
        super(looper);
    }

    public void onStart() {
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error, String content) {
    }

    public void onFinish() {
    }

    public final void sendStartMessage() {
        sendMessage(obtainMessage(START));
    }

    public final void sendSuccessMessage(int statusCode, String content) {
        // The status code rides in arg1, but handleMessage passes on only the content, so
        // onSuccess never sees it.
        sendMessage(obtainMessage(SUCCESS, statusCode, 0, content));
    }

    public final void sendFailureMessage(Throwable error, String content) {
        // A message holds one object, so the error and the content are packed into a two-element
        // array, which the FAILURE case unpacks in the same order.
        sendMessage(obtainMessage(FAILURE, new Object[]{error, content}));
    }

    public final void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case START:
                onStart();
                break;
            case SUCCESS:
                onSuccess((String) msg.obj);
                break;
            case FAILURE:
                Object[] failure = (Object[]) msg.obj;
                onFailure((Throwable) failure[0], (String) failure[1]);
                break;
            case FINISH:
                onFinish();
                break;
            default:
                break;
        }
    }
}
