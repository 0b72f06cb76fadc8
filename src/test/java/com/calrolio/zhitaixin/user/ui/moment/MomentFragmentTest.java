package com.calrolio.zhitaixin.user.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.moment.category.MomentCategoryFragment;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentDetailModel;
import com.calrolio.zhitaixin.user.ui.moment.message.MessageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        MomentTestServer.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new MomentFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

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
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        // The first strip entry switches to the circles page.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView categories = page(MomentCategoryFragment.class).findViewById(R.id.rvCategory);
        waitFor(() -> categories.getAdapter().getItemCount() == 3);
        RecyclerView circles = page(MomentCategoryFragment.class).findViewById(R.id.rvMoment);
        waitFor(() -> circles.getAdapter().getItemCount() >= 4);

        activity.findViewById(R.id.rbMessage).performClick();
        RecyclerView messages = page(MessageFragment.class).findViewById(R.id.rvMessage);
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        waitFor(() -> messages.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Bella", ((TextView) messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void detailResultReplacesOnlyTheRowOfThatPost() throws Exception {
        waitFor(() -> activity.findViewById(R.id.rvUserFollowDynamic) != null);
        RecyclerView posts = activity.findViewById(R.id.rvUserFollowDynamic);
        waitFor(() -> posts.findViewHolderForAdapterPosition(0) != null);
        BaseAdapter adapter = (BaseAdapter) posts.getAdapter();
        MomentDetailModel row = (MomentDetailModel) adapter.getItem(0);
        // Opening the row remembers it; the detail screen answers with its post.
        posts.findViewHolderForAdapterPosition(0).itemView.performClick();

        MomentDetailModel other = new MomentDetailModel();
        other.setId("999");
        fragment.onActivityResult(3102, Activity.RESULT_OK, new Intent().putExtra(MomentDetailModel.INTENT_MOMENT_DETAIL, other));
        assertEquals(row.getId(), ((MomentDetailModel) adapter.getItem(0)).getId());

        MomentDetailModel same = new MomentDetailModel();
        same.setId(row.getId());
        same.setUserAvatar("");
        same.setLikeCount(row.getLikeCount() + 1);
        fragment.onActivityResult(3102, Activity.RESULT_OK, new Intent().putExtra(MomentDetailModel.INTENT_MOMENT_DETAIL, same));
        assertTrue(((MomentDetailModel) adapter.getItem(0)).getLikeCount() == row.getLikeCount() + 1);
    }
}
