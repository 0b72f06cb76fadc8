/*
 * JSONObject that parses text after skipping any prefix before the JSON starts.
 */
package com.calrolio.zhitaixin.user.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SafeJSONObject extends JSONObject
{
  public SafeJSONObject(String text)
    throws JSONException
  {
    super(trimLeading(text));
  }

  // Drops everything before the first '{' or '['
  private static String trimLeading(String text)
  {
    if (!TextUtils.isEmpty(text))
    {
      int i = 0;
      while ((i < text.length()) && (text.charAt(i) != '{') && (text.charAt(i) != '['))
        i++;
      // If neither character occurs, i reaches the length and an empty string is parsed, which
      // throws JSONException.
      if (i > 0)
        text = text.substring(i);
    }
    return text;
  }
}
