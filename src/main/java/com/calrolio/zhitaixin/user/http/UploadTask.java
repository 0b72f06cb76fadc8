package com.calrolio.zhitaixin.user.http;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import pb.c0_2;
import pb.q_2;
import pb.t;
import pb.u_2;
import pb.v;
import pb.x_2;
import pb.y_2;

import session.UserSession;

/**
 * Runs one blocking multipart upload of a single file on the calling thread.
 */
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
        // uploadClient is created on first use, with 60 second timeouts.
        if (HttpManager.uploadClient == null) {
            v.a_2 builder = new v.a_2(new v());
            TimeUnit unit = TimeUnit.SECONDS;
            builder.z = qb.c_2.b(60L, unit);
            builder.b(60L, unit);
            HttpManager.uploadClient = new v(builder);
        }
        File file = new File(filePath);
        u_2.a_2 multiBuilder = new u_2.a_2();
        multiBuilder.b(u_2.f_3);
        String name = file.getName();
        String mediaType = "multipart/form-data";
        t type = t.a_2.b(mediaType);
        y_2 stream = new y_2(file, type);
        // Builds the Content-Disposition value with part name "file" and, when present, the file
        // name. Each value goes through u_2.b_2.a.
        StringBuilder sb = new StringBuilder();
        sb.append("form-data; name=");
        u_2.b_2.a("file", sb);
        if (name != null) {
            sb.append("; filename=");
            u_2.b_2.a(name, sb);
        }
        String disposition = sb.toString();
        q_2.a_2 headersBuilder = new q_2.a_2();
        headersBuilder.c("Content-Disposition", disposition);
        u_2.c_2 part = u_2.c_2.a_2.a(headersBuilder.d(), stream);
        multiBuilder.c.add(part);
        u_2 body = multiBuilder.a();
        x_2.a_2 builder1 = new x_2.a_2();
        builder1.c("Authorization", "Bearer "+ UserSession.getInfo().token);
        builder1.f(url);
        builder1.d("POST", body);
        // The file path is stored as a tag under Object.class so HttpManager.cancelByTag can find
        // this call.
        builder1.e(Object.class, filePath);
        x_2 build = builder1.b();
        try {
            tb.e_2 call = new tb.e_2(HttpManager.uploadClient, build, false);
            // Runs synchronously. A non-success response calls onFailure with a null exception and
            // an empty message, and onFinish is never called.
            c0_2 rep = call.e();
            if (!rep.e()) {
                apiRequestListener.onFailure(null, "");
            }
            else {
                apiRequestListener.onSuccess(rep.g.g());
            }
        } catch (IOException e) {
            apiRequestListener.onFailure(e, "");
            e.printStackTrace();
        }
    }
}
