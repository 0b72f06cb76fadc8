/*
 * Exercises SearchActivity under Robolectric against UiTestServer, with a session token and user
 * id set before the activity is built. searchOnTab clicks a tab of the radio group, enters a
 * keyword and fires the keyboard's search action. It then polls the view pager's pages until a
 * list has the expected adapter type, rows and a bound first row; each test starts from it. The
 * tests read and click rows through their view holders, or call onActivityResult directly to check
 * how a detail result updates the post list.
 */
package com.calrolio.zhitaixin.user.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentDetailModel;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.PostAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import session.UserSession;

import static com.calrolio.zhitaixin.user.ui.UiTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching against the stand-in: all kinds at once, users to follow, doctors, and a tool that switches tabs. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Picks the tab as the user does, then searches from the keyboard. */
    private RecyclerView searchOnTab(int tab, String keyword, Class<?> adapterType) throws Exception {
        // The tab is a child index of the radio group; the pager is expected to land on the same
        // index.
        RadioGroup tabs = search.findViewById(R.id.rgSearchType);
        tabs.getChildAt(tab).performClick();
        EditText field = search.findViewById(R.id.etSearch);
        field.setText(keyword);
        // Runs the editor action the keyboard's search key sends.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ViewPager pages = search.findViewById(R.id.vpSearch);
        assertEquals(tab, pages.getCurrentItem());
        RecyclerView[] list = new RecyclerView[1];
        // Pages are scanned rather than taken by tab index, because a ViewPager's children are
        // only its loaded pages. The last page that matches wins.
        waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                RecyclerView rv = pages.getChildAt(i).findViewById(R.id.rvSearch);
                if (adapterType.isInstance(rv.getAdapter()) && rv.getAdapter().getItemCount() > 0) {
                    list[0] = rv;
                }
            }
            // Also waits for row 0 to have a view holder, so callers can read or click it at once.
            return list[0] != null && list[0].findViewHolderForAdapterPosition(0) != null;
        });
        return list[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCombinedPageShowsWhatTheTabsFind() throws Exception {
        // Tab 0 shows sections, one per kind that has hits.
        RecyclerView sections = searchOnTab(0, "lo", SearchAdapter.class);
        BaseAdapter adapter = (BaseAdapter) sections.getAdapter();
        // "lo" is in one module's name ("Blood sugar") and one user's nick ("Chloe"), and in nothing else.
        assertEquals(2, adapter.getItemCount());
        // Module sections come before user sections in the adapter.
        assertEquals(SearchBaseModel.COMPONENT_MODULE, ((SearchBaseModel) adapter.getItem(0)).getComponentType());
        assertEquals(1, ((SearchBaseModel) adapter.getItem(0)).getListData().size());
        assertEquals(SearchBaseModel.COMPONENT_USER, ((SearchBaseModel) adapter.getItem(1)).getComponentType());
        // Row 1 may not be laid out yet; scrolling and waiting give it a holder before its nested
        // user list is read.
        sections.scrollToPosition(1);
        waitFor(() -> sections.findViewHolderForAdapterPosition(1) != null);
        RecyclerView users = sections.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rvUser);
        waitFor(() -> users.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, users.getAdapter().getItemCount());
        assertEquals("Chloe", text(users.findViewHolderForAdapterPosition(0).itemView, R.id.tvUserName));
    }

    @Test
    public void userFoundByNickIsFollowedFromItsRow() throws Exception {
        // Chloe follows Anna, who doesn't follow her back: following her makes it mutual.
        RecyclerView users = searchOnTab(6, "Chl", UserAdapter.class);
        assertEquals(1, users.getAdapter().getItemCount());
        View row = users.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Chloe", text(row, R.id.tvUserName));
        // Before following, the button shows "+ " followed by the follow string.
        assertEquals("+ " + search.getString(R.string.follow), text(row, R.id.tvFollow));

        row.findViewById(R.id.tvFollow).performClick();
        // The follow goes to the server, so the label changes later; waitFor polls until it shows
        // the mutual-follow string.
        waitFor(() -> search.getString(R.string.follow_each_other).equals(text(row, R.id.tvFollow)));
    }

    @Test
    public void doctorsAreListedWithTheirHospitalAndScore() throws Exception {
        // Tab 5 lists doctors.
        RecyclerView doctors = searchOnTab(5, "Wang", DoctorAdapter.class);
        assertEquals(1, doctors.getAdapter().getItemCount());
        View row = doctors.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Dr. Wang", text(row, R.id.tvName));
        assertEquals("City Maternity Hospital", text(row, R.id.tvHospital));
        assertEquals("4.9", text(row, R.id.tvStar));

        // 全部 after another tab goes back to all results.
        ((RadioGroup) search.findViewById(R.id.rgSearchType)).getChildAt(0).performClick();
        // Clicking tab 0 again moves the pager back to its first page.
        assertEquals(0, ((ViewPager) search.findViewById(R.id.vpSearch)).getCurrentItem());
    }

    @Test
    public void healthToolReturnsItsMarkToTheMainScreen() throws Exception {
        // The hit for "Heal" on tab 7 is a section whose first row holds a pager of tools.
        RecyclerView sections = searchOnTab(7, "Heal", SearchAdapter.class);
        ViewPager toolPages = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vpTool);
        // The tools pager adds its pages only after layout, so the test waits for them.
        waitFor(() -> toolPages.getChildCount() > 0);
        RecyclerView tools = toolPages.getChildAt(0).findViewById(R.id.rvDoctor);
        waitFor(() -> tools.findViewHolderForAdapterPosition(0) != null);
        tools.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Clicking a tool finishes the search with RESULT_OK and the tool's mark, "health", under
        // intent_search_mark.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("health", shadowOf(search).getResultIntent().getStringExtra("intent_search_mark"));
    }

    @Test
    public void postDetailResultReplacesOnlyTheRowOfThatPost() throws Exception {
        RecyclerView posts = searchOnTab(2, "Week", PostAdapter.class);
        BaseAdapter adapter = (BaseAdapter) posts.getAdapter();
        // Clicking row 0 opens the post; the results below are then fed to the activity as if the
        // detail screen had returned.
        posts.findViewHolderForAdapterPosition(0).itemView.performClick();

        MomentDetailModel other = new MomentDetailModel();
        other.setId("999");
        // A result for another post id, 999, leaves row 0 (post 130) as it was.
        search.onActivityResult(6601, Activity.RESULT_OK, new Intent().putExtra(MomentDetailModel.INTENT_MOMENT_DETAIL, other));
        assertEquals("130", ((MomentDetailModel) adapter.getItem(0)).getId());

        MomentDetailModel same = new MomentDetailModel();
        same.setId("130");
        same.setUserAvatar("");
        same.setLikeCount(4);
        // A result with the same id, 130, replaces row 0, so its like count becomes 4.
        search.onActivityResult(6601, Activity.RESULT_OK, new Intent().putExtra(MomentDetailModel.INTENT_MOMENT_DETAIL, same));
        assertEquals(4, ((MomentDetailModel) adapter.getItem(0)).getLikeCount());
    }
}
