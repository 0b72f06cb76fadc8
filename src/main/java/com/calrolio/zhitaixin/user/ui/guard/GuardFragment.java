/*
 * Shows the monitoring home screen and pairs the phone with a hospital monitor device. Server
 * responses fill UserSession with the profile, fill the report list with up to three entries
 * (local ones first), and fill serviceModel, whose status picks the visible layout and what
 * tvDeviceAction does. Pairing is a chain: a QR scan yields a Bluetooth code, checkDevice stores
 * it in hospitalReportModel, classic discovery looks for a device with that name, a 20-second LE
 * scan follows if none matches, and the first match opens MonitorActivity. onResume registers the
 * Bluetooth receiver that onPause unregisters, and launched screens answer through
 * onActivityResult by request code.
 */
package com.calrolio.zhitaixin.user.ui.guard;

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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BabyChange;
import app.model.DownloadTask;
import app.model.MediaDetail;
import app.model.Post;

import com.google.zxing.client.android.CaptureActivity;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.HelpDetailActivity;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.account.MessageActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dashboard.DashboardActivity;
import com.calrolio.zhitaixin.user.ui.dashboard.DashboardFragment;
import com.calrolio.zhitaixin.user.ui.dashboard.Help2Activity;
import com.calrolio.zhitaixin.user.ui.dashboard.MonitorActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.guardservice.LeaseInfoActivity;
import com.calrolio.zhitaixin.user.ui.guardservice.renew.RenewActivity;
import com.calrolio.zhitaixin.user.ui.order.buy.BuyActivity;
import com.calrolio.zhitaixin.user.ui.order.guard.OrderActivity;
import com.calrolio.zhitaixin.user.ui.report.GuardRecordActivity;
import com.calrolio.zhitaixin.user.ui.report.PlayReportActivity;
import com.calrolio.zhitaixin.user.ui.report.ReportAdapter;
import com.calrolio.zhitaixin.user.ui.report.RequestReportActivity;
import com.calrolio.zhitaixin.user.ui.setting.SettingActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.ExScrollView;
import com.calrolio.zhitaixin.user.widget.NoScrollRecyclerView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import db.DatabaseHelper;
import store.UserInfoStore;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import pregnancy.PregnancyStatusItem;

import permission.PermissionRequester;

import model.BabyInfo;
import session.UserSession;

import common.AppPrefs;
import util.DateUtils;
import util.SpanUtils;

import api.ApiUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one inflated view tree in rootView for its whole life, so the listener and adapter setup
 * in onCreateView happens once. The flags searchSuccess, isStartScan and isStartBleScan are shared
 * by the broadcast receiver, the LE scan callback and the handler, and together they decide which
 * search stage acts next.
 */
public class GuardFragment extends BaseFragment {

    /**
     * Activity request codes; each result comes back through onActivityResult, which picks the
     * branch by this number. This one marks LeaseInfoActivity opened to complete a newly scanned
     * device's lease, and an OK result fetches hospital info and posts SEARCH_DEVICES to begin the
     * Bluetooth search.
     */
    private final int REQUEST_CODE_COMPLETE_INFO = 107;
    /**
     * goAlbum opens the system image picker with this code; an OK result compresses the picked
     * image, uploads it and then sets it as the current baby's icon.
     */
    public static final int REQUEST_CODE_CAMERA = 101;
    /**
     * Used when RenewActivity is opened from goRenew or the renew button; whatever the result
     * code, the return reloads service info so rest days and the action button are redrawn.
     */
    public static final int REQUEST_CODE_RENEW = 102;
    /**
     * PlayReportActivity for a server report opens with this code, and only an OK result reloads
     * the report list.
     */
    private final int REQUEST_CODE_RECORD_DETAIL = 103;
    /**
     * RequestReportActivity, opened by requestValidate when the server allows an interpretation,
     * uses this code; an OK result reloads the reports.
     */
    private final int REQUEST_CODE_REQUEST_INTERPRET = 104;
    /**
     * MessageActivity returns the ids of messages it showed as unread under this code, and
     * readMessage then reports them to the server.
     */
    private final int REQUEST_CODE_MESSAGE = 105;
    /**
     * MonitorActivity is opened with this code by linkDevice and requestHospitalOpenServiceInfo;
     * any return, whatever its result code, reloads the report list.
     */
    private final int REQUEST_CODE_DETECT = 108;
    /**
     * connect() and the PERMISSION_CODE_CAMERA_SCAN grant open CaptureActivity with this code; an
     * OK result hands the scanned string to checkDevice.
     */
    private final int REQUEST_CODE_SCAN = 106;
    /**
     * Has the same value as PERMISSION_CODE_CAMERA, and goAlert and the
     * PERMISSION_CODE_CAMERA_AND_STORAGE grant open the scanner with PERMISSION_CODE_CAMERA, so
     * those scan results arrive in this code's branch and open BuyActivity with the scanned text.
     */
    private final int REQUEST_CODE_SCAN_FOR_BUY = 111;
    /**
     * BuyActivity is launched with this code from the scan-for-buy branch; any return reloads
     * service info with a loading dialog. The number also equals PERMISSION_CODE_CAMERA_SCAN, but
     * permission results arrive through onRequestPermissionsResult, not onActivityResult.
     */
    public static final int REQUEST_CODE_MAKE_ORDER = 112;

    /**
     * Views are looked up once in onCreateView and stay valid afterwards because the cached
     * rootView is reused on later calls.
     */
    private TextView tvAction, tvHospital, tvStartTime, tvRentDays, tvPayMoney, tvHelp, tvAfterSale, tvOrder,
            tvRenew, tvHospitalGuard, tvMoreReport, tvGuardRecord, tvDeviceAction, tvExpireTips, tvServiceStatus,
            tvNullReportTips;
    private ConstraintLayout layoutServiceInfo;
    private ConstraintLayout layoutConnectDevice;
    private NoScrollRecyclerView rvReport;
    private RefreshLayout refreshLayout;
    private ExScrollView svHome;
    private ImageView ivMessage, ivBack, ivUnreadTag;
    /**
     * Read only when the view is first inflated, so setShowBack has to run before the first
     * onCreateView to change the back arrow.
     */
    private boolean isShowBack = true;

    /**
     * Built anew by each successful requestServiceInfo response that carries data, and null before
     * the first one. Its generic fields hold service values: count holds hospital_pay_method,
     * rating holds rest_days, visible holds can_renew and finished holds the full-pregnancy flag.
     */
    private MediaDetail serviceModel;
    /**
     * Service binding built next to serviceModel; a non-empty code (bluetooth_code) sets
     * isBindBluetooth, and its author is copied into serviceModel.title, which
     * requestServiceDetail sends as its request body.
     */
    private DownloadTask reportModel;
    private ReportAdapter reportAdapter;

    /**
     * Both flags are reset to false at the start of each service-info success callback and set
     * again only when data is present: isBind means a service record exists, isBindBluetooth that
     * it also carries a Bluetooth code.
     */
    private boolean isBindBluetooth = false;
    private boolean isBind;

    /**
     * Default texts shown until requestPlatConfig replaces them with server values; a key missing
     * from the config response replaces the text with an empty string, since optString returns
     * empty for absent keys.
     */
    private String noOpenServiceTips = "您尚未绑定胎监设备，请前往建档医院绑定胎心监护仪";
    private String serviceExpireTips;
    private String serviceOfflineExpireTips = "您的胎监租赁服务已到期，请前往租赁医院续费";
    private String serviceOfflineRenewTips = "请前往租赁医院续费";

    /**
     * Whole days from the server's today to the expected date, set by notifyHeader only when
     * pregnantStatus is 1.
     */
    private int birthCountDown;

    private TextView tvCheckTime, tvCheckAlert;

    private boolean isLoadingStatus;
    private boolean isLoadSuccess;

    private View rootView;

    /**
     * Static, so it is shared by every instance and survives recreation of the fragment within the
     * process; -1 until requestPlatConfig stores the introduce article id.
     */
    public static int guardServiceIntroduceId = -1;

    /**
     * -1 until platform config loads; while it is -1 the after-sale click loads config first and
     * opens the article from that callback, afterwards it opens the article directly.
     */
    public static int afterSaleArticleId = -1;

    /**
     * Target of the device search: its code is the Bluetooth name both scans compare against.
     * checkDevice or requestBeforeHospitalOpenServiceInfo replaces it, and
     * requestHospitalOpenServiceInfo fills in the hospital name, the hospital id kept in note, and
     * the pregnancy day.
     */
    private DownloadTask hospitalReportModel;

    /**
     * Set true by the first name match from either scan and cleared when a classic search starts;
     * while true, later matches, the discovery-finished fallback and the timeout dialog are all
     * skipped.
     */
    private boolean searchSuccess = false;

    private boolean isHospitalSpecialAccount = false;

