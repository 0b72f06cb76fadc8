/*
 * Exercises two moment screens against the seeded test server through Robolectric. The first test
 * opens Anna's own centre, checks its four counts, then taps the followed and fans counts in turn
 * and checks that each opens MyCircleActivity on the matching page with the expected user rows.
 * The second test picks four circles on the selection screen one by one and checks that finishing
 * stays blocked until the fourth pick. setUp signs Anna in before each test, and the follow loop
 * signs her in again before each tab.
 */
package com.calrolio.zhitaixin.user.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentModel;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.SelectMomentActivity;
import com.calrolio.zhitaixin.user.ui.moment.mycircle.MyCircleActivity;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.calrolio.zhitaixin.user.ui.moment.MomentTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in user's own centre with its counts, opening the followed and fans lists, and picking circles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MyCircleAndSelectTest {

    /**
     * Starts the server and sets Anna's token and user id in UserSession before each test, so
     * every screen loads as user 1.
     */
    @Before
    public void setUp() throws Exception {
        MomentTestServer.start();
    }

    @Test
    public void ownCentreCountsOpenTheMatchingList() throws Exception {
        // Passing Anna's own id "1" makes this her own centre rather than another user's.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)
                .putExtra(UserCenterActivity.INTENT_USER_ID, "1");
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        // The counts are read only after the name has arrived, since the name and the counts are
        // filled in by the same load.
        waitFor(() -> "Anna".equals(((TextView) centre.findViewById(R.id.tvUserName)).getText().toString()));
        // Anna has joined one circle, follows Bella, and Bella and Chloe follow her.
        assertEquals("1", ((TextView) centre.findViewById(R.id.tvCircleCount)).getText().toString());
        assertEquals("1", ((TextView) centre.findViewById(R.id.tvFollowCount)).getText().toString());
        assertEquals("2", ((TextView) centre.findViewById(R.id.tvFansCount)).getText().toString());
        assertEquals("1", ((TextView) centre.findViewById(R.id.tvFriendsCount)).getText().toString());

        // The expected rows are indexed by page number; index 0 is an empty placeholder so that
        // tab[1] (1 for followed, 2 for fans) can index both the pager and this table.
        String mutual = centre.getString(R.string.follow_each_other);
        // Each expected row is the name, a space, then the row's follow label, so Chloe's "Chloe +
        // follow" comes from the name "Chloe" and a label that starts with "+ ".
        String[][] rows = {{}, {"Bella " + mutual}, {"Bella " + mutual, "Chloe + " + centre.getString(R.string.follow)}};
        // Each pair holds the count view to tap and the pager page it should open: tvFollow opens
        // page 1 and tvFans opens page 2.
        for (int[] tab : new int[][]{{R.id.tvFollow, 1}, {R.id.tvFans, 2}}) {
            // Starts the server and signs Anna in again before each tab, so the second pass starts
            // from the same server and session as the first.
            MomentTestServer.start();
            centre.findViewById(tab[0]).performClick();
            Intent started = shadowOf(centre).getNextStartedActivity();
            assertEquals(MyCircleActivity.class.getName(), started.getComponent().getClassName());
            MyCircleActivity circle = Robolectric.buildActivity(MyCircleActivity.class, started).setup().get();
            assertEquals(tab[1], ((ViewPager) circle.findViewById(R.id.vpFragment)).getCurrentItem());
            // The radio button at the same index as the page must be checked, so the top menu and
            // the pager agree.
            RadioButton button = (RadioButton) ((android.widget.RadioGroup) circle.findViewById(R.id.rgTopMenu)).getChildAt(tab[1]);
            assertTrue(button.isChecked());
            ViewPager pages = circle.findViewById(R.id.vpFragment);
            // The list is taken from the fragment that the pager adapter returns for this page, so
            // the rows checked are the ones on the opened tab.
            RecyclerView users = ((FragmentPagerAdapter) pages.getAdapter()).getItem(tab[1]).getView().findViewById(R.id.rvDataList);
            // Waits until the row count equals the expected length (1 followed, 2 fans) before
            // reading rows.
            waitFor(() -> users.getAdapter().getItemCount() == rows[tab[1]].length);
            for (int i = 0; i < rows[tab[1]].length; i++) {
                // findViewHolderForAdapterPosition gives null for rows that are not laid out; the
                // taller h800dp screen set on the class leaves room for these rows.
                View row = users.findViewHolderForAdapterPosition(i).itemView;
                assertEquals(rows[tab[1]][i], ((TextView) row.findViewById(R.id.tvUserName)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tvFollow)).getText());
            }
        }
    }

    @Test
    public void fourPickedCirclesAreFollowed() throws Exception {
        // Built without extras, so the screen loads its hot and guessed circles from the server
        // itself.
        SelectMomentActivity select = Robolectric.buildActivity(SelectMomentActivity.class).setup().get();
        RecyclerView hot = select.findViewById(R.id.rvHotFollow);
        RecyclerView guess = select.findViewById(R.id.rvGuessYouLike);
        TextView finish = select.findViewById(R.id.tvSelectFinish);
        // Waiting for the holder at position 4 ensures the fifth guessed row is laid out, so click
        // can tap any picked circle by its view.
        waitFor(() -> hot.getAdapter().getItemCount() >= 3);
        waitFor(() -> guess.getAdapter().getItemCount() >= 5);
        waitFor(() -> guess.findViewHolderForAdapterPosition(4) != null);

        // Each pass first checks that the button still shows the at-least-four label and that
        // tapping it does not finish, then picks the next circle; only after the fourth pick does
        // the label change.
        for (int circleId : new int[]{123, 124, 125, 126}) {
            assertEquals(select.getString(R.string.select_at_least_4), finish.getText().toString());
            // Below four picks the button sends nothing.
            finish.performClick();
            assertFalse(select.isFinishing());
            click(guess, circleId);
        }
        assertEquals(select.getString(R.string.select_finish), finish.getText().toString());
        finish.performClick();
        // Finishing is awaited rather than asserted at once, because it happens after a server
        // reply.
        waitFor(select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }

    /**
     * Finds the row whose MomentModel id equals circleId and taps its item view, so picks do not
     * depend on row order; a missing id fails the test with the id in the message.
     */
    private void click(RecyclerView list, int circleId) {
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (((MomentModel) adapter.getItem(i)).getId() == circleId) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no circle " + circleId);
    }
}
