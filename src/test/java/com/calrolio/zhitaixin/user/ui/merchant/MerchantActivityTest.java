/*
 * Checks the merchant home screen. The recommended list reloads for the city chosen in
 * SelectCityActivity, and its request carries the city and province codes. A category tap opens
 * MerchantSearchActivity with that category checked. Before each test the city in CityManager is
 * cleared and a SentRequests recorder is put on HttpManager's client, so tests can read the params
 * each request sent. The city picker's result is delivered by hand through receiveResult.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.search.SelectCityActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import city.CityManager;
import session.UserSession;

import static com.calrolio.zhitaixin.user.ui.UiTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant screen: recommended merchants by the city picked, and the category grid. */
@RunWith(RobolectricTestRunner.class)
public class MerchantActivityTest {
    private MerchantActivity merchant;
    private RecyclerView merchants;
    private SentRequests sent;

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        // All three city fields are cleared, so the first load runs with no city picked.
        CityManager.getInstance().cityName = null;
        CityManager.getInstance().cityCode = null;
        CityManager.getInstance().provinceCode = null;
        // The recorder must be in place before the activity is built, or the first list request
        // would go out unrecorded.
        sent = new SentRequests();
        merchant = Robolectric.buildActivity(MerchantActivity.class).setup().get();
        merchants = merchant.findViewById(R.id.rvMerchant);
    }

    /** A test that waits only for its request to be sent has its answer land here, not in the next test. */
    @After
    public void tearDown() throws Exception {
        ThreadPoolExecutor requests = HttpManager.getHolder().executor;
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
    }

    private RecyclerView.ViewHolder row(RecyclerView list, int position) throws InterruptedException {
        // A row gets a holder only after layout follows the adapter change, so the holder may be
        // null at first; this waits for it instead of returning null.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Opens the city picker from the city label, builds it from the captured Intent, and taps the
     * row at the given position of the given list. The caller passes the returned Intent to
     * receiveResult with null data, so the merchant screen cannot depend on result extras for the
     * chosen city.
     */
    private Intent pickCity(int list, int position) throws Exception {
        merchant.findViewById(R.id.tvCity).performClick();
        Intent pick = shadowOf(merchant).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), pick.getComponent().getClassName());
        SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        row(cities.findViewById(list), position).itemView.performClick();
        return pick;
    }

    @Test
    public void recommendedMerchantsFollowTheCityPicked() throws Exception {
        // Only the merchant that serves every city, before a city is picked.
        waitFor(() -> merchants.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, merchant.findViewById(R.id.ivBack).getVisibility());

        // Position 1 of the hot-city list is expected to be Shanghai; the codes 310100 and 310000
        // asserted below are what must be sent for it.
        Intent pick = pickCity(R.id.rvHotCity, 1);
        shadowOf(merchant).receiveResult(pick, Activity.RESULT_OK, null);
        waitFor(() -> merchants.getAdapter().getItemCount() == 2);
        assertEquals("Shanghai", ((TextView) merchant.findViewById(R.id.tvCity)).getText().toString());
        // last returns the newest list request, which is the reload after the pick rather than the
        // first load.
        JSONObject list = sent.last("merchant/list.do");
        assertEquals("310100", list.getString("city_code"));
        assertEquals("310000", list.getString("province_code"));
        assertEquals("Little Steps Swim", ((TextView) row(merchants, 1).itemView.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void cityWithoutProvinceIsSentAsItsOwnProvince() throws Exception {
        waitFor(() -> merchants.getAdapter().getItemCount() == 1);
        // Position 5 of the full list is a city whose request must carry its own code, 440100, as
        // the province code as well.
        Intent pick = pickCity(R.id.rvAllCity, 5);
        shadowOf(merchant).receiveResult(pick, Activity.RESULT_OK, null);
        // Waits on the recorded params rather than on the list, because the request itself is what
        // is checked.
        waitFor(() -> sent.last("merchant/list.do") != null && "440100".equals(sent.last("merchant/list.do").optString("city_code")));
        assertEquals("440100", sent.last("merchant/list.do").getString("province_code"));
    }

    @Test
    public void categoryOpensTheMerchantSearchWithOnlyThatCategory() throws Exception {
        RecyclerView categories = merchant.findViewById(R.id.rvMerchantCategory);
        waitFor(() -> categories.getAdapter().getItemCount() == 2);
        row(categories, 0).itemView.findViewById(R.id.tvName).performClick();
        // Taking the first tap's Intent off the queue makes the next getNextStartedActivity return
        // the second tap's Intent.
        shadowOf(merchant).getNextStartedActivity();
        UiTestServer.start();
        row(categories, 1).itemView.findViewById(R.id.tvName).performClick();
        Intent search = shadowOf(merchant).getNextStartedActivity();
        assertEquals(MerchantSearchActivity.class.getName(), search.getComponent().getClassName());
        // The whole category list is handed over with only the tapped entry checked: entry 0
        // unchecked, entry 1 checked.
        ArrayList<MerchantCategoryModel> handed = search.getParcelableArrayListExtra("intent_category_list");
        assertFalse(handed.get(0).isChecked());
        assertTrue(handed.get(1).isChecked());

        // In Shanghai, where the swim school is.
        CityManager.getInstance().cityCode = "310100";
        // The search screen is built after the city code is set, so its first request uses that
        // code.
        MerchantSearchActivity results = Robolectric.buildActivity(MerchantSearchActivity.class, search).setup().get();
        RecyclerView found = results.findViewById(R.id.rvMerchant);
        waitFor(() -> found.getAdapter().getItemCount() > 0);
        // The first search already filters by the category handed over checked.
        assertEquals(144, sent.last("merchant/search.do").getJSONArray("merchant_category_id_list").getInt(0));
        // In that city, only one merchant matches the category.
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Little Steps Swim", ((TextView) row(found, 0).itemView.findViewById(R.id.tvName)).getText().toString());
    }
}
