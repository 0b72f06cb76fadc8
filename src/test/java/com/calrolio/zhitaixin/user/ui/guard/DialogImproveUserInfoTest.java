/*
 * Calls DialogImproveUserInfo.showDialog on a bare FragmentActivity and reaches the dialog through
 * ShadowDialog.getLatestDialog. The first test leaves the expected date empty, checks that saving
 * is refused, then fills the date, saves, and reads the user info back through MonitorActivityVM
 * to confirm the date was stored. The second test uses a service id the server does not know. The
 * third passes null info with no server running. The done flag, set only by the callback, records
 * whether a save went through.
 */
package com.calrolio.zhitaixin.user.ui.guard;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.new_network.data.ResponseGetUserInfoModel;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.dashboard.monitor.MonitorActivityVM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dialog the monitor shows before an interpretation when the mother's dates are missing. */
@RunWith(RobolectricTestRunner.class)
public class DialogImproveUserInfoTest {

    @After
    public void tearDown() {
        UiTestServer.stop();
    }

    @Test
    public void theMissingDateIsAskedForAndSavedOnTheService() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array is used because the lambda may only capture effectively final
        // locals, but it can still write to an array element.
        boolean[] done = new boolean[1];
        DialogImproveUserInfo.showDialog(host, new ResponseGetUserInfoModel(70, "1996-05-01", null), () -> {
            done[0] = true;
            return null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1996-05-01", ((TextView) dialog.findViewById(R.id.birthday)).getText().toString());

        // Without the expected date nothing is sent and the dialog stays.
        dialog.findViewById(R.id.save).performClick();
        UiTestServer.waitFor(() -> true);
        assertTrue(dialog.isShowing());
        assertFalse(done[0]);

        ((TextView) dialog.findViewById(R.id.exceptedDate)).setText("2026-07-01");
        dialog.findViewById(R.id.save).performClick();
        UiTestServer.waitFor(() -> done[0]);
        assertFalse(dialog.isShowing());

        // A fresh view model reads the saved info back, so this check depends on what the server
        // stored rather than on the dialog's own fields.
        MonitorActivityVM vm = new MonitorActivityVM();
        vm.getUserInfo("70");
        UiTestServer.waitFor(() -> vm.getUserInfo().getValue() != null);
        assertEquals("2026-07-01", vm.getUserInfo().getValue().getExpectedDate());
    }

    @Test
    public void aRefusedSaveKeepsTheDialogOpen() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] done = new boolean[1];
        // A service the server does not know.
        DialogImproveUserInfo.showDialog(host, new ResponseGetUserInfoModel(999, "1996-05-01", "2026-07-01"), () -> {
            done[0] = true;
            return null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.save).performClick();
        // The deadline is two seconds ahead, so the wait also ends when the callback never runs.
        // On a refused save, done stays false.
        long end = System.currentTimeMillis() + 2000;
        UiTestServer.waitFor(() -> done[0] || System.currentTimeMillis() > end);
        assertTrue(dialog.isShowing());
        assertFalse(done[0]);
    }

    @Test
    public void withoutAnyUserInfoTheDialogStillOpens() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // No server is started in this test. With null info, the birthday field is left empty.
        DialogImproveUserInfo.showDialog(host, null, () -> null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("", ((TextView) dialog.findViewById(R.id.birthday)).getText().toString());
    }
}
