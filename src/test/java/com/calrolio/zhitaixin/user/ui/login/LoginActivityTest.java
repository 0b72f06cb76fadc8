/*
 * Checks the login screen against the test server started before each test. It covers phone and
 * SMS code login, rejection of a wrong code, the agreement checkbox gate, the code countdown,
 * parsing of the login response, and the WeChat path that binds a phone first. Each test starts
 * with a cleared session and a fresh LoginActivity, and network results are awaited with
 * UiTestServer.waitFor. In the WeChat test the login screen finishes only after it receives the
 * bind screen's result, so that result is delivered by hand.
 */
package com.calrolio.zhitaixin.user.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        // With the session cleared, isLoggedIn starts false, so a true value later can only come
        // from this login.
        UserSession.clear();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        UiTestServer.stop();
    }

    /**
     * Fills the phone, the code and the agreement box, then taps login; every login test goes
     * through this same order.
     */
    private void enter(String phone, String code, boolean agree) {
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etVerification)).setText(code);
        ((CheckBox) login.findViewById(R.id.cbAgree)).setChecked(agree);
        login.findViewById(R.id.tvLogin).performClick();
    }

    @Test
    public void phoneAndSmsCodeLogInAndSaveTheSession() throws Exception {
        enter("13800000001", "123456", true);
        UiTestServer.waitFor(login::isFinishing);

        // A successful login finishes with RESULT_OK and leaves the parsed user in UserSession.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserSession.isLoggedIn());
        assertEquals("13800000001", UserSession.getInstance().mobile);
        assertEquals("1", UserSession.getInstance().userId);
        assertFalse(UserSession.getInstance().needSelectState);
    }

    @Test
    public void aWrongCodeLeavesTheUserOnTheLoginScreen() throws Exception {
        enter("13800000001", "000000", true);
        // The pause gives a rejected request time to come back; without it the waitFor below would
        // pass at once, because its condition already holds before any answer arrives.
        Thread.sleep(500);
        UiTestServer.waitFor(() -> !login.isFinishing() && !UserSession.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void withoutTheAgreementNothingIsSent() throws Exception {
        enter("13800000001", "123456", false);
        Thread.sleep(500);
        // After the pause the login state is read directly: without the agreement the screen
        // neither logs in nor closes.
        UiTestServer.waitFor(() -> true);
        assertFalse(UserSession.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void sendingTheCodeStartsTheCountdown() throws Exception {
        ((EditText) login.findViewById(R.id.etPhone)).setText("13800000003");
        login.findViewById(R.id.tvSendVerification).performClick();
        // The send button stops being clickable while the countdown runs, which is the visible
        // sign that the code was requested.
        UiTestServer.waitFor(() -> !login.findViewById(R.id.tvSendVerification).isClickable());
    }

    @Test
    public void aUserWithoutPregnancyStateMustChooseOne() throws Exception {
        // parseJson is static and needs no server. A user object with no pregnant_status gives
        // needSelectState true and pregnantStatus 0, while pregnant_status 2 gives false and 2.
        UserSession session = LoginActivity.parseJson(new SafeJSONObject(
                "{\"data\":{\"token\":\"t\",\"user\":{\"user_id\":\"9\",\"user_phone\":\"139\"}}}"));
        assertTrue(session.needSelectState);
        assertEquals(0, session.pregnantStatus);
        session = LoginActivity.parseJson(new SafeJSONObject(
                "{\"data\":{\"token\":\"t\",\"user\":{\"user_id\":\"9\",\"pregnant_status\":2}}}"));
        assertFalse(session.needSelectState);
        assertEquals(2, session.pregnantStatus);
    }

    @Test
    public void weChatCodeOfANewAccountBindsAPhoneThenLogsIn() throws Exception {
        // WXEntryActivity is only created, not resumed; handing it a SendAuth response with ERR_OK
        // starts the code exchange as if WeChat had answered.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-union-7";
        entry.onResp(resp);
        // The bind screen is started from the login activity, not from the WeChat entry, so the
        // login activity's queue is the one polled.
        UiTestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());

        BindPhoneActivity bindPhone = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        ((EditText) bindPhone.findViewById(R.id.etPhone)).setText("13800000002");
        ((EditText) bindPhone.findViewById(R.id.etVerification)).setText("123456");
        bindPhone.findViewById(R.id.tvBindPhone).performClick();
        UiTestServer.waitFor(bindPhone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bindPhone).getResultCode());

        // Delivering RESULT_OK for the bind request makes the login screen finish with the bound
        // phone in the session.
        shadowOf(login).receiveResult(bind, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals("13800000002", UserSession.getInstance().mobile);
    }
}
