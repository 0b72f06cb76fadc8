/*
 * Tests SelectCityActivity with UiTestServer serving the cities and a logged-in session. setUp
 * clears CityManager, so each test starts with no chosen city. row waits until a list has bound a
 * position. The tests click a city, then check what CityManager holds and that the screen finished
 * with RESULT_OK. A hot-city pick also sets a province code; a pick from the full list leaves it
 * null.
 */
package com.calrolio.zhitaixin.user.ui.search;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import city.CityManager;
import session.UserSession;

import static com.calrolio.zhitaixin.user.ui.UiTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city picker against the stand-in's cities: hot cities and the full list by letter. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {
    private SelectCityActivity screen;

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        // CityManager is a shared instance and keeps the previous test's pick; the null province
        // check below depends on this reset.
        CityManager.getInstance().cityName = null;
        CityManager.getInstance().cityCode = null;
        CityManager.getInstance().provinceCode = null;
        screen = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
    }

    /**
     * Polls until the list has bound the row at position and returns its holder.
     */
    private RecyclerView.ViewHolder row(int listId, int position) throws InterruptedException {
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void hotCityPickKeepsItsProvinceForTheMerchantLists() throws Exception {
        RecyclerView.ViewHolder shanghai = row(R.id.rvHotCity, 1);
        assertEquals("Shanghai", ((TextView) shanghai.itemView.findViewById(R.id.tvCity)).getText().toString());
        shanghai.itemView.performClick();

        // A hot-city pick writes the name, the city code and the province code.
        assertEquals("Shanghai", CityManager.getInstance().cityName);
        assertEquals("310100", CityManager.getInstance().cityCode);
        assertEquals("310000", CityManager.getInstance().provinceCode);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void fullListShowsCitiesUnderTheirLetters() throws Exception {
        // Letter header, then its cities, for each group of the answer.
        assertEquals("B", ((TextView) row(R.id.rvAllCity, 0).itemView.findViewById(R.id.tvLetter)).getText().toString());
        // Positions in the full list count the letter header rows too.
        RecyclerView.ViewHolder guangzhou = row(R.id.rvAllCity, 5);
        assertEquals("Guangzhou", ((TextView) guangzhou.itemView.findViewById(R.id.tvCity)).getText().toString());
        // The letter index has one entry per group: three here.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.rvLetter)).getAdapter().getItemCount());
        guangzhou.itemView.performClick();

        assertEquals("Guangzhou", CityManager.getInstance().cityName);
        assertEquals("440100", CityManager.getInstance().cityCode);
        // The full list carries no province: the merchant lists then send the city code for it.
        assertNull(CityManager.getInstance().provinceCode);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
