/*
 * Runs a one-hour countdown on a handler bound to the main looper, so start, stop, every tick and
 * every listener call happen on the main thread, whatever thread sent the message. The time left
 * is measured with elapsedRealtime, which a change of the wall clock does not move, while
 * startTime keeps the wall-clock start for the record. The count finishes either on message 2002
 * or when the time runs out. Finishing cancels the next tick, tells the listeners 0 and posts the
 * record once.
 */
package com.calrolio.zhitaixin.user.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import api.ApiUrls;

import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;

import java.util.ArrayList;

/**
 * Counts fetal movements for one hour. Message 2001 starts the count, 2002 ends it early. While
 * it runs, the listeners hear the time left every second, and 0 when it ends; the counts taken by
 * the count screen (actualCount, validCount) are then saved as a record, and the listeners hear
 * onFinish once the server has it.
 */
public class CountFetalService extends Service {
    public static final long COUNT_TIME = 3600000L;
    private static final int MSG_START = 2001;
    private static final int MSG_STOP = 2002;
    private static final int MSG_TICK = 2003;
    /** Saves one count record; beside FETAL_RECORDS, which lists them. */
    public static final String ADD_FETAL_RECORD = ApiUrls.BASE_URL + "tools/fetal/add.do";

    /**
     * tick and finish call the listeners through a copy of this list, so a listener may add or
     * remove listeners from inside its own callback.
     */
    public final ArrayList<CountDownListener> listeners = new ArrayList<CountDownListener>();
    public int actualCount;
    public int validCount;
    public long lastValidTime;
    public boolean isStart;
    public long startTime;
    /**
     * Monotonic start time, used only to measure how much time has gone by.
     */
    private long startClock;

    private final CountFetalBinder binder = new CountFetalBinder();

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    start();
                    break;
                case MSG_STOP:
                    finish();
                    break;
                case MSG_TICK:
                    tick();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void start() {
        // A second start while counting is ignored, and the counts are kept.
        if (isStart) {
            return;
        }
        isStart = true;
        actualCount = 0;
        validCount = 0;
        lastValidTime = 0;
        startTime = System.currentTimeMillis();
        startClock = SystemClock.elapsedRealtime();
        tick();
    }

    private void tick() {
        // Time left in ms. For example, 3,599,400 ms gone leaves 600, so the next tick is due in
        // 600 ms; that tick finds nothing left and finishes.
        long left = COUNT_TIME - (SystemClock.elapsedRealtime() - startClock);
        if (left <= 0) {
            finish();
            return;
        }
        for (CountDownListener listener : new ArrayList<CountDownListener>(listeners)) {
            listener.onCountDown(left);
        }
        handler.sendEmptyMessageDelayed(MSG_TICK, Math.min(1000, left));
    }

    private void finish() {
        // Stopping when not counting does nothing, so no record is sent twice.
        if (!isStart) {
            return;
        }
        isStart = false;
        handler.removeMessages(MSG_TICK);
        // Elapsed time is capped at one hour, so a tick that runs late still records 3,600,000 ms.
        // A count stopped after 20 minutes gets an end of startTime + 1,200,000 and a duration of
        // 1,200,000.
        long endTime = startTime + Math.min(SystemClock.elapsedRealtime() - startClock, COUNT_TIME);
        for (CountDownListener listener : new ArrayList<CountDownListener>(listeners)) {
            listener.onCountDown(0);
        }
        HttpManager.request(ADD_FETAL_RECORD, new CountFetalResponseHandler(this),
                new RequestBody(new RequestParam("click_count", actualCount),
                        new RequestParam("valid_count", validCount),
                        new RequestParam("start_time", startTime),
                        new RequestParam("end_time", endTime),
                        new RequestParam("duration", endTime - startTime)).toString(), true);
    }

    public interface CountDownListener {
        void onCountDown(long millisLeft);

        void onFinish();
    }

    public final class CountFetalBinder extends Binder {
        public CountFetalService getService() {
            return CountFetalService.this;
        }
    }
}
