/*
 * Hosts MomentFragment in a plain AppCompatActivity and checks its child pages against
 * MomentTestServer. It covers the followed-circle strip and posts, the category page, the message
 * page, the unread dot, and how a detail result updates a post. page finds a child fragment's view
 * by type through the child fragment manager, and circle finds a circle model by id among an
 * adapter's items. show builds a fresh activity and fragment, so calling it again reads the state
 * back from the server instead of from the previous views.
 */
package com.calrolio.zhitaixin.user.ui.moment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.moment.category.MomentCategoryFragment;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentDetailModel;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentModel;
import com.calrolio.zhitaixin.user.ui.moment.message.MessageFragment;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.row;
import static com.calrolio.zhitaixin.user.ui.moment.MomentTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The community tab as the main screen shows it: followed circles and posts, the circle
 * categories, the messages, and the dot for unread interaction messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentFragmentTest {
    private AppCompatActivity activity;
    private MomentFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The server starts before show, so the fragment's first loads are answered.
        MomentTestServer.start();
        show();
    }

    private void show() {
        // The fragment is added with commitNow, so its view exists when show returns.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new MomentFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /**
     * Fails the test with the type's name when no attached child fragment is of that type.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void showsFollowedPostsCirclesMessagesAndUnreadDot() throws Exception {
        // findViewById returns null until the followed page's view exists, so the lookup waits for
        // it.
        waitFor(() -> activity.findViewById(R.id.rvUserFollowDynamic) != null);
        RecyclerView strip = activity.findViewById(R.id.rvUserFollowMoment);
        RecyclerView posts = activity.findViewById(R.id.rvUserFollowDynamic);
        waitFor(() -> posts.getAdapter().getItemCount() >= 2 && strip.getAdapter().getItemCount() >= 2);
        // The strip starts with the entry that leads to more circles, then the followed circles.
        waitFor(() -> strip.findViewHolderForAdapterPosition(1) != null);
        assertEquals(activity.getString(R.string.more_moment),
                ((TextView) strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Second trimester",
                ((TextView) strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvName)).getText().toString());
        // The seed holds one unread interaction message.
        View dot = ((ViewGroup) fragment.getView()).getChildAt(0).findViewById(R.id.ivUnreadTag);
        // The dot's visibility is polled, because the unread state is set only after the server
        // answers.
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        // The first strip entry switches to the circles page.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The circles page shows the seed's three categories and at least four circles once both
        // loads finish.
        RecyclerView categories = page(MomentCategoryFragment.class).findViewById(R.id.rvCategory);
        waitFor(() -> categories.getAdapter().getItemCount() == 3);
        RecyclerView circles = page(MomentCategoryFragment.class).findViewById(R.id.rvMoment);
        waitFor(() -> circles.getAdapter().getItemCount() >= 4);

        // The message tab shows the seed's single conversation.
        activity.findViewById(R.id.rbMessage).performClick();
        RecyclerView messages = page(MessageFragment.class).findViewById(R.id.rvMessage);
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        waitFor(() -> messages.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Bella", ((TextView) messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Hi Anna!", ((TextView) messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void aCircleLeftAndJoinedOnTheCirclesPageIsReadBackSo() throws Exception {
        waitFor(() -> activity.findViewById(R.id.rvCategory) != null);
        activity.findViewById(R.id.rbCategory).performClick();
        RecyclerView categories = page(MomentCategoryFragment.class).findViewById(R.id.rvCategory);
        RecyclerView circles = page(MomentCategoryFragment.class).findViewById(R.id.rvMoment);
        waitFor(() -> categories.getAdapter().getItemCount() == 3 && circles.getAdapter().getItemCount() >= 4);
        // The seed's user has joined circle 122: leave it, then join it again.
        for (boolean joined : new boolean[]{false, true}) {
            // The model is looked up on each pass, because each reload replaces the adapter's
            // items with new objects.
            MomentModel before = circle(circles, 122);
            // The row is bound fresh at the model's current index; the row helper creates its own
            // holder and does not depend on what is on screen.
            row(circles, ((BaseAdapter) circles.getAdapter()).getItems().indexOf(before)).findViewById(R.id.tvFollow).performClick();
            // Once the server answers, the click updates the same model in place: false after
            // leaving, true after joining.
            waitFor(() -> before.isFollow() == joined);
            // Choosing the recommended category again reloads the circles from the server.
            row(categories, 0).performClick();
            // A different object with id 122 means the reload has finished, and its follow flag is
            // then what the server stored.
            waitFor(() -> circle(circles, 122) != before);
            assertEquals(joined, circle(circles, 122).isFollow());
        }
    }

    @Test
    public void readingTheInteractionMessagesKeepsTheUnreadDotOff() throws Exception {
        View dot = ((ViewGroup) fragment.getView()).getChildAt(0).findViewById(R.id.ivUnreadTag);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.rbMine).performClick();
        View mine = page(UserCenterFragment.class);
        mine.findViewById(R.id.rbMessageList).performClick();
        // Opening the message list hides the dot as INVISIBLE, not GONE.
        waitFor(() -> dot.getVisibility() == View.INVISIBLE);
        // Leaving the message list marks what it showed as read.
        mine.findViewById(R.id.rbTagDynamic).performClick();
        // A waitFor on a deadline serves as a one-second pause.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);

        // The fresh fragment asks the server again, so a dot that stays off shows the read state
        // was stored, not just hidden on screen.
        show();
        View again = ((ViewGroup) fragment.getView()).getChildAt(0).findViewById(R.id.ivUnreadTag);
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(View.INVISIBLE, again.getVisibility());
    }

    @Test
    public void aFailedMarkingOnTheMessageTabStillEndsItsWait() throws Exception {
        waitFor(() -> activity.findViewById(R.id.rbMessageList) != null);
        activity.findViewById(R.id.rbMine).performClick();
        View mine = page(UserCenterFragment.class);
        mine.findViewById(R.id.rbMessageList).performClick();
        RecyclerView messages = mine.findViewById(R.id.rvDynamicMessage);
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        // Offline, the unread message shown stays unmarked, so coming back marks it again.
        UiTestServer.stop();
        // With requests failing, leaving the list must still close the loading dialog it shows.
        mine.findViewById(R.id.rbTagDynamic).performClick();
        Dialog posts = ShadowDialog.getLatestDialog();
        waitFor(() -> !posts.isShowing());
        // Returning to the list starts the marking again, and its dialog must also close after the
        // failure.
        mine.findViewById(R.id.rbMessageList).performClick();
        Dialog marking = ShadowDialog.getLatestDialog();
        waitFor(() -> !marking.isShowing());
    }

    /**
     * Fails the test when the id is absent, so callers never get null.
     */
    private static MomentModel circle(RecyclerView list, int id) {
        for (Object item : ((BaseAdapter<?>) list.getAdapter()).getItems()) {
            if (((MomentModel) item).getId() == id) {
                return (MomentModel) item;
            }
        }
        throw new AssertionError("no circle " + id);
    }

    @Test
    public void detailResultReplacesOnlyTheRowOfThatPost() throws Exception {
        waitFor(() -> activity.findViewById(R.id.rvUserFollowDynamic) != null);
        RecyclerView posts = activity.findViewById(R.id.rvUserFollowDynamic);
        waitFor(() -> posts.findViewHolderForAdapterPosition(0) != null);
        BaseAdapter adapter = (BaseAdapter) posts.getAdapter();
        // The row's model is kept so its id and like count can be compared after each result.
        MomentDetailModel row = (MomentDetailModel) adapter.getItem(0);
        // Opening the row remembers it; the detail screen answers with its post.
        posts.findViewHolderForAdapterPosition(0).itemView.performClick();

        MomentDetailModel other = new MomentDetailModel();
        other.setId("999");
        // onActivityResult is called directly, so the test controls which model comes back; an id
        // that matches no opened row leaves the first row as it was.
        fragment.onActivityResult(3102, Activity.RESULT_OK, new Intent().putExtra(MomentDetailModel.INTENT_MOMENT_DETAIL, other));
        assertEquals(row.getId(), ((MomentDetailModel) adapter.getItem(0)).getId());

        MomentDetailModel same = new MomentDetailModel();
        same.setId(row.getId());
        same.setUserAvatar("");
        same.setLikeCount(row.getLikeCount() + 1);
        // With the matching id, the first item is replaced by the returned model, so its like
        // count becomes one higher.
        fragment.onActivityResult(3102, Activity.RESULT_OK, new Intent().putExtra(MomentDetailModel.INTENT_MOMENT_DETAIL, same));
        assertTrue(((MomentDetailModel) adapter.getItem(0)).getLikeCount() == row.getLikeCount() + 1);
    }
}
