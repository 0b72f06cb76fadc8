/*
 * Shows the user's rented monitoring service and drives the connection to its Bluetooth device. On
 * each resume it fetches service info from the server, builds a DownloadTask (reportModel) and a
 * MediaDetail (serviceModel) from the reply, and shows or hides the device and service views.
 * Tapping connect checks the location setting and permission, then either offers to open the
 * service or asks for server time to choose between a not-started notice, an expired dialog or a
 * device search. The search runs classic discovery first and falls back to a 20-second BLE scan; a
 * device whose name equals reportModel.code is handed to MonitorActivity. UI steps for the search
 * go through one Handler, keyed by the message codes declared below it.
 */
package com.calrolio.zhitaixin.user.ui.dashboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.guardservice.LeaseInfoActivity;
import com.calrolio.zhitaixin.user.ui.guardservice.renew.RenewActivity;
import com.calrolio.zhitaixin.user.ui.report.GuardRecordActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.DownloadTask;
import app.model.MediaDetail;

import permission.PermissionRequester;

import session.UserSession;

import store.UserInfoStore;

import util.DateUtils;
import util.SpanUtils;

import api.ApiUrls;

/**
 * Registered in onCreateView as click listener for the connect text, the Bluetooth background
 * image and the buy-interpret button; onClick dispatches on the view id.
 */
