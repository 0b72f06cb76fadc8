/*
 * Drives the feedback screens under Robolectric against UiTestServer. Before each test a session
 * token and user id are set, and the server is stopped after each test. One test picks a type,
 * enters text, submits and waits for the screen to finish, then opens the history screen and looks
 * for the new entry there. The other test picks the type its name calls other, submits with no
 * text and expects the screen to stay open.
 */
package com.calrolio.zhitaixin.user.ui.feedback;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import session.UserSession;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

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

    /**
     * Joins the tvContent text of each row the list has laid out, one per line. getChildCount
     * counts attached views, not adapter items, so entries outside the laid-out area would not
     * appear in the result.
     */
    private static String bubbles(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(((TextView) list.getChildAt(i).findViewById(R.id.tvContent)).getText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void submittedFeedbackShowsInTheHistoryWithItsType() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView styles = feedback.findViewById(R.id.rvFeedbackStyle);
        // Index 1 is the second type row. The history entry checked below must show that type's
        // label, then a full-width colon, then the entered text.
        styles.getChildAt(1).performClick();
        ((EditText) feedback.findViewById(R.id.etFeedbackContent)).setText("New number please");
        feedback.findViewById(R.id.tvSubmitFeedback).performClick();
        UiTestServer.waitFor(feedback::isFinishing);

        FeedbackHistoryActivity history = Robolectric.buildActivity(FeedbackHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rvHistory);
        UiTestServer.waitFor(() -> bubbles(list).contains("更换手机号：New number please"));
    }

    @Test
    public void otherTypeNeedsADescription() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView styles = feedback.findViewById(R.id.rvFeedbackStyle);
        styles.getChildAt(4).performClick();
        feedback.findViewById(R.id.tvSubmitFeedback).performClick();
        Thread.sleep(300);
        UiTestServer.waitFor(() -> true);
        assertFalse(feedback.isFinishing());
    }
}
