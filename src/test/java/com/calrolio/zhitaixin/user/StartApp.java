/*
 * Drives the app under Robolectric from its launcher to the main screen, the way a user taps
 * through it, against StubServer on the port of ApiUrls.BASE_URL, seeded from the seed system
 * property. The splash gets 3 s of looper time and then starts the login; the test fills in the
 * phone, code and agreement, clicks login, waits until the login finishes and hands its result
 * back to the splash, which then starts the main screen. Each visible bottom tab is clicked in
 * turn. show prints each screen's texts and draws it to a numbered PNG; bindServices is shared
 * with AllScreensTest.
 */
package com.calrolio.zhitaixin.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import api.ApiUrls;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the server stand-in with its seed, then the manifest's Application
 * and launcher activity as a user taps them: the splash, the login with a phone number and code,
 * the main screen and each of its tabs. Prints each screen's texts and saves it as a PNG under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final File SCREENS = new File("target/screens");
    /**
     * Counts the screens shown, so the file names sort in the order they were taken.
     */
    private int shot;

    @Test
    public void startToTheMainScreen() throws Exception {
        StubServer.start(URI.create(ApiUrls.BASE_URL).getPort(), System.getProperty("seed"));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        show(splash);
        // Advances the main looper's clock by 3 s, so the splash's delayed posts run and it starts
        // the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The splash's first started intent is taken to be the login.
        Intent loginIntent = shadowOf(splash).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(loginIntent.getComponent().getClassName()).asSubclass(Activity.class), loginIntent).setup().get();
        ((TextView) login.findViewById(R.id.etPhone)).setText("13800000001");
        ((TextView) login.findViewById(R.id.etVerification)).setText("123456");
        ((android.widget.CheckBox) login.findViewById(R.id.cbAgree)).setChecked(true);
        show(login);
        login.findViewById(R.id.tvLogin).performClick();
        // Up to 250 rounds of 20 ms, about 5 s, waiting for the login request to come back; it
        // stops early once the login finishes.
        for (int i = 0; i < 250 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Delivers the login's result to the splash as its activity result, with the same intent
        // it started.
        shadowOf(splash).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());

        // Runs before the main screen is built, so any service it binds at start gets a binder.
        bindServices();
        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        assertNotNull(mainIntent);
        Activity main = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(mainIntent.getComponent().getClassName()).asSubclass(Activity.class), mainIntent).setup().get();
        settle();
        show(main);
        ViewGroup tabs = main.findViewById(R.id.rgBottomMenu);
        // A screen with no rgBottomMenu skips the loop; only visible tabs are clicked.
        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
                tabs.getChildAt(i).performClick();
                settle();
                show(main);
            }
        }
    }

    /** The host's part for bound services: every service of the manifest (Paho's MqttService too) answers binds. */
    static void bindServices() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_SERVICES).services) {
            Class<? extends android.app.Service> type = Class.forName(info.name).asSubclass(android.app.Service.class);
            android.app.Service service = Robolectric.buildService(type).create().get();
            android.os.IBinder binder = service.onBind(new Intent(app, type));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                    new android.content.ComponentName(app, type), binder);
        }
    }

    /** Lets the screen's requests to the stand-in come back. */
    private static void settle() throws InterruptedException {
        // 25 rounds of 20 ms, about 500 ms for responses on other threads to post and run.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Prints the screen's visible texts and saves it as a PNG. */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        // For example, the third screen shown gets the prefix 03- followed by its activity's
        // simple class name.
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        System.out.println("== " + name + ":" + texts);
        // Measured and laid out at a fixed 1080 by 1920, so the screen draws into the bitmap
        // without a real window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect on the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Skips invisible subtrees and appends each non-empty TextView text in brackets, depth-first;
     * buttons and edit fields are TextViews, so their texts are included.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
