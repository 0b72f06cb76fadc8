package com.calrolio.zhitaixin.user.ui.moment;

import android.os.Looper;

import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.StubServer;
import session.UserSession;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in for the moment tests, started once for the test run with its seed, and the
 * seed's signed-in user (Anna, user 1).
 */
final class MomentTestServer {

    private MomentTestServer() {
    }

    static void start() throws IOException {
        if (System.getProperty("kyy.server") == null) {
            System.setProperty("kyy.server", StubServer.start(0, null).baseUrl());
        }
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        // BaseActivity drops a launch within a second of the last one, which may be another test's.
        try {
            Field lastLaunchTime = BaseActivity.class.getDeclaredField("lastLaunchTime");
            lastLaunchTime.setAccessible(true);
            lastLaunchTime.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as answers come back from the stand-in. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
