/*
 * Splash screen that waits 1.5 seconds and then routes by session. A logged-in user goes straight
 * to MainActivity; anyone else goes to LoginActivity with request code 0, and that result decides
 * whether MainActivity opens. The custom string given to launch is passed on to MainActivity on
 * both paths. onCreate first drops a duplicate launcher start, then builds the view and
 * initializes UserInfoStore.
 */
package com.calrolio.zhitaixin.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.login.LoginActivity;

import store.UserInfoStore;
import session.UserSession;

public class FirstActivity extends BaseActivity {

    public static String INTENT_CUSTOM_STRING = "intent_custom_string";

    private int loginState = 0;

    /**
     * When the task already holds other activities and this start came from the launcher's MAIN
     * intent, the splash finishes so the existing task is shown instead of a second splash.
     */
    private void avoidLauncherAgain() {
        if(!isTaskRoot()) {
            Intent mainIntent = getIntent();
            if(mainIntent != null) {
                String action = mainIntent.getAction();
                if(mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
    }

    private void initDatabase() {

        UserInfoStore.getInstance().init();
    }

    private void initView() {

        setContentView(R.layout.activity_first);

        findViewById(R.id.ivLauncher).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash the user has already left opens nothing.
                if(isFinishing()) {
                    return;
                }
                if(UserSession.isLoggedIn()) {
                    MainActivity.launch(FirstActivity.this, getIntent().getStringExtra(INTENT_CUSTOM_STRING));
                    finish();
                } else {
                    LoginActivity.launch(FirstActivity.this, 0);
                }
            }
        }, 1500);
    }

    public static void launch(Context mContext, String customString) {

        Intent intent = new Intent();
        intent.putExtra(INTENT_CUSTOM_STRING, customString);
        // NEW_TASK lets this launch come from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseActivity.launch(mContext, intent, FirstActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0) {

            if(resultCode == Activity.RESULT_OK) {
                MainActivity.launch(this, getIntent().getStringExtra(INTENT_CUSTOM_STRING));
            }
            // The splash finishes on any result for request 0, so a cancelled login also leaves no
            // splash behind.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans();
        setStatusBarDarkColor(true);

        // The rest of onCreate still runs after finish() here; the isFinishing check in the
        // delayed task stops it from opening anything.
        avoidLauncherAgain();

        initView();
        initDatabase();
    }
}
