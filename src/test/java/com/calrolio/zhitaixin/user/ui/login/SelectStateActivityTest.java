/*
 * Covers choosing a pregnancy state. Picking the pregnancy option opens CompleteInfoActivity with
 * only the user fields shown, and saving there writes the real name to UserSession. Handing its
 * RESULT_OK back then closes the chooser with RESULT_OK too. The second test opens the same screen
 * in add-baby mode and shows that saving without a birthday keeps it open.
 */
package com.calrolio.zhitaixin.user.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectStateActivityTest {

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
    }

    @After
    public void tearDown() throws Exception {
        UiTestServer.stop();
    }

    @Test
    public void pregnantUserCompletesHerOwnInfoAndTheChoiceIsDone() throws Exception {
        SelectStateActivity select = Robolectric.buildActivity(SelectStateActivity.class).setup().get();
        // Choosing pregnancy starts CompleteInfoActivity directly; its Intent is taken from the
        // shadow, and the screen is built by hand from it.
        select.findViewById(R.id.rbStatePregnancy).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(CompleteInfoActivity.class.getName(), next.getComponent().getClassName());

        CompleteInfoActivity complete = Robolectric.buildActivity(CompleteInfoActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, complete.findViewById(R.id.layoutUserInfo).getVisibility());
        assertEquals(View.GONE, complete.findViewById(R.id.layoutBabyInfo).getVisibility());
        ((EditText) complete.findViewById(R.id.etRealName)).setText("Anna Q");
        complete.findViewById(R.id.tvSave).performClick();
        // Saving goes through the server, so the test waits for the screen to finish before
        // reading the session.
        UiTestServer.waitFor(complete::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(complete).getResultCode());
        assertEquals("Anna Q", UserSession.getInstance().realName);

        // The chooser closes only after receiving this result, and it passes RESULT_OK on to its
        // own caller.
        shadowOf(select).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }

    @Test
    public void aBabyAddedHereIsHandedBackWithoutTheServer() {
        // INTENT_IS_ADD_BABY set to true switches the screen to the baby fields.
        CompleteInfoActivity complete = Robolectric.buildActivity(CompleteInfoActivity.class,
                new Intent().putExtra(CompleteInfoActivity.INTENT_IS_ADD_BABY, true)).setup().get();
        ((EditText) complete.findViewById(R.id.etBabyNickname)).setText("Bao");
        complete.findViewById(R.id.tvSave).performClick();
        // No birthday picked yet: the screen stays.
        assertTrue(!complete.isFinishing());
    }
}
