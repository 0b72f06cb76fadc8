/*
 * Checks the settings screens with UiTestServer started before each test, stopped after it, and a
 * logged-in UserSession. Logging out, or confirming an unregister, finishes SettingActivity with
 * RESULT_OK and leaves the session logged out. The unregister case goes through
 * UnregisterActivity, whose result is handed back with receiveResult. The notification test
 * changes two switches and leaves the screen. A fresh screen must then load the saved values back
 * from the server.
 */
package com.calrolio.zhitaixin.user.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server that setUp started.
        UiTestServer.stop();
    }

    @Test
    public void showsTheAppVersionAndLogsOut() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V1.0.5", ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());

        setting.findViewById(R.id.btn_logout).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // The result intent tells the screen that opened settings that the user logged out,
        // through INTENT_LOGOUT set to true.
        assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra(SettingActivity.INTENT_LOGOUT, false));
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void confirmedUnregisterLogsOut() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvUnregister).performClick();
        // getNextStartedActivity gives the Intent the click started; the unregister screen is
        // built from it.
        Intent unregister = shadowOf(setting).getNextStartedActivity();
        assertEquals(UnregisterActivity.class.getName(), unregister.getComponent().getClassName());

        UnregisterActivity screen = Robolectric.buildActivity(UnregisterActivity.class, unregister).setup().get();
        screen.findViewById(R.id.tvUnregister).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not pass results between activities by itself, so the result is handed
        // to the settings screen here; only then does it finish.
        shadowOf(setting).receiveResult(unregister, Activity.RESULT_OK, null);
        assertTrue(setting.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void notificationSwitchesAreSavedOnTheServerWhenLeaving() throws Exception {
        NotificationSettingActivity first = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        // The pause comes before the switches are changed, so the values the screen loads on start
        // are in place first.
        Thread.sleep(300);
        UiTestServer.waitFor(() -> true);
        ((CheckBox) first.findViewById(R.id.cbNoDisturbMode)).setChecked(true);
        ((CheckBox) first.findViewById(R.id.cbInterpretNotification)).setChecked(false);
        // Leaving the screen sends the switches; waitFor polls until the session shows no-disturb
        // on.
        first.onBackPressed();
        UiTestServer.waitFor(() -> UserSession.getInstance().noDisturbMode);
        // The session is set back to the opposite values, so the second screen can show the saved
        // ones only if it loads them from the server.
        UserSession.getInstance().noDisturbMode = false;
        UserSession.getInstance().interpretNotify = true;

        NotificationSettingActivity second = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        // The loaded value arrives asynchronously, so the check waits for it.
        UiTestServer.waitFor(() -> ((CheckBox) second.findViewById(R.id.cbNoDisturbMode)).isChecked());
        assertFalse(((CheckBox) second.findViewById(R.id.cbInterpretNotification)).isChecked());
    }
}