    /**
     * Null on a device without Bluetooth; openBT reports that with a toast, and the stop methods
     * and FIND_SPP_DEVICE skip their work.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * LE scan callback; single and batched results both go through onBleDevice, which filters for
     * the monitor's advertisement and compares names.
     */
    private ScanCallback mLeScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(final int callbackType, ScanResult result) {
            onBleDevice(result.getDevice(), result.getScanRecord().getBytes());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onBleDevice(result.getDevice(), result.getScanRecord().getBytes());
            }
        }

        // A failed scan is not handled here; the MESSAGE_SHOW_SCAN_FINISH posted 20 seconds after
        // startScan still ends the attempt with the reconnect dialog if nothing matched.
        @Override
        public void onScanFailed(int errorCode) {

        }
    };

    /**
     * Names of advertisers that passed the marker check, added once per received advertisement, so
     * one device can appear many times.
     */
    private List<String> bleDevice = new ArrayList<>();

    private List<String> allDevice = new ArrayList<>();
    private List<String> sppDevice = new ArrayList<>();

    /**
     * Passed when the location settings screen is opened from connect(); on return, connect() runs
     * again if location services are now on.
     */
    private int REQUEST_CODE_LOCATION = 109;
    /**
     * On return under this code, connect() runs again if fine location has been granted.
     */
    private int REQUEST_CODE_PERMISSION_SETTING = 110;
    /**
     * Permission request codes, dispatched in onRequestPermissionsResult. Two of them share
     * numbers with activity request codes (111 and 112), but the two kinds of result arrive
     * through different callbacks.
     */
    public static final int PERMISSION_CODE_CAMERA = 111;
    public static final int PERMISSION_CODE_CAMERA_SCAN = 112;
    private static int PERMISSION_CODE_LOCATION = 113;
    private static int PERMISSION_CODE_CAMERA_AND_STORAGE = 114;

    /**
     * Receives classic discovery results and adapter state changes; it is registered in onResume
     * and unregistered in onPause, so broadcasts reach it only between those two calls.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                // Without a device extra there is nothing to compare, so the broadcast is ignored.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                // Only classic or dual-mode devices are accepted here; LE-only devices are found
                // by the later LE scan instead.
                if (device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC && device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
                    return;
                }
                String deviceName = device.getName();
                // Unnamed devices are skipped because the match is made by name.
                if (!TextUtils.isEmpty(deviceName)) {
                    // The first device whose name equals the scanned code wins; setting
                    // searchSuccess stops later broadcasts from linking a second device.
                    if (!searchSuccess && hospitalReportModel != null && deviceName.equals(hospitalReportModel.code)) {
                        searchSuccess = true;
                        DialogUtils.showLoadingDialog(getContext(), R.string.connecting);
                        // linkDevice stops both scans before it opens the monitor, so no second
                        // match can arrive.
                        linkDevice(device, "spp");
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery ended without a match, so the search falls back to the LE scan; after
                // a match searchSuccess is true and no LE scan starts.
                if (!searchSuccess) {
                    startScanLeDevice();
                }
            } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)
                    || "android.bluetooth.adapter.action.SCAN_MODE_CHANGED".equals(action)) {
                // These literals are the adapter's state-changed and scan-mode-changed actions,
                // and a missing extra reads as -1. Trace: a state change to STATE_ON gives state
                // ON and scanMode -1, which passes; a scan-mode change to connectable-discoverable
                // gives state -1, which is neither OFF nor TURNING_ON, and the mode matches, which
                // also passes.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                int scanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);
                if (state != BluetoothAdapter.STATE_OFF && state != BluetoothAdapter.STATE_TURNING_ON
                        && (state == BluetoothAdapter.STATE_ON || scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)) {
                    // isStartScan is set only by openBT after it asks the adapter to turn on, so
                    // the SPP search waits for the adapter to be ready; clearing the flag stops
                    // later state broadcasts from starting another search.
                    if (isStartScan) {
                        startScanSPP();
                        isStartScan = false;
                    }
                }
            }
        }
    };

    /**
     * Message codes posted to handler, so scan results from broadcasts and scan callbacks, and the
     * scan timeout, are acted on in handleMessage.
     */
    private final int FIND_SPP_DEVICE = 1;
    private final int FIND_BLE_DEVICE = 2;
    private final int SEARCH_DEVICES = 3;
    private final int MESSAGE_SHOW_START_TIME = 4;
    private final int MESSAGE_SHOW_TIME_OUT = 5;
    private final int MESSAGE_SHOW_SCAN_FINISH = 6;

    /**
     * isStartScan means an SPP search is waiting for the adapter to turn on; isStartBleScan means
     * an LE scan is running, so its timeout message should still act.
     */
    private boolean isStartScan = false;
    private boolean isStartBleScan = false;

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that constructs the fragment; onDestroy removes its pending messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIND_SPP_DEVICE:
                    // Starts a classic search: the loading dialog reports searching, searchSuccess
                    // is cleared so the next matching broadcast is acted on, and results come back
                    // as ACTION_FOUND broadcasts to receiver.
                    DialogUtils.showLoadingDialog(getContext(), R.string.device_search_reload);
                    if (mBluetoothAdapter != null) {
                        searchSuccess = false;
                        // startDiscovery is called on a short-lived worker thread; it only starts
                        // the search and returns, and progress is reported by broadcast.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mBluetoothAdapter.startDiscovery();
                            }
                        }).start();
                    }
                    break;
                case FIND_BLE_DEVICE:
                    // msg.obj carries the device posted by onBleDevice, so linking happens here on
                    // the handler's thread rather than inside the scan callback.
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) msg.obj;
                    linkDevice(bluetoothDevice, "ble");
                    break;
                case SEARCH_DEVICES:
                    scanDevice();
                    break;
                case MESSAGE_SHOW_START_TIME:
                    // Formats serviceModel.timestamp, which holds service_start_time, into the
                    // start-time message.
                    DialogUtils.showAlertDialog(getContext(),
                            getString(R.string.start_service_time, DateUtils.format(serviceModel.timestamp, "yyyy年MM月dd日")));
                    break;
                case MESSAGE_SHOW_TIME_OUT:
                    // count holds hospital_pay_method; 0 offers in-app renewal through
                    // RenewActivity, and any other value shows the offline notice with only a
                    // cancel button.
                    if (serviceModel.count == 0) {
                        DialogUtils.showBaseDialog(getContext(), getString(R.string.tips),
                                getString(R.string.service_time_out), getString(R.string.renew),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        RenewActivity.launch((Activity) getContext(), serviceModel, false, 0);
                                        dialogInterface.cancel();
                                    }
                                },
                                getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });
                    } else {
                        DialogUtils.showBaseDialog(getContext(), getString(R.string.tips)
                                , getString(R.string.service_time_out_offline), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                    }
                    break;
                case MESSAGE_SHOW_SCAN_FINISH:
                    // Acts only if no device matched and the LE scan is still marked running;
                    // stopScanLeDevice clears isStartBleScan, so a timeout posted for a scan that
                    // already ended does nothing.
                    if (!searchSuccess && isStartBleScan) {
                        stopScanLeDevice();
                        showScanFinishDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Asks the server about a scanned Bluetooth code. On success it builds a new
     * hospitalReportModel carrying the code; data status 0 sends the user to LeaseInfoActivity to
     * complete the lease, and the REQUEST_CODE_COMPLETE_INFO result resumes the search. Any other
     * status starts the search now, after a choice dialog when the account is a hospital special
     * account.
     */
    private void checkDevice(String code) {
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.request(ApiUrls.checkDeviceUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (!isAdded()) {
                    return;
                }
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 != null) {
                            // The new model has no hospital id in note yet, so linkDevice will
                            // fetch hospital info before opening the monitor unless the
                            // requestHospitalOpenServiceInfo call below has filled it first.
                            hospitalReportModel = new DownloadTask(CommonUtils.generateRandomId(),
                                    jsonObject1.optString("service_id"));
                            hospitalReportModel.pinned = true;
                            hospitalReportModel.setCode(code);
                            if (jsonObject1.optInt("status") == 0) {
                                MediaDetail downloadTask = new MediaDetail();
                                downloadTask.title = hospitalReportModel.author;
                                // Status 0: the lease must be completed first; the lease screen
                                // gets a fresh MediaDetail whose title is
                                // hospitalReportModel.author, and the search starts only after
                                // that screen returns OK.
                                LeaseInfoActivity.launch(getActivity(), downloadTask, true, REQUEST_CODE_COMPLETE_INFO);
                            } else {
                                // A special account chooses here: renewing unbinds first through
                                // requestUnbind, which then opens the lease screen, while
                                // continuing fetches hospital info without opening the monitor and
                                // starts the search.
                                if (jsonObject1.optInt("is_monitor_in_hospital_special_account", 0) == 1) {
                                    DialogUtils.showBaseDialog(getContext(), getString(R.string.tips), getString(R.string.renew_guard_services_tips), getString(R.string.renew_services), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestUnbind();
                                            dialog.cancel();
                                        }
                                    }, getString(R.string.continues), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestHospitalOpenServiceInfo(false);
                                            scanDevice();
                                            dialog.cancel();
                                        }
                                    });
                                } else {
                                    // requestHospitalOpenServiceInfo(false) runs alongside the
                                    // search and only fills hospital fields, with no dialog or
                                    // toast of its own.
                                    requestHospitalOpenServiceInfo(false);
                                    scanDevice();
                                }
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // FIND_SPP_DEVICE is posted to the handler and runs after this finally, so the
                    // search dialog it shows is not the one cancelled here.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("bluetooth_code", code)).toString(), true);
    }

    /**
     * Each branch needs every entry in grantResults to be granted; an empty array leaves
     * hasPermission true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A full grant opens the image picker for the baby icon.
        if (requestCode == PERMISSION_CODE_CAMERA) {
            boolean hasPermission = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
            if (hasPermission) {
                goAlbum();
            }
        } else if (requestCode ==  PERMISSION_CODE_CAMERA_AND_STORAGE) {
            DialogUtils.cancelPermissionDialog();
            boolean hasPermission = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
            if (hasPermission) {
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), PERMISSION_CODE_CAMERA);
            }
        } else if (requestCode == PERMISSION_CODE_CAMERA_SCAN) {
            DialogUtils.cancelPermissionDialog();
            boolean hasPermission = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
            if (hasPermission) {
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), REQUEST_CODE_SCAN);
            }
        } else if (requestCode == PERMISSION_CODE_LOCATION) {
            DialogUtils.cancelPermissionDialog();
            boolean hasPermission = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
            if (hasPermission) {
                connect();
            } else {
                DialogUtils.showBaseDialog(getContext(), getString(R.string.tips), getString(R.string.need_location_permission_to_connect_device), getString(R.string.confirm));
            }
        }
    }

    /**
     * Gates pairing in order: location services on, fine location granted, then camera and storage
     * granted, and only then opens the QR scanner with REQUEST_CODE_SCAN. Each missing step shows
     * a dialog or permission request, and the handlers for those results call connect() again so
     * the checks restart.
     */
    private void connect() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (CommonUtils.isLocationEnabled(getContext())) {
            if (CommonUtils.hasPermissions(getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                // The introduction dialog appears while first_hospital_guard is unset or true; the
                // flag is written with commit before the dialog shows, so it is not shown again
                // even if the user cancels it.
                if (AppPrefs.prefs.getBoolean("first_hospital_guard", true)) {
                    SharedPreferences.Editor editor = AppPrefs.prefs.edit();
                    editor.putBoolean("first_hospital_guard", false);
                    editor.commit();
                    DialogUtils.showBaseDialog(getContext(), getString(R.string.tips), getString(R.string.first_hospital_tips), getString(R.string.confirm),
                            (dialog, which) -> {
                                // permissions is the camera and storage pair declared at the top
                                // of connect().
                                if (CommonUtils.hasPermissions(getContext(), permissions)) {
                                    startActivityForResult(new Intent(getActivity(), CaptureActivity.class), REQUEST_CODE_SCAN);
                                } else {
                                    DialogUtils.showPermissionDialog(getContext(), "设备权限使用说明",
                                            "我们将使用设备的相机、照片、媒体内容和文件权限，用于在扫码时使用拍照照片、照片文件和媒体内容。");
                                    CommonUtils.requestPermissions(getContext(), permissions, PERMISSION_CODE_CAMERA_SCAN);
                                }
                                dialog.cancel();
                            }, getString(R.string.cancel), (dialog, which) -> {
                                dialog.cancel();
                            });
                } else {
                    // Later attempts skip the introduction and go straight to the camera and
                    // storage check.
                    if (CommonUtils.hasPermissions(getContext(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        startActivityForResult(new Intent(getActivity(), CaptureActivity.class), REQUEST_CODE_SCAN);
                    } else {
                        DialogUtils.showPermissionDialog(getContext(), "设备权限使用说明",
                                "我们将使用设备的相机、照片、媒体内容和文件权限，用于在扫码时使用拍照照片、照片文件和媒体内容。");
                        CommonUtils.requestPermissions(getContext(), permissions, PERMISSION_CODE_CAMERA_SCAN);
                    }
                }
            } else {
                // Fine location is missing: the reason is explained, then fine and coarse location
                // are requested under PERMISSION_CODE_LOCATION.
                DialogUtils.showPermissionDialog(getContext(), "设备权限使用说明",
                        "我们将使用设备的蓝牙权限、获取位置权限，用于连接胎监设备，使手机可以向胎监设备发送指令及采集胎心监护数据。");
                PermissionRequester.requestPermissions(PERMISSION_CODE_LOCATION, getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION});
            }
        } else {
            // Location services are off: the dialog offers the system location settings, started
            // on the hosting activity with REQUEST_CODE_LOCATION.
            DialogUtils.showBaseDialog(getContext(), getString(R.string.tips),
                    getString(R.string.open_location_to_connect), getString(R.string.confirm),
                    (dialog, which) -> {
                        getActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                REQUEST_CODE_LOCATION);
                        dialog.cancel();
                    }, getString(R.string.cancel), (dialog, which) -> {
                        dialog.cancel();
                    });
        }
    }

    /**
     * Ends both searches before linking. If the hospital id in note is still empty, hospital info
     * is fetched first and that callback opens MonitorActivity; otherwise MonitorActivity opens
     * now with the device, its connection type and hospitalReportModel.
     */
    private void linkDevice(BluetoothDevice device, String deviceType) {
        stopScanSPP();
        stopScanLeDevice();
        if (CommonUtils.isEmpty(hospitalReportModel.note)) {
            requestHospitalOpenServiceInfo(true, device);
        } else {
            Intent intent = new Intent();
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            intent.putExtra("device_type", deviceType);
            intent.putExtra("intent_report_model", hospitalReportModel);
            BaseActivity.launch(getActivity(), intent, MonitorActivity.class, REQUEST_CODE_DETECT);
            DialogUtils.cancelLoadingDialog();
        }
    }

    /**
     * Fills hospital fields on hospitalReportModel without opening the monitor, so failures stay
     * silent.
     */
    private void requestHospitalOpenServiceInfo(boolean isGoMonitor) {
        requestHospitalOpenServiceInfo(isGoMonitor, null);
    }

    /**
     * Special-account path for an account that already has an open service: builds
     * hospitalReportModel entirely from the server, including bluetooth_code, then starts the
     * device search, so no QR scan is needed.
     */
    private void requestBeforeHospitalOpenServiceInfo() {
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.request(ApiUrls.hospitalOpenServiceInfoUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (!isAdded()) {
                    return;
                }
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                try {
                    if (!isAdded()) {
                        return;
                    }
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 != null) {
                            hospitalReportModel = new DownloadTask(CommonUtils.generateRandomId(),
                                    jsonObject1.optString("service_id"));
                            hospitalReportModel.pinned = true;
                            hospitalReportModel.label = jsonObject1.optString("hospital_name");
                            // hospital_id is stored as text in note; a missing id becomes "0".
                            hospitalReportModel.note = jsonObject1.optInt("hospital_id") + "";
                            hospitalReportModel.setLevel(jsonObject1.optInt("pregnantDay"));
                            hospitalReportModel.setCode(jsonObject1.optString("bluetooth_code"));
                            // The search starts only when data is present; a success without data
                            // just closes the dialog in finally.
                            scanDevice();
                        }
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Updates hospital name, id and pregnancy day on the existing hospitalReportModel, and the
     * null check lets a response with no model do nothing. With isGoMonitor true, as called from
     * linkDevice, it then opens MonitorActivity with the found device, and only in that case shows
     * errors and cancels the loading dialog that the search left open.
     */
    private void requestHospitalOpenServiceInfo(boolean isGoMonitor, BluetoothDevice device) {
        HttpManager.request(ApiUrls.hospitalOpenServiceInfoUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (!isAdded()) {
                    return;
                }
                if (isGoMonitor) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onSuccess(String content) {
                try {
                    if (!isAdded()) {
                        return;
                    }
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 != null && hospitalReportModel != null) {
                            hospitalReportModel.label = jsonObject1.optString("hospital_name");
                            hospitalReportModel.note = jsonObject1.optInt("hospital_id") + "";
                            hospitalReportModel.setLevel(jsonObject1.optInt("pregnantDay"));
                            if (isGoMonitor) {
                                Intent intent = new Intent();
                                intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                                intent.putExtra("device_type", "spp");
                                intent.putExtra("intent_report_model", hospitalReportModel);
                                BaseActivity.launch(getActivity(), intent, MonitorActivity.class, REQUEST_CODE_DETECT);
                            }
                        }
                    } else {
                        if (isGoMonitor) {
                            if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                            } else {
                                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (isGoMonitor) {
                        DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } finally {
                    if (isGoMonitor) {
                        DialogUtils.cancelLoadingDialog();
                    }
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Filters LE advertisements: the device needs a non-empty name and an address, and its raw
     * scan record must contain the marker below. The first advertiser whose name equals
     * hospitalReportModel.code sets searchSuccess and posts FIND_BLE_DEVICE, so linking runs in
     * handleMessage.
     */
    public void onBleDevice(BluetoothDevice result, byte[] record) {
        String deviceName = result.getName();
        String deviceAddress = result.getAddress();

        if (deviceName == null || deviceName.length() == 0 || deviceAddress == null) {
            return;
        }

        String recordMsg = "";
        // Each byte becomes lowercase hex without padding; e.g. bytes 0xFF, 0x0A, 0x11 give
        // "ffa11", since values below 0x10 add one digit.
        for (int i = 0; i < record.length; i++) {
            recordMsg += Integer.toHexString((record[i] & 0xFF));
        }

        if (!recordMsg.contains("ffa8111021")) {//判断是否为胎心监护仪
            return;
        }

        bleDevice.add(deviceName);

        // searchSuccess is checked before it is set here, so once a match has been posted, later
        // advertisements are only added to bleDevice.
        if (!searchSuccess) {
            if (hospitalReportModel != null && deviceName.equals(hospitalReportModel.code)) {
                searchSuccess = true;
                Message message = Message.obtain();
                message.what = FIND_BLE_DEVICE;
                message.obj = result;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Saves the uploaded image URL as the icon of UserSession.currentBabyId, then reloads the
     * profile through notifyHeader; it also closes the loading dialog that uploadFile left open.
     */
    private void updateBabyIcon(String iconUrl) {
        HttpManager.request(ApiUrls.updateBabyIconUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (!isAdded()) {
                    return;
                }
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        notifyHeader();
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("baby_icon", iconUrl), new RequestParam("baby_id",
                UserSession.getInstance().currentBabyId)).toString(), true);
    }

    /**
     * Uploads the compressed image; the server returns the stored URL in data, which
     * updateBabyIcon then saves. The local file is deleted on failure and on every parsed
     * response, and after a success the loading dialog stays up until updateBabyIcon finishes.
     */
    private void uploadFile(File file) {
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.upload(new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                file.delete();
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        updateBabyIcon(jsonObject.optString("data"));
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                            DialogUtils.cancelLoadingDialog();
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                            DialogUtils.cancelLoadingDialog();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response closes the dialog without a toast.
                    DialogUtils.cancelLoadingDialog();
                } finally {
                    file.delete();
                }
            }
        }, ApiUrls.uploadFileUrl, file.getAbsolutePath());
    }

    /**
     * Clears the collected name lists and posts FIND_SPP_DEVICE, which starts classic discovery
     * from the handler.
     */
    public void startScanSPP() {
        allDevice.clear();
        sppDevice.clear();
        handler.sendEmptyMessage(FIND_SPP_DEVICE);
    }

    /**
     * Second stage of the search. isStartBleScan is set first so the finish message acts; without
     * LE support or a scanner the finish message is sent at once and the reconnect dialog appears,
     * otherwise the scan runs until a match or the 20,000 ms timeout.
     */
    private void startScanLeDevice() {
        isStartBleScan = true;
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            handler.sendEmptyMessage(MESSAGE_SHOW_SCAN_FINISH);
            return;
        }
        BluetoothLeScanner mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.startScan(mLeScanCallback);
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_SCAN_FINISH, 20000);
        } else {
            handler.sendEmptyMessage(MESSAGE_SHOW_SCAN_FINISH);
        }
    }

    /**
     * Clearing isStartBleScan disarms any pending timeout message; the scanner is null while the
     * adapter is off, and then there is nothing to stop.
     */
    private void stopScanLeDevice() {
        if (mBluetoothAdapter != null) {
            isStartBleScan = false;
            BluetoothLeScanner mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mBluetoothLeScanner != null) {
                mBluetoothLeScanner.stopScan(mLeScanCallback);
            }
        }
    }

    /**
     * Cancels classic discovery if it is running; called before linking and in onPause.
     */
    public void stopScanSPP() {
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Entry to the search. With the adapter off it is enabled and isStartScan defers the SPP
     * search to the state-change broadcast; with it on the search starts now. A null adapter means
     * no Bluetooth and shows a toast.
     */
    private void openBT() {
        if (mBluetoothAdapter == null) {
            DialogUtils.showToast(getContext(), getString(R.string.device_not_support), Toast.LENGTH_SHORT);
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                isStartScan = true;
                mBluetoothAdapter.enable();
            } else {
                startScanSPP();
            }
        }
    }

    /**
     * Must pair with regesiterBroadcastReceiver, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public void unregisterBroadcastReceiver() {
        getContext().unregisterReceiver(receiver);
    }

    /**
     * Listens for found devices, discovery end, and adapter state or scan-mode changes, which
     * drive the search chain in receiver.
     */
    public void regesiterBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        getContext().registerReceiver(receiver, filter);
    }

    /**
     * Opens the system picker for images on external media; the result comes back under
     * REQUEST_CODE_CAMERA.
     */
    private void goAlbum() {
        Intent realIntent;
        realIntent = new Intent(Intent.ACTION_PICK, null);
        realIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(realIntent, REQUEST_CODE_CAMERA);
    }

    /**
     * No service bound: the action button scans a code to place an order. The scanner opens with
     * PERMISSION_CODE_CAMERA, which equals REQUEST_CODE_SCAN_FOR_BUY, so its result opens
     * BuyActivity; missing camera or storage permission is requested first under
     * PERMISSION_CODE_CAMERA_AND_STORAGE.
     */
    private void goAlert() {
        tvDeviceAction.setText(R.string.scan_make_order);
        tvExpireTips.setText("获取服务请下单");
        tvDeviceAction.setOnClickListener(view -> {
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (CommonUtils.hasPermissions(getContext(), permissions)) {
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), PERMISSION_CODE_CAMERA);
            } else {
                DialogUtils.showPermissionDialog(getContext(), "设备权限使用说明",
                        "我们将使用设备的相机、照片、媒体内容和文件权限，用于在扫码时使用拍照照片、照片文件和媒体内容。");
                CommonUtils.requestPermissions(getContext(), permissions, PERMISSION_CODE_CAMERA_AND_STORAGE);
            }
        });
    }

    /**
     * Reached with rating (rest_days) below 0, so negating it shows the overdue days; e.g. rating
     * -3 shows 3 in the main color before the day unit. The button renews in-app when count
     * (hospital_pay_method) is 0 and otherwise shows the offline expiry text.
     */
    private void goRenew() {
        tvDeviceAction.setText(R.string.go_renew);
        tvExpireTips.setTextColor(getResources().getColor(R.color.colorFirstTitleTrans80));
        tvExpireTips.setText(R.string.service_expired);
        SpannableString spannableString = new SpannableString("" + (-serviceModel.rating));
        SpanUtils.setForegroundColor(spannableString, getResources().getColor(R.color.main));
        tvExpireTips.append(spannableString);
        tvExpireTips.append("天");
        tvDeviceAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceModel.count == 0) {
                    RenewActivity.launch((Activity) getContext(), serviceModel, true,
                            1, REQUEST_CODE_RENEW);
                } else {
                    DialogUtils.showAlertDialog(getContext(), serviceOfflineExpireTips);
                }

            }
        });
    }

    /**
     * Service usable: shows the full-pregnancy text or the remaining days from rating, e.g. rating
     * 12 shows 12. The button opens DashboardActivity only when the service has a Bluetooth code;
     * without one it shows noOpenServiceTips.
     */
    private void goDetect() {
        tvDeviceAction.setText(R.string.go_detect);
        tvExpireTips.setTextColor(getResources().getColor(R.color.colorFirstTitleTrans80));
        if (serviceModel.finished) {
            tvExpireTips.setText(R.string.full_pregnant_use);
        } else {
            tvExpireTips.setText(R.string.service_rest_days);
            SpannableString spannableString = new SpannableString("" + (serviceModel.rating));
            SpanUtils.setForegroundColor(spannableString, getResources().getColor(R.color.main));
            tvExpireTips.append(spannableString);
            tvExpireTips.append("天");
        }
        tvDeviceAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isBindBluetooth) {
                    DialogUtils.showAlertDialog(getContext(), noOpenServiceTips);
                } else {
                    BaseActivity.launch(getContext(), DashboardActivity.class);
                }
            }
        });
    }

    /**
     * Service over and not renewable: the button only explains that the device must be returned,
     * with the expiry text in the exception color.
     */
    private void goReback() {
        tvDeviceAction.setText(R.string.reback_device);
        tvExpireTips.setTextColor(getResources().getColor(R.color.color_exception));
        tvExpireTips.setText(R.string.service_expired);
        tvDeviceAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showAlertDialog(getContext(), getString(R.string.reback_device_tips));
            }
        });
    }

    /**
     * Rebinds the message icon and, for pregnantStatus 1, shows the next check date; a
     * nextCheckTime of 0 leaves the previous text. It runs in notifyHeader's finally, so it
     * follows each parsed profile response.
     */
    private void createHeaderView() {

        ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.launch(getActivity(), MessageActivity.class, REQUEST_CODE_MESSAGE);
            }
        });

        UserSession userSession = UserSession.getInstance();
        switch (userSession.pregnantStatus) {
            // pregnant
            case 1:
                tvCheckAlert.getPaint().setFakeBoldText(true);
                long checkTime = userSession.nextCheckTime;
                if (checkTime != 0) {
                    tvCheckTime.setText(DateUtils.format(checkTime, "yyyy-MM-dd"));
                }
                break;
        }
    }

    /**
     * Registers the Bluetooth receiver on each resume and refreshes the unread badge; onPause
     * undoes the registration.
     */
    @Override
    public void onResume() {
        super.onResume();
        regesiterBroadcastReceiver();
        requestUnread();
    }

    /**
     * Both scans are stopped here because the receiver that handles discovery results is
     * unregistered right after.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopScanSPP();
        stopScanLeDevice();
        unregisterBroadcastReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Removes all pending handler messages, including an armed 20-second scan timeout, so none of
     * them runs after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the cached rootView when it exists, so views, listeners, adapter and item decoration
     * are set up only on the first call; later calls also skip the isShowBack check and window
     * styling below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        TitleBar titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.guard_title);

        ivUnreadTag = (ImageView) rootView.findViewById(R.id.ivUnreadTag);
        layoutConnectDevice = (ConstraintLayout) rootView.findViewById(R.id.layoutConnectDevice);
        tvExpireTips = (TextView) rootView.findViewById(R.id.tvExpireTips);
        tvDeviceAction = (TextView) rootView.findViewById(R.id.tvDeviceAction);
        tvServiceStatus = (TextView) rootView.findViewById(R.id.tvServiceStatus);
        tvAction = (TextView) rootView.findViewById(R.id.tvAction);
        tvHospital = (TextView) rootView.findViewById(R.id.tvHospital);
        tvStartTime = (TextView) rootView.findViewById(R.id.tvStartTime);
        tvRentDays = (TextView) rootView.findViewById(R.id.tvRentDays);
        tvPayMoney = (TextView) rootView.findViewById(R.id.tvPayMoney);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        layoutServiceInfo = (ConstraintLayout) rootView.findViewById(R.id.layoutServiceInfo);
        tvHelp = (TextView) rootView.findViewById(R.id.tvHelp);
        tvAfterSale = (TextView) rootView.findViewById(R.id.tvAfterSale);
        tvOrder = (TextView) rootView.findViewById(R.id.tvOrder);
        tvRenew = (TextView) rootView.findViewById(R.id.tvRenew);
        tvHospitalGuard = (TextView) rootView.findViewById(R.id.tvHospitalGuard);
        rvReport = (NoScrollRecyclerView) rootView.findViewById(R.id.rvReport);
        tvNullReportTips = (TextView) rootView.findViewById(R.id.tvNullReportTips);
        tvMoreReport = (TextView) rootView.findViewById(R.id.tvMoreReport);
        tvGuardRecord = (TextView) rootView.findViewById(R.id.tvGuardRecord);
        tvGuardRecord.getPaint().setFakeBoldText(true);
        svHome = (ExScrollView) rootView.findViewById(R.id.svHome);
        ivMessage = (ImageView) rootView.findViewById(R.id.ivMessage);
        ivBack = (ImageView) rootView.findViewById(R.id.ivBack);
        tvCheckTime = (TextView) rootView.findViewById(R.id.tvCheckTime);
        tvCheckAlert = (TextView) rootView.findViewById(R.id.tvCheckAlert);

        // Opens the lease details: requestServiceDetail merges the detail response into
        // serviceModel and launches LeaseInfoActivity with code 203.
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestServiceDetail();
            }
        });

        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.launch(getContext(), Help2Activity.class);
            }
        });

        tvAfterSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 means platform config is not loaded yet; requestPlatConfig(true) loads it and
                // then opens the article.
                if (afterSaleArticleId == -1) {
                    requestPlatConfig(true);
                } else {
                    requestAfterSale();
                }
            }
        });

        tvOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.launch(getContext(), OrderActivity.class);
            }
        });

        tvRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renewal needs a bound service; count (hospital_pay_method) 0 renews in-app, and
                // other values show the offline renew text from config.
                if (isBind) {
                    if (serviceModel.count == 0) {
                        RenewActivity.launch((Activity) getContext(), serviceModel, true, 1, REQUEST_CODE_RENEW);
                    } else {
                        DialogUtils.showAlertDialog(getContext(), serviceOfflineRenewTips);
                    }
                } else {
                    DialogUtils.showAlertDialog(getContext(), getString(R.string.please_open_service));
                }
            }
        });

        // Starts pairing: requestSpecialAccount chooses between the QR-scan path through connect()
        // and the path where the server supplies the code.
        tvHospitalGuard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSpecialAccount();
            }
        });

        tvMoreReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.launch(getContext(), GuardRecordActivity.class);
            }
        });

        // Local reports (hidden true, from parseLocal) play from storage; server reports open with
        // REQUEST_CODE_RECORD_DETAIL, so an OK result reloads the list.
        reportAdapter = new ReportAdapter(getContext());
        reportAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                DownloadTask reportModel = (DownloadTask) reportAdapter.getItem(position);
                if (reportModel.hidden) {
                    PlayReportActivity.launchLocal(getContext(), reportModel);
                } else {
                    PlayReportActivity.launch(getActivity(), reportModel, true, REQUEST_CODE_RECORD_DETAIL);
                }
            }
        });

        // Asking for an interpretation first asks the server whether it is allowed, through
        // requestValidate.
        reportAdapter.setOnMoreItemClickListener(new ReportAdapter.OnMoreItemClickListener() {
            @Override
            public void onInterpret(DownloadTask reportModel) {
                requestValidate(reportModel);
            }
        });
        rvReport.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvReport.setAdapter(reportAdapter);

        // Adds a 10 dp gap under every report item.
        rvReport.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = CommonUtils.dp2px(getContext(), 10);
            }
        });

        // Applied once per cached view; later setShowBack calls do not change the arrow because
        // this code does not run again.
        ivBack.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Pull-to-refresh starts four independent requests; the refresh indicator is finished by
        // notifyHeader's callbacks and by requestReport's error paths.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                notifyHeader();
                requestReport();
                requestServiceInfo();
                requestUnread();
            }
        });

        // Lets content draw under a transparent status bar; these settings apply to the whole
        // activity window.
        Window window = getActivity().getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        svHome.scrollTo(0, 0);
        svHome.setScrollViewListener(new ExScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(ExScrollView scrollView, int x, int y, int oldx, int oldy) {
            }
        });

        return rootView;
    }

    /**
     * Initial load: profile, reports, service info with a loading dialog, and platform config,
     * each as its own request.
     */
    @Override
    public void firstInit() {
        notifyHeader();
        requestReport();
        requestServiceInfo(true, false);
        requestPlatConfig();
    }

    /**
     * Loads the user profile into UserSession and saves it through UserInfoStore, then rebuilds
     * the header in finally after any parsed response. The refresh indicator finishes as a success
     * only for a response whose success flag is true; an unsuccessful flag or malformed JSON
     * finishes it as failed.
     */
    public void notifyHeader() {
        HttpManager.request(ApiUrls.userInfoUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure does not rebuild the header; it only ends the refresh
                // indicator as failed.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false);
                }
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 != null) {
                            UserSession userSession = UserSession.getInstance();
                            userSession.lastMenstrualDate = jsonObject1.optLong("last_menstrual_date");
                            // babyList is the session's own list, cleared and refilled in place
                            // only when baby_list is present; without it the previous babies
                            // remain.
                            List<BabyInfo> babyList = userSession.babies;
                            userSession.pregnantStatus = jsonObject1.optInt("pregnant_status");
                            userSession.expectedDate = jsonObject1.optLong("expected_date");
                            userSession.nextCheckTime = jsonObject1.optLong("next_pregnant_check_time");
                            userSession.pregnantDay = jsonObject1.optInt("pregnant_days");
                            userSession.currentBabyId = jsonObject1.optString("baby_id");
                            JSONArray jsonArray = jsonObject1.optJSONArray("baby_list");
                            if (jsonArray != null) {
                                babyList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject infoObject = jsonArray.optJSONObject(i);
                                    BabyInfo babyInfo = new BabyInfo();
                                    babyInfo.babyId = infoObject.optString("baby_id");
                                    babyInfo.name = infoObject.optString("baby_name");
                                    babyInfo.birthday = infoObject.optLong("birthday");
                                    babyInfo.gender = infoObject.optInt("gender");
                                    babyInfo.icon = infoObject.optString("baby_icon");
                                    // baby_birthed_days is a top-level field that belongs to the
                                    // current baby, so other entries keep the BabyInfo default.
                                    if (babyInfo.babyId.equals(userSession.currentBabyId)) {
                                        babyInfo.birthedDays = jsonObject1.optInt("baby_birthed_days");
                                    }
                                    babyList.add(babyInfo);
                                }
                            }
                            // 0: preparing for pregnancy, 1: pregnant, 2: baby born
                            switch (userSession.pregnantStatus) {
                                // Preparing for pregnancy: keeps the server's change texts, and a
                                // missing prepare_pregnant leaves the previous texts.
                                case 0:
                                    JSONObject prepareObject = jsonObject1.optJSONObject("prepare_pregnant");
                                    if (prepareObject != null) {
                                        userSession.babyChange = prepareObject.optString("baby_change");
                                        userSession.momChange = prepareObject.optString("mom_change");
                                    }
                                    break;
                                case 1:
                                    ArrayList<PregnancyStatusItem> pregnancyStatusItems = new ArrayList<>();
                                    long today = jsonObject1.optLong("today");
                                    // The countdown below is in whole days: (expected - today) /
                                    // 86400000 truncates toward zero, so 10.5 days' worth of
                                    // milliseconds gives 10, and 1.5 days past the expected date
                                    // gives -1.
                                    long expectedDate = jsonObject1.optLong("expected_date");
                                    // whole days left until the expected date
                                    birthCountDown = (int) ((expectedDate - today) / 86400000L);
                                    JSONArray listArray = jsonObject1.optJSONArray("pregnant_status_list");
                                    if (listArray != null) {
                                        for (int i = 0; i < listArray.length(); i++) {
                                            JSONObject listObject = listArray.optJSONObject(i);
                                            PregnancyStatusItem pregnancyStatusItem = new PregnancyStatusItem();
                                            listObject.optInt("day");
                                            listObject.optString("pic_url");
                                            listObject.optDouble("height");
                                            listObject.optDouble("weight");
                                            listObject.optString("baby_change");
                                            listObject.optString("mom_change");
                                            listObject.optBoolean("is_current_day");
                                            pregnancyStatusItems.add(pregnancyStatusItem);
                                        }
                                    }
                                    break;
                                // Baby born: getJSONObject throws JSONException for a non-object
                                // entry, which stops parsing before the session is saved and
                                // finishes the refresh as failed. babyChanges is replaced only by
                                // a non-empty list.
                                case 2:
                                    JSONArray jsonArray1 = jsonObject1.optJSONArray("baby_change_list");
                                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                                        ArrayList<BabyChange> babyChanges = new ArrayList<>();
                                        for (int i = 0; i < jsonArray1.length(); i++) {
                                            JSONObject itemObject = jsonArray1.getJSONObject(i);
                                            BabyChange babyChange = new BabyChange();
                                            babyChange.weight = itemObject.optString("weight");
                                            babyChange.height = itemObject.optString("height");
                                            babyChange.growSituation = itemObject.optString("baby_grow_situation");
                                            babyChange.startMonth = itemObject.optInt("start_month");
                                            babyChange.endMonth = itemObject.optInt("end_month");
                                            babyChange.currentMonth = itemObject.optBoolean("current_month");
                                            babyChange.timeDescription = itemObject.optString("time_description");
                                            babyChanges.add(babyChange);
                                        }
                                        userSession.getPregnancyInfo().babyChanges = babyChanges;
                                    }
                                    break;
                            }
                            // Persists every field set above, including the baby list and the
                            // status-specific data.
                            UserInfoStore.getInstance().save(userSession);
                        }
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    } else {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh(false);
                        }
                    }
                } catch (JSONException e) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh(false);
                    }
                } finally {
                    createHeaderView();
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Quiet reload: no loading dialog, no error toast and no "not bound" dialog.
     */
    public void requestServiceInfo() {
        requestServiceInfo(false, false);
    }

    /**
     * Loads the lease service and redraws the service area. isShowTips adds a loading dialog and
     * error toasts; isClickToLink adds the "not bound" dialog when no service exists. Status 0
     * shows the service info with a pay or confirm action, status 1 shows the device area with
     * detect, renew or return, and a success with no data shows the scan-to-order action.
     */
    public void requestServiceInfo(boolean isShowTips, boolean isClickToLink) {
        if (isShowTips) {
            DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        }
        HttpManager.request(ApiUrls.serviceInfoUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (!isAdded()) {
                    return;
                }
                if (isShowTips) {
                    DialogUtils.cancelLoadingDialog();
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }
                try {
                    if (rootView == null && !isAdded()) {
                        return;
                    }
                    // Reset before parsing, so an unsuccessful or data-less response leaves both
                    // flags false.
                    isBindBluetooth = false;
                    isBind = false;
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 != null) {
                            isBind = true;
                            reportModel = new DownloadTask(CommonUtils.generateRandomId(),
                                    jsonObject1.optString("service_id"));
                            reportModel.label = jsonObject1.optString("hospital_name");
                            reportModel.setCode(jsonObject1.optString("bluetooth_code"));
                            reportModel.note = jsonObject1.optInt("hospital_id") + "";
                            reportModel.setLevel(jsonObject1.optInt("pregnantDay"));
                            reportModel.flags = jsonObject1.optInt("hospital_interpret_charge_type");

                            serviceModel = new MediaDetail();
                            // Prices, days and flags go into generic MediaDetail fields: pivotX
                            // interpret price, pivotY daily rent, alpha material price, rotation
                            // bellyband price, rating rest_days, width rent_days, duration
                            // service_status, group surplus_count and progress total_pay_money.
                            serviceModel.pivotX = (float) jsonObject1.optDouble("interpret_price");
                            serviceModel.pivotY = (float) jsonObject1.optDouble("per_day_rent_price");
                            serviceModel.alpha = (float) jsonObject1.optDouble("material_price");
                            serviceModel.rotation = (float) jsonObject1.optDouble("bellyband_price");
                            serviceModel.rating = jsonObject1.optInt("rest_days");
                            serviceModel.summary = reportModel.label;
                            serviceModel.title = reportModel.author;
                            serviceModel.duration = jsonObject1.optInt("service_status");
                            serviceModel.flags = reportModel.flags;
                            JSONObject packageObject = jsonObject1.optJSONObject("pkg_info");
                            if (packageObject != null) {
                                serviceModel.finished = packageObject.optInt("is_full_pregnant",
                                        0) == 1;
                            }
                            serviceModel.timestamp = jsonObject1.optLong("service_start_time");
                            serviceModel.modified = jsonObject1.optLong("service_end_time");
                            serviceModel.group = jsonObject1.optInt("surplus_count");
                            serviceModel.count = jsonObject1.optInt("hospital_pay_method");
                            // DashboardFragment's static payMethod and interpretChargeType are
                            // overwritten with this service's values on each load that carries
                            // data.
                            DashboardFragment.payMethod = serviceModel.count;
                            DashboardFragment.interpretChargeType = serviceModel.flags;
                            serviceModel.progress = (float) jsonObject1.optDouble("total_pay_money");
                            serviceModel.width = jsonObject1.optInt("rent_days");
                            serviceModel.url = reportModel.code;
                            serviceModel.visible = jsonObject1.optBoolean("can_renew");
                            serviceModel.setState(jsonObject1.optInt("max_renew_days"));
                            // An empty code marks a service without a Bluetooth device, which
                            // goDetect answers with noOpenServiceTips instead of opening the
                            // dashboard.
                            isBindBluetooth = !reportModel.getCode().isEmpty();
                            if (!TextUtils.isEmpty(reportModel.getLabel())) {
                                tvHospital.setText(reportModel.getLabel());
                            }
                            tvStartTime.setText(getString(R.string.start_time) + DateUtils.format(serviceModel.getTimestamp(), "yyyy-MM-dd"));
                            // Full-pregnancy packages show the package name from pkg_info in place
                            // of the rent_days count.
                            if (serviceModel.isFinished()) {
                                tvRentDays.setText(getString(R.string.rent_full_pregnant) + packageObject.optString("name"));
                            } else {
                                tvRentDays.setText(getString(R.string.rent_days, serviceModel.getWidth()));
                            }
                            tvPayMoney.setText("");
                            tvPayMoney.append(getString(R.string.pay_money));
                            SpannableString spannableString = new SpannableString(serviceModel.getProgress() + "元");
                            SpanUtils.setForegroundColor(spannableString, getResources().getColor(R.color.main));
                            tvPayMoney.append(spannableString);
                            int status = jsonObject1.optInt("service_status");
                            // Status 0 (waiting to open): count 0 asks the user to pay, and any
                            // other pay method asks to confirm opening.
                            if (status == 0) {
                                tvServiceStatus.setText(R.string.service_status_tobe_open);
                                if (serviceModel.getCount() == 0) {
                                    tvAction.setText(R.string.pay_now);
                                } else {
                                    tvAction.setText(R.string.open_confirm);
                                }
                                layoutConnectDevice.setVisibility(View.GONE);
                                layoutServiceInfo.setVisibility(View.VISIBLE);
                            } else if (status == 1) {
                                layoutConnectDevice.setVisibility(View.VISIBLE);
                                layoutServiceInfo.setVisibility(View.GONE);
                                if (serviceModel.isFinished()) {
                                    if (serviceModel.isVisible()) {
                                        goDetect();
                                    } else {
                                        goReback();
                                    }
                                } else if (serviceModel.getDuration() == 1) {
                                    if (serviceModel.getRating() >= 0) {
                                        goDetect();
                                    } else {
                                        if (serviceModel.isVisible()) {
                                            goRenew();
                                        } else {
                                            goReback();
                                        }
                                    }
                                } else {
                                    if (serviceModel.isVisible()) {
                                        goRenew();
                                    } else {
                                        goReback();
                                    }
                                }
                            }
                            // Any status other than 0 or 1 leaves both layouts as they were, but
                            // the session still records it.
                            UserSession.getInstance().serviceStatus = status;
                        } else {
                            // A success without data means no service is bound, so the device area
                            // offers scan-to-order.
                            isBind = false;
                            layoutConnectDevice.setVisibility(View.VISIBLE);
                            layoutServiceInfo.setVisibility(View.GONE);
                            goAlert();
                        }
                        // hasBinding is saved for each successful response, whether a service is
                        // bound or not.
                        UserSession userSession = UserSession.getInstance();
                        userSession.hasBinding = isBind;
                        UserInfoStore.getInstance().save(userSession);
                        if (isClickToLink) {
                            if (!isBind) {
                                DialogUtils.showAlertDialog(getContext(), noOpenServiceTips);
                            }
                        }
                    } else if (isShowTips) {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    if (isShowTips) {
                        DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } finally {
                    if (isShowTips) {
                        DialogUtils.cancelLoadingDialog();
                    }
                }
            }
        }, new RequestBody().toString(), true);
    }

    private void requestHealth() {
        HttpManager.request(ApiUrls.healthUrl, new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                    }

                    @Override
                    public void onSuccess(String content) {
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            SafeJSONObject jsonObject = new SafeJSONObject(content);
                            if (jsonObject.optBoolean("success")) {
                                parseArticle(jsonObject.optJSONObject("data"), Post.Category.HEALTH);
                            } else {
                                if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                    DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new RequestBody(new RequestParam("page", 1),
                        new RequestParam("pageSize", 2)).toString(), true);
    }

    private void requestEducation() {
        HttpManager.request(ApiUrls.educationUrl, new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                    }

                    @Override
                    public void onSuccess(String content) {
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            SafeJSONObject jsonObject = new SafeJSONObject(content);
                            if (jsonObject.optBoolean("success")) {
                                parseArticle(jsonObject.optJSONObject("data"), Post.Category.EDUCATION);
                            } else {
                                if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                    DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new RequestBody(new RequestParam("page", 1),
                        new RequestParam("pageSize", 2)).toString(), true);
    }

    private void parseArticle(JSONObject jsonObject, Post.Category category) {
        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject.optJSONArray("records");
                if (jsonArray != null) {
                    List<Post> posts = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject recordObject = jsonArray.getJSONObject(i);
                        Post post = new Post();
                        post.title = recordObject.optString("title");
                        post.description = recordObject.optString("description");
                        post.readCount = recordObject.optInt("read_count", 0);
                        post.updateTime = recordObject.optLong("update_time");
                        post.category = category;
                        post.hot = recordObject.optBoolean("hot_article");
                        post.articleId = recordObject.optString("id");
                        post.timeText = recordObject.optString("time_text");
                        JSONArray jsonArray1 = recordObject.optJSONArray("images");
                        if (jsonArray1 != null) {
                            ArrayList<String> images = new ArrayList<>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject imageObject = jsonArray1.getJSONObject(j);
                                images.add(imageObject.optString("image_url"));
                            }
                            post.imageUrls = images;
                        }
                        posts.add(post);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the first page of three server reports, puts local reports in front and trims to
     * three. E.g. 2 local plus 3 server make 5 entries; removing index 3 twice leaves both local
     * reports and the first server report. A network failure shows only local reports.
     */
    private void requestReport() {
        final ArrayList<RequestParam> requestParams = new ArrayList<>();
        requestParams.add(new RequestParam("page", 1));
        requestParams.add(new RequestParam("pageSize", 3));
        HttpManager.request(ApiUrls.reportListUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (!isAdded()) {
                    return;
                }
                showLocalReport();
                refreshLayout();
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }
                try {
                    // Before onCreateView sets refreshLayout the response is not parsed; finally
                    // still runs, and refreshLayout() returns early because reportAdapter is also
                    // unset.
                    if (refreshLayout != null) {
                        SafeJSONObject jsonObject = new SafeJSONObject(content);
                        if (jsonObject.optBoolean("success")) {
                            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                            if (jsonObject1 != null) {
                                JSONArray jsonArray = jsonObject1.optJSONArray("records");
                                if (jsonArray != null) {
                                    List<DownloadTask> reports = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject reportObject = jsonArray.optJSONObject(i);
                                        if (reportObject != null) {
                                            DownloadTask reportModel = new DownloadTask();
                                            reportModel.source = reportObject.optString("report_id");
                                            reportModel.coverUrl = reportObject.optString("interpret_id");
                                            reportModel.title = reportObject.optString("report_code");
                                            reportModel.duration = reportObject.optLong("last_menstrual_date");
                                            reportModel.expiresAt = reportObject.optLong("start_time");
                                            reportModel.createdAt = reportObject.optLong("duration");
                                            // Missing interpret_status, effective_status and score
                                            // default to -1 rather than 0.
                                            reportModel.rank = reportObject.optInt("interpret_status", -1);
                                            reportModel.priority = reportObject.optInt("effective_status", -1);
                                            reportModel.size = reportObject.optLong("expire_time");
                                            reportModel.updatedAt = reportObject.optLong("apply_time");
                                            reportModel.timestamp = reportObject.optLong("interpret_time");
                                            reportModel.count = reportObject.optInt("interpret_result_type");
                                            reportModel.path = reportObject.optString("interpret_result_content");
                                            reportModel.width = reportObject.optInt("score", -1);
                                            reportModel.height = reportObject.optInt("score_type");
                                            reportModel.setLevel(reportObject.optInt("pregnantDay"));
                                            // is_monitor_in_hospital equal to 1 sets pinned on the
                                            // report.
                                            reportModel.pinned = reportObject.optInt("is_monitor_in_hospital") == 1;
                                            reportModel.flags = reportObject.optInt("hospital_interpret_charge_type");
                                            reports.add(reportModel);
                                        }
                                    }
                                    reports.addAll(0, parseLocal());
                                    // keep only the first three reports
                                    while (reports.size() > 3) {
                                        reports.remove(3);
                                    }
                                    reportAdapter.reset(reports);
                                    // curPage is compared with the server's page count and then
                                    // advanced; "no more data" is set once curPage has reached
                                    // pages.
                                    if (curPage >= jsonObject1.optInt("pages")) {
                                        refreshLayout.setNoMoreData(true);
                                    } else {
                                        refreshLayout.setNoMoreData(false);
                                    }
                                    curPage++;
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                            } else {
                                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                            }
                            // Error paths end both the refresh and load-more indicators as failed.
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                } finally {
                    // Runs for each parsed outcome: closes any loading dialog and toggles the
                    // empty-state view by the adapter's item count.
                    DialogUtils.cancelLoadingDialog();
                    refreshLayout();
                }
            }
        }, new RequestBody(requestParams).toString(), true);
    }

    /**
     * Fallback for a failed network load: shows only stored reports, or empties the list when
     * there are none.
     */
    private void showLocalReport() {
        List<DownloadTask> pairs = parseLocal();
        if (pairs.size() > 0) {
            reportAdapter.reset(pairs);
        } else {
            reportAdapter.clear();
        }
    }

    /**
     * An empty list shows the empty-state text and hides the list and the "more" link; any item
     * reverses that. The null check covers calls made before onCreateView.
     */
    private void refreshLayout() {
        if (reportAdapter == null) {
            return;
        }
        if (reportAdapter.getItemCount() == 0) {
            tvNullReportTips.setVisibility(View.VISIBLE);
            rvReport.setVisibility(View.GONE);
            tvMoreReport.setVisibility(View.GONE);
        } else {
            tvNullReportTips.setVisibility(View.GONE);
            rvReport.setVisibility(View.VISIBLE);
            tvMoreReport.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns each stored JSON string into a local report: hidden true routes clicks to local
     * playback, rank -1 marks no interpretation status, and uuid goes into subtitle. Unparseable
     * strings are skipped, so the result can be shorter than the stored list.
     */
    private List<DownloadTask> parseLocal() {
        List<String> reports = DatabaseHelper.getInstance().getLocalReports();
        List<DownloadTask> downloadTasks = new ArrayList<>();
        for (String report : reports) {
            try {
                JSONObject jsonObject = new JSONObject(report);
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.expiresAt = jsonObject.optLong("start_time");
                downloadTask.createdAt = jsonObject.optLong("duration");
                downloadTask.setLevel(jsonObject.optInt("pregnantDay"));
                downloadTask.rank = -1;
                downloadTask.source = jsonObject.optString("report_id");
                downloadTask.subtitle = jsonObject.optString("uuid");
                downloadTask.hidden = true;
                downloadTask.pinned = jsonObject.optBoolean("is_hospital");
                downloadTasks.add(downloadTask);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return downloadTasks;
    }

    /**
     * The unread count only drives the red dot; network errors and malformed responses leave the
     * dot as it was.
     */
    private void requestUnread() {
        HttpManager.request(ApiUrls.unreadCountUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        setUnreadCount(jsonObject.optInt("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Any count above 0 shows the dot, and 0 or below hides it; before inflation ivUnreadTag is
     * null and nothing changes.
     */
    private void setUnreadCount(int count) {
        if (ivUnreadTag != null) {
            if (count > 0) {
                ivUnreadTag.setVisibility(View.VISIBLE);
            } else {
                ivUnreadTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the lease detail by serviceModel.title, copied from reportModel.author in
     * requestServiceInfo, and merges it into the same serviceModel, overwriting rating, end time,
     * total paid and finished, then opens LeaseInfoActivity with code 203. serviceModel has to
     * exist already, because the request body is built from it before the call.
     */
    private void requestServiceDetail() {
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.request(ApiUrls.serviceDetailUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (!isAdded()) {
                    return;
                }
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 != null) {
                            // Several detail fields default to -1 when absent instead of 0.
                            serviceModel.pageCount = jsonObject1.optInt("already_use_days", -1);
                            serviceModel.ratio = (float) jsonObject1.optDouble("deposit_money", -1);
                            serviceModel.column = jsonObject1.optInt("device_status", -1);
                            serviceModel.row = jsonObject1.optInt("fetal_monitor_service_tel_switch");
                            serviceModel.label = jsonObject1.optString("hospital_contact_tel");
                            serviceModel.minWidth = jsonObject1.optInt("interpret_per_day_give_count", -1);
                            serviceModel.minHeight = jsonObject1.optInt("interpret_pkg_count");
                            serviceModel.speed = (float) jsonObject1.optDouble("interpret_pkg_money");
                            serviceModel.level = jsonObject1.optInt("material_count");
                            serviceModel.offsetX = jsonObject1.optInt("material_money");
                            serviceModel.offsetY = (float) jsonObject1.optDouble("overdue_money", -1);
                            serviceModel.caption = jsonObject1.optString("principal_tel");
                            serviceModel.created = jsonObject1.optLong("real_reback_time");
                            serviceModel.volume = (float) jsonObject1.optDouble("reback_refund_money", -1);
                            serviceModel.tag = jsonObject1.optString("remark");
                            serviceModel.weight = (float) jsonObject1.optDouble("rent_money", -1);
                            serviceModel.rating = jsonObject1.optInt("rest_days");
                            serviceModel.owner = jsonObject1.optString("service_code");
                            serviceModel.modified = jsonObject1.optLong("service_end_time");
                            serviceModel.filePath = jsonObject1.optString("tips");
                            serviceModel.progress = (float) jsonObject1.optDouble("total_pay_money");
                            JSONObject jsonObject2 = jsonObject1.optJSONObject("pkg_info");
                            if (jsonObject2 != null) {
                                serviceModel.finished = jsonObject2.optInt("is_full_pregnant", 0) == 1;
                            }
                            LeaseInfoActivity.launch(getActivity(), serviceModel, 203);
                        }
                    } else {
                        // An unsuccessful flag shows the generic timeout toast, not the server
                        // msg.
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

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dispatches by request code; most branches reload server data, and each branch that reads the
     * returned Intent checks for RESULT_OK first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked image is read from its content Uri, compressed to a file and
                // uploaded; uploadFile deletes that file afterwards.
                Uri uri = data.getData();
                uploadFile(CommonUtils.compressImage(CommonUtils.getImageFromUri(getContext(), uri)));
            }
        } else if (requestCode == MainActivity.REQUEST_CODE_GUARD_SERVICE) {
            notifyHeader();
        } else if (requestCode == MainActivity.REQUEST_CODE_STATE) {
            notifyHeader();
        } else if (requestCode == MainActivity.REQUEST_CODE_SETTING) {
            if (resultCode == Activity.RESULT_OK) {
                data.getBooleanExtra(SettingActivity.INTENT_LOGOUT, false);
            }
        } else if (requestCode == MainActivity.REQUEST_CODE_BLOOD_SUGAR) {
            // Reloads the profile only when UserSession reports a change.
            if (UserSession.isChanged()) {
                notifyHeader();
            }
        } else if (requestCode == 203) {
            requestServiceInfo();
        } else if (requestCode == REQUEST_CODE_RENEW) {
            requestServiceInfo();
        } else if (requestCode == REQUEST_CODE_RECORD_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                requestReport();
            }
        } else if (requestCode == REQUEST_CODE_REQUEST_INTERPRET) {
            if (resultCode == Activity.RESULT_OK) {
                requestReport();
            }
        } else if (requestCode == REQUEST_CODE_MESSAGE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Integer> messageIds =
                        data.getIntegerArrayListExtra(MessageActivity.INTENT_UNREAD_MESSAGE);
                // Only a non-empty id list is sent.
                if (messageIds != null && messageIds.size() > 0) {
                    readMessage(messageIds);
                }
            }
        } else if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner returns its text under intent_scan_result_string.
                String result = data.getStringExtra("intent_scan_result_string");
                checkDevice(result);
            }
        } else if (requestCode == REQUEST_CODE_SCAN_FOR_BUY) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanned text is forwarded to BuyActivity as scan_result; a null data Intent
                // launches nothing.
                Intent intent = new Intent(getContext(), BuyActivity.class);
                if (data != null) {
                    String result = data.getStringExtra("intent_scan_result_string");
                    intent.putExtra("scan_result", result);
                    BaseActivity.launch(requireActivity(), intent, BuyActivity.class, REQUEST_CODE_MAKE_ORDER);
                }
            }
        } else if (requestCode == REQUEST_CODE_COMPLETE_INFO) {
            if (resultCode == Activity.RESULT_OK) {
                // After the lease is completed, hospital fields are fetched quietly and
                // SEARCH_DEVICES makes the handler call scanDevice, which starts the Bluetooth
                // search.
                requestHospitalOpenServiceInfo(false);
                handler.sendEmptyMessage(SEARCH_DEVICES);
            }
        } else if (requestCode == REQUEST_CODE_DETECT) {
            requestReport();
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            // Back from location settings: pairing is retried only if location services are now
            // on.
            if (CommonUtils.isLocationEnabled(getContext())) {
                connect();
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_SETTING) {
            if (CommonUtils.hasPermissions(getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                connect();
            }
        } else if (requestCode == REQUEST_CODE_MAKE_ORDER) {
            requestServiceInfo(true, false);
        }
    }

    /**
     * Sends the viewed message ids as a JSON array and, on success, refreshes the unread badge;
     * failures are ignored.
     */
    private void readMessage(ArrayList<Integer> messageIds) {
        JSONArray jsonArray = new JSONArray();
        for (Integer id : messageIds) {
            jsonArray.put(id.intValue());
        }
        HttpManager.request(ApiUrls.readMessageUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        requestUnread();
                    }
                } catch (JSONException e) {
                }
            }
        }, new RequestBody(true, jsonArray).toString(), true);
    }

    /**
     * Takes effect only if called before the first onCreateView.
     */
    public void setShowBack(boolean showBack) {
        isShowBack = showBack;
    }

    /**
     * Opens the after-sale help article by the id loaded from platform config.
     */
    private void requestAfterSale() {
        HelpDetailActivity.launch(getContext(), afterSaleArticleId, getString(R.string.after_sale));
    }

    private void requestPlatConfig() {
        requestPlatConfig(false);
    }

    /**
     * Loads server texts and article ids. With isGoAfterSale a loading dialog covers the call and
     * a successful load opens the after-sale article; the background load with false shows nothing
     * on failure.
     */
    private void requestPlatConfig(final boolean isGoAfterSale) {
        if (isGoAfterSale) {
            DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        }
        HttpManager.request(ApiUrls.platConfigUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (isGoAfterSale) {
                    DialogUtils.cancelLoadingDialog();
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 != null) {
                            noOpenServiceTips = jsonObject1.optString("no_open_service_tips");
                            serviceExpireTips = jsonObject1.optString("service_expire_tips");
                            serviceOfflineExpireTips = jsonObject1.optString("service_offline_expire_tips");
                            serviceOfflineRenewTips = jsonObject1.optString("service_offline_renew_tips");
                            afterSaleArticleId = jsonObject1.optInt("after_sale_article_id");
                            guardServiceIntroduceId = jsonObject1.optInt("fetal_monitor_service_introduce_article_id");
                            if (isGoAfterSale) {
                                requestAfterSale();
                                DialogUtils.cancelLoadingDialog();
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Search entry used by checkDevice, the complete-info result, the special-account path and the
     * reconnect button; it goes through openBT, so a disabled adapter is turned on first.
     */
    private void scanDevice() {
        openBT();
    }

    /**
     * Shown when the LE stage times out or cannot run; reconnect restarts the whole chain from
     * classic discovery.
     */
    private void showScanFinishDialog() {
        DialogUtils.cancelLoadingDialog();
        DialogUtils.showBaseDialog(getContext(), getString(R.string.tips), getString(R.string.device_connect_fail),
                getString(R.string.reconnect), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        scanDevice();
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Asks whether reportModel, sent by its source, may be interpreted. Server code 0 opens the
     * request screen, 1 means interpretation uses are used up, 2 shows the hospital's rest text,
     * and any other code shows nothing.
     */
    private void requestValidate(DownloadTask reportModel) {
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.request(ApiUrls.validateReportUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (!isAdded()) {
                    return;
                }
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 != null) {
                            int result = jsonObject1.optInt("code");
                            if (result == 0) {
                                RequestReportActivity.launch(getActivity(), reportModel, REQUEST_CODE_REQUEST_INTERPRET);
                            } else if (result == 1) {
                                // Reads serviceModel.count when a successful requestServiceInfo
                                // has built serviceModel; without it in-app renewal is offered.
                                // Renewal from here starts with an empty MediaDetail.
                                if (serviceModel == null || serviceModel.count == 0) {
                                    DialogUtils.showBaseDialog(getContext(), getString(R.string.tips),
                                            getString(R.string.interpret_times_use_up), getString(R.string.confirm),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    RenewActivity.launch(getActivity(), new MediaDetail(), true, 0);
                                                    dialog.cancel();
                                                }
                                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                } else {
                                    DialogUtils.showBaseDialog(getContext(), getString(R.string.tips),
                                            getString(R.string.interpret_times_use_up_offline), getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                }
                            } else if (result == 2) {
                                // Code 2 shows the server's hospital_rest_tips text with only a
                                // cancel button.
                                DialogUtils.showBaseDialog(getContext(), getString(R.string.tips),
                                        jsonObject1.optString("hospital_rest_tips"), getString(R.string.cancel));
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, reportModel.source).toString(), true);
    }

    /**
     * Unbinds the scanned device's current service using its code and author. The new service_id
     * in the response replaces author and opens LeaseInfoActivity for it, whose OK result starts
     * the search. Its one caller is the checkDevice dialog, reached right after
     * hospitalReportModel is built.
     */
    private void requestUnbind() {
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.request(ApiUrls.unbindUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (!isAdded()) {
                    return;
                }
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 != null) {
                            hospitalReportModel.author = jsonObject1.optString("service_id");
                            MediaDetail downloadTask = new MediaDetail();
                            downloadTask.title = hospitalReportModel.author;
                            LeaseInfoActivity.launch(getActivity(), downloadTask, true,
                                    REQUEST_CODE_COMPLETE_INFO);
                        }
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                }
                DialogUtils.cancelLoadingDialog();
            }
        }, new RequestBody(new RequestParam("bluetooth_code", hospitalReportModel.code),
                new RequestParam("service_id", hospitalReportModel.author)).toString(), true);
    }

    /**
     * Decides the pairing path: a normal account scans a QR code through connect(); a special
     * account with an open service (status 1 and a non-zero service_id) gets the code from the
     * server; any other special account is told to open a service first.
     */
    private void requestSpecialAccount() {
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.request(ApiUrls.specialAccountUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (!isAdded()) {
                    return;
                }
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                if (!isAdded()) {
                    return;
                }
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 == null) {
                            // Returning inside try still runs finally, so the loading dialog
                            // closes.
                            return;
                        }
                        if (jsonObject1.optInt("is_monitor_in_hospital_special_account") == 0) {
                            connect();
                        } else {
                            if (jsonObject1.optInt("status") == 1 && jsonObject1.optInt("service_id") != 0) {
                                requestBeforeHospitalOpenServiceInfo();
                            } else {
                                DialogUtils.showToast(getContext(), getString(R.string.special_account_open_service_tips), Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody().toString(), true);
    }

}
