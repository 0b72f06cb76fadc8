package com.calrolio.zhitaixin.user.ui;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of live activities: BaseActivity adds each one in onCreate and removes it in
 * onDestroy. currentActivity is the last one added that is still alive.
 */
public class ActivityManager {
    private static final ActivityManager manager = new ActivityManager();
    private final Stack<Activity> activities = new Stack<>();

    public static ActivityManager getManager() {
        return manager;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.peek();
    }
}
