/*
 * Static helpers with no shared state: two methods turn integer stage and cache-strategy codes
 * into names, one sorts stages into early and late, and two small utilities build strings or set
 * bold text while looking up a view.
 */
package com.calrolio.zhitaixin.user.ui.account;

import android.view.View;
import android.widget.TextView;

public final class AccountHelpersKt {
   /**
    * Stages 1 to 3 give false and 4 to 5 give true; any other value, including 6, which stageName
    * accepts, reaches throw null and so raises a NullPointerException.
    */
   public static final boolean isLateStage(int stage) {
      boolean result;
      switch(stage) {
      case 1:
         result = false;
         break;
      case 2:
         result = false;
         break;
      case 3:
         result = false;
         break;
      case 4:
         result = true;
         break;
      case 5:
         result = true;
         break;
      default:
         throw null;
      }

      return result;
   }

   /**
    * The two steps are independent: it sets fake bold on textView's paint, then searches for id
    * under view, which may be a different view. The result is null when no child has that id.
    */
   public static final View setBoldAndFindView(TextView textView, boolean b, View view, int id) {
      textView.getPaint().setFakeBoldText(b);
      View v = view.findViewById(id);
      return v;
   }

   /**
    * Example: ("page ", 3, " of 9") gives "page 3 of 9".
    */
   public static final String concatWithInt(String prefix, int i, String suf) {
      StringBuilder builder = new StringBuilder(prefix);
      return builder.append(i).append(suf).toString();
   }

   public static final String concat(String prefix, String s) {
      return prefix + s;
   }

   public static final String stageName(int stage) {
      String name;
      switch(stage) {
      case 1:
         name = "INITIALIZE";
         break;
      case 2:
         name = "RESOURCE_CACHE";
         break;
      case 3:
         name = "DATA_CACHE";
         break;
      case 4:
         name = "SOURCE";
         break;
      case 5:
         name = "ENCODE";
         break;
      case 6:
         name = "FINISHED";
         break;
      default:
         // An unknown code gives the four-letter string "null", not a null reference, so callers
         // can print it without a check.
         name = "null";
      }

      return name;
   }

   public static final String cacheStrategyName(int strategy) {
      String name;
      switch(strategy) {
      case 1:
         name = "FULL_FETCH";
         break;
      case 2:
         name = "DISK_CACHE";
         break;
      case 3:
         name = "BITMAP_MEMORY_CACHE";
         break;
      default:
         // Like stageName, an unknown strategy gives the string "null".
         name = "null";
      }

      return name;
   }
}
