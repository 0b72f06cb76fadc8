/*
 * Drives PlayReportActivity under Robolectric against the ToolsTestServer, giving it a
 * DownloadTask whose source names the report and a flag set to true. setUp must run first: it
 * starts the server and registers binders for MusicService and UploadDataService with the shadow
 * application. The first test checks the fetched report's text fields, then toggles play and pause
 * while stepping the paused main looper. The second creates a recording with a voice through
 * HttpManager. It checks that the screen fills before the voice finishes its 3 s preparation, and
 * that the shadow player then plays.
 */
package com.calrolio.zhitaixin.user.ui.report;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.service.MusicService;
import com.calrolio.zhitaixin.user.service.UploadDataService;
import com.calrolio.zhitaixin.user.ui.ToolsTestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.ApiUrls;
import app.model.DownloadTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Replaying a report: its data from the server, the curve's numbers and play / pause. */
@RunWith(RobolectricTestRunner.class)
public class PlayReportActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server must be up before any activity or request in a test needs it.
        ToolsTestServer.start();
        // The system binds the app's services; here the test hands out their binders.
        serve(MusicService.class, Robolectric.buildService(MusicService.class).create().get().onBind(null));
        serve(UploadDataService.class, Robolectric.buildService(UploadDataService.class).create().get().onBind(null));
    }

    /**
     * Registers the binder with the shadow application, so a bindService with an Intent naming
     * this service class gets this ComponentName and binder back; the Intent and the ComponentName
     * must name the same class.
     */
    private static void serve(Class<?> service, IBinder binder) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), service),
                new ComponentName(RuntimeEnvironment.getApplication(), service), binder);
    }

    /**
     * The cast throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(PlayReportActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aServerReportReplaysItsTocoAndMarksWithTheTimeOverTheLength() throws Exception {
        DownloadTask report = new DownloadTask();
        // The source picks the report on the server; "80" comes back padded as the report number
        // R0080, which the assertion below checks.
        report.source = "80";
        Intent intent = new Intent().putExtra("intent_report_model", report)
                .putExtra(PlayReportActivity.INTENT_REPORT_NEED_REQUEST, true);
        PlayReportActivity activity = Robolectric.buildActivity(PlayReportActivity.class, intent).setup().get();
        // waitFor polls, because the report arrives asynchronously; "00:00/20:00" is nothing
        // played of a 20-minute report.
        ToolsTestServer.waitFor(() -> text(activity, R.id.tvRecordDuration).equals("00:00/20:00"));
        assertTrue(text(activity, R.id.tvReportData).startsWith("报告编号：R0080"));
        assertEquals("1", text(activity, R.id.tvManualTimes));
        assertEquals("宫缩复位值：10", text(activity, R.id.tvTocoResetValue));

        // The first click starts playback and turns the label to the pause text.
        activity.findViewById(R.id.tvPlayReport).performClick();
        assertEquals("暂停", text(activity, R.id.tvPlayReport));
        // A sample every 250 ms: toco 12, 14 and 18.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("18", text(activity, R.id.tvContractionTimes));
        // While it plays, the time runs into the length: the separator is a hidden string.
        assertTrue(text(activity, R.id.tvRecordDuration), text(activity, R.id.tvRecordDuration).matches("00:0\\d20:00"));
        // A second click on the same view pauses and restores the play label.
        activity.findViewById(R.id.tvPlayReport).performClick();
        assertEquals("播放", text(activity, R.id.tvPlayReport));
    }

    @Test
    public void aRemoteVoiceLoadsWithoutHoldingTheScreenAndPlaysWithTheCurve() throws Exception {
        // The URL is only a key: ShadowMediaPlayer answers with the media info registered for it.
        String url = "http://127.0.0.1:1/voice/r-voice.mp3";
        // The voice takes 3 s to buffer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 3000));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on; players.get(0) below expects the
        // activity's player to be the first one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A one-slot array lets the anonymous handler hand its reply out; it is reset to null
        // between requests, so each waitFor sees only the next reply.
        String[] reply = new String[1];
        MainThreadResponseHandler keep = new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                reply[0] = content;
            }
        };
        // Starts a recording on the server; its reply's data.report_id becomes the report's
        // source.
        HttpManager.request(ApiUrls.START_RECORD, keep, new RequestBody(new RequestParam("service_id", 70),
                new RequestParam("start_time", 1767290000000L), new RequestParam("uuid", "r-voice")).toString(), true);
        ToolsTestServer.waitFor(() -> reply[0] != null);
        DownloadTask report = new DownloadTask();
        report.source = new JSONObject(reply[0]).getJSONObject("data").getString("report_id");
        reply[0] = null;
        // The same uuid "r-voice" ties the voice to that recording.
        HttpManager.request(ApiUrls.UPLOAD_VOICE, keep, new RequestBody(new RequestParam("uuid", "r-voice"),
                new RequestParam("duration", 1000L), new RequestParam("voice_url", url)).toString(), true);
        ToolsTestServer.waitFor(() -> reply[0] != null);

        long before = SystemClock.uptimeMillis();
        Intent intent = new Intent().putExtra("intent_report_model", report)
                .putExtra(PlayReportActivity.INTENT_REPORT_NEED_REQUEST, true);
        PlayReportActivity activity = Robolectric.buildActivity(PlayReportActivity.class, intent).setup().get();
        // The length shown, 00:01, matches the 1000 ms duration uploaded with the voice, not the
        // player's 60 s.
        ToolsTestServer.waitFor(() -> text(activity, R.id.tvRecordDuration).equals("00:00/00:01"));
        // Less than the 3000 ms preparation delay has passed, so the screen filled before the
        // voice was prepared.
        assertTrue(SystemClock.uptimeMillis() - before < 3000);

        // Three seconds of looper time let the shadow player finish preparing before the click
        // starts it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.tvPlayReport).performClick();
        assertTrue(players.get(0).isPlaying());
    }
}
