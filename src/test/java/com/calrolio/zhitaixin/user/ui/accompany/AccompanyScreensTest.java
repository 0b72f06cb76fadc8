/*
 * Walks through the accompany screens of a hospital against the stub server started by
 * `InquiryTestSupport`. The goods screen feeds the booking screen, whose fields come from the
 * session and whose date comes from a calendar dialog. The order list opens the detail, then the
 * escort chat, and its review action leads to `AccompanyCommentActivity`; the new review then
 * shows on the goods detail. Each next screen is built by hand from the intent the previous one
 * started, with `allowNextLaunch` called before it where a launch closely follows another. The
 * chat is checked by sending a message and reopening the screen to see it reloaded.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.ConsultAdapter;
import com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport;
import com.calrolio.zhitaixin.user.widget.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import app.model.CalendarDate;
import app.model.Profile;
import session.UserSession;
import util.DateUtils;

import static com.calrolio.zhitaixin.user.ui.UiTestServer.waitFor;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.allowNextLaunch;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.nextStarted;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.row;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accompany service of a hospital: its goods, booking one for the signed-in patient, and the
 * orders with their detail, review and escort chat.
 */
@RunWith(RobolectricTestRunner.class)
public class AccompanyScreensTest {

    @Before
    public void setUp() throws Exception {
        InquiryTestSupport.start();
    }

    @After
    public void tearDown() {
        InquiryTestSupport.stop();
    }

