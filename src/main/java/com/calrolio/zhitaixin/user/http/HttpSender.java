package com.calrolio.zhitaixin.user.http;

import android.text.TextUtils;

import java.util.ArrayList;

import pb.b0_2;
import pb.v;
import pb.x_2;
import request.RequestHolder;

public final class HttpSender
{
  public static void send(v paramHttpClient, ArrayList<RequestParam> paramArrayList, RequestHolder paramRequestHolder, ResultCallback paramResultCallback)
    throws Exception
  {
    try
    {
      x_2.a_2 localBuilder = new x_2.a_2();
      // Pairs from paramArrayList go into the builder first, ahead of the fixed Connection and
      // Charset pairs.
      if (paramArrayList != null)
      {
        int i = paramArrayList.size();
        for (int j = 0; j < i; j++)
        {
          RequestParam localRequestParam2 = (RequestParam)paramArrayList.get(j);
          localBuilder.a(localRequestParam2.getKey(), localRequestParam2.getValue());
        }
      }
      localBuilder.a("Connection", "Keep-Alive");
      localBuilder.a("Charset", "UTF-8");
      if (paramRequestHolder != null)
      {
        localBuilder.f(paramRequestHolder.url);
        ArrayList localArrayList = (ArrayList)paramRequestHolder.params;
        pb.o.a_2 localBuilder1 = new pb.o.a_2();
        // A non-null list, even an empty one, makes the request a POST built from its pairs.
        if (localArrayList != null)
        {
          int m = localArrayList.size();
          if (m > 0)
            for (int n = 0; n < m; n++)
            {
              RequestParam localRequestParam1 = (RequestParam)localArrayList.get(n);
              localBuilder1.a(localRequestParam1.getKey(), localRequestParam1.getValue());
            }
          localBuilder.d("POST", new pb.o(localBuilder1.b, localBuilder1.c));
        }
        // A non-empty body is applied after the params and is trimmed first.
        String str = (String)paramRequestHolder.body;
        if (!TextUtils.isEmpty(str))
        {
          // Any text containing both '{' and '}' is sent as JSON, so a{b} counts as JSON while
          // [1,2] goes as MARKDOWN_TYPE.
          if ((str.contains("{")) && (str.contains("}")))
          {
            localBuilder.d("POST", b0_2.c(MediaTypes.JSON_TYPE, str.trim()));
          }
          else
          {
            localBuilder.d("POST", b0_2.c(MediaTypes.MARKDOWN_TYPE, str.trim()));
          }
        }
      }
      x_2 localRequest = localBuilder.b();
      // A null client throws NullPointerException here, before the call is created.
      paramHttpClient.getClass();
      new tb.e_2(paramHttpClient, localRequest, false).d(paramResultCallback);
      return;
    }
    catch (Exception localException)
    {
      // The exception is rethrown unchanged, and HttpTask.run reports it.
      throw localException;
    }
  }
}
