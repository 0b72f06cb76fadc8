package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent Bugly's crash reporting, an outside service that is not rebuilt here (the
 * real SDK calls its own hosts at start): it sends nothing, and logs the exceptions handed to it.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i(TAG, "crash reports are not sent (stand-in)");
    }

    public static void postCatchedException(Throwable e) {
        Log.w(TAG, "caught", e);
    }
}
