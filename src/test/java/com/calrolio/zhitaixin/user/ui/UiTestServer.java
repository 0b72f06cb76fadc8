package com.calrolio.zhitaixin.user.ui;

import android.os.Looper;

import com.calrolio.zhitaixin.user.ui.base.BaseActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.function.BooleanSupplier;

import api.ApiUrls;
import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in for the ui-base tests: a fresh one (seed data only) for each test, on the
 * port api.ApiUrls was loaded with; start() in @Before, stop() in @After. When another test
 * helper already serves that port, that server is used.
 */
public final class UiTestServer {
    private static StubServer server;

    private UiTestServer() {
    }

    public static void start() throws IOException, InterruptedException {
        // One left running by a test without stop() gives way to a fresh one.
        stop();
        try {
            server = StubServer.start(URI.create(ApiUrls.BASE_URL).getPort(), null);
        } catch (BindException alreadyServed) {
            server = null;
        }
        // BaseActivity drops a launch within a second of the last one, which may be another test's.
        try {
            Field lastLaunchTime = BaseActivity.class.getDeclaredField("lastLaunchTime");
            lastLaunchTime.setAccessible(true);
            lastLaunchTime.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stops this test's server and waits until its port is free again for the next one. */
    public static void stop() throws InterruptedException {
        if (server != null) {
            int port = server.port();
            server.stop();
            server = null;
            for (int i = 0; i < 100; i++) {
                try (ServerSocket probe = new ServerSocket()) {
                    probe.bind(new InetSocketAddress("127.0.0.1", port));
                    return;
                } catch (IOException stillOpen) {
                    Thread.sleep(20);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, as the stand-in's answers come back. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
