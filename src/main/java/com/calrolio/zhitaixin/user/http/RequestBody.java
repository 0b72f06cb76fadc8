package com.calrolio.zhitaixin.user.http;

import com.calrolio.zhitaixin.user.KyyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON envelope holding fixed app fields plus a "param" entry with the caller's data.
 */
public final class RequestBody extends JSONObject
{
  /**
   * true puts paramObject under "param" as is. false requires a List of RequestParam, else
   * ClassCastException.
   */
  public RequestBody(boolean paramBoolean, Object paramObject)
  {
    if (paramBoolean)
    {
      populate(paramObject, null);
      return;
    }
    populate(null, (List)paramObject);
  }

  public RequestBody(RequestParam... RequestParams)
  {
    ArrayList localArrayList = new ArrayList();
    int i = RequestParams.length;
    for (int j = 0; j < i; j++)
    {
      RequestParam localRequestParam = RequestParams[j];
      localArrayList.add(localRequestParam);
    }
    populate(null, localArrayList);
  }

  public RequestBody(List<RequestParam> paramList)
  {
    populate(null, paramList);
  }

  public final void populate(Object paramObject, List paramList)
  {
    try
    {
      put("app_type", "user");
      put("sign", "sign");
      put("sys_type", "android");
      put("timestamp", System.currentTimeMillis());
      put("version", KyyApplication.versionCodename);
      // With no object, a null list throws NullPointerException below, which the JSONException
      // catch does not handle.
      if (paramObject == null)
      {
        JSONObject localJSONObject = new JSONObject();
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext())
        {
          RequestParam localRequestParam = (RequestParam)localIterator.next();
          // JSONObject and JSONArray values nest as they are. Anything else is stored as its
          // String.valueOf text, so 5 becomes "5" and null becomes "null".
          if (((localRequestParam.value instanceof JSONObject)) || ((localRequestParam.value instanceof JSONArray)))
            localJSONObject.put(localRequestParam.getKey(), localRequestParam.value);
          else
            localJSONObject.put(localRequestParam.getKey(), localRequestParam.getValue());
        }
        put("param", localJSONObject);
      }
      else
      {
        put("param", paramObject);
      }
    }
    catch (JSONException localJSONException)
    {
      // A JSONException leaves only the keys written before it.
      localJSONException.printStackTrace();
    }
  }
}
