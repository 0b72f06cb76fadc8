/*
 * Builds a MediaDetail for the seed's service 70 before each test and passes it to the service
 * screens under intent_service_model, running them against UiTestServer. The detail screen must
 * list its paid items and start RenewActivity. The lease form must reject a short ID number, put
 * the entered person and the service's days and price into the contract HTML, and start
 * PayActivity with a matching order after the contract returns OK. The last test switches the
 * model to service 74 and follows it through confirming on CompleteOpenActivity to the rows, help
 * links and delete action of GuardServiceActivity.
 */
package com.calrolio.zhitaixin.user.ui.guardservice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.WebViewActivity;
import com.calrolio.zhitaixin.user.ui.guard.GuardFragment;
import com.calrolio.zhitaixin.user.ui.guardservice.renew.RenewActivity;

import com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.KeyValue;
import app.model.MediaDetail;
import app.model.OrderInfo;
import session.UserSession;
import util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seed's service 70, as the service list hands it to its screens. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {
    /**
     * Rebuilt in setUp for each test. The hospital-paid test edits it before use.
     */
    private MediaDetail service;

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        service = new MediaDetail();
        service.title = "70";
        service.summary = "City Maternity Hospital";
        service.url = "FHM0001";
        service.owner = "S20260001";
        // The width of 30 and progress of 250 reappear below as the 30 days and the 250 price in
        // the detail rows, the contract and the order.
        service.width = 30;
        service.duration = 1;
        service.progress = 250f;
    }

    @Test
    public void theDetailListsWhatWasPaidAndOffersRenewal() throws Exception {
        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class,
                new Intent().putExtra("intent_service_model", service)).setup().get();
        RecyclerView rows = detail.findViewById(R.id.tvServiceData);
        // Waits for the detail rows to load before any of them is read.
        UiTestServer.waitFor(() -> rows.getAdapter().getItemCount() > 0);

        assertEquals("订单编号：S20260001", text(detail, R.id.tvServiceCode));
        List<String> shown = new ArrayList<>();
        // The adapter's items are KeyValue rows. They are joined as key=value so each expected
        // line can be checked with contains, and the whole list serves as the failure message.
        for (Object row : ((com.calrolio.zhitaixin.user.ui.base.BaseAdapter<?>) rows.getAdapter()).getItems()) {
            shown.add(((KeyValue) row).key + "=" + ((KeyValue) row).value);
        }
        assertTrue(shown.toString(), shown.contains("使用期限=30天"));
        assertTrue(shown.toString(), shown.contains("押　　金=￥100.0"));
        assertTrue(shown.toString(), shown.contains("腹带（1包）=￥15.0"));
        assertEquals("Keep the device charged.", text(detail, R.id.tvTips));
        assertEquals(View.GONE, detail.findViewById(R.id.tvOpenNow).getVisibility());

        detail.findViewById(R.id.tvRenew).performClick();
        Intent renew = shadowOf(detail).getNextStartedActivity();
        assertEquals(RenewActivity.class.getName(), renew.getComponent().getClassName());
        // The renew intent must carry the same service, identified by its title.
        assertEquals("70", ((MediaDetail) renew.getParcelableExtra("intent_service_model")).getTitle());
    }

    @Test
    public void theLeaseFormChecksTheIdCardThenShowsTheContractAndGoesToPay() throws Exception {
        LeaseInfoActivity lease = Robolectric.buildActivity(LeaseInfoActivity.class,
                new Intent().putExtra("intent_service_model", service)).setup().get();
        ((EditText) lease.findViewById(R.id.etRealName)).setText("Anna Li");
        ((EditText) lease.findViewById(R.id.etIDCard)).setText("1101011990");
        // The ten-character number is rejected with the enter_idcard_error_tips toast and nothing
        // is started. The eighteen-character number below passes.
        lease.findViewById(R.id.tvNext).performClick();
        UiTestServer.waitFor(() -> toast().equals(lease.getString(R.string.enter_idcard_error_tips)));
        assertTrue(shadowOf(lease).peekNextStartedActivity() == null);

        ((EditText) lease.findViewById(R.id.etIDCard)).setText("110101199003071234");
        lease.findViewById(R.id.tvNext).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        UiTestServer.waitFor(() -> shadowOf(lease).peekNextStartedActivity() != null);
        Intent contract = shadowOf(lease).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), contract.getComponent().getClassName());
        // The contract names the person as entered, and the service with its days and price.
        String html = contract.getStringExtra(WebViewActivity.INTENT_WEB_DATA);
        // Each value sits in its own table cell, so the checks include the td tags.
        for (String part : new String[]{"<td>Anna Li</td>", "<td>110101199003071234</td>", "<td>30</td>", "<td>250 yuan</td>"}) {
            assertTrue(html, html.contains(part));
        }

        // receiveResult delivers RESULT_OK for the contract intent, and the lease screen answers
        // by starting the pay screen.
        shadowOf(lease).receiveResult(contract, Activity.RESULT_OK, null);
        Intent pay = shadowOf(lease).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        OrderInfo order = pay.getParcelableExtra("intent_pay_model");
        // The order must have type 0, the service id as target and its price. The third item, at
        // index 2, carries the order number that was set as owner.
        assertEquals(0, order.type);
        assertEquals("70", order.targetId);
        assertEquals(250f, order.price, 0f);
        assertEquals("S20260001", order.items.get(2).value);
    }

    @Test
    public void anIdCardPhotoTheServerCannotReadShowsTheRecognitionFailure() throws Exception {
        LeaseInfoActivity lease = Robolectric.buildActivity(LeaseInfoActivity.class,
                new Intent().putExtra("intent_service_model", service)).setup().get();
        lease.findViewById(R.id.tvIdCardPhoto).performClick();
        Intent album = shadowOf(lease).getNextStartedActivity();
        // A three-byte file is not a readable image, and the test expects recognition to end with
        // the identify_fail toast.
        File photo = File.createTempFile("idcard", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(photo.getPath()));
        // The album result returns the chosen paths under selectItems, here a list holding the one
        // temp file.
        shadowOf(lease).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", picked));
        UiTestServer.waitFor(() -> toast().equals(lease.getString(R.string.identify_fail)));
    }

    @Test
    public void aHospitalPaidServiceIsOpenedByConfirmingAndListedSo() throws Exception {
        // The seed's service 74, paid at the hospital (hospital_pay_method 1) and not yet opened.
        service.title = "74";
        service.url = "";
        service.owner = "S20260003";
        service.count = 1;
        service.duration = 0;
        LeaseInfoActivity lease = Robolectric.buildActivity(LeaseInfoActivity.class,
                new Intent().putExtra("intent_service_model", service)).setup().get();
        ((EditText) lease.findViewById(R.id.etRealName)).setText("Anna Li");
        ((EditText) lease.findViewById(R.id.etIDCard)).setText("110101199003071234");
        lease.findViewById(R.id.tvNext).performClick();
        UiTestServer.waitFor(() -> shadowOf(lease).peekNextStartedActivity() != null);
        UiTestServer.allowNextLaunch();
        // For this hospital-paid service, the contract's OK result leads to CompleteOpenActivity
        // instead of PayActivity.
        shadowOf(lease).receiveResult(shadowOf(lease).getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent opening = shadowOf(lease).getNextStartedActivity();
        assertEquals(CompleteOpenActivity.class.getName(), opening.getComponent().getClassName());

        CompleteOpenActivity open = Robolectric.buildActivity(CompleteOpenActivity.class, opening).setup().get();
        RecyclerView rows = open.findViewById(R.id.tvServiceData);
        // The confirm screen loads two rows of service data before its hospital title is checked.
        // The title adds a fixed suffix to the summary set in setUp.
        UiTestServer.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("City Maternity Hospital胎心监护服务", text(open, R.id.tvHospital));

        open.findViewById(R.id.tvConfirm).performClick();
        UiTestServer.waitFor(open::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());
        assertFalse(open.findViewById(R.id.tvHospitalTel).isShown());

        // The service list reads it opened: "to be returned".
        UserSession.getInstance().mobile = "13800000001";
        GuardServiceActivity list = Robolectric.buildActivity(GuardServiceActivity.class).setup().get();
        RecyclerView services = list.findViewById(R.id.rvMyService);
        // The seed gives four rows: row 0 is service 70, row 2 the newly opened 74, and row 3 the
        // returned one.
        UiTestServer.waitFor(() -> services.getAdapter().getItemCount() == 4);
        View opened = InquiryTestSupport.row(services, 2);
        assertEquals("待归还", text(opened, R.id.tvServiceStatus));
        // Opened today, to be returned after its 30 days.
        long now = System.currentTimeMillis();
        // The start time is today's date in yyyy-MM-dd after the start_time label, so this check
        // and the next depend on the date not changing while the test runs.
        assertEquals(list.getString(R.string.start_time) + DateUtils.format(now, "yyyy-MM-dd"), text(opened, R.id.tvStartTime));
        // 30 * 86400000L is thirty days in milliseconds, 2,592,000,000. The L keeps the product in
        // long arithmetic, because as an int it would pass Integer.MAX_VALUE and overflow.
        assertEquals(list.getString(R.string.reback_time) + DateUtils.format(now + 30 * 86400000L, "yyyy-MM-dd"),
                text(opened, R.id.tvRebackTime));
        // Service 70, in use, shows its return date.
        assertEquals(list.getString(R.string.reback_time) + DateUtils.format(1768780800000L, "yyyy-MM-dd"),
                text(InquiryTestSupport.row(services, 0), R.id.tvRebackTime));

        // Its help items open the plat_config articles (61 the service, 60 after-sale).
        UiTestServer.waitFor(() -> GuardFragment.afterSaleArticleId == 60);
        UiTestServer.allowNextLaunch();
        // Each click is preceded by allowNextLaunch. The started intent's intent_article_id is
        // read with 0 as the default when the extra is absent.
        list.findViewById(R.id.tvServiceInst).performClick();
        assertEquals(61, shadowOf(list).getNextStartedActivity().getIntExtra("intent_article_id", 0));
        UiTestServer.allowNextLaunch();
        list.findViewById(R.id.tvServiceAfterSales).performClick();
        assertEquals(60, shadowOf(list).getNextStartedActivity().getIntExtra("intent_article_id", 0));

        // The returned service S20250009 is deleted from its row.
        View returned = InquiryTestSupport.row(services, 3);
        assertEquals("已归还", text(returned, R.id.tvServiceStatus));
        returned.findViewById(R.id.tvAction).performClick();
        // Deleting asks for confirmation. Clicking the dialog's tvPositive confirms it, and the
        // row count should drop from 4 to 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        UiTestServer.waitFor(() -> services.getAdapter().getItemCount() == 3);
    }

    /**
     * There are two text overloads: this one reads from a row view, and the next from a whole
     * screen.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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
