/*
 * Builds one OkHttp request from extra headers and a RequestHolder, then enqueues it so the
 * outcome arrives asynchronously on the given ResultCallback. The holder supplies the URL and,
 * optionally, a form or text body. Any exception raised while building or enqueuing is rethrown to
 * the caller.
 */
package com.calrolio.zhitaixin.user.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import request.RequestHolder;

public final class HttpSender
{
  public static void send(OkHttpClient client, ArrayList<RequestParam> headers, RequestHolder holder, ResultCallback callback)
    throws Exception
  {
    try
    {
      Request.Builder builder = new Request.Builder();
      // Pairs from headers go into the builder first, ahead of the fixed Connection and
      // Charset pairs.
      if (headers != null)
      {
        int i = headers.size();
        for (int j = 0; j < i; j++)
        {
          RequestParam header = headers.get(j);
          builder.addHeader(header.getKey(), header.getValue());
        }
      }
      builder.addHeader("Connection", "Keep-Alive");
      builder.addHeader("Charset", "UTF-8");
      // With params null and body empty, the builder keeps OkHttp's default GET.
      if (holder != null)
      {
        builder.url(holder.url);
        List<RequestParam> params = holder.params;
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null)
        {
          int m = params.size();
          if (m > 0)
            for (int n = 0; n < m; n++)
            {
              RequestParam param = params.get(n);
              formBuilder.add(param.getKey(), param.getValue());
            }
          // A non-null but empty params list still yields a POST with an empty form.
          builder.method("POST", formBuilder.build());
        }
        String body = holder.body;
        if (!TextUtils.isEmpty(body))
        {
          // This is set after the form, so a non-empty body replaces it; braces anywhere mark
          // JSON, e.g. "a{b}" is sent as JSON and "ab" as MediaTypes.MARKDOWN_TYPE.
          if ((body.contains("{")) && (body.contains("}")))
          {
            builder.method("POST", okhttp3.RequestBody.create(MediaTypes.JSON_TYPE, body.trim()));
          }
          else
          {
            builder.method("POST", okhttp3.RequestBody.create(MediaTypes.MARKDOWN_TYPE, body.trim()));
          }
        }
      }
      Request request = builder.build();
      client.getClass();
      client.newCall(request).enqueue(callback);
      return;
    }
    catch (Exception e)
    {
      throw e;
    }
  }
}
