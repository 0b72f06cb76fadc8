package com.calrolio.zhitaixin.user.http;

/**
 * Build scaffold, not part of the app: stands in for src/main/java/.../http/AuthRetryTask.java
 * while that file is excluded (it needs LoginActivity, MainActivity, DialogUtils, KyyApplication
 * and api.ApiUrls, which are not in the build yet), so that ResultCallback and the rest of the
 * http package compile. Instead of re-logging in, it ends the request as failed.
 * Delete this file (and the "staging" entry in the pom) when the real AuthRetryTask compiles.
 */
public final class AuthRetryTask implements Runnable {

    public final ResultCallback holder;

    public AuthRetryTask(ResultCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.task.callback.sendFailureMessage(null, "");
        holder.task.callback.sendFinishMessage();
    }
}
