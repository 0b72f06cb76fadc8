/*
 * Runs one fetal-movement count against ToolsTestServer, with the counting and music services
 * built in-process and handed to the activity through Robolectric's bind-service shadow. The test
 * keeps the CountFetalService instance so it can move lastValidTime back. That lets a tap land
 * more than five minutes after the previous valid one without any waiting. Finishing the count
 * returns the screen to its start button, and the saved count reappears as the last record.
 */
package com.calrolio.zhitaixin.user.ui.countfetal;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.service.CountFetalService;
import com.calrolio.zhitaixin.user.service.MusicService;
import com.calrolio.zhitaixin.user.ui.ToolsTestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Counting fetal movements: start, taps, the five-minute rule, the countdown and the record. */
@RunWith(RobolectricTestRunner.class)
public class CountFetalActivityTest {
    /**
     * This is the same instance whose binder the activity gets, so a field changed here is the one
     * the activity's taps are judged against.
     */
    private CountFetalService service;

    @Before
    public void setUp() throws Exception {
        ToolsTestServer.start();
        // The system binds the app's services; here the test hands out their binders.
        service = Robolectric.buildService(CountFetalService.class).create().get();
        serve(CountFetalService.class, service.onBind(null));
        serve(MusicService.class, Robolectric.buildService(MusicService.class).create().get().onBind(null));
    }

    /**
     * Registers the binder for both the explicit intent and its component, so a bindService call
     * with that intent connects to this binder.
     */
    private static void serve(Class<?> service, IBinder binder) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), service),
                new ComponentName(RuntimeEnvironment.getApplication(), service), binder);
    }

    private static String text(CountFetalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCountTakesValidTapsFiveMinutesApartAndIsSavedAsTheLastRecord() throws Exception {
        CountFetalActivity activity = Robolectric.buildActivity(CountFetalActivity.class).setup().get();
        ToolsTestServer.waitFor(() -> activity.findViewById(R.id.layoutRecord).getVisibility() == View.VISIBLE);
        // The last saved record shows before any count starts, and its duration label reads 60
        // minutes.
        assertEquals("60分钟", text(activity, R.id.tvDuration));

        activity.findViewById(R.id.tvStartFetal).performClick();
        // Idling the main looper lets the work posted by the start click run before the tap area's
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutClickFetal).getVisibility());
        View tapArea = activity.findViewById(R.id.layoutClickFetal);
        tapArea.performClick();
        // Two quick taps both count as actual. The second falls within five minutes of the first,
        // so the valid count stays at 1.
        tapArea.performClick();
        assertEquals("2", text(activity, R.id.tvActualCount));
        assertEquals("1", text(activity, R.id.tvValidCount));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds into a 60-minute countdown the label reads 59 and some seconds; on failure
        // the label itself becomes the assertion message.
        assertTrue(text(activity, R.id.tvCountDown), text(activity, R.id.tvCountDown).matches("59:[0-5][0-9]"));
        // Six minutes after the last valid tap, the next tap is valid again.
        service.lastValidTime -= 6 * 60 * 1000L;
        tapArea.performClick();
        assertEquals("3", text(activity, R.id.tvActualCount));
        assertEquals("2", text(activity, R.id.tvValidCount));

        activity.findViewById(R.id.tvFinish).performClick();
        // tvNegative in the dialog ends the count and saves it, which the record fields below
        // confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvStartFetal).getVisibility());
        ToolsTestServer.waitFor(() -> text(activity, R.id.tvRecordActualCount).equals("3"));
        assertEquals("2", text(activity, R.id.tvRecordValidCount));
    }
}
