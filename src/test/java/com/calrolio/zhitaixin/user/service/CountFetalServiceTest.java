/*
 * Starts CountFetalService through its binder and drives it with handler messages, 2001 to begin
 * and 2002 to end, while Robolectric's paused main looper advances its fake clock by chosen spans.
 * A listener records each millisLeft tick and counts onFinish calls.
 */
package com.calrolio.zhitaixin.user.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrolio.zhitaixin.user.ui.UiTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import session.UserSession;

/** The one-hour fetal movement count, started and ended as the count screen does. */
@RunWith(RobolectricTestRunner.class)
public class CountFetalServiceTest {
    private final List<Long> ticks = new ArrayList<>();
    private int finished;

    private CountFetalService bind() {
        // Binds with a null intent and attaches the listener to the service the binder returns.
        CountFetalService service = ((CountFetalService.CountFetalBinder) Robolectric
                .buildService(CountFetalService.class).create().get().onBind(null)).getService();
        service.listeners.add(new CountFetalService.CountDownListener() {
            @Override
            public void onCountDown(long millisLeft) {
                ticks.add(millisLeft);
            }

            @Override
            public void onFinish() {
                finished++;
            }
        });
        return service;
    }

    @Test
    public void countsDownOneHourThenSendsTheRecord() throws Exception {
        // UiTestServer receives the record sent when the hour ends, and the token authorizes that
        // request.
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        CountFetalService service = bind();
        service.handler.sendEmptyMessage(2001);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isStart);
        // The first tick reports the full hour, 3600000 ms.
        assertEquals(Long.valueOf(3600000L), ticks.get(0));
        service.actualCount = 7;
        service.validCount = 3;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Ten minutes on, 3600000 − 600000 leaves 3000000 ms.
        assertEquals(Long.valueOf(3000000L), ticks.get(ticks.size() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(50));
        assertFalse(service.isStart);
        assertEquals(Long.valueOf(0L), ticks.get(ticks.size() - 1));
        // onFinish is polled rather than asserted at once, and must have run exactly once.
        UiTestServer.waitFor(() -> finished == 1);
    }

    @Test
    public void stopEndsTheCountEarlyAndOnlyOnce() throws Exception {
        CountFetalService service = bind();
        service.handler.sendEmptyMessage(2001);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        service.handler.sendEmptyMessage(2002);
        // A second stop must not end the count again.
        service.handler.sendEmptyMessage(2002);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(service.isStart);
        assertEquals(Long.valueOf(0L), ticks.get(ticks.size() - 1));
        // Exactly one zero tick, so the repeated stop adds none.
        assertEquals(1, ticks.stream().filter(t -> t == 0L).count());
        // The tick before the zero comes from the five minutes run, 3600000 − 300000 = 3300000, so
        // stopping jumps straight to 0.
        assertEquals(Long.valueOf(3600000L - 300000L), ticks.get(ticks.size() - 2));
    }
}
