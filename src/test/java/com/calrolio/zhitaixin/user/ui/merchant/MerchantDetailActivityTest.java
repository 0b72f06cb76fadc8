/*
 * Tests the merchant detail page and its review form against the test server. The page for
 * merchant 141 shows its fields and reviews. A review with a touched rating and some text is
 * submitted and then appears in the list, while an empty review is refused with a toast. setUp
 * waits until the name and at least one review have loaded, so every test starts from a filled
 * page. openReviewScreen keeps its Intent so that RESULT_OK can be handed back to the detail page,
 * which then loads its reviews again.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.xingliuhua.xlhratingbar.XLHRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import session.UserSession;

import static com.calrolio.zhitaixin.user.ui.UiTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A merchant's page with its reviews, and writing a review with a rating on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MerchantDetailActivityTest {
    private MerchantDetailActivity detail;
    private RecyclerView reviews;
    private Intent reviewIntent;

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        // The merchant is chosen by the intent_merchant_id extra; 141 is the seed merchant whose
        // name setUp waits for.
        Intent open = new Intent().putExtra("intent_merchant_id", 141);
        detail = Robolectric.buildActivity(MerchantDetailActivity.class, open).setup().get();
        reviews = detail.findViewById(R.id.rvComment);
        // Waits on both the header name and the review list, so no test reads either one before it
        // is filled.
        waitFor(() -> "Sunny Baby Photos".equals(text(detail, R.id.tvName)) && reviews.getAdapter().getItemCount() > 0);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the last toast DialogUtils showed (its own toast view). */
    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown, so waitFor keeps polling instead of failing
        // on a null view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    /**
     * Taps write-review and checks that MerchantCommentActivity was started. It stores that Intent
     * in reviewIntent for the later receiveResult and builds the screen from it.
     */
    private MerchantCommentActivity openReviewScreen() {
        detail.findViewById(R.id.tvWriteComment).performClick();
        reviewIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(MerchantCommentActivity.class.getName(), reviewIntent.getComponent().getClassName());
        return Robolectric.buildActivity(MerchantCommentActivity.class, reviewIntent).setup().get();
    }

    @Test
    public void showsTheMerchantAndItsReviews() throws Exception {
        assertEquals("3 Market Street", text(detail, R.id.tvAddress));
        assertEquals("4.6", text(detail, R.id.tvScore));
        waitFor(() -> reviews.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder row = reviews.findViewHolderForAdapterPosition(0);
        assertEquals("Bella", ((TextView) row.itemView.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("Lovely photos.", ((TextView) row.itemView.findViewById(R.id.tvContent)).getText().toString());
        // starView holds one child per whole star, so the seed review shows five.
        assertEquals(5, ((ViewGroup) row.itemView.findViewById(R.id.starView)).getChildCount());
    }

    @Test
    public void aReviewWithTheStarsTouchedIsSentAndListedWithItsAuthorAndTime() throws Exception {
        // The count before submitting is the position the new review should take, at the end of
        // the list.
        int before = reviews.getAdapter().getItemCount();
        MerchantCommentActivity write = openReviewScreen();
        assertEquals("Sunny Baby Photos", text(write, R.id.tvMerchantName));

        XLHRatingBar ratingBar = write.findViewById(R.id.ratingBar);
        // The bar has no width until it is laid out, and the touch point is computed from that
        // width.
        waitFor(() -> ratingBar.getWidth() > 0);
        // The left half of the fifth star: four and a half.
        float x = ratingBar.getWidth() * 0.85f;
        // With five equal stars the fifth spans 0.8 to 1.0 of the width, and 0.85 lies in its left
        // half, 0.8 to 0.9; down and up at the same point make one tap there.
        long now = SystemClock.uptimeMillis();
        ratingBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        ratingBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(4.5f, ratingBar.getRating(), 0f);

        ((EditText) write.findViewById(R.id.etContent)).setText("Kind staff");
        // The counter shows characters typed over the 500 limit, and "Kind staff" is 10
        // characters.
        assertEquals("10/500", text(write, R.id.tvWordLimit));
        write.findViewById(R.id.tvSubmit).performClick();
        waitFor(write::isFinishing);
        // toastText reads the app's own toast view, so it is compared with the resource string.
        assertEquals(write.getString(R.string.comment_success), toastText());

        // Delivering RESULT_OK to the detail page makes it load the reviews again, and that reload
        // adds the row.
        shadowOf(detail).receiveResult(reviewIntent, android.app.Activity.RESULT_OK, null);
        waitFor(() -> reviews.getAdapter().getItemCount() == before + 1);
        waitFor(() -> reviews.findViewHolderForAdapterPosition(before) != null);
        RecyclerView.ViewHolder row = reviews.findViewHolderForAdapterPosition(before);
        assertEquals("Kind staff", ((TextView) row.itemView.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("Anna", ((TextView) row.itemView.findViewById(R.id.tvUserName)).getText().toString());
        // Only the yyyy-MM-dd HH:mm shape is checked, because the value depends on the clock.
        assertTrue(((TextView) row.itemView.findViewById(R.id.tvTime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The score sent is the rating shown: 4.5 gives four whole stars.
        assertEquals(4, ((ViewGroup) row.itemView.findViewById(R.id.starView)).getChildCount());
    }

    @Test
    public void emptyReviewIsNotSent() throws Exception {
        MerchantCommentActivity write = openReviewScreen();
        // Submitting with no text must send nothing: the screen stays open and starts no other
        // screen.
        write.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> write.getString(R.string.please_enter_comment_content).equals(toastText()));
        assertFalse(write.isFinishing());
        assertNull(shadowOf(write).getNextStartedActivity());
    }
}
