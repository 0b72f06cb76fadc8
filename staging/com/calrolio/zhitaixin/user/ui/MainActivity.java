package com.calrolio.zhitaixin.user.ui;

import android.content.Context;
import android.content.Intent;

import com.calrolio.zhitaixin.user.ui.base.BaseActivity;

/**
 * Build scaffold, not part of the app: stands in for src/main/java/.../ui/MainActivity.java while
 * that file is excluded (it needs other areas' fragments and services), so that BaseActivity and
 * the files that read MainActivity's statics compile. Holds only the statics those files use.
 * Delete this file (and the "staging" entry in the pom) when the real MainActivity compiles.
 */
public class MainActivity extends BaseActivity {
    public static String H5_PAGE_URL;
    public static int hospitalId = -1;
    private static MainActivity mInstance;

    public static MainActivity getInstance() {
        return mInstance;
    }

    public static void launch(Context c, String customString) {
        Intent intent = new Intent();
        intent.putExtra("intent_custom_string", customString);
        launch(c, intent, MainActivity.class, false);
    }
}
