/*
 * Key/value pair for form fields and JSON params; arrays and Collections are converted to a
 * JSONArray element by element, so RequestBody nests them instead of stringifying them.
 */
package com.calrolio.zhitaixin.user.http;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;

public final class RequestParam
{
  public final String key;
  public Object value;

  public RequestParam(String key, Object value)
  {
    this.key = key;
    this.value = value;
    if ((value instanceof Object[]))
    {
      JSONArray array = new JSONArray();
      int k = 0;
      while (k < ((Object[])value).length)
      {
        array.put(((Object[])value)[k]);
        k++;
      }
      this.value = array;
      return;
    }
    if ((value instanceof Collection))
    {
      JSONArray array = new JSONArray();
      Iterator iterator = ((Collection)value).iterator();
      while (iterator.hasNext())
      {
        Object element = iterator.next();
        array.put(element);
      }
      this.value = array;
    }
  }

  public final String getKey()
  {
    return String.valueOf(this.key);
  }

  /**
   * Stringifies the value, so a JSONArray gives its JSON text and null gives "null".
   */
  public final String getValue()
  {
    return String.valueOf(this.value);
  }
}
