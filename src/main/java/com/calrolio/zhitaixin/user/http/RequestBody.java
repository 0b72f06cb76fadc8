/*
 * JSON envelope for API calls: each constructor fills the same fixed fields (app type, sign,
 * system type, current time in milliseconds, version name) and puts the payload under "param". The
 * payload is either an object as given or a JSON object built from RequestParam key/value pairs.
 */
package com.calrolio.zhitaixin.user.http;

import com.calrolio.zhitaixin.user.KyyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBody extends JSONObject
{
  /**
   * true puts data under "param" as is. false requires a List of RequestParam, else
   * ClassCastException.
   */
  public RequestBody(boolean asIs, Object data)
  {
    if (asIs)
    {
      populate(data, null);
      return;
    }
    populate(null, (List)data);
  }

  public RequestBody(RequestParam... params)
  {
    ArrayList list = new ArrayList();
    int i = params.length;
    for (int j = 0; j < i; j++)
    {
      RequestParam param = params[j];
      list.add(param);
    }
    populate(null, list);
  }

  public RequestBody(List<RequestParam> params)
  {
    populate(null, params);
  }

  public final void populate(Object data, List params)
  {
    try
    {
      put("app_type", "user");
      put("sign", "sign");
      put("sys_type", "android");
      put("timestamp", System.currentTimeMillis());
      put("version", KyyApplication.versionCodename);
      // With data null, params must be non-null or the iterator call throws NullPointerException.
      if (data == null)
      {
        JSONObject paramJson = new JSONObject();
        Iterator iterator = params.iterator();
        while (iterator.hasNext())
        {
          RequestParam param = (RequestParam)iterator.next();
          // JSONObject and JSONArray values stay nested; anything else becomes its String.valueOf
          // text, so null becomes "null".
          if (((param.value instanceof JSONObject)) || ((param.value instanceof JSONArray)))
            paramJson.put(param.getKey(), param.value);
          else
            paramJson.put(param.getKey(), param.getValue());
        }
        put("param", paramJson);
      }
      else
      {
        put("param", data);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
