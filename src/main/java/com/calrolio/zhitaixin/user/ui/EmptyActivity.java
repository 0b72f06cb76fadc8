/*
 * Finishes as soon as it is created and hands back the result code passed through its intent, so a
 * caller receives that code in onActivityResult under its chosen request code.
 */
package com.calrolio.zhitaixin.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrolio.zhitaixin.user.ui.base.BaseActivity;

public class EmptyActivity extends BaseActivity {

    private final static String INTENT_RESULT_CODE = "intent_result_code";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the result is RESULT_CANCELED.
        setResult(getIntent().getIntExtra(INTENT_RESULT_CODE, BaseActivity.RESULT_CANCELED));
        finish();
    }

    /**
     * Same as the four-argument form with anim set to true.
     */
    public static void launch(Activity activity, int resultCode, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_RESULT_CODE, resultCode);
        launch(activity, intent, EmptyActivity.class, requestCode, true);
    }

    public static void launch(Activity activity, int resultCode, int requestCode, boolean anim) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_RESULT_CODE, resultCode);
        launch(activity, intent, EmptyActivity.class, requestCode, anim);
    }
}