public class DashboardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set true only when the service-info reply carries a non-null data object; while false,
     * connect() passes its location and permission checks and then shows nothing.
     */
    private boolean isBind;
    private TextView tvBuyInterpretCount, tvDeviceName, tvConnectStatus, tvTips, tvTipsContent, tvServiceInfo;
    private View rootView;
    private TextView tvConnect;
    private ImageView ivConnecting;
    /**
     * Built on each successful service-info reply and extended by requestServiceDetail; the
     * handler's start-time and time-out cases and RenewActivity read it, and it stays null until
     * the first reply is parsed.
     */
    private MediaDetail serviceModel;
    private ConstraintLayout layoutDevice, layoutServiceInfo;
    private TextView tvHelp;
    /**
     * Holds the service id, the hospital name in label and the Bluetooth code; discovered device
     * names must equal its code exactly to count as a match.
     */
    private DownloadTask reportModel;
    /**
     * Follows service_status from the last reply: 0 sets it false, 1 sets it true, and any other
     * value leaves the previous value in place.
     */
    private boolean isOpenService;
    /**
     * Server time in the same units as serviceModel.timestamp, since requestCurTime compares the
     * two directly.
     */
    private long curTime;

    public DashboardFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //防止fragment重复添加
        if (rootView != null) {
            return rootView;
        }
        // Because the view is cached in rootView, the finds and listener wiring below run once per
        // fragment instance, not once per onCreateView call.
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        layoutServiceInfo = rootView.findViewById(R.id.layoutServiceInfo);
        tvServiceInfo = rootView.findViewById(R.id.tvServiceInfo);
        tvBuyInterpretCount = rootView.findViewById(R.id.tvBuyInterpretCount);
        tvDeviceName = rootView.findViewById(R.id.tvDeviceName);
        ivConnecting = rootView.findViewById(R.id.ivConnecting);
        tvConnectStatus = rootView.findViewById(R.id.tvConnectStatus);
        layoutDevice = rootView.findViewById(R.id.layoutDevice);
        tvTips = rootView.findViewById(R.id.tvTips);
        tvTipsContent = rootView.findViewById(R.id.tvTipsContent);
        tvHelp = rootView.findViewById(R.id.tvHelp);
        tvConnect = rootView.findViewById(R.id.tvConnect);
        TitleBar titleBar = rootView.findViewById(R.id.title_bar);
        // The title bar's right action opens the record list, and its left action finishes the
        // host activity rather than popping the fragment.
        titleBar.setRightClickListener(v -> BaseActivity.launch(getContext(), GuardRecordActivity.class));
        titleBar.setLeftClickListener(v -> getActivity().finish());
        tvHelp.setOnClickListener(v -> BaseActivity.launch(getContext(), Help2Activity.class));

        tvConnect.setOnClickListener(this);
        rootView.findViewById(R.id.ivBlueToothBg).setOnClickListener(this);
        tvBuyInterpretCount.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both callbacks of requestServiceInfo cancel this dialog, on success in the finally
        // block.
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        // Marked failed before the request is sent, so a connect tap that comes before the reply
        // makes requestCurTime fetch the info again with goConnect set.
        isRequestFailed = true;
        requestServiceInfo(false);
        // Registered on every resume; onPause unregisters it, so the two calls stay paired.
        regesiterBroadcastReceiver();
        // Restarts a BLE scan that onPause interrupted, which also schedules a fresh 20-second
        // timeout.
        if (isBleScanPaused) {
            isBleScanPaused = false;
            startScanLeDevice();
        }
    }

    /**
     * Checks run in a fixed order: location services on, then fine location permission, then a
     * bound service, then an open service, and only then the server-time request. For example,
     * with location on, permission granted, isBind true and isOpenService false, the user gets the
     * open-service dialog and no scan starts.
     */
    private void connect() {
        if (CommonUtils.isLocationEnabled(getContext())) {
            if (CommonUtils.hasPermissions(getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {

                if (isBind) {
                    if (isOpenService) {
                        requestCurTime();
                    } else {
                        // The dialog shows the hospital name as its message; confirming fetches
                        // the service detail and opens the lease screen, passing the dialog so it
                        // can be closed on success.
                        DialogUtils.showBaseDialog(getContext(), getString(R.string.service_not_open), reportModel.label, getString(R.string.open_now), (dialog, which) -> requestServiceDetail(dialog), getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                    }
                }
            } else {
                // Below API 23 the rationale flag stays false, so those devices always take the
                // settings-dialog branch.
                boolean shouldShowRationale = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    shouldShowRationale = getActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (shouldShowRationale) {
                    // The system answer arrives in onRequestPermissionsResult under
                    // PERMISSION_CODE_LOCATION, which calls connect again when every result is
                    // granted.
                    PermissionRequester.requestPermissions(PERMISSION_CODE_LOCATION, getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                } else {
                    DialogUtils.showBaseDialog(getContext(), getString(R.string.tips), getString(R.string.blue_tooth_need_location_permission), getString(R.string.confirm), (dialog, which) -> {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                        // Started from the fragment so onActivityResult here receives
                        // REQUEST_CODE_PERMISSION_SETTING and re-runs connect once the permission
                        // is present.
                        startActivityForResult(i, REQUEST_CODE_PERMISSION_SETTING);
                        dialog.cancel();
                    }, getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                }
            }
        } else {
            DialogUtils.showBaseDialog(getContext(), getString(R.string.tips), getString(R.string.open_location_to_connect), getString(R.string.confirm), (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Uses REQUEST_CODE_LOCATION, the code that onActivityResult checks before
                // retrying connect with location enabled.
                getActivity().startActivityForResult(intent, REQUEST_CODE_LOCATION);
                dialog.cancel();
            }, getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Classic discovery is cancelled unconditionally; the BLE scan is stopped only if running,
        // and its pending timeout is removed so the failure dialog cannot fire while paused.
        stopScanSPP();
        if (isStartBleScan) {
            stopScanLeDevice();
            handler.removeMessages(MESSAGE_SHOW_SCAN_FINISH);
            // Lets onResume restart the BLE scan where it stopped.
            isBleScanPaused = true;
        }
        // Must run here because onResume registers the same receiver again.
        unregisterBroadcastReceiver();
        // Hiding the spinner also matters to FIND_SPP_DEVICE, which refuses to start a new search
        // while the spinner is visible.
        ivConnecting.setVisibility(View.GONE);
        tvConnectStatus.setVisibility(View.GONE);
        ivConnecting.clearAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * every message is dropped once the fragment is no longer added, so callbacks after detach
     * touch no views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                // Runs only with an adapter; the spinner's visibility doubles as the "search in
                // progress" flag, so a second request while it spins returns early.
                case FIND_SPP_DEVICE:
                    if (mBluetoothAdapter != null) {

                        if (ivConnecting.getVisibility() == View.VISIBLE) {
                            return;
                        }

                        tvConnectStatus.setText(getString(R.string.device_search));
                        tvConnectStatus.setVisibility(View.VISIBLE);

                        ivConnecting.setVisibility(View.VISIBLE);
                        Animation connectAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        connectAnimation.setDuration(1000);
                        connectAnimation.setRepeatCount(Animation.INFINITE);
                        connectAnimation.setInterpolator(new LinearInterpolator());
                        ivConnecting.startAnimation(connectAnimation);

                        // Reset here, and only here, so a new search can match again; from this
                        // point the receiver and onBleDevice both look for the device.
                        searchSuccess = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // startDiscovery is called on a worker thread; found devices and
                                // the finish event arrive through the broadcast receiver.
                                mBluetoothAdapter.startDiscovery();
                            }
                        }).start();

                    }
                    break;
                case FIND_BLE_DEVICE:
                    // Posted by onBleDevice from the scan callback so the launch happens on the
                    // handler's thread.
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    linkDevice(device, "ble");
                    break;
                case SEARCH_DEVICES:
                    scanDevice();
                    break;
                case MESSAGE_SHOW_START_TIME:
                    // Shown when the server time is before the service start; the start date is
                    // formatted from serviceModel.timestamp.
                    DialogUtils.showAlertDialog(getContext(), getString(R.string.start_service_time, DateUtils.format(serviceModel.timestamp, "yyyy年MM月dd日")));
                    break;
                case MESSAGE_SHOW_TIME_OUT:
                    //续费
                    if (serviceModel.count == 0) {
                        DialogUtils.showBaseDialog(getContext(), getString(R.string.tips), getString(R.string.service_time_out), getString(R.string.renew),
                                (dialog, which) -> {
                                    RenewActivity.launch(((Activity) getContext()), serviceModel, false, 0);
                                    dialog.cancel();
                                }, getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                    } else {
                        DialogUtils.showBaseDialog(getContext(), getString(R.string.tips), getString(R.string.service_time_out_offline),
                                getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                    }
                    break;
                case MESSAGE_SHOW_SCAN_FINISH:
                    // Fires 20 seconds after the BLE scan starts, or at once when BLE is
                    // unavailable; it acts only if no device matched and the scan flag is still
                    // set, so a successful link or onPause makes it a no-op.
                    if (!searchSuccess && isStartBleScan) {
                        stopScanLeDevice();
                        showScanFinishDialog();
                    }
                    break;
            }
        }
    };
    /**
     * Message codes for the handler above; each case there matches one of them.
     */
    private final int FIND_SPP_DEVICE = 1;
    private final int FIND_BLE_DEVICE = 2;
    private final int SEARCH_DEVICES = 3;
    private final int MESSAGE_SHOW_START_TIME = 4;
    private final int MESSAGE_SHOW_TIME_OUT = 5;
    private final int MESSAGE_SHOW_SCAN_FINISH = 6;
    /**
     * Request codes compared in onActivityResult and onRequestPermissionsResult; the values only
     * need to differ from each other.
     */
    private int REQUEST_CODE_LOCATION = 931;
    private int REQUEST_CODE_PERMISSION_SETTING = 932;
    private int PERMISSION_CODE_LOCATION = 950;

    /**
     * Set by openBT when it has to switch the adapter on; the receiver starts discovery on the
     * next on or discoverable event and clears it, so the search starts at most once per enable.
     */
    private boolean isStartScan = false;
    /**
     * True from startScanLeDevice until stopScanLeDevice; onPause and the timeout case both test
     * it.
     */
    private boolean isStartBleScan = false;
    private boolean isBleScanPaused = false;

    /**
     * Once true, both the receiver and onBleDevice ignore further matches, so one search launches
     * MonitorActivity at most once.
     */
    private boolean searchSuccess = false;

    private ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Every single or batched result goes to onBleDevice with its raw advertisement bytes;
            // scan failures are ignored, so only the 20-second timeout ends a failed scan.
            onBleDevice(result.getDevice(), result.getScanRecord().getBytes());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onBleDevice(result.getDevice(), result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
        }
    };

    /**
     * Names seen during classic discovery, cleared by each startScanSPP; duplicates are kept
     * because these are lists.
     */
    private List<String> allDevice = new ArrayList<>();
    private List<String> sppDevice = new ArrayList<>();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // allDevice takes every named device, while sppDevice and the match below only take
            // types 1 and 3, the platform's classic and dual-mode device types.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (remoteDevice == null) {
                    return;
                }
                if (!CommonUtils.isEmpty(remoteDevice.getName())) {
                    allDevice.add(remoteDevice.getName());
                }
                if (remoteDevice.getType() != 1 && remoteDevice.getType() != 3) {
                    return;
                }
                if (!CommonUtils.isEmpty(remoteDevice.getName())) {
                    sppDevice.add(remoteDevice.getName());
                }

                String name = remoteDevice.getName();
                if (!CommonUtils.isEmpty(name)) {
                    // The match is an exact, case-sensitive comparison with
                    // reportModel.code.
                    if (!searchSuccess && reportModel != null && name.equals(reportModel.code)) {
                        searchSuccess = true;
                        tvConnectStatus.setText(R.string.connecting);
                        linkDevice(remoteDevice, "spp");
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (!searchSuccess) {
                    startScanLeDevice();
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) || BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                int scanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);
                if (state != BluetoothAdapter.STATE_OFF && state != BluetoothAdapter.STATE_TURNING_ON
                        && (state == BluetoothAdapter.STATE_ON || scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)) {
                    if (isStartScan) {
                        startScanSPP();
                        isStartScan = false;
                    }
                }
            }
        }
    };
    /**
     * Stops both searches before leaving so no further results arrive, then passes the device, the
     * "spp" or "ble" type string and reportModel to MonitorActivity.
     */
    private void linkDevice(BluetoothDevice device, String type) {
        stopScanSPP();
        stopScanLeDevice();
        Intent intent = new Intent();
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra("device_type", type);
        intent.putExtra("intent_report_model", reportModel);
        BaseActivity.launch(getContext(), intent, MonitorActivity.class);
    }

    /**
     * Without an adapter it only shows a toast. With Bluetooth off it requests enable and leaves
     * the search to the receiver through isStartScan; with Bluetooth on it starts discovery at
     * once.
     */
    private void openBT() {
        if (mBluetoothAdapter == null) {
            //弹出提示没有蓝牙设备
            DialogUtils.showToast(getContext(), getString(R.string.device_not_support), Toast.LENGTH_SHORT);
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            isStartScan = true;
            mBluetoothAdapter.enable();
        } else {
            //开启搜索方法
            startScanSPP();
        }
    }

    /**
     * Called for every BLE scan result. A device is accepted only if it has a name and an address,
     * its advertisement contains the marker below, and its name equals reportModel.code. The
     * launch itself is posted to the handler.
     */
    public void onBleDevice(BluetoothDevice device, byte[] scanRecord) {

        // Devices without a name or address are skipped, because the match below is by name.
        String name = device.getName();
        String address = device.getAddress();

        if (name == null || name.length() == 0 || address == null) {
            return;
        }

        // Builds a hex string from the advertisement so the marker below can be found with
        // contains.
        String hexStr = "";
        int i = 0;
        String tmp;
        while (i < scanRecord.length) {
            // Masking with 0xff turns a negative byte such as -1 into ff instead of ffffffff.
            tmp = Integer.toHexString((int) scanRecord[i] & 0xff);
            hexStr += tmp;
            i++;
        }

        // Results without the marker are dropped, as is every result after a device has already
        // matched.
        if (!hexStr.contains("ffa8111021") || searchSuccess) {
            return;
        }

        // The name must equal reportModel.code exactly; the flag is set here at once so later
        // callbacks stop before the handler has run.
        if (reportModel != null && name.equals(reportModel.code)) {
            searchSuccess = true;

            Message msg = Message.obtain();
            msg.what = FIND_BLE_DEVICE;
            msg.obj = device;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a retry after the location-settings screen: connect runs again only if location is
        // now enabled.
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (CommonUtils.isLocationEnabled(getContext())) {
                connect();
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_SETTING
                && CommonUtils.hasPermissions(getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            connect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied entry blocks the retry; an empty grantResults array leaves isAllGranted
        // true, so connect runs.
        if (requestCode == PERMISSION_CODE_LOCATION) {
            boolean isAllGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
            if (isAllGranted) {
                connect();
            } else {
                DialogUtils.showBaseDialog(getContext(), getString(R.string.tips), getString(R.string.need_location_permission_to_connect_device), getString(R.string.confirm));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The Bluetooth background image is registered as a listener but matches neither id here.
        if (id == R.id.tvConnect) {
            connect();
        } else if (id == R.id.tvBuyInterpretCount) {
            // Opens renewal with the current serviceModel, using the same arguments as the
            // time-out dialog.
            RenewActivity.launch((Activity) getContext(), serviceModel, false, 0);
        }
    }

    /**
     * Clears the name lists and posts FIND_SPP_DEVICE, so the spinner and discovery start on the
     * handler rather than in the caller.
     */
    public void startScanSPP() {
        allDevice.clear();
        sppDevice.clear();
        handler.sendEmptyMessage(FIND_SPP_DEVICE);
    }

    /**
     * Only cancels a discovery that is in progress.
     */
    public void stopScanSPP() {
        //有当前扫描任务的时候，取消该任务
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * 开启蓝牙LE模块的扫描
     */
    private void startScanLeDevice() {
        // Set before the feature check so the immediate MESSAGE_SHOW_SCAN_FINISH passes its
        // isStartBleScan test and shows the failure dialog.
        isStartBleScan = true;
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            handler.sendEmptyMessage(MESSAGE_SHOW_SCAN_FINISH);
            return;
        }
        // getBluetoothLeScanner returns null while Bluetooth is off, and that case also reports
        // failure at once.
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.startScan(mLeScanCallback);
            // 20 * 1000 = 20000 ms before the timeout case checks whether a device matched.
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_SCAN_FINISH, 20 * 1000);
        } else {
            handler.sendEmptyMessage(MESSAGE_SHOW_SCAN_FINISH);
        }
    }

    private void stopScanLeDevice() {
        // Without an adapter it returns before clearing isStartBleScan.
        if (mBluetoothAdapter == null) {
            return;
        }
        isStartBleScan = false;
        //关闭搜索
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(mLeScanCallback);
        }
    }

    /**
     * Posted as SEARCH_DEVICES after the time checks pass, and called again by the reconnect
     * button.
     */
    private void scanDevice() {
        openBT();
    }

    private void showScanFinishDialog() {
        // Reconnect restarts from openBT, so classic discovery runs before another BLE scan.
        DialogUtils.showBaseDialog(getContext(), getString(R.string.tips), getString(R.string.device_connect_fail), getString(R.string.reconnect), (dialog, which) -> {
            dialog.dismiss();
            scanDevice();
        }, getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        // Hiding the spinner lets the next FIND_SPP_DEVICE pass its in-progress check.
        ivConnecting.setVisibility(View.GONE);
        tvConnectStatus.setVisibility(View.GONE);
        ivConnecting.clearAnimation();
    }


    /**
     * Null on hardware without Bluetooth; openBT, the handler and stopScanLeDevice check for that,
     * but startScanLeDevice does not.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public void regesiterBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        getContext().registerReceiver(receiver, filter);
    }

    public void unregisterBroadcastReceiver() {
        getContext().unregisterReceiver(receiver);
    }

    /**
     * True from each resume until a service-info reply arrives, and again after a request failure.
     */
    private boolean isRequestFailed;

    /**
     * goConnect set makes a successful reply continue into connect; onResume passes false, and
     * requestCurTime passes true after a failure.
     */
    public void requestServiceInfo(final boolean goConnect) {//用作连接标示
        HttpManager.request(ApiUrls.SERVICE_INFO, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                DialogUtils.showToast(getContext(), 0, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                isRequestFailed = true;
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }

                // Cleared for any reply that arrives, even one whose success field is false.
                isRequestFailed = false;

                SafeJSONObject object;
                try {

                    if (tvBuyInterpretCount == null || !isAdded()) {
                        return;
                    }

                    object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {

                            isBind = true;
                            layoutServiceInfo.setVisibility(View.VISIBLE);
                            tvServiceInfo.setText("");

                            // The service id and the hospital, code and charge fields come from
                            // data; optString and optInt return empty or 0 when a key is missing.
                            reportModel = new DownloadTask(CommonUtils.generateRandomId(), data.optString("service_id"));
                            reportModel.label = data.optString("hospital_name");
                            reportModel.setCode(data.optString("bluetooth_code"));
                            reportModel.note = data.optInt("hospital_id") + "";
                            reportModel.setLevel(data.optInt("pregnantDay"));
                            reportModel.flags = data.optInt("hospital_interpret_charge_type");

                            serviceModel = new MediaDetail();
                            serviceModel.flags = reportModel.flags;
                            // The trailing notes give the meaning of each price; these fields of
                            // serviceModel just hold the values named in the keys read here.
                            serviceModel.pivotX = (float) data.optDouble("interpret_price"); //解读单价
                            serviceModel.pivotY = (float) data.optDouble("per_day_rent_price"); //每日租金
                            serviceModel.alpha = (float) data.optDouble("material_price");// 耗材费
                            serviceModel.rating = data.optInt("rest_days");
                            serviceModel.summary = reportModel.label;
                            // Copies reportModel.author, which is not set anywhere in this method.
                            serviceModel.title = reportModel.author;
                            serviceModel.duration = data.optInt("service_status");
                            JSONObject pkgInfo = data.optJSONObject("pkg_info");
                            if (pkgInfo != null) {
                                serviceModel.finished = pkgInfo.optInt("is_full_pregnant", 0) == 1;
                            }
                            serviceModel.timestamp = data.optLong("service_start_time");
                            serviceModel.modified = data.optLong("service_end_time");
                            serviceModel.group = data.optInt("surplus_count");
                            serviceModel.count = data.optInt("hospital_pay_method");
                            serviceModel.visible = data.optBoolean("can_renew");
                            serviceModel.setState(data.optInt("max_renew_days"));
                            serviceModel.rotation = (float) data.optDouble("bellyband_price");
                            serviceModel.url = reportModel.code;
                            // Published through a static field so other classes can read the
                            // charge type without this fragment.
                            interpretChargeType = serviceModel.flags;

                            layoutDevice.setVisibility(View.VISIBLE);
                            tvTips.setVisibility(View.VISIBLE);
                            tvTipsContent.setVisibility(View.VISIBLE);
                            tvDeviceName.setText(reportModel.code);

                            // serviceModel.count holds hospital_pay_method; value 1 hides the buy
                            // button, though the charge-type check below can still hide it.
                            if (serviceModel.count == 1) {
                                tvBuyInterpretCount.setVisibility(View.GONE);
                            } else {
                                tvBuyInterpretCount.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(reportModel.label)) {
                                tvServiceInfo.append(getString(R.string.hospital_info));
                                SpannableString spannableString = new SpannableString(reportModel.label);
                                tvServiceInfo.append(spannableString);
                            }

                            // The expiry line is always appended, dated from service_end_time; a
                            // missing key formats 0.
                            tvServiceInfo.append("\n" + getString(R.string.rent_expire_time));
                            SpannableString spannableString = new SpannableString(DateUtils.format(serviceModel.modified, "yyyy-MM-dd"));
                            tvServiceInfo.append(spannableString);

                            //每天可以解读的次数，为0时跳过
                            if (data.optInt("interpret_per_day_give_count") != 0) {
                                tvServiceInfo.append("\n" + getString(R.string.interpret_service_count));
                                spannableString = new SpannableString("" + data.optInt("interpret_per_day_give_count"));
                                int alertColor = getResources().getColor(R.color.color_alert_text);
                                SpanUtils.setForegroundColor(spannableString, alertColor);
                                tvServiceInfo.append(spannableString);
                                spannableString = new SpannableString(getString(R.string.times_per_day));
                                alertColor = getResources().getColor(R.color.colorFirstTitleTrans80);
                                SpanUtils.setForegroundColor(spannableString, alertColor);
                                tvServiceInfo.append(spannableString);
                            }

                            // Charge type 0 shows the remaining interpret count from
                            // surplus_count; any other type hides the buy button whatever the pay
                            // method set above.
                            if (serviceModel.flags == 0) { //模式1 显示解读服务剩余x次
                                tvServiceInfo.append("\n" + getString(R.string.interpret_service_last));
                                spannableString = new SpannableString("" + data.optInt("surplus_count"));
                                int alertColor = getResources().getColor(R.color.color_alert_text);
                                SpanUtils.setForegroundColor(spannableString, alertColor);
                                tvServiceInfo.append(spannableString);
                                spannableString = new SpannableString(getString(R.string.times));
                                alertColor = getResources().getColor(R.color.colorFirstTitleTrans80);
                                SpanUtils.setForegroundColor(spannableString, alertColor);
                                tvServiceInfo.append(spannableString);
                            } else {
                                tvBuyInterpretCount.setVisibility(View.GONE);
                            }

                            // The same service_status that fills serviceModel.duration decides
                            // whether connect offers to open the service.
                            int status = data.optInt("service_status");// 权限以接口为准
                            if (status == 0) {
                                isOpenService = false;
                            } else if (status == 1) {
                                isOpenService = true;
                            }

                            UserSession.getInstance().serviceStatus = status;

                        } else {
                            isBind = false;
                            layoutDevice.setVisibility(View.GONE);
                            layoutServiceInfo.setVisibility(View.GONE);
                            tvTips.setVisibility(View.GONE);
                            tvTipsContent.setVisibility(View.GONE);
                        }
                        // 同步账户绑定关系
                        UserSession.getInstance().hasBinding = isBind;
                        UserInfoStore.getInstance().save(UserSession.getInstance());

                        // Only after views and models are filled, so connect sees the new isBind
                        // and isOpenService.
                        if (goConnect) {
                            connect();
                        }

                    } else {
                        // A reply with success false shows the server's msg when present and
                        // changes no state.
                        if (!TextUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(getContext(), "", object.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }

                } catch (JSONException e) {
                    // A parse failure shows the same time-out toast as a network failure.
                    DialogUtils.showToast(getContext(), 0, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * After a failed info request it refetches with goConnect, so the full connect check repeats
     * before any time check; the time-request failure callback does nothing.
     */
    private void requestCurTime() {
        if (isRequestFailed) {
            requestServiceInfo(true);
            return;
        }

        HttpManager.get(ApiUrls.CURRENT_TIME, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
            }

            @Override
            public void onSuccess(String content) {
                SafeJSONObject object;
                try {
                    object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {

                        curTime = object.optLong("data");
                        // Example: start 1000 and server time 900 show the start date; server time
                        // 1200 with service_status 0 shows the expired dialog, and with any other
                        // status the search starts through SEARCH_DEVICES.
                        if (curTime < serviceModel.timestamp) {
                            handler.sendEmptyMessage(MESSAGE_SHOW_START_TIME);
                        } else {
                            if (serviceModel.duration == 0) {// 已经过期
                                handler.sendEmptyMessage(MESSAGE_SHOW_TIME_OUT);
                            } else {//没有过期
                                handler.sendEmptyMessage(SEARCH_DEVICES);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    // 获取服务详情 再跳转页面
    private void requestServiceDetail(DialogInterface dialog) {
        // Both callbacks cancel this dialog; on success that happens in the finally block.
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.request(ApiUrls.SERVICE_DETAIL, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                SafeJSONObject object;
                try {
                    object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {
                        JSONObject object1 = object.optJSONObject("data");
                        // Without a data object it returns, and the finally block still cancels
                        // the loading dialog while the open-service dialog stays open.
                        if (object1 == null) {
                            return;
                        }

                        // Fields with an explicit -1 default mark a missing key as -1 rather than
                        // 0.
                        serviceModel.pageCount = object1.optInt("already_use_days", -1); // 使用天数
                        serviceModel.ratio = (float) object1.optDouble("deposit_money", -1);
                        serviceModel.column = object1.optInt("device_status", -1);
                        serviceModel.row = object1.optInt("fetal_monitor_service_tel_switch");
                        serviceModel.label = object1.optString("hospital_contact_tel");
                        serviceModel.minWidth = object1.optInt("interpret_per_day_give_count", -1);// 每日免费次数
                        serviceModel.minHeight = object1.optInt("interpret_pkg_count");
                        serviceModel.speed = (float) object1.optDouble("interpret_pkg_money");
                        serviceModel.level = object1.optInt("material_count");
                        serviceModel.offsetX = object1.optInt("material_money");
                        serviceModel.offsetY = (float) object1.optDouble("overdue_money", -1);
                        serviceModel.caption = object1.optString("principal_tel");
                        serviceModel.created = object1.optLong("real_reback_time");
                        serviceModel.volume = (float) object1.optDouble("reback_refund_money", -1);//退款金额
                        serviceModel.tag = object1.optString("remark");
                        serviceModel.weight = (float) object1.optDouble("rent_money", -1);
                        serviceModel.rating = object1.optInt("rest_days");
                        serviceModel.owner = object1.optString("service_code");
                        serviceModel.modified = object1.optLong("service_end_time");
                        serviceModel.filePath = object1.optString("tips");
                        serviceModel.progress = (float) object1.optDouble("total_pay_money");//总支付费用
                        //补充 pkg_info
                        JSONObject objectPkg = object1.optJSONObject("pkg_info");
                        if (objectPkg != null) {
                            serviceModel.finished = objectPkg.optInt("is_full_pregnant", 0) == 1;
                        }
                        // Published statically with the pay method read earlier in
                        // requestServiceInfo.
                        payMethod = serviceModel.count;
                        // Started with request code 203; the open-service dialog is closed only
                        // after the screen has been launched.
                        LeaseInfoActivity.launch(getActivity(), serviceModel, 203);
                        dialog.cancel();
                    } else {
                        DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

        }, new RequestBody(true, serviceModel.getTitle()).toString(), true);
    }

    /**
     * Static, so the value is shared across instances and stays -1 until a service-info reply with
     * data (or a detail reply for payMethod) sets it.
     */
    public static int interpretChargeType = -1;
    public static int payMethod = -1;
}
