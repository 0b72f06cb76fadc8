package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.ui.UiTestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.net.URI;
import java.util.function.BooleanSupplier;

import api.ApiUrls;
import server.StubServer;
import session.UserSession;

/** The server stand-in in the test's process, with the seed's user logged in. */
abstract class BloodSugarServer {

    StubServer server;

    @Before
    public void startServerAndLogIn() throws Exception {
        UserSession.clear();
        server = StubServer.start(URI.create(ApiUrls.BASE_URL).getPort(), null);
        JSONObject data = UiTestServer.logIn("13800000001");
        UserSession.getInstance().userIcon = data.getJSONObject("user").optString("user_icon");
    }

    @After
    public void stopServer() {
        server.stop();
        UserSession.clear();
    }

    /** What the stand-in answers to a request with an empty param, as text. */
    static String fetch(String url) {
        final String[] reply = new String[1];
        HttpManager.request(url, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                reply[0] = content;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                reply[0] = "";
            }
        }, new RequestBody().toString(), true);
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }

    /** Lifts BaseActivity's one-second launch throttle, so a test can open screens back to back. */
    static void allowLaunch() {
        Throttle.reset();
    }

    private static final class Throttle extends com.calrolio.zhitaixin.user.ui.base.BaseActivity {
        static void reset() {
            lastLaunchTime = 0L;
        }
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's threads). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
