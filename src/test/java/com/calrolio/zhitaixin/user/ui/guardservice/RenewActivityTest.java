/*
 * Opens RenewActivity with a MediaDetail built in setUp, then waits for the two packages from the
 * server to appear in rentTypeGroup. The first test buys readings: a click with no count gives a
 * tip toast, a count of two opens PayActivity at twice the unit price, and paying leads to a pause
 * and resume followed by the check_order_fail toast. The second test switches to service renewal
 * and checks how the return date moves with the picked days or the chosen package, measured from
 * END.
 */
package com.calrolio.zhitaixin.user.ui.guardservice;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.guardservice.renew.RenewActivity;
import com.calrolio.zhitaixin.user.widget.NumPicker;
import com.google.android.flexbox.FlexboxLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.model.MediaDetail;
import session.UserSession;
import util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RenewActivityTest {
    /**
     * The service end time in epoch milliseconds. It is set as the service's modified value and
     * used by plusDays as the base for every expected return date.
     */
    private static final long END = 1767225600000L;
    private RenewActivity renew;

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        // the service as the guard screens hand it over
        MediaDetail service = new MediaDetail();
        service.title = "70";
        service.token = "1";
        service.summary = "City Maternity Hospital";
        service.pivotX = 20f;
        service.pivotY = 5f;
        service.alpha = 10f;
        service.rotation = 15f;
        service.group = 5;
        service.rating = 12;
        service.modified = END;
        service.setState(30);
        renew = Robolectric.buildActivity(RenewActivity.class, new Intent()
                .putExtra("intent_need_request", false)
                .putExtra("intent_service_model", service)
                .putExtra("intent_default_checked", 0)).setup().get();
        // Both tests read these package views, so setUp waits until both exist.
        FlexboxLayout packages = renew.findViewById(R.id.rentTypeGroup);
        UiTestServer.waitFor(() -> packages.getChildCount() == 2);
    }

    @Test
    public void buyingReadingsNeedsACountThenPaysTheirPriceAndStaysUnpaid() throws Exception {
        assertEquals("City Maternity Hospital胎心监护服务", text(R.id.tvTitle));
        // The asserted unit price 20.00, the remaining count 5 and the service price 5.00 further
        // down match pivotX, group and pivotY as set in setUp.
        assertEquals("20.00元/次", text(R.id.tvInterpretMoney));
        assertEquals("剩余解读次数：5次", text(R.id.tvInterpretRest));
        assertEquals(View.VISIBLE, renew.findViewById(R.id.pickInterpret).getVisibility());

        renew.findViewById(R.id.tvBuyNow).performClick();
        UiTestServer.waitFor(() -> toast().equals(renew.getString(R.string.buy_interpret_count_tips)));
        assertFalse(renew.isFinishing());

        // two readings at 20.00: the stand-in prices them and stores the order to pay
        ((NumPicker) renew.findViewById(R.id.pickInterpret)).setNum(2);
        renew.findViewById(R.id.tvBuyNow).performClick();
        UiTestServer.waitFor(() -> shadowOf(renew).peekNextStartedActivity() != null);
        Intent started = shadowOf(renew).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(renew.isFinishing());
        ActivityController<PayActivity> screen = Robolectric.buildActivity(PayActivity.class, started).setup();
        PayActivity pay = screen.get();
        // Two readings at 20.00 give 40, shown through the float's Java string as ￥40.0.
        assertEquals("￥40.0", ((TextView) pay.findViewById(R.id.tvCostNum)).getText().toString());

        // WeChat (the default) gets the order's pay request and finds no WeChat app; back on the
        // screen, the order is checked until the server's "unpaid" ends it
        pay.findViewById(R.id.tvPay).performClick();
        UiTestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        screen.pause().resume();
        // Runs at most 600 rounds of 50 ms, about 30 seconds, each one draining the main looper so
        // that tasks posted to the main thread can run. It stops as soon as the toast appears, and
        // the waitFor below checks the same condition again.
        for (int i = 0; i < 600 && !toast().equals(pay.getString(R.string.check_order_fail)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        UiTestServer.waitFor(() -> toast().equals(pay.getString(R.string.check_order_fail)));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void theReturnDateMovesByTheDaysOrThePackage() {
        ((RadioGroup) renew.findViewById(R.id.rgRenewContent)).check(R.id.rbServiceRenew);
        assertEquals(View.VISIBLE, renew.findViewById(R.id.pickServiceDays).getVisibility());
        assertEquals("5.00", text(R.id.tvServiceMoney));

        ((NumPicker) renew.findViewById(R.id.pickServiceDays)).setNum(3);
        // plusDays(3) adds three calendar days to END in the default time zone and formats the
        // result as yyyy-MM-dd. The screen must show the same string.
        assertEquals(plusDays(3), text(R.id.afterRenewDate));

        ((RadioGroup) renew.findViewById(R.id.renewTypes)).check(R.id.renewTypeMenu);
        assertTrue(renew.findViewById(R.id.renewTypeMenuLayout).isShown());
        assertEquals("150.00", text(R.id.menuPrice));
        // After switching to the package menu, the expected date is END plus 30 days and the price
        // is 150.00. Clicking the second package view below moves them to 60 days and 280.00.
        assertEquals(plusDays(30), text(R.id.afterRenewDate));

        ((FlexboxLayout) renew.findViewById(R.id.rentTypeGroup)).getChildAt(1).performClick();
        assertEquals("280.00", text(R.id.menuPrice));
        assertEquals(plusDays(60), text(R.id.afterRenewDate));
    }

    /**
     * Uses Calendar so that days are added as local calendar days rather than as fixed blocks of
     * milliseconds.
     */
    private static String plusDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(END);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd");
    }

    private String text(int id) {
        return ((TextView) renew.findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest toast's tvMessage text, or an empty string when there is no toast or it
     * has no custom view.
     */
    private static String toast() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return "";
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString();
    }
}
