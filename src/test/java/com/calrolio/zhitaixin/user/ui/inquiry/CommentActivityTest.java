/*
 * Covers rating a finished inquiry: an empty submission keeps the screen open, a filled one closes
 * it with RESULT_OK, and the new review then appears on the doctor's page after the earlier one. A
 * second test goes from the inquiry list to the rating screen and back, then checks that the
 * reloaded row and its chat no longer offer a review or input. Results between screens are handed
 * over by hand with receiveResult, since each activity is built on its own.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.DateUtils;

import static com.calrolio.zhitaixin.user.ui.UiTestServer.waitFor;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.row;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.text;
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
        // The inquiry id is passed as a string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("intent_inquiry_id", "113");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // With no rating and no text the submit leaves the screen open.
        comment.findViewById(R.id.tvSubmit).performClick();
        assertFalse(comment.isFinishing());

        ((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) comment.findViewById(R.id.etContent)).setText("Quick and clear.");
        comment.findViewById(R.id.tvSubmit).performClick();
        // Storing the review is asynchronous, so finishing is awaited before checking the result
        // code.
        waitFor(comment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());

        // The review shows on the inquiry's doctor's page, under its author and time.
        InquiryTestSupport.allowNextLaunch();
        // Doctor 110 is the doctor of inquiry 113, so the review just stored belongs on this page.
        Intent doctor = new Intent(RuntimeEnvironment.getApplication(), ExpertDetailActivity.class)
                .putExtra(ExpertDetailActivity.INTENT_DOCTOR_ID, 110);
        ExpertDetailActivity detail = Robolectric.buildActivity(ExpertDetailActivity.class, doctor).setup().get();
        RecyclerView reviews = detail.findViewById(R.id.rvComment);
        // Two reviews are expected: the existing one first, the new one second.
        waitFor(() -> reviews.getAdapter().getItemCount() == 2);
        assertEquals("Bella", text(row(reviews, 0), R.id.tvUserName));
        // The expected time goes through the same DateUtils.format call and pattern, so it matches
        // however the formatter renders the fixed instant.
        assertEquals(DateUtils.format(1767225600000L, "yyyy-MM-dd HH:mm"), text(row(reviews, 0), R.id.tvTime));
        View mine = row(reviews, 1);
        assertEquals("Quick and clear.", text(mine, R.id.tvContent));
        assertEquals("Anna", text(mine, R.id.tvUserName));
        // The new review was stamped just now, so only the first ten characters, the yyyy-MM-dd
        // date, are compared, which keeps the check stable if the minute changes during the test.
        assertEquals(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd"), text(mine, R.id.tvTime).substring(0, 10));
    }

    @Test
    public void aReviewedInquiryOffersNoSecondReview() throws Exception {
        MyInquiryActivity mine = Robolectric.buildActivity(MyInquiryActivity.class).setup().get();
        RecyclerView inquiries = mine.findViewById(R.id.rvInquiry);
        waitFor(() -> inquiries.getAdapter().getItemCount() == 2);
        assertEquals("Dr. Zhao", text(row(inquiries, 1), R.id.tvUserName));
        // The status view on a row is the button that opens the rating screen for that inquiry.
        row(inquiries, 1).findViewById(R.id.tvStatus).performClick();
        Intent review = InquiryTestSupport.nextStarted(mine);
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, review).setup().get();
        ((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(5);
        ((EditText) comment.findViewById(R.id.etContent)).setText("Clear advice.");
        comment.findViewById(R.id.tvSubmit).performClick();
        waitFor(comment::isFinishing);
        // Delivers the rating screen's OK result to the list as the platform would, which is what
        // makes the list reload.
        shadowOf(mine).receiveResult(review, Activity.RESULT_OK, null);

        // The list reloaded shows no status on it, and its chat neither input nor tip.
        waitFor(() -> row(inquiries, 1).findViewById(R.id.tvStatus).getVisibility() == View.GONE);
        InquiryTestSupport.allowNextLaunch();
        row(inquiries, 1).performClick();
        InquiryChatActivity chat = Robolectric.buildActivity(InquiryChatActivity.class, InquiryTestSupport.nextStarted(mine)).setup().get();
        // The chat for a reviewed inquiry is expected to hide its input bar; the tip is checked
        // only once the input is gone.
        waitFor(() -> chat.findViewById(R.id.layoutInput).getVisibility() == View.GONE);
        assertEquals(View.GONE, chat.findViewById(R.id.tvTips).getVisibility());
    }
}
