package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.BuyTestPaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import api.ApiUrls;

/** Buying test paper: the goods are shown and an order is placed; the pay stand-in leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuyTestPaperActivityTest extends BloodSugarServer {

    @Test
    public void orderIsPlacedAndStaysUnpaid() {
        allowLaunch();
        BuyTestPaperActivity activity = Robolectric.buildActivity(BuyTestPaperActivity.class, new Intent()).setup().get();
        TextView name = activity.findViewById(R.id.tvPaperName);
        waitUntil(() -> "Test strips (50)".equals(name.getText().toString()));
        assertEquals("￥49", activity.<TextView>findViewById(R.id.tvMoney).getText().toString());

        activity.<EditText>findViewById(R.id.etName).setText("Anna Li");
        activity.<EditText>findViewById(R.id.etMailAddress).setText("1 Garden Road");
        activity.findViewById(R.id.rbAlipay).performClick();
        activity.findViewById(R.id.tvPay).performClick();
        // The order is stored; Alipay's answer (from a worker thread) is "not paid", so the screen stays.
        waitUntil(() -> fetch(ApiUrls.RQUEST_ORDER).contains("\"test_paper_count\""));
        String orders = fetch(ApiUrls.RQUEST_ORDER);
        assertTrue(orders.contains("\"pay_method\":\"1\""));
        assertFalse(activity.isFinishing());
    }
}
