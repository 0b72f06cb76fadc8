/*
 * Base activity that registers each instance with ActivityManager from onCreate to onDestroy and
 * offers window and status-bar helpers. All static launch overloads feed one of two methods, one
 * ending in startActivity and one in startActivityForResult. Both read and write the shared static
 * lastLaunchTime, so when checkRate is true, a launch within 1000 ms of any earlier launch is
 * dropped. onActivityResult handles only the login request code, sending the user to MainActivity
 * on success or with an exit extra otherwise.
 */
package com.calrolio.zhitaixin.user.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.calrolio.zhitaixin.user.ui.ActivityManager;
import com.calrolio.zhitaixin.user.ui.MainActivity;

public class BaseActivity extends AppCompatActivity {
    public static final int REQUEST_CODE_LOGIN_FROM_HOME = 20;
    /**
     * Shared by every subclass and both launch paths; starting at 0 lets the first launch through.
     */
    protected static long lastLaunchTime = 0L;

    protected String TAG;
    /**
     * Paging defaults for subclasses: page numbering starts at 1 with 10 items per page.
     */
    protected int curPage = 1;
    protected int pageSize = 10;

    public static void launch(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        launch(context, intent, clazz, true);
    }

    /**
     * 隐藏底部虚拟按键
     */
    public void hideBottomUIMenu() {
        // setSystemUiVisibility replaces all flags at once, so a later call to another helper here
        // undoes this hidden state.
        getWindow().getDecorView()
            .setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the default handling from super.
        if (requestCode == REQUEST_CODE_LOGIN_FROM_HOME) {
            if (resultCode == RESULT_OK) {//登录成功后重新加载数据
                MainActivity.launch(this, "");
            } else {
                Intent intent = new Intent();
                intent.putExtra("intent_exit_app", true);
                // checkRate is false so this launch is never dropped, even right after another
                // one.
                launch(this, intent, MainActivity.class, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getLocalClassName();
        // Paired with removeActivity in onDestroy so the manager holds only activities that are
        // still alive.
        ActivityManager.getManager().addActivity(this);
    }

    @Override
    public void onDestroy() {
        ActivityManager.getManager().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /***
     * 设置状态栏黑色字体图标
     */
    public void setStatusBarDarkColor(boolean dark) {
        Window window = getWindow();

        if (dark) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so on older versions dark=true
            // leaves the flags unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {//状态栏的显示不受影响，不会造成布局抖动
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public void setStatusBarTrans() {
        final Window window = getWindow();
        // Translucent status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only takes effect when the window draws its own system bar
        // backgrounds, so this flag must be set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 屏幕内容显示非全屏
     * 显示状态栏
     */
    public void showNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void launch(Context context, Intent intent, Class<?> clazz) {
        launch(context, intent, clazz, true);
    }

    public static void launch(Context context, Class<?> clazz, boolean checkRate) {
        Intent intent = new Intent(context, clazz);
        launch(context, intent, clazz, checkRate);
    }

    public static void launch(Context context, Intent intent, Class<?> clazz, boolean checkRate) {
        // Example: a launch at t=5000 ms records 5000; one at 5600 gives 600 < 1000 and is
        // dropped; one at 6100 gives 1100 and goes through. The rate check runs before the null
        // check, and a dropped or null-context call leaves lastLaunchTime unchanged.
        if (checkRate && System.currentTimeMillis() - lastLaunchTime < 1000L) {
            return;
        }

        if (context == null) {
            return;
        }

        lastLaunchTime = System.currentTimeMillis();
        // setClass replaces any target already on the intent, so callers may pass a bare new
        // Intent() carrying only extras.
        intent.setClass(context, clazz);
        context.startActivity(intent);
    }

    public static void launch(Activity activity, Intent intent, Class<?> clazz, int requestCode) {
        launch(activity, intent, clazz, requestCode, true);
    }

    public static void launch(Activity activity, Class<?> clazz, int requestCode) {
        Intent intent = new Intent(activity, clazz);
        launch(activity, intent, clazz, requestCode, true);
    }

    public static void launch(Activity activity, Class<?> clazz, int requestCode, boolean checkRate) {
        Intent intent = new Intent(activity, clazz);
        launch(activity, intent, clazz, requestCode, checkRate);
    }

    public static void launch(Activity activity, Intent intent, Class<?> clazz, int requestCode, boolean checkRate) {
        // Same 1000 ms window and lastLaunchTime as the startActivity path, so a normal launch
        // also holds back a launch for result.
        if (checkRate && System.currentTimeMillis() - lastLaunchTime < 1000L) {
            return;
        }

        if (activity == null) {
            return;
        }

        lastLaunchTime = System.currentTimeMillis();
        intent.setClass(activity, clazz);
        activity.startActivityForResult(intent, requestCode);
    }
}
