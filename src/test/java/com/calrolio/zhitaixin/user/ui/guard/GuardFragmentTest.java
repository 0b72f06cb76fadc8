/*
 * Hosts GuardFragment in a plain FragmentActivity, adding it to the content view with commitNow so
 * its views exist before each test, and runs it against UiTestServer. The tests cover four things:
 * reading the service, check and report views once they load; following the device button; feeding
 * a scan result through onActivityResult; and the unread-message round trip. In that round trip
 * the test opens MessageActivity, backs out, and hands its result intent to the fragment so the
 * badge clears. The text helper looks views up through the host, which holds the fragment's views
 * after the commit.
 */
package com.calrolio.zhitaixin.user.ui.guard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.account.MessageActivity;
import com.calrolio.zhitaixin.user.ui.dashboard.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The monitor tab, as the main screen hosts it. */
@RunWith(RobolectricTestRunner.class)
public class GuardFragmentTest {
    private FragmentActivity host;
    private GuardFragment fragment;

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new GuardFragment();
        fragment.setShowBack(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabShowsTheServiceTheNextCheckAndReportsAndGoesToTheDevicePage() throws Exception {
        UiTestServer.waitFor(() -> text(R.id.tvDeviceAction).equals(host.getString(R.string.go_detect)));
        assertEquals("服务剩余18天", text(R.id.tvExpireTips));
        assertEquals("2026-01-15", text(R.id.tvCheckTime));
        // The day of pregnancy today, by the seed's due date.
        ZoneId zone = ZoneId.systemDefault();
        // The expected day of pregnancy is 280 minus the days from today to the seed's due date,
        // both taken as local dates in the system zone. For example, with 100 days left the value
        // is 180. The value is read from UserSession after the screen has loaded.
        assertEquals(280 - ChronoUnit.DAYS.between(LocalDate.now(zone), Instant.ofEpochMilli(1811289600000L).atZone(zone).toLocalDate()),
                UserSession.getInstance().pregnantDay);
        UiTestServer.waitFor(() -> ((RecyclerView) host.findViewById(R.id.rvReport)).getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, host.findViewById(R.id.tvNullReportTips).getVisibility());

        host.findViewById(R.id.tvDeviceAction).performClick();
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScannedCodeOfNoDeviceShowsTheServersMessage() throws Exception {
        // Calls the fragment's result hook directly with request code 106 and a scan extra holding
        // a code the server has no device for. The toast's tvMessage should then carry the
        // server's text.
        fragment.onActivityResult(106, Activity.RESULT_OK, new Intent().putExtra("intent_scan_result_string", "FHM9999"));
        UiTestServer.waitFor(() -> ShadowToast.getLatestToast() != null && ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.tvMessage)).getText().toString().equals("No device with the code FHM9999"));
    }

    @Test
    public void messagesReadInTheListAreMarkedAndTheBadgeGoes() throws Exception {
        UiTestServer.waitFor(() -> host.findViewById(R.id.ivUnreadTag).getVisibility() == View.VISIBLE);
        host.findViewById(R.id.ivMessage).performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), list.getComponent().getClassName());

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, list).setup().get();
        RecyclerView rows = messages.findViewById(R.id.rvMessage);
        UiTestServer.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        messages.onBackPressed();
        // The result intent read after backing out carries a list under INTENT_UNREAD_MESSAGE.
        // With the seed data, that list holds exactly one id, 90.
        ArrayList<Integer> unread = shadowOf(messages).getResultIntent()
                .getIntegerArrayListExtra(MessageActivity.INTENT_UNREAD_MESSAGE);
        assertEquals(1, unread.size());
        assertEquals(90, unread.get(0).intValue());

        // The same result intent goes back to the fragment under request code 105, after which the
        // unread badge must hide.
        fragment.onActivityResult(105, Activity.RESULT_OK, shadowOf(messages).getResultIntent());
        UiTestServer.waitFor(() -> host.findViewById(R.id.ivUnreadTag).getVisibility() == View.GONE);
    }
}
