/*
 * Opens PayActivity with a hand-built OrderInfo and checks the cost and rows it shows. It then
 * chooses the pay method behind rbAlipay and pays, and expects three outcomes: an unavailability
 * toast, the screen still open, and no OK result. The server and session are set up before each
 * test.
 */
package com.calrolio.zhitaixin.user.ui.guardservice;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.InfoItem;
import app.model.OrderInfo;
import session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
    }

    @Test
    public void openingAServiceByAlipayEndsUnpaid() throws Exception {
        OrderInfo order = new OrderInfo(0);
        order.targetId = "70";
        // The float 250 is shown through its Java string form, so the cost reads ￥250.0 rather
        // than a whole number.
        order.price = 250f;
        // This single item is why rvData below has exactly one row.
        order.items.add(new InfoItem("医院名称", "City Maternity Hospital胎心监护服务"));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("intent_pay_model", order)).setup().get();
        assertEquals("￥250.0", ((TextView) pay.findViewById(R.id.tvCostNum)).getText().toString());
        RecyclerView rows = pay.findViewById(R.id.rvData);
        assertEquals(1, rows.getAdapter().getItemCount());

        ((RadioGroup) pay.findViewById(R.id.rgPayMethod)).check(R.id.rbAlipay);
        pay.findViewById(R.id.tvPay).performClick();
        UiTestServer.waitFor(() -> toast().startsWith("Alipay is not available"));
        assertFalse(pay.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    /**
     * Returns the latest toast's tvMessage text, or an empty string when there is no toast or it
     * has no custom view. This lets waitFor conditions compare the text without null checks.
     */
    private static String toast() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return "";
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString();
    }
}
