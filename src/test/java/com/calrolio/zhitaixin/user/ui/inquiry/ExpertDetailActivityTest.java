/*
 * Tests a doctor's detail for doctor 110, built in setUp and reused by both tests. Each paid entry
 * first opens the patient-info screen; once an OK result comes back, the flow goes on either to
 * the question screen and payment for a picture inquiry, or to a payment sheet for the monthly
 * package. The tests read the OrderInfo parcelable handed to PayActivity to check the type, the
 * doctor and what is bought.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.guardservice.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.OrderInfo;

import static com.calrolio.zhitaixin.user.ui.UiTestServer.waitFor;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.allowNextLaunch;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.nextStarted;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A doctor's detail: the three entries, each asking for the patient's info first, then buying a
 * picture inquiry or a monthly package through the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertDetailActivityTest {
    /**
     * Set up afresh in setUp for each test, after the doctor's name has loaded.
     */
    private ExpertDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        InquiryTestSupport.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertDetailActivity.class)
                .putExtra(ExpertDetailActivity.INTENT_DOCTOR_ID, 110);
        detail = Robolectric.buildActivity(ExpertDetailActivity.class, intent).setup().get();
        waitFor(() -> "Dr. Wang".equals(text(detail, R.id.tvName)));
    }

    @After
    public void tearDown() {
        InquiryTestSupport.stop();
    }

    @Test
    public void pictureInquiryGoesThroughPatientInfoToPayment() throws Exception {
        // The detail shows prices with one decimal place, and the monthly price carries a
        // per-month suffix.
        assertEquals("￥20.0", text(detail, R.id.tvPicInquiryPrice));
        assertEquals("￥50.0", text(detail, R.id.tvTelInquiryPrice));
        assertEquals("￥99.0/月", text(detail, R.id.tvMonthInquiryPrice));

        detail.findViewById(R.id.layoutPicInquiry).performClick();
        Intent complete = nextStarted(detail);
        assertEquals(CompleteInquiryInfoActivity.class.getName(), complete.getComponent().getClassName());
        allowNextLaunch();
        // The OK result from the info screen makes the detail go straight on to the question
        // screen, with no second click.
        shadowOf(detail).receiveResult(complete, Activity.RESULT_OK, null);
        Intent buy = nextStarted(detail);
        assertEquals(BuyInquiryActivity.class.getName(), buy.getComponent().getClassName());

        allowNextLaunch();
        BuyInquiryActivity question = Robolectric.buildActivity(BuyInquiryActivity.class, buy).setup().get();
        ((EditText) question.findViewById(R.id.etContent)).setText("Is 150 bpm normal?");
        question.findViewById(R.id.tvCommit).performClick();
        Intent pay = nextStarted(question);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // A picture inquiry is ordered as type 3, carrying the doctor id and the question text.
        OrderInfo order = pay.getParcelableExtra("intent_pay_model");
        assertEquals(3, order.type);
        assertEquals(110, order.inquiryBuyModel.getDoctorId());
        assertEquals("Is 150 bpm normal?", order.inquiryBuyModel.getContent());
    }

    @Test
    public void monthlyPackageIsPaidForWithItsIdAndDoctor() throws Exception {
        detail.findViewById(R.id.layoutMonthInquiry).performClick();
        Intent complete = nextStarted(detail);
        allowNextLaunch();
        shadowOf(detail).receiveResult(complete, Activity.RESULT_OK, null);

        // Once the info step has returned OK, a click on the monthly entry opens a payment sheet
        // dialog instead of the info screen.
        detail.findViewById(R.id.layoutMonthInquiry).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's total has no decimal places, unlike the detail's price text.
        assertEquals("￥99", text(sheet.getWindow().getDecorView(), R.id.tvTotalMoney));
        sheet.findViewById(R.id.tvPay).performClick();
        // Paying before the agreement box is ticked starts nothing, so nextStarted returns null.
        assertEquals(null, nextStarted(detail));

        sheet.findViewById(R.id.cbAgreement).performClick();
        sheet.findViewById(R.id.tvPay).performClick();
        Intent pay = nextStarted(detail);
        OrderInfo order = pay.getParcelableExtra("intent_pay_model");
        // The monthly order is type 4, with the package id as the string target id and two items.
        assertEquals(4, order.type);
        assertEquals("1", order.targetId);
        assertEquals(110, order.inquiryBuyModel.getDoctorId());
        assertEquals(2, order.items.size());
    }
}
