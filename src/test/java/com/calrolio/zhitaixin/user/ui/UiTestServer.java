package com.calrolio.zhitaixin.user.ui;

import android.os.Looper;

import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.BooleanSupplier;

import api.ApiUrls;
import server.StubServer;
import session.UserSession;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in for the ui-base tests: a fresh one per test, on the port api.ApiUrls was loaded with.
 */
public final class UiTestServer {
    private static StubServer server;

    private UiTestServer() {
    }

    public static void start() throws IOException {
        if (System.getProperty("kyy.server") == null) {
            System.setProperty("kyy.server", "http://127.0.0.1:" + StubServer.start(0, null).port() + "/");
        }
        server = StubServer.start(URI.create(ApiUrls.BASE_URL).getPort(), null);
        allowNextLaunch();
    }

    /** BaseActivity drops a launch within a second of the last one, which may be another test's. */
    public static void allowNextLaunch() {
        try {
            Field lastLaunchTime = BaseActivity.class.getDeclaredField("lastLaunchTime");
            lastLaunchTime.setAccessible(true);
            lastLaunchTime.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the phone number in with the seed's code (123456), as the login screen does: the session takes its token. */
    public static JSONObject logIn(String phone) throws Exception {
        String[] reply = new String[1];
        HttpManager.request(ApiUrls.URL_LOGIN_BY_CODE, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                reply[0] = content;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                reply[0] = "{}";
            }
        }, new RequestBody(new RequestParam("user_phone", phone), new RequestParam("user_phone_code", "123456")).toString(), false);
        waitFor(() -> reply[0] != null);
        JSONObject data = new JSONObject(reply[0]).getJSONObject("data");
        UserSession.getInstance().token = data.getString("token");
        return data;
    }

    /** Stops the test's stand-in (in @After). */
    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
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
