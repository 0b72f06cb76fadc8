/*
 * Exercises the guard order list and order detail screens under Robolectric, against a local
 * server that UiTestServer starts before each test. Each test sets a token and user id on the
 * shared session first. The list test waits for rows, taps the first one, and checks that row's
 * texts. It then reads the intent the tap produced and the OrderModel parcelled into it. The
 * detail test builds the screen from a hand-made unpaid order and tries WeChat, Alipay and a
 * pay-result broadcast in turn, checking after each that the order still shows as unpaid.
 */
package com.calrolio.zhitaixin.user.ui.order;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.order.guard.OrderActivity;
import com.calrolio.zhitaixin.user.ui.order.guard.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.model.OrderModel;
import session.UserSession;

import static com.calrolio.zhitaixin.user.ui.order.OrderTestSupport.clickRow;
import static com.calrolio.zhitaixin.user.ui.order.OrderTestSupport.count;
import static com.calrolio.zhitaixin.user.ui.order.OrderTestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuardOrderTest {

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any activity is built, because every test below waits on
        // data it serves.
        UiTestServer.start();
        // UserSession is a singleton that all tests share, so both fields are set again before
        // each test rather than relying on an earlier one.
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
    }

    @Test
    public void listsTheOrdersAndOpensOneAsItWasListed() throws Exception {
        // setup() drives the activity through create, start and resume, so the list request is
        // already under way when this returns.
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.rvOrderList);
        // The list fills asynchronously. Polling the adapter count avoids reading rows before the
        // reply arrives.
        UiTestServer.waitFor(() -> count(list) > 0);

        // clickRow measures and lays out the list first; without a layout,
        // findViewHolderForAdapterPosition returns null and the tap would throw.
        clickRow(list, 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("订单编号：O20260100", ((TextView) row.findViewById(R.id.tvOrderNumber)).getText().toString());
        assertEquals("已支付", ((TextView) row.findViewById(R.id.tvPayStatus)).getText().toString());
        // A paid order (pay status 1) hides its pay button entirely rather than disabling it.
        assertEquals(View.GONE, row.findViewById(R.id.tvPay).getVisibility());

        // Robolectric records the detail intent instead of launching it; getNextStartedActivity
        // consumes that record.
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The model crosses to the detail screen as a Parcelable under this key. The asserts
        // confirm that the ids and the pay status survive parcelling.
        OrderModel model = detail.getParcelableExtra("intent_order_model");
        assertEquals("100", model.orderId);
        assertEquals("70", model.serviceId);
        assertEquals(1, model.payStatus);
    }

    @Test
    public void anUnpaidOrderStaysUnpaidWhenWechatAlipayAndTheServerSayNotPaid() throws Exception {
        // The order is built by hand with pay status 0, so the detail screen starts in the unpaid
        // state without going through the list.
        OrderModel unpaid = new OrderModel();
        unpaid.orderId = "100";
        unpaid.serviceId = "70";
        unpaid.orderNo = "O20260100";
        unpaid.payStatus = 0;
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("intent_order_model", unpaid)).setup().get();
        TextView status = detail.findViewById(R.id.tvOrderStatus);
        // The Bluetooth code is filled only once the detail request returns, so waiting for the
        // seeded code marks the end of loading.
        UiTestServer.waitFor(() -> "FHM0001".equals(textAfterLabel(detail, R.id.tvBlueToothCode, R.string.bluetooth_code)));
        assertEquals("待支付", status.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutPay).getVisibility());

        // WeChat, the default, gets the order's pay request and finds no WeChat app.
        detail.findViewById(R.id.tvPay).performClick();
        // The pay request is finished once the latest dialog is no longer showing; only after that
        // is the unchanged status meaningful.
        UiTestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("待支付", status.getText().toString());

        // Alipay answers unpaid: its memo is shown and nothing else changes.
        ((RadioGroup) detail.findViewById(R.id.rgPayMethod)).check(R.id.rbAlipay);
        detail.findViewById(R.id.tvPay).performClick();
        // lastToast reads the message view of the app's own toast layout, so this prefix is
        // matched against what the user would see.
        UiTestServer.waitFor(() -> lastToast().startsWith("Alipay is not available"));
        assertEquals("待支付", status.getText().toString());

        // A WeChat pay result makes the screen ask the server, which has the order unpaid.
        detail.sendBroadcast(new Intent("com.calrolio.zhitaixin.user.ACTION_PAY").putExtra("intent_pay_result", true));
        // This failure toast shows that the broadcast led the screen to ask the server, which
        // still has the order unpaid.
        UiTestServer.waitFor(() -> lastToast().equals(detail.getString(R.string.check_order_fail)));
        assertEquals("待支付", status.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutPay).getVisibility());
        detail.onBackPressed();
        // Leaving an unpaid order must not report RESULT_OK, which is the code a caller could take
        // as a change.
        assertFalse(shadowOf(detail).getResultCode() == android.app.Activity.RESULT_OK);
    }

    /**
     * Returns the view's text with the label resource cut from its front, for example label "Code:
     * " and text "Code: FHM0001" give "FHM0001". A text without the label comes back unchanged,
     * and a text equal to the label gives "".
     */
    private static String textAfterLabel(OrderDetailActivity screen, int id, int label) {
        String text = ((TextView) screen.findViewById(id)).getText().toString();
        String prefix = screen.getString(label);
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }
}
