/*
 * Exercises the blood-order list and its detail, and the status tabs of the blood and disease
 * order lists, as Anna. The lists load from the test server and are read through the
 * OrderTestSupport and InquiryTestSupport helpers. The status tabs are read through shown(), which
 * reflectively fetches the screen's private fields for the current tab's list and empty view. The
 * last test changes server state: it confirms receipt of an order and then deletes it, and a
 * freshly built list shows one order left of the seed's two.
 */
package com.calrolio.zhitaixin.user.ui.order;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.order.blood.BloodOrderActivity;
import com.calrolio.zhitaixin.user.ui.order.blood.BloodOrderDetailActivity;
import com.calrolio.zhitaixin.user.ui.order.disease.DiseaseOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import session.UserSession;

import static com.calrolio.zhitaixin.user.ui.order.OrderTestSupport.clickRow;
import static com.calrolio.zhitaixin.user.ui.order.OrderTestSupport.count;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.row;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BloodOrderTest {

    /**
     * Starts the server and signs Anna in as user 1 before each test.
     */
    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
    }

    @Test
    public void aListedOrderShowsItsStatusAndItsGoodsInTheDetail() throws Exception {
        BloodOrderActivity orders = Robolectric.buildActivity(BloodOrderActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.rvOrderList);
        // Waits for the list to load from the server before any row is clicked.
        UiTestServer.waitFor(() -> count(list) > 0);

        // The click starts the detail screen; that Intent is read after the row's texts are
        // checked.
        clickRow(list, 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Glucose meter rent", ((TextView) row.findViewById(R.id.tvOrderTitle)).getText().toString());
        assertEquals("待发货", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("￥148", ((TextView) row.findViewById(R.id.tvMoney)).getText().toString());

        Intent started = shadowOf(orders).getNextStartedActivity();
        assertEquals(BloodOrderDetailActivity.class.getName(), started.getComponent().getClassName());
        BloodOrderDetailActivity detail = Robolectric.buildActivity(BloodOrderDetailActivity.class, started).setup().get();
        // Only the end of the user info is checked, since the field may begin with other text
        // before the name and phone.
        assertTrue(text(detail, R.id.tvUserInfo).endsWith("Anna Li 13800000001"));
        assertEquals("Glucose meter", text(detail, R.id.tvMeterTitle));
        assertEquals("￥99", text(detail, R.id.tvMeterMoney));
        assertEquals("Test strips (50)", text(detail, R.id.tvPaperTitle));
        assertEquals("￥49", text(detail, R.id.tvPaperMoney));
        assertTrue(text(detail, R.id.tvPayMethod).endsWith("微信支付"));
    }

    @Test
    public void theStatusTabsOfBloodAndDiseaseOrdersShowOnlyTheirOrders() throws Exception {
        BloodOrderActivity blood = Robolectric.buildActivity(BloodOrderActivity.class).setup().get();
        // Anna's blood list starts with two orders.
        UiTestServer.waitFor(() -> count(blood.findViewById(R.id.rvOrderList)) == 2);
        // The seed's orders wait for delivery and are shipped: not unpaid, but not yet received.
        blood.findViewById(R.id.rbOrderUnpaid).performClick();
        // The unpaid tab has none, so the tab page's tvOrderNull view becomes visible; shown()
        // reads the field again on each check so it gets the current page's view.
        UiTestServer.waitFor(() -> this.<View>shown(blood, "tvOrderNull").getVisibility() == View.VISIBLE);
        blood.findViewById(R.id.rbOrderUnreceived).performClick();
        // Both orders count as unreceived, so the unreceived tab's list shows both.
        UiTestServer.waitFor(() -> count(shown(blood, "rvOrderList")) == 2);

        // The seed's diet service is in service, not completed.
        DiseaseOrderActivity disease = Robolectric.buildActivity(DiseaseOrderActivity.class).setup().get();
        // The disease list starts with one order, and its completed tab is empty.
        UiTestServer.waitFor(() -> count(disease.findViewById(R.id.rvOrderList)) == 1);
        disease.findViewById(R.id.rbOrderComplete).performClick();
        UiTestServer.waitFor(() -> this.<View>shown(disease, "tvOrderNull").getVisibility() == View.VISIBLE);
    }

    @Test
    public void aShippedOrderIsReceivedThenDeleted() throws Exception {
        BloodOrderActivity orders = Robolectric.buildActivity(BloodOrderActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.rvOrderList);
        UiTestServer.waitFor(() -> count(list) == 2);
        // Row 1 is the shipped order, and its action button reads 确认收货.
        assertEquals("卖家已发货", text(row(list, 1), R.id.tvStatus));
        assertEquals("确认收货", text(row(list, 1), R.id.tvAction));
        row(list, 1).findViewById(R.id.tvAction).performClick();
        // After confirmation the same row's status becomes 已完成, with no reload of the list.
        UiTestServer.waitFor(() -> "已完成".equals(text(row(list, 1), R.id.tvStatus)));

        // Reopened, the order is among the completed ones, and its 删除订单 removes it.
        BloodOrderActivity again = Robolectric.buildActivity(BloodOrderActivity.class).setup().get();
        // A new screen is used so the completed tab loads the order's state from the server.
        again.findViewById(R.id.rbOrderComplete).performClick();
        // The list is fetched after the tab switch, so it is the completed page's list.
        RecyclerView completed = shown(again, "rvOrderList");
        UiTestServer.waitFor(() -> count(completed) == 1);
        assertEquals("删除订单", text(row(completed, 0), R.id.tvAction));
        row(completed, 0).findViewById(R.id.tvAction).performClick();
        // Deleting empties the completed tab.
        UiTestServer.waitFor(() -> count(completed) == 0);
        // A fresh list shows one order, the other of the seed's two, so the deletion was stored on
        // the server.
        BloodOrderActivity last = Robolectric.buildActivity(BloodOrderActivity.class).setup().get();
        UiTestServer.waitFor(() -> count(last.findViewById(R.id.rvOrderList)) == 1);
    }

    /** The view of the tab page shown, as the screen keeps it. */
    @SuppressWarnings("unchecked")
    private <T> T shown(Object screen, String name) {
        // getDeclaredField looks only at the screen's own class, so name must be a field declared
        // there and not inherited.
        try {
            Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // The cast is unchecked, so a T that does not match the field's type fails only where
            // the caller uses the value.
            return (T) field.get(screen);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test, not just the lookup.
            throw new AssertionError(e);
        }
    }
}
