/*
 * Drives PostDetailActivity for seeded post 130 by Bella, as signed-in Anna, and checks what each
 * action changes. Most tests act on the screen, wait for a server reply, then call open() to
 * rebuild the screen and show that the server stored the change. Other tests follow links from the
 * post to ForwardActivity and to the author's UserCenterActivity and check the results those
 * screens return. Two tests stop the server or remove a fragment while a request is still pending,
 * to check that a failed follow tap does not change the follow state and that a removed centre
 * handles late replies. The activity field always holds the screen built by the latest open()
 * call.
 */
package com.calrolio.zhitaixin.user.ui.moment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserCenterActivity;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.row;
import static com.calrolio.zhitaixin.user.ui.moment.MomentTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post's detail: the post and its comments, commenting, liking, forwarding, and the author's
 * centre with following.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {
    /**
     * Replaced on each open(), so after a reopen every lookup reads the new screen.
     */
    private PostDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        MomentTestServer.start();
        open();
    }

    /**
     * Builds a fresh detail screen for post 130 and waits until its title has loaded, so callers
     * can read the post's fields at once.
     */
    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("intent_post_id", "130");
        activity = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        waitFor(() -> "All fine at the scan today.".equals(text(R.id.tvDynamicTitle)));
    }

    /**
     * Reads a TextView on the current activity, so it follows any reassignment made by open().
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPostAndTakesCommentAndLike() throws Exception {
        assertEquals("Bella", text(R.id.tvUserName));
        RecyclerView comments = activity.findViewById(R.id.rvComment);
        waitFor(() -> comments.getAdapter().getItemCount() >= 1);
        // The count before posting is recorded, so the new comment is expected at index before,
        // the end of the reloaded list.
        int before = comments.getAdapter().getItemCount();

        EditText etContent = activity.findViewById(R.id.etContent);
        etContent.requestFocus();
        etContent.setText("Glad to hear it");
        activity.findViewById(R.id.tvRelease).performClick();
        waitFor(() -> comments.getAdapter().getItemCount() == before + 1);
        // An empty input after the reload shows that releasing the comment clears the field.
        assertEquals("", etContent.getText().toString());
        // The reloaded list shows the new comment, by the signed-in user.
        View row = row(comments, before);
        assertEquals("Glad to hear it", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("Anna", ((TextView) row.findViewById(R.id.tvUserName)).getText().toString());

        // The like count is parsed as an integer, so the tap is checked as exactly one more, and
        // the second tap after reopening as exactly the original count.
        int likes = Integer.parseInt(text(R.id.tvLike));
        activity.findViewById(R.id.ivLike).performClick();
        waitFor(() -> text(R.id.tvLike).equals(String.valueOf(likes + 1)));
        // The post reopened reads the like back: the count, and a second tap takes it back.
        open();
        assertEquals(String.valueOf(likes + 1), text(R.id.tvLike));
        activity.findViewById(R.id.ivLike).performClick();
        waitFor(() -> text(R.id.tvLike).equals(String.valueOf(likes)));
    }

    @Test
    public void aReplyShowsUnderItsComment() throws Exception {
        RecyclerView comments = activity.findViewById(R.id.rvComment);
        waitFor(() -> comments.getAdapter().getItemCount() >= 1);
        // Tapping a comment opens a reply dialog; the dialog has its own rvComment list, separate
        // from the screen's list.
        row(comments, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView replies = dialog.findViewById(R.id.rvComment);
        ((EditText) dialog.findViewById(R.id.etContent)).setText("Me too");
        dialog.findViewById(R.id.tvRelease).performClick();
        waitFor(() -> replies.getAdapter().getItemCount() == 1);
        assertEquals("Me too", ((TextView) row(replies, 0).findViewById(R.id.tvContent)).getText().toString());

        open();
        RecyclerView reopened = activity.findViewById(R.id.rvComment);
        waitFor(() -> reopened.getAdapter().getItemCount() >= 1);
        // After a reopen, the first comment's reply label shows the one reply stored on the
        // server.
        assertEquals("1条回复", ((TextView) row(reopened, 0).findViewById(R.id.tvRepay)).getText().toString());
    }

    @Test
    public void aDeletedPostOpenedAgainShowsThatItIsGone() throws Exception {
        // Post 131 belongs to Anna, so the top-right button offers the delete dialog.
        Intent own = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("intent_post_id", "131");
        PostDetailActivity mine = Robolectric.buildActivity(PostDetailActivity.class, own).setup().get();
        waitFor(() -> "Anna".equals(((TextView) mine.findViewById(R.id.tvUserName)).getText().toString()));
        mine.findViewById(R.id.tb_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        waitFor(mine::isFinishing);

        // The list kept its row until reloaded: tapped, the post is no longer there.
        PostDetailActivity gone = Robolectric.buildActivity(PostDetailActivity.class, own).setup().get();
        // The "gone" message is read from the tvMessage view inside the toast's custom view, not
        // from plain toast text.
        waitFor(() -> ShadowToast.getLatestToast() != null && "no such record".equals(((TextView) ShadowToast
                .getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString()));
        // The screen stays open on a deleted post and only shows the toast.
        assertFalse(gone.isFinishing());
    }

    @Test
    public void forwardsThePost() throws Exception {
        activity.findViewById(R.id.ivForward).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), started.getComponent().getClassName());
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, started).setup().get();
        // The forward screen shows the original author with an "@" prefix.
        assertEquals("@Bella", ((TextView) forward.findViewById(R.id.tvOriginalAuthor)).getText().toString());
        ((EditText) forward.findViewById(R.id.etContent)).setText("Worth reading");
        forward.findViewById(R.id.tvRelease).performClick();
        waitFor(forward::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forward).getResultCode());
    }

    @Test
    public void authorCentreFollowsAndReportsItBack() throws Exception {
        // Anna follows Bella (the seed): the post and Bella's centre show it, and a tap there stops it.
        assertEquals(activity.getString(R.string.followed), text(R.id.tvFollow));
        // Tapping the author's avatar starts the author's centre; the started Intent is then built
        // into a real activity to follow the link.
        activity.findViewById(R.id.ivAvatar).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), started.getComponent().getClassName());
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, started).setup().get();
        // On another user's centre, tvItem1 is the follow toggle, and its label shows the current
        // follow state.
        TextView tvItem1 = centre.findViewById(R.id.tvItem1);
        waitFor(() -> "Bella".equals(((TextView) centre.findViewById(R.id.tvUserName)).getText().toString()));
        waitFor(() -> centre.getString(R.string.followed).equals(tvItem1.getText().toString()));

        tvItem1.performClick();
        waitFor(() -> centre.getString(R.string.follow).equals(tvItem1.getText().toString()));
        // Going back returns RESULT_OK with Bella's id "2" and the new follow flag to the caller.
        centre.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
        Intent result = shadowOf(centre).getResultIntent();
        assertEquals("2", result.getStringExtra(UserCenterActivity.INTENT_USER_ID));
        // The default passed is true, so a missing extra would fail the assertion just as a true
        // value would.
        assertFalse(result.getBooleanExtra(UserCenterActivity.INTENT_IS_FOLLOW, true));
        // The post reopened reads what the tap stored.
        open();
        assertEquals("+ " + activity.getString(R.string.follow), text(R.id.tvFollow));
    }

    @Test
    public void aFollowTapThatFailsLeavesTheNextTapToStopFollowing() throws Exception {
        // The centre is built from the Intent the avatar tap started, as in the test above.
        activity.findViewById(R.id.ivAvatar).performClick();
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView tvItem1 = centre.findViewById(R.id.tvItem1);
        waitFor(() -> centre.getString(R.string.followed).equals(tvItem1.getText().toString()));
        // With the server stopped the tap can only fail; the toast shows that the failure was
        // reported.
        UiTestServer.stop();
        tvItem1.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        MomentTestServer.start();
        // After the server is back, one more tap stops following, so the failed tap left the state
        // as "followed".
        tvItem1.performClick();
        waitFor(() -> centre.getString(R.string.follow).equals(tvItem1.getText().toString()));
    }

    @Test
    public void aCentreRemovedBeforeItsRepliesArriveDropsThem() throws Exception {
        activity.findViewById(R.id.ivAvatar).performClick();
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> "Bella".equals(((TextView) centre.findViewById(R.id.tvUserName)).getText().toString()));
        // The centre's content is a UserCenterFragment in layoutContainer; this test needs the
        // fragment itself to refresh it and remove it.
        UserCenterFragment fragment = (UserCenterFragment) centre.getSupportFragmentManager().findFragmentById(R.id.layoutContainer);
        // A refresh and a follow tap leave two requests pending when the fragment is removed.
        fragment.refresh();
        centre.findViewById(R.id.tvItem1).performClick();
        // commitNow removes the fragment at once, before either reply comes back.
        centre.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Waits one second of wall-clock time so that the pending replies arrive after the
        // removal; the test passes if handling them throws nothing.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
    }
}
