package com.calrolio.zhitaixin.user.http;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

import common.ThreadUtils;
import okhttp3.Call;
import okhttp3.Response;
import request.RequestHolder;

/**
 * Receives the outcome of the call started by HttpSender.send and reports it to the task's
 * ResponseHandler, which may be null.
 */
public final class ResultCallback
  implements okhttp3.Callback
{
  public final HttpTask task;

  public ResultCallback(HttpTask paramHttpTask)
  {
    this.task = paramHttpTask;
  }

  @Override
  public final void onFailure(Call paramCall, IOException paramIOException)
  {
    // Errors whose text contains "closed" end here: no failure or finish message is sent, and the
    // request params are left in place.
    if (paramIOException.toString().contains("closed"))
      return;
    ResponseHandler localResponseHandler = this.task.callback;
    if (localResponseHandler != null)
    {
      localResponseHandler.sendFailureMessage(paramIOException, "请求失败");
      this.task.callback.sendFinishMessage();
    }
    RequestHolder localRequestHolder = this.task.requestInfo;
    // Params are dropped after a failure so the holder does not keep them.
    if (localRequestHolder.params != null)
    {
      ((ArrayList)localRequestHolder.params).clear();
      localRequestHolder.params = null;
    }
  }

  @Override
  public final void onResponse(Call paramCall, Response paramResponse)
    throws IOException
  {
    // Locking on the task means the handlers for one task run one at a time.
    synchronized (this.task)
    {
      RequestHolder localRequestHolder = this.task.requestInfo;
      if (localRequestHolder.params != null)
      {
        ((ArrayList)localRequestHolder.params).clear();
        localRequestHolder.params = null;
      }
      if (this.task.callback != null)
      {
        String str1 = paramResponse.body().string();
        try
        {
          SafeJSONObject localSafeJSONObject = new SafeJSONObject(str1);
          // Only success=false together with code -1 fails this test. A body without "code" gives
          // optInt 0, which counts as success.
          if ((localSafeJSONObject.optBoolean("success")) || (localSafeJSONObject.optInt("code") != -1))
          {
            this.task.callback.sendSuccessMessage(200, str1);
            this.task.callback.sendFinishMessage();
            return;
          }
          // For code -1 no finish message is sent here; AuthRetryTask takes over on the posted
          // thread.
          ThreadUtils.execute(new AuthRetryTask(this));
          return;
        }
        catch (JSONException localJSONException)
        {
          this.task.callback.sendFailureMessage(localJSONException, "请求失败");
          this.task.callback.sendFinishMessage();
          return;
        }
      }
      paramResponse.close();
      return;
    }
  }
}
