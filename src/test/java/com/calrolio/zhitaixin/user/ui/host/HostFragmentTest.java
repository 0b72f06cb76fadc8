/*
 * Attaches the home HostFragment to a bare FragmentActivity with a seeded session, finds the list
 * row whose view type is 11, clicks the first tile inside it, and checks that a web page screen
 * opens with a URL built on ApiUrls.BASE_URL. The scroll and the waits follow from RecyclerView
 * binding only the holders it has laid out.
 */
package com.calrolio.zhitaixin.user.ui.host;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.UiTestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.ApiUrls;
import session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, drawn from the seed's index. */
@RunWith(RobolectricTestRunner.class)
public class HostFragmentTest {

    @Before
    public void setUp() throws Exception {
        // The session fields are set before the fragment is added, so anything it reads from
        // UserSession while loading already holds them.
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
    }

    @Test
    public void thePregnancySchoolTileOpensItsPageUnderTheServersAddress() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HostFragment home = new HostFragment();
        home.setTag("Home", "index");
        home.setNeedRefresh();
        // commitNow attaches the fragment synchronously, so its view exists when findViewById runs
        // on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        RecyclerView rows = host.findViewById(R.id.rvHost);
        // The adapter can still be null just after attach, so the null check comes before the
        // count.
        UiTestServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);

        int school = 0;
        // Scans view types until it meets 11; the test relies on the index containing such a row.
        while (rows.getAdapter().getItemViewType(school) != 11) {
            school++;
        }
        // Holders exist only for laid-out positions, so the list scrolls to the row and then waits
        // for its holder.
        rows.scrollToPosition(school);
        // A copy is needed because school changes in the loop and the lambda can only capture an
        // effectively final variable.
        int position = school;
        UiTestServer.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        RecyclerView tiles = rows.findViewHolderForAdapterPosition(school).itemView.findViewById(R.id.rvSchool);
        UiTestServer.waitFor(() -> tiles.findViewHolderForAdapterPosition(0) != null);
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(JSWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The expected URL adds the hospital id 1 and closeWindow=true to the server's base
        // address.
        assertEquals(ApiUrls.BASE_URL + "school/lessons?set_hp_id=1&closeWindow=true", page.getStringExtra("intent_url"));
    }
}
