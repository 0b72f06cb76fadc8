/*
 * Tests the device page against UiTestServer with a logged-in session. setUp turns Bluetooth and
 * GPS on, grants fine location, builds the activity and waits until the bound device code FHM0001
 * is shown. Each test then feeds in found devices, either as classic ACTION_FOUND broadcasts or as
 * BLE adverts passed straight to the fragment. It checks whether MonitorActivity starts, and with
 * which device type and report.
 */
package com.calrolio.zhitaixin.user.ui.dashboard;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.DownloadTask;
import session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device page: the bound service, then connect finds the monitor and opens the live screen. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private DashboardActivity activity;
    private DashboardFragment fragment;

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        // The session singleton gets a token and a user id before the activity is built, so the
        // page's requests run as this user.
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The page is the activity's first fragment; it is kept so BLE adverts can be handed to it
        // directly.
        Fragment f = activity.getSupportFragmentManager().getFragments().get(0);
        fragment = (DashboardFragment) f;
        UiTestServer.waitFor(() -> text(R.id.tvDeviceName).equals("FHM0001"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the device at this address the bound code as its name plus the given Bluetooth type,
     * so only the type differs between cases.
     */
    private static BluetoothDevice monitor(String address, int type) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("FHM0001");
        shadowOf(device).setType(type);
        return device;
    }

    @Test
    public void connectSearchesAndOpensTheMonitorForTheDeviceNamedLikeTheBoundCode() throws Exception {
        assertTrue(text(R.id.tvServiceInfo), text(R.id.tvServiceInfo).contains("City Maternity Hospital"));
        activity.findViewById(R.id.tvConnect).performClick();
        UiTestServer.waitFor(() -> activity.findViewById(R.id.ivConnecting).getVisibility() == View.VISIBLE);

        // An LE-only device with the right name is left to the BLE search.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, monitor("00:11:22:33:44:01", BluetoothDevice.DEVICE_TYPE_LE)));
        UiTestServer.waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());

        BluetoothDevice device = monitor("00:11:22:33:44:02", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // peek leaves the intent queued, so the get on the next line still returns it.
        UiTestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent monitor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), monitor.getComponent().getClassName());
        // A classic device opens the monitor with device type spp, the device itself, and a report
        // model whose author and note carry 70 and 1.
        assertEquals("spp", monitor.getStringExtra("device_type"));
        assertEquals(device, monitor.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        DownloadTask report = monitor.getParcelableExtra(MonitorActivity.INTENT_REPORT_MODEL);
        assertEquals("70", report.author);
        assertEquals("1", report.note);
    }

    @Test
    public void aBleAdvertLinksOnlyWithTheMonitorMarker() throws Exception {
        BluetoothDevice device = monitor("00:11:22:33:44:03", BluetoothDevice.DEVICE_TYPE_LE);
        // An advert without the marker bytes starts nothing.
        fragment.onBleDevice(device, new byte[]{0x02, 0x01, 0x06});
        UiTestServer.waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 0xFF 0xA8 0x11 0x10 0x21 read as unpadded hex is the marker "ffa8111021".
        fragment.onBleDevice(device, new byte[]{0x05, (byte) 0xFF, (byte) 0xA8, 0x11, 0x10, 0x21});
        UiTestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The same device with the marker opens the monitor with device type ble.
        assertEquals("ble", shadowOf(activity).getNextStartedActivity().getStringExtra("device_type"));
    }
}
