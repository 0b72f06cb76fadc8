/*
 * Exercises `AccompanyPayActivity` opened with one `AccompanyModel` in its intent. One test taps
 * pay on both channels and checks that the screen stays open, then opens the order list and finds
 * an order there with the package's title and the unpaid status. The other sends the screen its
 * pay-result broadcast and checks that only a `true` result finishes it with `RESULT_OK`.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.calrolio.zhitaixin.user.ui.UiTestServer.waitFor;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying for an accompany package: the order is placed, the unpaid stand-ins leave the screen
 * open, and only a paid result closes it with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class AccompanyPayActivityTest {
    /**
     * Built fresh for each test in `setUp`.
     */
    private AccompanyPayActivity pay;

    @Before
    public void setUp() throws Exception {
        InquiryTestSupport.start();
        AccompanyModel order = new AccompanyModel();
        order.setId("150");
        order.setTitle("Birth check escort");
        order.setHospitalName("City Maternity Hospital");
        // The screen formats the price with one decimal, so 199 shows as "￥199.0".
        order.setCurPrice(199);
        order.setImageUrl("");
        // The order reaches the screen only as this extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccompanyPayActivity.class)
                .putExtra(AccompanyModel.INTENT_ACCOMPANY_MODEL, order);
        pay = Robolectric.buildActivity(AccompanyPayActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        InquiryTestSupport.stop();
    }

    @Test
    public void unpaidWechatOrAlipayKeepsTheScreenOpen() throws Exception {
        assertEquals("￥199.0", text(pay, R.id.tvConfirmPrice));
        assertEquals("City Maternity Hospital", text(pay, R.id.tvHospitalName));
        // WeChat, the default: the order's pay request goes to the SDK, which finds no WeChat app
        pay.findViewById(R.id.tvPay).performClick();
        // The pay tap shows a dialog; the test waits for it to be dismissed before checking that
        // the screen is still open.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(pay.isFinishing());

        pay.findViewById(R.id.rbAliPay).performClick();
        pay.findViewById(R.id.tvPay).performClick();
        // The second pay request is given a real second to run off the main thread; `waitFor(() ->
        // true)` then runs the main looper once.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertFalse(pay.isFinishing());

        // The orders placed show in the escort order list, unpaid, with its goods' title.
        AccompanyOrderActivity orders = Robolectric.buildActivity(AccompanyOrderActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.rvOrderList);
        // The list is read only once it holds exactly three rows; the row checked is the one at
        // position 1.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View placed = InquiryTestSupport.row(list, 1);
        assertEquals("Birth check escort", text(placed, R.id.tvTitle));
        assertEquals("待支付", text(placed, R.id.tvStatus));
    }

    @Test
    public void onlyAPaidResultBroadcastClosesItPaid() {
        // `setPackage` keeps the broadcast inside the app, and the screen's receiver runs only
        // when the main looper is idled.
        pay.sendBroadcast(new Intent(AccompanyPayActivity.ACTION_PAY).setPackage(pay.getPackageName())
                .putExtra(AccompanyPayActivity.INTENT_PAY_RESULT, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pay.isFinishing());

        pay.sendBroadcast(new Intent(AccompanyPayActivity.ACTION_PAY).setPackage(pay.getPackageName())
                .putExtra(AccompanyPayActivity.INTENT_PAY_RESULT, true));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the `true` result finishes the screen, and it sets `RESULT_OK` for the caller.
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }
}
