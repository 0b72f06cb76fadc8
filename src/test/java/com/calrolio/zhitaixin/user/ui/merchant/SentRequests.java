/*
 * Records each request sent through HttpManager's holder by using reflection to replace its
 * OkHttpClient with a copy that has an interceptor. The interceptor stores the URL path and the
 * body, then passes the request on. Both lists are written and read under the instance lock,
 * because requests run on executor threads while tests read on the main thread.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import com.calrolio.zhitaixin.user.http.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okio.Buffer;

/** Records the "param" of each request the app sends through HttpManager, by path. */
final class SentRequests {
    private final List<String> paths = new ArrayList<>();
    private final List<String> bodies = new ArrayList<>();

    SentRequests() throws ReflectiveOperationException {
        Field client = HttpManager.getHolder().getClass().getDeclaredField("client");
        client.setAccessible(true);
        // newBuilder keeps the existing client's settings; the interceptor is the only addition.
        OkHttpClient recording = HttpManager.getHolder().client.newBuilder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(body);
            }
            synchronized (this) {
                paths.add(chain.request().url().encodedPath());
                bodies.add(body.readUtf8());
            }
            return chain.proceed(chain.request());
        }).build();
        // Only requests made after this assignment are recorded.
        client.set(HttpManager.getHolder(), recording);
    }

    /** The params of the last request to a path ending in the given one, or null. */
    synchronized JSONObject last(String path) {
        for (int i = paths.size() - 1; i >= 0; i--) {
            if (paths.get(i).endsWith(path)) {
                try {
                    return new JSONObject(bodies.get(i)).getJSONObject("param");
                } catch (JSONException e) {
                    // A body that is not JSON, or that has no param object, fails the test.
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }
}
