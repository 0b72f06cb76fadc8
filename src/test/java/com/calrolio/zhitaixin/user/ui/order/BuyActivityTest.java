/*
 * Checks how BuyActivity adds up its total and the order it submits. setUp opens the form from a
 * scan result naming a doctor and a hospital, then waits for the hospital's rent packages to load,
 * so each test starts with the first package chosen. The first test changes the item counts and
 * the package and reads the total after each change. The second test chooses typed days, fills the
 * form, submits it as Bella, and checks the new order in her order list.
 */
package com.calrolio.zhitaixin.user.ui.order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.order.buy.BuyActivity;
import com.calrolio.zhitaixin.user.ui.order.guard.OrderActivity;
import com.google.android.flexbox.FlexboxLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The buy form's total: deposit, the chosen rent package or typed days, and each count times its price; the order it creates. */
@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {
    /**
     * A new form is built for each test, so counts and choices set in one test do not carry into
     * the next.
     */
    private BuyActivity buy;

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        // The scan result is a query string whose doctor and hospital ids decide which packages
        // the form loads.
        buy = Robolectric.buildActivity(BuyActivity.class,
                new Intent().putExtra(BuyActivity.SCAN_RESULT, "doctor_id=110&hospital_id=1")).setup().get();
        FlexboxLayout packages = buy.findViewById(R.id.rentTypeGroup);
        // the hospital's two packages (30 days 150, 60 days 280) and "other days"
        UiTestServer.waitFor(() -> packages.getChildCount() == 3);
    }

    @Test
    public void theTotalAddsThePackageAndTheCountsToTheDeposit() {
        // Deposit 100 plus the first package, 150, gives the starting total of 250.
        assertEquals("100.00", text(R.id.tvDepositPrice));
        assertEquals("250.00", text(R.id.priceText));

        type(R.id.etMaterialCount, "2");
        type(R.id.etInterpretPkgCount, "3");
        type(R.id.etBellyBandCount, "1");
        // Counts of 2, 3 and 1 add 95 to the total, giving 345.
        assertEquals("345.00", text(R.id.priceText));

        ((FlexboxLayout) buy.findViewById(R.id.rentTypeGroup)).getChildAt(1).performClick();
        // Switching to the 60-day package replaces 150 with 280: 345 - 150 + 280 = 475.
        assertEquals("475.00", text(R.id.priceText));
    }

    @Test
    public void otherDaysAreChargedPerDayAndAFullFormCreatesTheOrder() throws Exception {
        ((FlexboxLayout) buy.findViewById(R.id.rentTypeGroup)).getChildAt(2).performClick();
        // The third child, "other days", shows the day input.
        assertEquals(android.view.View.VISIBLE, buy.findViewById(R.id.inputRentDaysLinear).getVisibility());
        type(R.id.etRentType, "7");
        // Seven typed days give 135, which is 35 over the 100 deposit; on a fresh form no counts
        // are added.
        assertEquals("135.00", text(R.id.priceText));
        // The commit button is not selected while the form is incomplete.
        assertFalse(buy.findViewById(R.id.tvCommit).isSelected());

        type(R.id.etMomName, "Anna Li");
        type(R.id.etMomMobile, "13800000001");
        ((TextView) buy.findViewById(R.id.etMomBirthday)).setText("1995-03-02");
        // A due date ahead is picked and stored as picked.
        buy.findViewById(R.id.etExpectedDate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2027, 3, 20);
        picker.findViewById(R.id.tvConfirm).performClick();
        assertEquals("2027-04-20", text(R.id.etExpectedDate));
        ((TextView) buy.findViewById(R.id.etServerStartTime)).setText("2026-05-01");
        // The days are typed again after the other fields are filled, and the commit button is
        // checked right after.
        type(R.id.etRentType, "7");
        assertTrue(buy.findViewById(R.id.tvCommit).isSelected());

        // Pay creates Bella's order on the server and closes the form.
        UiTestServer.logIn("13800000002");
        buy.findViewById(R.id.tvCommit).performClick();
        UiTestServer.waitFor(() -> buy.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(buy).getResultCode());

        // Her order list has it alone (none of Anna's): numbered, unpaid, priced as the form summed it.
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.rvOrderList);
        UiTestServer.waitFor(() -> OrderTestSupport.count(list) > 0);
        OrderTestSupport.clickRow(list, 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(1, OrderTestSupport.count(list));
        // The order number is "O" followed by eight digits, after the label.
        assertTrue(((TextView) row.findViewById(R.id.tvOrderNumber)).getText().toString().matches("订单编号：O\\d{8}"));
        assertEquals("待支付", ((TextView) row.findViewById(R.id.tvPayStatus)).getText().toString());
        // The list shows the amount with one decimal place, while the form showed 135.00.
        assertEquals("￥135.0", ((TextView) row.findViewById(R.id.tvPayAmount)).getText().toString());
    }

    /**
     * Sets the text directly, which fires the field's text watchers in the same way typing would.
     */
    private void type(int id, String value) {
        ((EditText) buy.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((TextView) buy.findViewById(id)).getText().toString();
    }
}
