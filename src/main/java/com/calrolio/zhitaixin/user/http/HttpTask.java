/*
 * Runnable that reports start, then hands its request to HttpSender with a ResultCallback built
 * around itself, so the callback can reach this task's handler and holder. If building or
 * enqueuing throws, it reports failure and finish itself.
 */
package com.calrolio.zhitaixin.user.http;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import request.RequestHolder;

public final class HttpTask
  implements Runnable
{
  public static int sReauthState;
  public final OkHttpClient client;
  public final ResponseHandler callback;
  public final RequestHolder requestInfo;
  public final RequestListener listener;
  public final ArrayList<RequestParam> headers;

  public HttpTask(OkHttpClient client, ArrayList<RequestParam> headers, RequestHolder requestInfo, ResponseHandler callback, RequestListener listener)
  {
    this.client = client;
    this.headers = headers;
    this.requestInfo = requestInfo;
    this.callback = callback;
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    if (this.callback != null)
      this.callback.sendStartMessage();
    try
    {
      HttpSender.send(this.client, this.headers, this.requestInfo, new ResultCallback(this));
      return;
    }
    catch (Exception e)
    {
      if (this.callback != null)
      {
        this.callback.sendFailureMessage(e, "请求失败");
        this.callback.sendFinishMessage();
      }
      // After a failed send the params list is cleared and dropped, as ResultCallback also does,
      // so the holder cannot be resent with them.
      if (this.requestInfo.params != null)
      {
        this.requestInfo.params.clear();
        this.requestInfo.params = null;
      }
    }
  }
}