    @Test
    public void goodsOfTheHospitalAreBookedForTheSignedInPatient() throws Exception {
        // The booking screen fills the patient name and contact number from these session fields,
        // as the asserts below show.
        UserSession.getInstance().realName = "Anna Li";
        UserSession.getInstance().mobile = "13800000001";
        // Hospital id 1 selects which hospital's goods and address are loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccompanyActivity.class)
                .putExtra("intent_hospital_id", 1);
        AccompanyActivity home = Robolectric.buildActivity(AccompanyActivity.class, intent).setup().get();
        RecyclerView goods = home.findViewById(R.id.rvGoods);
        // The goods and the hospital's address come back from two requests.
        waitFor(() -> goods.getAdapter().getItemCount() == 1 && !text(home, R.id.tvLocation).isEmpty());
        assertEquals("8 Health Street", text(home, R.id.tvLocation));
        View escort = row(goods, 0);
        assertEquals("Birth check escort", text(escort, R.id.tvTitle));

        escort.findViewById(R.id.tvScheduled).performClick();
        // Takes the intent the goods row started and builds the booking screen from it directly.
        Intent book = nextStarted(home);
        allowNextLaunch();
        AppointmentActivity appointment = Robolectric.buildActivity(AppointmentActivity.class, book).setup().get();
        assertEquals("Anna Li", text(appointment, R.id.etPatientName));
        assertEquals("13800000001", text(appointment, R.id.etContactNum));
        assertEquals("City Maternity Hospital", text(appointment, R.id.tvHospitalName));

        // The date field opens the hospital's schedule; the 15th of the next month is picked.
        appointment.findViewById(R.id.tvAccompanyDate).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.calenderView) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Taking the 1st, adding a month and then setting the 15th gives the 15th of next month;
        // for example, 31 March becomes 1 March, then 1 April, then 15 April.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 15);
        // The picker opens on the current month, so it is moved forward once to reach the target
        // month.
        picker.findViewById(R.id.ivNextMonth).performClick();
        View sheet = picker.getWindow().getDecorView();
        // Waits until the header reads the target month in yyyy-MM form before searching its days.
        waitFor(() -> DateUtils.format(day.getTimeInMillis(), "yyyy-MM").equals(text(sheet, R.id.tvCurMonth)));
        RecyclerView days = ((CalendarView) picker.findViewById(R.id.calenderView)).recyclerView;
        int at = 0;
        // Scans the day grid for the first item whose `day` is 15 and uses its position.
        while (((CalendarDate) ((BaseAdapter<?>) days.getAdapter()).getItem(at)).day != 15) {
            at++;
        }
        row(days, at).performClick();
        row(days, at);
        // The date is only written back to the booking screen when the picker's complete button is
        // tapped.
        picker.findViewById(R.id.tvComplete).performClick();
        // The chosen day comes back in yyyy-MM-dd form, for example "2026-04-15".
        assertEquals(DateUtils.format(day.getTimeInMillis(), "yyyy-MM-dd"), text(appointment, R.id.tvAccompanyDate));
        // Both half days of it are open.
        assertEquals(View.VISIBLE, appointment.findViewById(R.id.rbAfternoon).getVisibility());
    }

    @Test
    public void orderOpensItsDetailAndTheEscortChat() throws Exception {
        AccompanyOrderActivity orders = Robolectric.buildActivity(AccompanyOrderActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.rvOrderList);
        // At least one order must have loaded before row 0 is read.
        waitFor(() -> list.getAdapter().getItemCount() >= 1);
        View first = row(list, 0);
        assertEquals("Birth check escort", text(first, R.id.tvTitle));
        // The rest count line reports one use and two left for this order.
        assertEquals("已使用1次，剩余2次", text(first, R.id.tvRestCount));

        first.findViewById(R.id.tvOrderDetail).performClick();
        Intent open = nextStarted(orders);
        assertEquals(AccompanyDetailActivity.class.getName(), open.getComponent().getClassName());
        allowNextLaunch();
        AccompanyDetailActivity detail = Robolectric.buildActivity(AccompanyDetailActivity.class, open).setup().get();
        // The detail screen shows the order number from the server.
        assertEquals("订单号：A20260153", text(detail, R.id.tvOrderNum));
        detail.findViewById(R.id.tvChat).performClick();
        Intent chat = nextStarted(detail);
        assertEquals(AccompanyChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the order's id, "154", as a string extra.
        assertEquals("154", chat.getStringExtra("intent_accompany_id"));
    }

    @Test
    public void aReviewOfTheOrderShowsOnItsGoodsUnderItsAuthorAndClosesItsReview() throws Exception {
        AccompanyOrderActivity orders = Robolectric.buildActivity(AccompanyOrderActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.rvOrderList);
        // Exactly one order is expected, and its action offers a review.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(orders.getString(R.string.commit), text(row(list, 0), R.id.tvAction));
        row(list, 0).findViewById(R.id.tvAction).performClick();
        Intent review = nextStarted(orders);
        AccompanyCommentActivity comment = Robolectric.buildActivity(AccompanyCommentActivity.class, review).setup().get();
        ((EditText) comment.findViewById(R.id.etContent)).setText("On time and kind.");
        comment.findViewById(R.id.tvSubmit).performClick();
        // The review screen closes itself once the server accepts the submit.
        waitFor(comment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        // The list reloaded offers no second review.
        shadowOf(orders).receiveResult(review, Activity.RESULT_OK, null);
        waitFor(() -> row(list, 0).findViewById(R.id.tvAction).getVisibility() == View.GONE);

        allowNextLaunch();
        AccompanyGoodsModel goods = new AccompanyGoodsModel();
        // Goods id 150 is the goods the order was for, so its detail lists the new review.
        goods.setId(150);
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent()
                .putParcelableArrayListExtra("intent_list_goods", new ArrayList<>(Collections.singletonList(goods)))).setup().get();
        RecyclerView reviews = detail.findViewById(R.id.rvComment);
        // Two reviews: one already there, then the one written above.
        waitFor(() -> reviews.getAdapter().getItemCount() == 2);
        // The expected time goes through `DateUtils.format`, so it is in the same local zone the
        // screen uses.
        assertEquals(DateUtils.format(1767225600000L, "yyyy-MM-dd HH:mm"), text(row(reviews, 0), R.id.tvTime));
        View mine = row(reviews, 1);
        assertEquals("On time and kind.", text(mine, R.id.tvContent));
        // The review appears under the account's nickname.
        assertEquals("Anna", text(mine, R.id.tvUserName));
        // Only the yyyy-MM-dd prefix is compared, as the minute of the review is not fixed.
        assertEquals(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd"), text(mine, R.id.tvTime).substring(0, 10));
    }

    @Test
    public void escortChatShowsItsHistoryAndSendsText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccompanyChatActivity.class)
                .putExtra("intent_accompany_id", "154");
        AccompanyChatActivity chat = Robolectric.buildActivity(AccompanyChatActivity.class, intent).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rvChat);
        // The chat's history holds one message.
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        assertEquals("I will meet you at the gate.", text(row(messages, 0), R.id.tvContent));
        // voice is hidden here, text and images stay
        assertEquals(View.GONE, chat.findViewById(R.id.ivVoice).getVisibility());

        ((EditText) chat.findViewById(R.id.etMessage)).setText("See you there");
        chat.findViewById(R.id.tvSend).performClick();
        // The sent message is added to the list straight away, before the server answers.
        assertEquals(2, messages.getAdapter().getItemCount());
        Profile sent = (Profile) ((ConsultAdapter) messages.getAdapter()).getItem(1);
        // Waits for `sendStatus` 0 before reopening, so the reload happens after the send has come
        // back.
        waitFor(() -> sent.sendStatus == 0);
        // A second chat screen from the same intent reloads the history, which now includes the
        // sent text.
        AccompanyChatActivity again = Robolectric.buildActivity(AccompanyChatActivity.class, intent).setup().get();
        RecyclerView reloaded = again.findViewById(R.id.rvChat);
        waitFor(() -> reloaded.getAdapter().getItemCount() == 2);
        assertEquals("See you there", text(row(reloaded, 1), R.id.tvContent));
    }
}
