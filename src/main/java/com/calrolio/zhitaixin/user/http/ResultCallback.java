/*
 * Receives OkHttp's result for one HttpTask and forwards it to the task's handler, clearing the
 * holder's params in every path that reaches them. A parsed body counts as success unless success
 * is not true and code is -1, which instead starts an AuthRetryTask.
 */
package com.calrolio.zhitaixin.user.http;

import java.io.IOException;

import org.json.JSONException;

import common.ThreadUtils;
import okhttp3.Call;
import okhttp3.Response;

public final class ResultCallback
  implements okhttp3.Callback
{
  public final HttpTask task;

  public ResultCallback(HttpTask task)
  {
    this.task = task;
  }

  @Override
  public final void onFailure(Call call, IOException e)
  {
    // Failures whose text contains "closed" are ignored entirely: no failure or finish message is
    // sent.
    if (e.toString().contains("closed"))
      return;
    if (this.task.callback != null)
    {
      this.task.callback.sendFailureMessage(e, "请求失败");
      this.task.callback.sendFinishMessage();
    }
    if (this.task.requestInfo.params != null)
    {
      this.task.requestInfo.params.clear();
      this.task.requestInfo.params = null;
    }
  }

  @Override
  public final void onResponse(Call call, Response response)
    throws IOException
  {
    synchronized (this.task)
    {
      if (this.task.requestInfo.params != null)
      {
        this.task.requestInfo.params.clear();
        this.task.requestInfo.params = null;
      }
      if (this.task.callback != null)
      {
        String body = response.body().string();
        try
        {
          SafeJSONObject json = new SafeJSONObject(body);
          // optInt gives 0 for a missing code, so {"msg":"x"} counts as success; only code -1
          // without success true falls through.
          if ((json.optBoolean("success")) || (json.optInt("code") != -1))
          {
            this.task.callback.sendSuccessMessage(200, body);
            this.task.callback.sendFinishMessage();
            return;
          }
          ThreadUtils.execute(new AuthRetryTask(this));
          return;
        }
        catch (JSONException e)
        {
          this.task.callback.sendFailureMessage(e, "请求失败");
          this.task.callback.sendFinishMessage();
          return;
        }
      }
      response.close();
      return;
    }
  }
}
