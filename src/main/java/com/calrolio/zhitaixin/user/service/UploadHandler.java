/*
 * Handler whose only override passes each message to the base dispatch unchanged, so it behaves as
 * a plain Handler.
 */
package com.calrolio.zhitaixin.user.service;

import android.os.Handler;
import android.os.Message;

public final class UploadHandler extends Handler {
    public UploadHandler() {
    }

    @Override
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }
}
