/*
 * Checks where the splash screen sends the user once its delay has run. With no token it opens
 * `LoginActivity`; a `RESULT_OK` from the login then opens `MainActivity`, and a cancel only
 * closes the splash. A splash that is left before the delay opens nothing, and a token already in
 * the session goes straight to the main screen. `splashAfterDelay` builds the splash and moves the
 * main looper's clock past the delay for every test except the back-press one.
 */
package com.calrolio.zhitaixin.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calrolio.zhitaixin.user.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clearing the session leaves no token, so the logged-out path is the default unless a
        // test sets one.
        UiTestServer.start();
        UserSession.clear();
    }

    @After
    public void tearDown() throws Exception {
        UiTestServer.stop();
    }

    /**
     * Builds and starts the splash, checks that nothing is launched at once, then advances the
     * clock by 1500 ms so the delayed step runs.
     */
    private FirstActivity splashAfterDelay() {
        FirstActivity splash = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // `idleFor` moves the paused looper's clock forward and runs the messages that fall due,
        // which is how the delayed start fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return splash;
    }

    @Test
    public void loggedOutSplashOpensLoginAndOnItsOkTheMainScreen() {
        FirstActivity splash = splashAfterDelay();
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Feeds the login's result into the splash's `onActivityResult`, as if the login screen
        // had closed with OK.
        shadowOf(splash).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginCancelledClosesTheSplashWithoutTheMainScreen() {
        FirstActivity splash = splashAfterDelay();
        Intent login = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftBeforeItsDelayOpensNothing() {
        FirstActivity splash = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Leaving before the delay runs must stop the pending launch; advancing the clock
        // afterwards must start nothing.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void loggedInSplashGoesStraightToTheMainScreen() {
        // The token must be in the session before the splash is built, since the splash decides
        // its route from it.
        UserSession.getInstance().token = "seed-token-anna";
        FirstActivity splash = splashAfterDelay();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
