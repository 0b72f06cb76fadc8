package com.calrolio.zhitaixin.user.http;

import android.text.TextUtils;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import request.RequestHolder;

public final class HttpSender
{
  public static void send(OkHttpClient paramHttpClient, ArrayList<RequestParam> paramArrayList, RequestHolder paramRequestHolder, ResultCallback paramResultCallback)
    throws Exception
  {
    try
    {
      Request.Builder localBuilder = new Request.Builder();
      // Pairs from paramArrayList go into the builder first, ahead of the fixed Connection and
      // Charset pairs.
      if (paramArrayList != null)
      {
        int i = paramArrayList.size();
        for (int j = 0; j < i; j++)
        {
          RequestParam localRequestParam2 = (RequestParam)paramArrayList.get(j);
          localBuilder.addHeader(localRequestParam2.getKey(), localRequestParam2.getValue());
        }
      }
      localBuilder.addHeader("Connection", "Keep-Alive");
      localBuilder.addHeader("Charset", "UTF-8");
      if (paramRequestHolder != null)
      {
        localBuilder.url(paramRequestHolder.url);
        ArrayList localArrayList = (ArrayList)paramRequestHolder.params;
        FormBody.Builder localBuilder1 = new FormBody.Builder();
        // A non-null list, even an empty one, makes the request a POST built from its pairs.
        if (localArrayList != null)
        {
          int m = localArrayList.size();
          if (m > 0)
            for (int n = 0; n < m; n++)
            {
              RequestParam localRequestParam1 = (RequestParam)localArrayList.get(n);
              localBuilder1.add(localRequestParam1.getKey(), localRequestParam1.getValue());
            }
          localBuilder.method("POST", localBuilder1.build());
        }
        // A non-empty body is applied after the params and is trimmed first.
        String str = (String)paramRequestHolder.body;
        if (!TextUtils.isEmpty(str))
        {
          // Any text containing both '{' and '}' is sent as JSON, so a{b} counts as JSON while
          // [1,2] goes as MARKDOWN_TYPE.
          if ((str.contains("{")) && (str.contains("}")))
          {
            localBuilder.method("POST", okhttp3.RequestBody.create(MediaTypes.JSON_TYPE, str.trim()));
          }
          else
          {
            localBuilder.method("POST", okhttp3.RequestBody.create(MediaTypes.MARKDOWN_TYPE, str.trim()));
          }
        }
      }
      Request localRequest = localBuilder.build();
      // A null client throws NullPointerException here, before the call is created.
      paramHttpClient.getClass();
      paramHttpClient.newCall(localRequest).enqueue(paramResultCallback);
      return;
    }
    catch (Exception localException)
    {
      // The exception is rethrown unchanged, and HttpTask.run reports it.
      throw localException;
    }
  }
}
