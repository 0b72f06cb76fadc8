/*
 * Uploads one file as a multipart POST, run through ThreadUtils by HttpManager.upload. It lazily
 * creates HttpManager.uploadClient with 60-second read and write timeouts. It then sends the file
 * as the single "file" part with the session's Bearer token and reports the outcome through the
 * given handler.
 */
package com.calrolio.zhitaixin.user.http;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import session.UserSession;

public final class UploadTask implements Runnable {

    public final String filePath;

    public final String url;

    public final MainThreadResponseHandler callback;

    public UploadTask(MainThreadResponseHandler callback, String filePath, String url) {
        this.filePath = filePath;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ResponseHandler apiRequestListener = callback;
        // The client is created on the first upload and reused afterwards. HttpManager.cancelByTag
        // reads the same field to find calls to cancel.
        if (HttpManager.uploadClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            builder.writeTimeout(60L, unit);
            builder.readTimeout(60L, unit);
            HttpManager.uploadClient = builder.build();
        }
        File file = new File(filePath);
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        multiBuilder.setType(MultipartBody.FORM);
        String name = file.getName();
        String mediaType = "multipart/form-data";
        MediaType type = MediaType.get(mediaType);
        // The part body streams the file itself with type multipart/form-data. OkHttp reads the
        // file when the request is written, not here.
        okhttp3.RequestBody stream = okhttp3.RequestBody.create(type, file);
        // Builds the Content-Disposition value with part name "file" and, when present, the file
        // name. Each value is put in quotes.
        StringBuilder sb = new StringBuilder();
        // Example: a filePath of /data/x/a.png gives form-data; name="file"; filename="a.png",
        // since getName() keeps only the last path element.
        sb.append("form-data; name=");
        sb.append('"').append("file").append('"');
        if (name != null) {
            sb.append("; filename=");
            sb.append('"').append(name).append('"');
        }
        String disposition = sb.toString();
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("Content-Disposition", disposition);
        MultipartBody.Part part = MultipartBody.Part.create(headersBuilder.build(), stream);
        multiBuilder.addPart(part);
        MultipartBody body = multiBuilder.build();
        Request.Builder builder1 = new Request.Builder();
        builder1.header("Authorization", "Bearer "+ UserSession.getInstance().token);
        builder1.url(url);
        builder1.method("POST", body);
        // Tags the request with its file path, so HttpManager.cancelByTag(filePath) can match and
        // cancel this upload.
        builder1.tag(Object.class, filePath);
        Request build = builder1.build();
        try {
            Call call = HttpManager.uploadClient.newCall(build);
            // Runs synchronously. A non-success response reports a failure with a null exception and
            // an empty message, and no finish is sent. The results go through the handler's
            // Looper, as the callers touch their views in them.
            Response rep = call.execute();
            // The failed response is closed before reporting, to release its connection. A
            // successful one is closed by reading its body with string().
            if (!rep.isSuccessful()) {
                rep.close();
                apiRequestListener.sendFailureMessage(null, "");
            }
            else {
                apiRequestListener.sendSuccessMessage(200, rep.body().string());
            }
        } catch (IOException e) {
            // An IOException, including one from cancellation through cancelByTag, reports failure
            // with the exception and an empty message.
            apiRequestListener.sendFailureMessage(e, "");
            e.printStackTrace();
        }
    }
}
