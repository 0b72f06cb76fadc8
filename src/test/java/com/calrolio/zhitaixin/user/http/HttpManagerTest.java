/*
 * Runs HttpManager's request and upload calls against a com.sun HttpServer on a free loopback
 * port. Its single handler records each request's body, Content-Type and Authorization in arrival
 * order, and answers from the replies queue. Results come back through Recorder, a
 * MainThreadResponseHandler. Robolectric keeps the main looper paused, so every wait polls and
 * idles it, or no callback would run. UserSession is cleared before and after each test so a token
 * set in one cannot reach another's headers. The re-login and upload tests also start
 * UiTestServer, since the code under test reaches ApiUrls endpoints there, while only requests to
 * url reach the local handler.
 */
package com.calrolio.zhitaixin.user.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import api.ApiUrls;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import session.UserSession;

/** The old HTTP stack (HttpManager, HttpSender, ResultCallback) against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /** What the in-test server received, one entry per request. */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * String.valueOf turns a missing header into the text "null", so each list gains exactly one
     * entry per request.
     */
    private final List<String> contentTypes = new CopyOnWriteArrayList<>();
    private final List<String> authorizations = new CopyOnWriteArrayList<>();
    /** What it answers, in turn: status code and text. */
    private final List<Object[]> replies = Collections.synchronizedList(new ArrayList<Object[]>());
    /** While set, the server holds each request until it is counted down. */
    private volatile CountDownLatch hold;
    private HttpServer server;
    /**
     * Any path lands in the "/" context; this one is only the address HttpManager posts to.
     */
    private String url;

    @Before
    public void startServer() throws IOException {
        UserSession.clear();
        // Port 0 lets the system pick a free port, which is read back into url below; backlog 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                // The wait comes before anything is recorded, so during a burst the lists stay
                // empty until the latch opens. The interrupt is wrapped because the handler may
                // only throw IOException.
                if (hold != null) hold.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            bodies.add(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            contentTypes.add(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            authorizations.add(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            Object[] reply = replies.isEmpty() ? new Object[]{200, "{\"success\":true}"} : replies.remove(0);
            byte[] out = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, not the character count, so non-ASCII
            // replies are framed to their real size.
            ex.sendResponseHeaders((Integer) reply[0], out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/test.do";
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
        UserSession.clear();
    }

    @Test
    public void requestSendsTheEnvelopeWithParamsAsJson() throws Exception {
        // Three kinds of value go into param: a number, an Object array and a JSONObject. The
        // envelope wraps them with app_type, sys_type and a timestamp.
        RequestBody body = new RequestBody(new RequestParam("page", 2),
                new RequestParam("ids", new Object[]{7, 8}),
                new RequestParam("filter", new JSONObject().put("city", "Wuhan")));
        Recorder recorder = new Recorder();
        // With false, this call does not ask for the session token.
        HttpManager.request(url, recorder, body.toString(), false);
        recorder.awaitFinish();

        assertEquals(1, bodies.size());
        assertTrue(contentTypes.get(0).startsWith("application/json"));
        JSONObject sent = new JSONObject(bodies.get(0));
        assertEquals("user", sent.getString("app_type"));
        assertEquals("android", sent.getString("sys_type"));
        assertTrue(sent.getLong("timestamp") > 0);
        JSONObject param = sent.getJSONObject("param");
        // The number arrives as the string "2", while array items keep their numeric type (ids[1]
        // reads back as 8) and the nested object stays an object.
        assertEquals("2", param.get("page"));
        assertEquals(8, param.getJSONArray("ids").getInt(1));
        assertEquals("Wuhan", param.getJSONObject("filter").getString("city"));

        JSONArray list = new JSONArray().put("a");
        // With true and a JSONArray, RequestBody puts the array itself under param, so its text
        // equals ["a"].
        assertEquals(list.toString(), new JSONObject(new RequestBody(true, list).toString()).get("param").toString());
    }

    @Test
    public void authRequestCarriesTheTokenAndIsDroppedWhenLoggedOut() throws Exception {
        UserSession.getInstance().token = "tok-1";
        Recorder recorder = new Recorder();
        // With true, the session token is sent as "Bearer " plus UserSession's token.
        HttpManager.request(url, recorder, "{}", true);
        recorder.awaitFinish();
        assertEquals("Bearer tok-1", authorizations.get(0));

        UserSession.clear();
        Recorder dropped = new Recorder();
        HttpManager.request(url, dropped, "{}", true);
        // A dropped request gives no finish to wait for, so the test waits a fixed 300 ms and
        // drains the main looper. The server must still hold one body, and the recorder must have
        // had no callback at all, not even start.
        Thread.sleep(300);
        idleMain();
        assertEquals(1, bodies.size());
        assertTrue(dropped.events.isEmpty());
    }

    @Test
    public void replyIsJudgedByItsJsonNotByTheHttpStatus() throws Exception {
        // A 500 whose text holds a JSON object after a prefix is still handed to onSuccess whole;
        // neither the status nor success false turns it into a failure. Index 1 is read because
        // index 0 is start.
        replies.add(new Object[]{500, "warning: {\"success\":false,\"code\":3,\"msg\":\"busy\"}"});
        Recorder answered = new Recorder();
        HttpManager.request(url, answered, "{}", false);
        answered.awaitFinish();
        assertEquals("success warning: {\"success\":false,\"code\":3,\"msg\":\"busy\"}", answered.events.get(1));

        // A 200 whose text is not JSON fails with JSONException.
        replies.add(new Object[]{200, "<html>bad gateway</html>"});
        Recorder badJson = new Recorder();
        HttpManager.request(url, badJson, "{}", false);
        badJson.awaitFinish();
        assertEquals("failure JSONException", badJson.events.get(1));

        // With the server stopped the connection itself fails. The exception type can vary, so
        // only its name is matched, and the three events are start, failure, finish.
        server.stop(0);
        Recorder unreachable = new Recorder();
        HttpManager.request(url, unreachable, "{}", false);
        unreachable.awaitFinish();
        assertTrue(unreachable.events.get(1).startsWith("failure ") && unreachable.events.get(1).contains("Exception"));
        assertEquals(3, unreachable.events.size());
    }

    @Test
    public void aBurstOfRequestsWaitsForAFreeThreadAndEachIsAnswered() throws Exception {
        // Every handler thread blocks on this latch, so all 30 requests are in flight at once.
        hold = new CountDownLatch(1);
        List<Recorder> burst = new ArrayList<>();
        try {
            for (int i = 0; i < 30; i++) {
                burst.add(new Recorder());
                HttpManager.request(url, burst.get(i), "{}", false);
            }
        } finally {
            // The finally opens the latch even if a request call throws, so no handler thread
            // stays blocked when stopServer runs.
            hold.countDown();
        }
        // Every request must still reach finish, and the server must have seen all 30 bodies.
        for (Recorder recorder : burst) {
            recorder.awaitFinish();
        }
        assertEquals(30, bodies.size());
    }

    @Test
    public void expiredLoginIsRenewedAndTheRequestSentAgain() throws Exception {
        UiTestServer.start();
        // sReauthState is static and would otherwise carry over from an earlier test.
        HttpTask.sReauthState = 0;
        // Logged out, a -1 starts no re-login, and leaves the next one free to run.
        replies.add(new Object[]{200, "{\"success\":false,\"code\":-1}"});
        HttpManager.request(url, new Recorder(), "{}", false);
        // No Recorder is kept for this round, so a fixed wait and a drain let it complete before
        // the next request starts.
        Thread.sleep(300);
        idleMain();

        // Logged in with a stale token: the -1 reply must lead to a re-login and a resend of the
        // same request.
        UserSession session = UserSession.getInstance();
        session.token = "expired";
        session.userId = "1";
        replies.add(new Object[]{200, "{\"success\":false,\"code\":-1}"});
        Recorder recorder = new Recorder();
        HttpManager.request(url, recorder, "{}", true);
        recorder.awaitFinish();

        // The three bodies are the logged-out round, the request with the expired token, and the
        // resend; the re-login itself does not reach this server.
        assertEquals(3, bodies.size());
        assertEquals("Bearer expired", authorizations.get(1));
        assertEquals("Bearer " + UserSession.getInstance().token, authorizations.get(2));
        assertTrue(!"expired".equals(UserSession.getInstance().token));
        // The last event is finish, so the one before it is the resend's default reply.
        assertEquals("success {\"success\":true}", recorder.events.get(recorder.events.size() - 2));
    }

    @Test
    public void uploadSendsTheFileAndGetsItsUrl() throws Exception {
        UiTestServer.start();
        Recorder login = new Recorder();
        // Logs in through UiTestServer to get a token it accepts for the upload.
        HttpManager.request(ApiUrls.URL_LOGIN_BY_CODE, login, new RequestBody(
                new RequestParam("user_phone", "13800000001"),
                new RequestParam("user_phone_code", "123456")).toString(), false);
        login.awaitFinish();
        // Index 0 is start and index 1 the success text; substring(8) drops its 8-character
        // "success " prefix.
        UserSession.getInstance().token = new JSONObject(login.events.get(1).substring(8))
                .getJSONObject("data").getString("token");
        File file = File.createTempFile("scan", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});

        Recorder upload = new Recorder();
        HttpManager.upload(upload, ApiUrls.UPLOAD_FILE, file.getPath());
        long end = System.currentTimeMillis() + 10000;
        // The first event is awaited directly because upload is expected to report success as its
        // very first callback.
        while (upload.events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idleMain();
        }
        assertTrue(upload.events.get(0), upload.events.get(0).startsWith("success "));
        JSONObject reply = new JSONObject(upload.events.get(0).substring(8));
        assertTrue(reply.getBoolean("success"));
        // The data field is a URL, and fetching it must return the same four bytes.
        try (InputStream in = new URL(reply.getString("data")).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3, 4}, readAll(in));
        }
    }

    /**
     * Records the callbacks in order: start, success text or failure type, finish; one that does
     * not run on the main thread is marked "off-main".
     */
    static class Recorder extends MainThreadResponseHandler {
        /**
         * May be written from any thread and is read by the polling loop.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        private void add(String event) {
            // Looper.myLooper() is null on a thread without a looper, which also counts as
            // off-main.
            events.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main ") + event);
        }

        @Override
        public void onStart() {
            add("start");
        }

        @Override
        public void onSuccess(String content) {
            add("success " + content);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Only the exception's simple name is kept and content is ignored; a null error
            // records "failure null".
            add("failure " + (error == null ? null : error.getClass().getSimpleName()));
        }

        @Override
        public void onFinish() {
            add("finish");
        }

        /**
         * Polls for up to 10 s, idling the main looper every 10 ms so posted callbacks run. The
         * match is on the exact text "finish", so a finish delivered off the main thread does not
         * count, and the assertion message lists what did arrive.
         */
        void awaitFinish() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!events.contains("finish") && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                idleMain();
            }
            assertTrue("no finish: " + events, events.contains("finish"));
        }
    }

    static void idleMain() {
        // Runs every task already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read reports no more bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
