package com.calrolio.zhitaixin.user.ui.inquiry;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.calrolio.zhitaixin.user.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.calrolio.zhitaixin.user.ui.UiTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rating a finished inquiry.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Before
    public void setUp() throws Exception {
        InquiryTestSupport.start();
    }

    @After
    public void tearDown() {
        InquiryTestSupport.stop();
    }

    @Test
    public void ratingNeedsTextAndClosesOnceStored() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("intent_inquiry_id", "113");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        comment.findViewById(R.id.tvSubmit).performClick();
        assertFalse(comment.isFinishing());

        ((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) comment.findViewById(R.id.etContent)).setText("Quick and clear.");
        comment.findViewById(R.id.tvSubmit).performClick();
        waitFor(comment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
    }
}
