package com.calrolio.zhitaixin.user.http;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;

public final class RequestParam
{
  public final String key;
  public Object value;

  public RequestParam(String paramString, Object paramObject)
  {
    this.key = paramString;
    this.value = paramObject;
    // Object arrays and Collections become a JSONArray of their elements, so RequestBody nests
    // them. Primitive arrays such as int[] are not Object[] and stay as they are.
    if ((paramObject instanceof Object[]))
    {
      JSONArray localJSONArray2 = new JSONArray();
      int k = 0;
      while (k < ((Object[])paramObject).length)
      {
        localJSONArray2.put(((Object[])paramObject)[k]);
        k++;
      }
      this.value = localJSONArray2;
      return;
    }
    if ((paramObject instanceof Collection))
    {
      JSONArray localJSONArray1 = new JSONArray();
      Iterator localIterator = ((Collection)paramObject).iterator();
      while (localIterator.hasNext())
      {
        Object localObject = localIterator.next();
        localJSONArray1.put(localObject);
      }
      this.value = localJSONArray1;
    }
  }

  /**
   * Both getters use String.valueOf, so a null key or value reads as "null".
   */
  public final String getKey()
  {
    return String.valueOf(this.key);
  }

  public final String getValue()
  {
    return String.valueOf(this.value);
  }
}
