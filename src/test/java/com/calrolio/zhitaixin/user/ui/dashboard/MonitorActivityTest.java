/*
 * Runs a monitoring session against UiTestServer, with the BLE, music and Paho MQTT services built
 * in-process and bound through Robolectric's shadow. open() builds the screen from a report model
 * and a device. linkUp() fakes the monitor's GATT connection and data service, and samples then go
 * in through the BLE service's statusListener. Uploads are read back from the server's
 * monitor_data store by reflection. Some tests set the activity's private fields by name to reach
 * states such as an offline backlog or a long disconnect.
 */
package com.calrolio.zhitaixin.user.ui.dashboard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.service.BLEBluetoothService;
import com.calrolio.zhitaixin.user.service.MusicService;
import com.calrolio.zhitaixin.user.service.UploadDataService;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.report.PlayReportActivity;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import app.model.DownloadTask;
import packet.FetalDataPacket;
import session.UserSession;
import storage.AppDirs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A monitoring session: the monitor found over BLE, its samples shown, recorded and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class MonitorActivityTest {
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards; setUp points
     * AppDirs.fhrPath at it, so recorded files are not shared between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so tests can reach the service's gatt and statusListener and feed samples as if they
     * came from the monitor.
     */
    private BLEBluetoothService ble;
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        AppDirs.fhrPath = folder.getRoot().getPath();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The system binds the app's services; here the test hands out their binders.
        ble = Robolectric.buildService(BLEBluetoothService.class).create().get();
        serve(BLEBluetoothService.class, ble.onBind(null));
        serve(MusicService.class, Robolectric.buildService(MusicService.class).create().get().onBind(null));
        serve(MqttService.class, Robolectric.buildService(MqttService.class).create().get().onBind(new Intent()));
    }

    private static void serve(Class<?> service, IBinder binder) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), service),
                new ComponentName(RuntimeEnvironment.getApplication(), service), binder);
    }

    private MonitorActivity open() {
        // u-monitor and 70 reappear in the uploads as uuid and service_id, and u-monitor prefixes
        // each uuid_sequence.
        DownloadTask report = new DownloadTask("u-monitor", "70");
        report.note = "1";
        report.setLevel(120);
        report.setCode("FHM0001");
        // The screen picks its service by comparing device_type with blanked literals (see the
        // README): only "" reaches one, the BLE service.
        Intent intent = new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra("device_type", "").putExtra(MonitorActivity.INTENT_REPORT_MODEL, report);
        return Robolectric.buildActivity(MonitorActivity.class, intent).setup().get();
    }

    /** The monitor's GATT answers: connected, its data service found. */
    private void linkUp() throws Exception {
        // Waits for the service to hold a GATT object and the activity's listener, because both
        // are used right below.
        UiTestServer.waitFor(() -> ble.gatt != null && ble.statusListener != null);
        BluetoothGattService service = new BluetoothGattService(BLEBluetoothService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BLEBluetoothService.DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        shadowOf(ble.gatt).addDiscoverableService(service);
        // Reporting the connection lets the service find the added data service; the wait ends
        // when the service says it is connected.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        UiTestServer.waitFor(() -> ble.isConnected());
    }

    /**
     * Builds a sample with the given heart rate and toco and with both presence flags set to 1;
     * signal and power stay fixed.
     */
    private static FetalDataPacket packet(int fhr, int toco) {
        FetalDataPacket p = new FetalDataPacket();
        p.fhr1 = fhr;
        p.toco = toco;
        p.fhrSignal = 3;
        p.devicePower = 4;
        p.isHaveFhr = 1;
        p.isHaveToco = 1;
        return p;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aRecordedSessionShowsTheNumbersUploadsIn120PointBatchesAndOpensTheReport() throws Exception {
        MonitorActivity activity = open();
        linkUp();
        // One sample arrives before recording starts, and its toco of 35 shows in the contraction
        // field.
        ble.statusListener.dispData(packet(142, 35));
        UiTestServer.waitFor(() -> text(activity, R.id.tvContractionTimes).equals("35"));

        activity.findViewById(R.id.tvRecord).performClick();
        UiTestServer.waitFor(() -> text(activity, R.id.tvRecord).equals(activity.getString(R.string.stop_record)));
        // 250 samples arrive while recording, with toco cycling from 20 to 29. Two full batches of
        // 120 go out and 10 samples remain, so exactly two uploads are expected.
        for (int i = 0; i < 250; i++) {
            ble.statusListener.dispData(packet(140, 20 + i % 10));
        }
        UiTestServer.waitFor(() -> uploaded().size() == 2);
        // The two uploads may reach the stand-in in either order.
        String a = uploaded().get(0).toString();
        String b = uploaded().get(1).toString();
        // The first batch is the one holding sequence number 1; once that is known, the other
        // string is the second batch.
        String first = a.contains("\"uuid_sequence\":\"u-monitor-1\"") ? a : b;
        // first is always one of a and b, so the reference comparison picks the other one.
        String second = first == a ? b : a;
        assertTrue(first.contains("\"uuid\":\"u-monitor\"") && first.contains("\"service_id\":\"70\""));
        assertEquals(120, count(first, "uuid_sequence"));
        assertEquals(120, count(second, "uuid_sequence"));
        // Samples are 250 ms apart starting from 0. The first batch ends at 119 × 250 = 29750, and
        // 30000 is the 121st point, which opens the second batch.
        assertTrue(first.contains("\"timestamp\":29750") && !first.contains("\"timestamp\":30000"));
        // The second batch starts at sequence 121 and ends at 239 × 250 = 59750.
        assertTrue(second.contains("\"uuid_sequence\":\"u-monitor-121\"") && second.contains("\"timestamp\":59750"));

        activity.findViewById(R.id.tvRecord).performClick();
        // Under 20 minutes the screen asks first; "confirm" stops and opens the report.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNegative).performClick();
        UiTestServer.waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayReportActivity.class.getName(), next.getComponent().getClassName());
        // The report's length is 250 samples at 250 ms each, 250 × 250 = 62500 ms.
        assertEquals(62500L, ((DownloadTask) next.getParcelableExtra("intent_report_model")).createdAt);

        // The report replays from what was uploaded for it: its code, length and toco 20, 21, 22.
        serve(UploadDataService.class, Robolectric.buildService(UploadDataService.class).create().get().onBind(null));
        PlayReportActivity replay = Robolectric.buildActivity(PlayReportActivity.class, next).setup().get();
        // 62500 ms shown as minutes and seconds is 01:02, the total after the slash.
        UiTestServer.waitFor(() -> text(replay, R.id.tvRecordDuration).equals("00:00/01:02"));
        assertTrue(text(replay, R.id.tvReportData).matches("(?s)报告编号：R0\\d+.*"));
        replay.findViewById(R.id.tvPlayReport).performClick();
        // 700 ms of playback at 250 ms a sample reaches the third sample, whose toco is 22.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        assertEquals("22", text(replay, R.id.tvContractionTimes));
    }

    @Test
    public void theSettingsStartFromTheServerAndComeBackToTheScreen() throws Exception {
        MonitorActivity activity = open();
        // The stand-in's monitor settings: reset value 10, 40 minutes, alarm and curve switched off.
        UiTestServer.waitFor(() -> text(activity, R.id.tvContResetValue).equals("宫缩复位值：10"));
        assertEquals(View.GONE, activity.findViewById(R.id.cbAlert).getVisibility());
        activity.findViewById(R.id.tb_right).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        DetectSettingActivity settings = Robolectric.buildActivity(DetectSettingActivity.class, open).setup().get();
        // The settings screen opens with the same 40-minute choice, passed from the monitor
        // through the start intent.
        assertEquals(R.id.rbTime40, ((RadioGroup) settings.findViewById(R.id.rgDetectTime)).getCheckedRadioButtonId());

        ((RadioGroup) settings.findViewById(R.id.rgContReset)).check(R.id.rbReset20);
        ((CheckBox) settings.findViewById(R.id.cbAlert)).setChecked(true);
        settings.findViewById(R.id.tb_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Handing the settings' result intent to the monitor, as the system would, applies the
        // reset value of 20 and shows the alarm checkbox.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals("宫缩复位值：20", text(activity, R.id.tvContResetValue));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cbAlert).getVisibility());
    }

    @Test
    public void aManualBeatBeforeTheMonitorIsReadyCountsNothing() throws Exception {
        MonitorActivity activity = open();
        // The service has a listener but no connection yet, so the manual beat tap is ignored.
        UiTestServer.waitFor(() -> ble.statusListener != null);
        activity.findViewById(R.id.ivManualBeat).performClick();
        assertEquals("0", text(activity, R.id.tvManualTimes));
    }

    @Test
    public void aFailedUploadOfTheOfflineBacklogKeepsAllOfIt() throws Exception {
        MonitorActivity activity = open();
        JSONArray backlog = new JSONArray();
        // 130 backlog points, 250 ms apart: one full batch of 120 would go out first and 10 would
        // wait.
        for (int i = 0; i < 130; i++) {
            backlog.put(new JSONObject().put("timestamp", i * 250L).put("toco", 20));
        }
        ReflectionHelpers.setField(activity, "offlineData", new JSONObject().put("dataList", backlog).put("service_id", "70"));
        // The link to the server is lost while the first 120 go out.
        UiTestServer.stop();
        // uploadOfflineData is private, so it is called by name; the wait below polls the private
        // uploadOfflineDataLock until it is false again.
        ReflectionHelpers.callInstanceMethod(activity, "uploadOfflineData");
        UiTestServer.waitFor(() -> !(Boolean) ReflectionHelpers.getField(activity, "uploadOfflineDataLock"));
        JSONObject offlineData = ReflectionHelpers.getField(activity, "offlineData");
        // After the failed request none of the 130 points is dropped, not even the 120 that were
        // being sent.
        assertEquals(130, offlineData.getJSONArray("dataList").length());
    }

    @Test
    public void aRecordingDeletedAfterALongDisconnectLeavesNoDataToTheNextOne() throws Exception {
        MonitorActivity activity = open();
        linkUp();
        activity.findViewById(R.id.tvRecord).performClick();
        UiTestServer.waitFor(() -> text(activity, R.id.tvRecord).equals(activity.getString(R.string.stop_record)));
        for (int i = 0; i < 50; i++) {
            ble.statusListener.dispData(packet(140, 20));
        }
        // The monitor has sent no heart rate for longer than the server's 5 minutes.
        ReflectionHelpers.setField(activity, "disconnectTime", 1L);
        // One second of main-looper time lets the screen notice the gap and show its dialog. After
        // tvPositive, isRecord becomes true again as recording restarts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive).performClick();
        UiTestServer.waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "isRecord"));
        for (int i = 0; i < 120; i++) {
            ble.statusListener.dispData(packet(140, 20));
        }
        UiTestServer.waitFor(() -> uploaded().size() == 1);
        // Only the 120 samples taken after the restart are uploaded, as one batch. None of them
        // carries the old u-monitor ids, so the 50 earlier samples are gone.
        assertEquals(120, count(uploaded().get(0).toString(), "uuid_sequence"));
        assertFalse(uploaded().get(0).toString().contains("u-monitor"));
    }

    private static int count(String text, String word) {
        // A limit of -1 keeps trailing empty pieces, so the number of pieces minus one is the
        // number of matches. For example, "a,b," split on "," gives three pieces, so two matches.
        // word is read as a regex, which is fine for a plain word such as uuid_sequence.
        return text.split(word, -1).length - 1;
    }

    /** The monitor_data records the server stand-in stored. */
    @SuppressWarnings("unchecked")
    private static List<Object> uploaded() {
        try {
            // The server, its store and the store's list method are all private, so each is
            // reached by reflection; the server field is static, hence get(null).
            Field server = UiTestServer.class.getDeclaredField("server");
            server.setAccessible(true);
            Object stub = server.get(null);
            Field store = stub.getClass().getDeclaredField("store");
            store.setAccessible(true);
            Object records = store.get(stub);
            Method list = records.getClass().getDeclaredMethod("list", String.class);
            list.setAccessible(true);
            return (List<Object>) list.invoke(records, "monitor_data");
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test at once, with the cause attached.
            throw new AssertionError(e);
        }
    }
}
