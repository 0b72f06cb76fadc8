package com.calrolio.zhitaixin.user.ui;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import session.UserSession;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in for the tools, fetal count and report tests (UiTestServer's), signed in as
 * the seed's user, Anna.
 */
public final class ToolsTestServer {

    private ToolsTestServer() {
    }

    public static void start() throws IOException {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
    }

    /** Runs the main looper until the condition holds, for up to 30 s (the first call is slow). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
