/*
 * Serves as the central entry point for HTTP calls. request() builds the header list, wraps the
 * call data in a RetryListener and submits an HttpTask to the pool of the shared
 * AsyncHttpExecutor. get() enqueues on a separately built OkHttpClient that uses the system trust
 * store, and upload() hands a file to UploadTask, whose client is kept in uploadClient. The static
 * headers list is shared state: authenticated requests overwrite it and every request copies from
 * it, so access to it goes through the class lock.
 */
package com.calrolio.zhitaixin.user.http;

import com.calrolio.zhitaixin.user.utils.CommonUtils;

import common.ThreadUtils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import request.RequestHolder;

import session.UserSession;

import store.UserInfoStore;

/**
 * 请求管理类
 *
 */
public final class HttpManager {

    public static AsyncHttpExecutor clientHolder;

    public static OkHttpClient client;

    public static OkHttpClient uploadClient;

    public static ArrayList<RequestParam> headers = new ArrayList<>();

    /**
     * Lazily creates the single executor holder under the class lock. Every later call returns the
     * same object, whose pool and client all request() calls share.
     */
    public static synchronized AsyncHttpExecutor getHolder() {
        if(clientHolder == null) {
            clientHolder = new AsyncHttpExecutor();
        }
        if(headers == null) {
            headers = new ArrayList<>();
        }
        return clientHolder;
    }

    /**
     * The trust managers come from TrustManagerFactory with a null KeyStore, which uses the
     * platform's default CA set. The SSL context is rebuilt on every call, but the client is built
     * only while still null, so later calls return the first client. If a caught exception occurs
     * first, the current client value is returned, which is null on a first call.
     */
    public static synchronized OkHttpClient getClient() {
        if (headers == null) {
            headers = new ArrayList<>();
        }
        SSLContext sslContext;
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            if (client == null) {
                OkHttpClient.Builder default_builder =
                        new OkHttpClient.Builder();
                TimeUnit unit = TimeUnit.SECONDS;
                default_builder.connectTimeout(20L, unit);
                default_builder.readTimeout(20L, unit);
                default_builder.writeTimeout(20L, unit);
                default_builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
                default_builder.hostnameVerifier(new TrustAllHostnameVerifier());
                client = default_builder.build();
            }
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return client;
    }

    public static void get(String url, MainThreadResponseHandler callBack, RequestParam... params) {
        try {
            OkHttpClient client = getClient();
            Request.Builder builder = new Request.Builder();
            String urlStr = buildUrl(url, params);
            builder.url(urlStr);
            Request request = builder.build();
            Call call = client.newCall(request);
            // onStart is sent only after the request is built. An exception raised before enqueue
            // is only printed, and the handler then receives no failure message.
            callBack.onStart();
            call.enqueue(new ResponseCallbackAdapter(callBack));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void upload(MainThreadResponseHandler callback, String url, String fileName) {
        ThreadUtils.execute(new UploadTask(callback, fileName, url));
    }


    /**
     * Cancels every queued and running call of the dispatcher, but only on the holder's client.
     * Calls on HttpManager.client or uploadClient are untouched.
     */
    public static void cancelAll() {
        OkHttpClient client = getHolder().client;
        if(client != null) {
            for(Call call: client.dispatcher().queuedCalls()) {
                call.cancel();
            }
            for(Call call: client.dispatcher().runningCalls()) {
                call.cancel();
            }
        }
    }

    public static void request(String url, ResponseHandler responseHandler, String body, boolean needAuth) {
        // For authenticated calls, an expired token triggers a refresh first. If the user is still
        // not logged in, the request is dropped without any callback to the handler.
        if(needAuth) {
            if (CommonUtils.isTokenExpired(UserSession.getInstance().token)) {
                UserInfoStore.getInstance().refresh();
            }
            if(!UserSession.isLoggedIn()) {
                return;
            }
            ArrayList<RequestParam> reqparam = new ArrayList<>(1);
            reqparam.add(new RequestParam("Authorization", "Bearer " + UserSession.getInstance().token));
            // The shared list is replaced by the single Authorization header and copied into the
            // holder's list. Nothing clears it afterwards, so later requests with needAuth false
            // also take this header from the copy below.
            synchronized (HttpManager.class) {
            HttpManager.headers.clear();
            HttpManager.headers.addAll(reqparam);
            getHolder().headers.clear();
            if (HttpManager.headers != null) {
                for (int i = 0; i < HttpManager.headers.size(); i++) {
                    getHolder().headers.add(HttpManager.headers.get(i));
                }
            }
            }
        }
        RequestListener listener = new RetryListener(url, responseHandler, body, needAuth);
        ArrayList<RequestParam> headerInfo;
        synchronized (HttpManager.class) {
        if (HttpManager.headers != null && HttpManager.headers.size() > 0) {
            // A copy, since the next request clears and refills the shared list while this one waits
            // in the pool.
            headerInfo = new ArrayList<>(HttpManager.headers);
        }
        else {
            headerInfo = new ArrayList<>();
            headerInfo.add(new RequestParam("Content-Type", "application/json"));
        }
        }
        // getHolder() is called twice but returns the same executor, so the task runs on that pool
        // with that executor's client.
        getHolder().executor.submit(new HttpTask(getHolder().client, headerInfo, new RequestHolder(url, body), responseHandler, listener));
    }

    /**
     * Keeps the original arguments of request() so AuthRetryTask can resend the same call
     * unchanged after reauthentication.
     */
    static class RetryListener implements RequestListener {

        String url;

        ResponseHandler handler;

        String body;

        boolean authRequired;

        public RetryListener(String url, ResponseHandler handler, String body, boolean authRequired) {
            this.url = url;
            this.handler = handler;
            this.body = body;
            this.authRequired = authRequired;
        }

    }

    /**
     * Joins parameters as key=value pairs after a '?', separated by '&', without URL-encoding.
     * Example: url "u" with a=1 and b=2 gives "u?a=1&b=2". With no parameters the url is returned
     * as is.
     */
    public static String buildUrl(String url, RequestParam... params) {
        StringBuffer sb = new StringBuffer();
        if (params.length > 0) {
            sb.append(url + "?");
            boolean first = true;
            for (RequestParam param : params) {
                if (!first) {
                    sb.append("&" + param.getKey() + "=" + param.getValue());
                } else {
                    sb.append(param.getKey() + "=" + param.getValue());
                    first = false;
                }
            }
        } else {
            sb.append(url);
        }
        return sb.toString();
    }

    /**
     * Cancels calls on uploadClient whose Object tag equals the given string. UploadTask tags each
     * upload with its file path, so passing that path cancels that upload whether it is queued or
     * running. Nothing happens before the first upload has created the client.
     */
    public static void cancelByTag(String tag) {
        if (uploadClient == null) {
            return;
        }
        for (Call call : uploadClient.dispatcher().queuedCalls()) {
            if (call.request().tag(Object.class).equals(tag)) {
                call.cancel();
            }
        }
        for (Call call : uploadClient.dispatcher().runningCalls()) {
            if (call.request().tag(Object.class).equals(tag)) {
                call.cancel();
            }
        }
    }
}
