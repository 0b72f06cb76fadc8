/*
 * Drives the inquiry flow from start to finish against the server that InquiryTestSupport starts
 * before each test and stops after. The list screen opens a chat, and the chat shows the question
 * and the reply. A sent message is still there when the chat is opened again, and finishing the
 * inquiry changes both screens. Each chat is rebuilt from the same Intent taken from the list
 * click, so every reload reads what the server holds rather than the previous adapter. The steps
 * must run in this order: the send must be confirmed before the reload, and the finish must
 * complete before both screens are built again.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.ConsultAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.Profile;

import static com.calrolio.zhitaixin.user.ui.UiTestServer.waitFor;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.allowNextLaunch;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.nextStarted;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.row;
import static com.calrolio.zhitaixin.user.ui.inquiry.InquiryTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My inquiries and the chat of one: the question on top, the doctor's answer, sending, finishing.
 */
@RunWith(RobolectricTestRunner.class)
public class InquiryChatActivityTest {

    @Before
    public void setUp() throws Exception {
        // Besides the server, this signs in as the seed user and resets BaseActivity's launch
        // throttle, so each test starts from the same session.
        InquiryTestSupport.start();
    }

    @After
    public void tearDown() {
        // Stops the server only if this class started it; when another class already holds the
        // port, that shared server stays up.
        InquiryTestSupport.stop();
    }

    @Test
    public void myInquiryOpensItsChatWhereMessagesAreSentAndTheInquiryFinished() throws Exception {
        MyInquiryActivity mine = Robolectric.buildActivity(MyInquiryActivity.class).setup().get();
        RecyclerView inquiries = mine.findViewById(R.id.rvInquiry);
        // The list loads asynchronously, so the adapter is polled instead of being asserted right
        // after setup.
        waitFor(() -> inquiries.getAdapter().getItemCount() >= 1);
        View first = row(inquiries, 0);
        assertEquals("Dr. Wang", text(first, R.id.tvUserName));
        assertEquals("结束问诊", text(first, R.id.tvStatus));
        first.performClick();
        // Under Robolectric the click does not launch the chat; it only queues the Intent, and the
        // test builds the chat from it by hand.
        Intent open = nextStarted(mine);
        assertEquals(InquiryChatActivity.class.getName(), open.getComponent().getClassName());

        InquiryChatActivity chat = Robolectric.buildActivity(InquiryChatActivity.class, open).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rvChat);
        // The question is the first row, the doctor's answer comes from the history.
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        assertEquals("Is a heart rate of 150 normal?", text(row(messages, 0), R.id.tvContent));
        assertEquals("Yes, 110-160 is normal.", text(row(messages, 1), R.id.tvContent));

        ((EditText) chat.findViewById(R.id.etMessage)).setText("Thank you");
        chat.findViewById(R.id.tvSend).performClick();
        // The message is appended to the adapter as soon as it is sent, before the server answers,
        // so this count is checked without waiting.
        assertEquals(3, messages.getAdapter().getItemCount());
        Profile sent = (Profile) ((ConsultAdapter) messages.getAdapter()).getItem(2);
        // Waits until the message's sendStatus reaches 0; reloading earlier could race the send
        // and miss the third row.
        waitFor(() -> sent.sendStatus == 0);
        // Rebuilding from the same Intent makes the third row come from the server's history,
        // which shows the message was stored.
        InquiryChatActivity again = Robolectric.buildActivity(InquiryChatActivity.class, open).setup().get();
        RecyclerView reloaded = again.findViewById(R.id.rvChat);
        waitFor(() -> reloaded.getAdapter().getItemCount() == 3);
        assertEquals("Thank you", text(row(reloaded, 2), R.id.tvContent));

        again.findViewById(R.id.ivFinishInquiry).performClick();
        // Finishing asks for confirmation first; the dialog's positive button sends the finish,
        // and the chat closes itself once the finish succeeds.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        waitFor(again::isFinishing);

        // Ended: the list offers to rate it, and the chat says it ended and offers no finish.
        MyInquiryActivity after = Robolectric.buildActivity(MyInquiryActivity.class).setup().get();
        RecyclerView ended = after.findViewById(R.id.rvInquiry);
        waitFor(() -> ended.getAdapter().getItemCount() >= 1);
        assertEquals("去评价", text(row(ended, 0), R.id.tvStatus));
        // The chat is opened again with the original Intent, so it must read the ended state from
        // the server.
        InquiryChatActivity closed = Robolectric.buildActivity(InquiryChatActivity.class, open).setup().get();
        waitFor(() -> text(closed, R.id.tvTips).startsWith("本次问诊已结束"));
        // A hidden (GONE) finish button means an ended inquiry cannot be finished a second time.
        assertEquals(View.GONE, closed.findViewById(R.id.ivFinishInquiry).getVisibility());
    }
}
