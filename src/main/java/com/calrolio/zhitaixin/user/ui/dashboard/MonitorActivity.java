/*
 * Runs a live fetal-monitoring screen. It binds a Bluetooth service chosen by device_type and
 * receives data packets through a callback, which hands them to a UI-thread Handler. The Handler
 * updates the labels, plots the curve on a 500 ms timer and raises alarms for sustained high or
 * low heart rates. While recording, each packet is stamped with a running timestamp that grows by
 * 250 ms, published to MQTT in groups of four and uploaded over HTTP in batches of 120; failed
 * batches collect in offlineData for retry or for saving to a local SQLite table. Recording starts
 * only after the start request succeeds, which fills the report fields and opens MQTT. Stopping
 * sends the duration to the server, then uploads audio and opens the screen selected by
 * stopRecordIndex.
 */
package com.calrolio.zhitaixin.user.ui.dashboard;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.new_network.data.ResponseGetUserInfoModel;
import com.calrolio.zhitaixin.user.service.BLEBluetoothService;
import com.calrolio.zhitaixin.user.service.BluetoothBaseService;
import com.calrolio.zhitaixin.user.service.MusicService;
import com.calrolio.zhitaixin.user.service.SPPBluetoothService;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dashboard.monitor.MonitorActivityVM;
import com.calrolio.zhitaixin.user.ui.dialog.BaseDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.dialog.ProgressDialog;
import com.calrolio.zhitaixin.user.ui.guard.DialogImproveUserInfo;
import com.calrolio.zhitaixin.user.ui.report.PlayReportActivity;
import com.calrolio.zhitaixin.user.ui.report.RequestReportActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.MonitorView;
import com.calrolio.zhitaixin.user.widget.TitleBar;
import com.tencent.bugly.crashreport.CrashReport;

import db.DatabaseHelper;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.model.DownloadTask;

import api.ApiUrls;
import net.MqttHelper;
import net.NoticeListener;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import packet.FetalDataPacket;

import session.UserSession;

import storage.AppDirs;

import util.DateUtils;
import common.ThreadUtils;

public class MonitorActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set false by a lost-device status and true by the ready status "0"; the one-second timeout
	 * check in MSG_SECOND_TIME only acts while this is true.
	 */
	private boolean isDeviceConnected;

	private final int REQUEST_CODE_DETECT_SETTING = 401;
	private final int PERMISSION_CODE_STORAGE = 10;

	/**
	 * Message codes dispatched by the handler below; each must stay distinct, including REFRESH,
	 * which DataThread.stopSelf removes by code.
	 */
	private final int MSG_SERVICE_STATUS = 2;
	private final int MSG_SERVICE_DATA = 3;
	public final int REFRESH = 4;
	private final int MSG_SHOW_60MIN_DIALOG = 5;
	private final int MSG_SHOW_TIME_UP_DIALOG = 6;
	private final int MSG_SHOW_EXTEND_DIALOG = 7;//延长时间弹窗
	private final int MESSAGE_SHOW_SCAN_FINISH = 8;//显示扫描完成
	private final int FIND_BLE_DEVICE = 9;

	/**
	 * Self-reposting one-second tick that watches how long heart-rate data has been missing during
	 * a recording.
	 */
	private final int MSG_SECOND_TIME = 101;

	private TitleBar titleBar;
	private TextView tvSubTip;
	private ConstraintLayout layoutRealTimeAlert;
	private TextView tvRealTimeAlertContent;
	private TextView tvRealTimeType;
	private ConstraintLayout layoutException;
	private TextView tvRecordTime;
	private TextView tvRecordDuration;
	private ImageView ivBattery;
	private TextView tvManualTimes;
	private TextView tvBeatTimes;
	private ImageView ivSign;
	private TextView tvContractionTimes;
	private ImageView ivManualBeat;
	private TextView tvContractionRest;
	private TextView tvRecord;
	private MonitorView mMonitorView;
	private TextView tvBeatException;
	private TextView tvDeviceReconnect;
	private TextView tvContResetValue;
	private CheckBox cbAlert;
	/** 蓝牙服务 */
	private BluetoothBaseService mBluetoothBaseService = null;
	/**
	 * Supplies the user profile that the time-up dialog checks before an interpretation request.
	 */
	private MonitorActivityVM viewModel;
	private LinkedList<Listener.TimeData> dataList = new LinkedList<>();
	/**
	 * Latest heart rate, contraction and movement values; written by the handler from service
	 * packets and read both by the REFRESH case and by the DataThread timer on its own thread.
	 */
	private int heartRate;
	private int tocoWave;
	private int afmWave;
	/**
	 * Per-sample flag byte built in dispData and copied into each plotted sample by the DataThread
	 * timer.
	 */
	private byte status1 = 0;

	/**
	 * Set as soon as a bind is requested, before the connection callback arrives, and cleared on
	 * unbind.
	 */
	public boolean serveiceBindFlag = false;// 服务是否绑定标志
	private boolean isListen = false;// 是否已开始监听蓝牙通讯数据

	/** 连接蓝牙设备 */
	private BluetoothDevice mBtDevice;
	/**
	 * Report parcel from the launching intent. This class uses author as service_id, subtitle as
	 * the recording uuid, title as report code and audio file name, expiresAt as start time,
	 * source as report_id, pinned to choose dialogs and the watchdog, level as the pregnancy day,
	 * code as the device name matched during scans, and note for MQTT and the break-time request.
	 */
	private DownloadTask reportModel;
	private String device_type = null;
	private boolean isRecord;
	private ProgressDialog progressDialog = null;
	/**
	 * Both caches start at -1, so the first packet reporting any level from 1 upward differs from
	 * them and sets the icon.
	 */
	private int mCurBattery = -1;// 当前电量等级
	private int mCurSign = -1;// 当前信号等级

	/**
	 * Defaults used until initSetting returns or the settings screen sends new values;
	 * maxDetectTime is in minutes.
	 */
	private boolean isShowAlert = true;
	private boolean isShowConsCurve = true;
	private int consResetValue = 0;
	private int maxDetectTime = 20;
	/**
	 * Single-stream pool for the looping alarm sound; alertId is the loaded sample and
	 * alertSteamId the stream returned by play, which every stop call targets.
	 */
	private SoundPool soundPool;
	private int alertId;
	private int alertSteamId;//播放当前警告音的streamId
	/**
	 * Recorded milliseconds counted from packets, not from the wall clock: each recorded packet
	 * adds 250, so 4 packets make 1 s and 14,400 packets pass the 60-minute mark.
	 */
	private int timestamp = 0;//记录时间  从点击录制到记录结束

	/**
	 * Hold consecutive out-of-range readings only; any reading outside a list's band clears it, so
	 * a list's size is the length of the current run.
	 */
	private List<Integer> listHighFhr = new ArrayList<>();//存储连续高于160的胎心
	private List<Integer> listLowFhr = new ArrayList<>();//存储连续低于110的胎心

	/**
	 * Three copies of each event stream. The unprefixed arrays hold the current upload batch and
	 * are replaced after each 120-packet upload. The local arrays grow for the whole recording and
	 * are saved with the report. The offline arrays collect batches whose upload failed.
	 */
	private JSONArray monitorData = new JSONArray();
	private JSONArray fetalHeartAlarm = new JSONArray();
	private JSONArray fetalHeartManual = new JSONArray();
	private JSONArray tocoreset = new JSONArray();
	private JSONArray localMonitorData = new JSONArray();
	private JSONArray localFetalHeartAlarm = new JSONArray();
	private JSONArray localFetalHeartManual = new JSONArray();
	private JSONArray localTocoreset = new JSONArray();
	private JSONArray offlineMonitorData = new JSONArray();
	private JSONArray offlineFetalHeartAlarm = new JSONArray();
	private JSONArray offlineFetalHeartManual = new JSONArray();
	private JSONArray offlineTocoresetData = new JSONArray();

	private int manualBeat = 0;
	private int tocoReset = 0;
	/**
	 * Time of the last manual beat marked valid; starting at 0 makes the first tap valid.
	 */
	private long lastValidManualBeatTime;

	/**
	 * isStartScan defers a scan until the adapter reports it is on; searchSuccess starts true so
	 * no scan-failure dialog appears until reconnect clears it.
	 */
	private boolean isStartScan = false;
	private boolean searchSuccess = true;

	/**
	 * Minutes of missing heart-rate data tolerated before the recording is discarded; the server
	 * value replaces 20, and 0 turns the check off. disconnectTime is 0 while data flows and
	 * otherwise holds the moment the gap began.
	 */
	private int breakTimeMin = 20;//断连后可以储存的时间
	private long disconnectTime = 0;

	/**
	 * Each flag latches so its dialog is requested once per recording; the two stop dialogs also
	 * end packet recording in dispData.
	 */
	private boolean isShow60MinDialog = false;
	private boolean isShowMaxMinDialog = false;
	private boolean isShowExtendDialog = false;//是否已弹出延长时间弹窗
	private int extendTime;//拓展录制的时间
	/**
	 * stopRecordIndex chooses the screen opened after stopping: 1 the report player, 2 the
	 * interpretation request, 0 none. isStoping blocks repeated stop requests while one is in
	 * flight, and isStopSuccess lets a later call skip the server.
	 */
	private int stopRecordIndex = 0;
	private boolean isStopSuccess = false;//记录结束成功
	private boolean isStoping = false;

	/**
	 * Kept so the stop dialogs can close the back and extend dialogs and dispServiceStatus can
	 * close the reconnect dialog.
	 */
	private BaseDialog backDialog;
	private BaseDialog noteDialog;
	private BaseDialog extendDialog;

	int second = 0;
	private boolean isStartBleScan = false;

	/**
	 * localData holds the whole recording for saving on the device; offlineData holds the unsent
	 * backlog and is empty until a batch upload fails. The lock keeps only one backlog upload in
	 * flight.
	 */
	private JSONObject localData = new JSONObject();
	private JSONObject offlineData = new JSONObject();
	private boolean uploadOfflineDataLock = false;

	//MQtt服务
	private MqttHelper mqttService;

	/**
	 * Created with the activity on the UI thread, so the data callback, the plot timer and the
	 * scan callback post here to reach the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Statuses marking a lost device clear the live values, stop the alarm, start the
				// gap clock, stop the plot timer and offer a reconnect. The ready status "0" only
				// marks the device connected, since dispServiceStatus has already started
				// plotting.
				case MSG_SERVICE_STATUS:
					String status = msg.getData().getString("status");
					if (status != null) {
						if (status.equals("")
								|| status.equals("")) {
							isDeviceConnected = false;
							if (soundPool != null) {
								soundPool.stop(alertSteamId);
							}
							disconnectTime = System.currentTimeMillis();
							heartRate = 0;
							tocoWave = 0;
							noteDialog("");
							if (dataThread != null) {
								dataThread.stopSelf();
							}
							if (progressDialog != null && !isFinishing()) {
								progressDialog.dismiss();
							}
						}
						else if (status.equals("0"))// 准备就绪
						{
							isDeviceConnected = true;
						}
					}
					break;
				case MSG_SERVICE_DATA:// 更新界面
					// Reads back the values dispData placed in the bundle; each key must match the
					// one used there.
					heartRate = msg.getData().getInt("");
					tocoWave = msg.getData().getInt("toco");
					afmWave = msg.getData().getInt("");

					// Runs once per packet, so the alarm's run length of more than 20 counts
					// packets, not plot ticks.
					handleExceptionFhr(heartRate);
					showServiceInfor(msg.getData().getInt("fhrSignal"), msg.getData().getInt("devicePower"));
					break;
				case REFRESH:

					// Posted by the plot timer every 500 ms. Heart rates outside 50 to 210 show
					// the no-data text, so 45 or 215 display the placeholder while 140 displays
					// 140; contraction values must lie within 0 to 100.
					if (heartRate < 50) {
						tvBeatTimes.setText(getString(R.string.detect_data_null));
					}
					else if (heartRate > 210) {
						tvBeatTimes.setText(getString(R.string.detect_data_null));
					}
					else {
						tvBeatTimes.setText(heartRate + "");
					}

					if (tocoWave <= 100 && tocoWave >= 0) {
						tvContractionTimes.setText(tocoWave + "");
					}
					else {
						tvContractionTimes.setText(getString(R.string.detect_data_null));
					}
					// Before a start time exists (expiresAt still 0 or less) the record-time label
					// runs as a live clock; once the start request succeeds it keeps the time
					// startRecord wrote.
					if (isRecord) {
						if (dataThread.listener.timing != null) {
							tvRecordDuration.setText(dataThread.listener.timing);
						}
					}
					else {
						if (reportModel.expiresAt <= 0) {
							tvRecordTime.setText(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
						}
					}
					break;
				case MSG_SHOW_60MIN_DIALOG:
					// Closing the back dialog first keeps two prompts from stacking. Pinned
					// reports can only view the report (index 1); others may also request
					// interpretation (index 2).
					if (backDialog != null && backDialog.isShowing()) {
						backDialog.cancel();
					}
					if (reportModel.pinned) {
						if (extendDialog != null) {
							extendDialog.cancel();
						}
						DialogUtils.showBaseDialog(MonitorActivity.this,
								getString(R.string.tips),
								getString(R.string.record_60min_tips),
								getString(R.string.view_report),
								(dialog, which) -> {
									requestStopRecord(1, false);
									dialog.dismiss();
								});
					}
					else {
						DialogUtils.showBaseDialog(MonitorActivity.this,
								getString(R.string.tips),
								getString(R.string.record_60min_tips),
								getString(R.string.report_interpret),
								(dialog, which) -> {
									requestStopRecord(2, false);
									dialog.cancel();
								},
								getString(R.string.view_report),
								(dialog, which) -> {
									requestStopRecord(1, false);
									dialog.dismiss();
								});
					}
					break;
				case MSG_SHOW_TIME_UP_DIALOG:
					if (backDialog != null && backDialog.isShowing()) {
						backDialog.cancel();
					}
					// The message shows the total allowed minutes; for example 20 plus a 5-minute
					// extension gives 25.
					if (reportModel.pinned) {
						if (extendDialog != null) {
							extendDialog.cancel();
						}
						DialogUtils.showBaseDialog(MonitorActivity.this,
								getString(R.string.tips),
								getString(R.string.record_time_enough_tips, maxDetectTime + extendTime),
								getString(R.string.view_report),
								(dialog, i) -> {
									requestStopRecord(1, false);
									dialog.cancel();
								});
					}
					else {
						DialogUtils.showBaseDialog(MonitorActivity.this,
								getString(R.string.tips),
								getString(R.string.record_time_enough_tips, maxDetectTime + extendTime),
								getString(R.string.report_interpret),
								(dialog, i) -> {
									// Interpretation needs a valid profile. When it is missing or
									// invalid, the profile dialog runs first, and its completion
									// stops with index 2 and refetches the profile.
									ResponseGetUserInfoModel userInfo = (ResponseGetUserInfoModel) viewModel.getUserInfo().getValue();
									if (userInfo == null || !userInfo.isValid()) {
										DialogImproveUserInfo.showDialog(MonitorActivity.this, userInfo, () -> {
											requestStopRecord(2, false);
											viewModel.getUserInfo(reportModel.author);
											dialog.cancel();
											return null;
										});
									}
									else {
										requestStopRecord(2, false);
										dialog.cancel();
									}
								},
								getString(R.string.view_report),
								(dialog, which) -> {
									requestStopRecord(1, false);
									dialog.cancel();
								});
					}
					break;
				case MSG_SHOW_EXTEND_DIALOG://显示拓展时间的弹窗
					// Kept in extendDialog so a stop dialog can close it. Each choice replaces
					// extendTime rather than adding to it, which moves the time-up threshold in
					// dispData; the dismiss choice leaves it unchanged.
					extendDialog = DialogUtils.showBaseDialog(MonitorActivity.this,
							getString(R.string.tips),
							getString(R.string.extend_record_tips),
							getString(R.string.extend_5min),
							(dialog, i) -> {
								extendTime = 5;
								dialog.dismiss();
							},
							getString(R.string.no_use),
							(dialog, which) -> {
								dialog.dismiss();
							},
							getString(R.string.extend_10min),
							(dialog, which) -> {
								extendTime = 10;
								dialog.dismiss();
							});
					break;
				case MESSAGE_SHOW_SCAN_FINISH:
					// Fires 20 s after a BLE scan starts, or at once when scanning cannot begin.
					// Linking a found device calls stopScanLeDevice, which clears isStartBleScan,
					// so a successful scan suppresses this dialog.
					if (!searchSuccess && isStartBleScan) {
						DialogUtils.showBaseDialog(MonitorActivity.this, getString(R.string.tips), getString(R.string.device_connect_fail),
								getString(R.string.reconnect), (dialog, i) -> {
									dialog.dismiss();
									reconnect();
								}, getString(R.string.cancel), (dialog, i) -> dialog.dismiss());
					}
					break;
				case FIND_BLE_DEVICE:
					// Sent from the BLE scan callback so the link happens on the UI thread.
					BluetoothDevice bluetoothDevice = (BluetoothDevice) msg.obj;
					linkDevice(bluetoothDevice);
					break;
				case MSG_SECOND_TIME:
					// Checked every second. The timeout needs the device connected and a gap under
					// way, started either by a lost-device status or by a zero heart rate while
					// recording. With breakTimeMin 20 the gap must pass 1,200,000 ms. Then the
					// recording is stopped without navigation and deleted on the server, and the
					// dialog starts a fresh one. The tick is not re-posted on this path;
					// requestStartRecord posts it again for non-pinned reports.
					if (isDeviceConnected && breakTimeMin != 0 && disconnectTime != 0 && System.currentTimeMillis() - disconnectTime > breakTimeMin * 60 * 1000) {
						isRecord = false;
						disconnectTime = 0;
						stopRecordIndex = 0;
						// stopRecordIndex was set to 0 just above, so stopRecord uploads audio but
						// opens no screen and does not finish.
						stopRecord();
						deleteReport();
						DialogUtils.showBaseDialog(MonitorActivity.this,
								getString(R.string.tips),
								getString(R.string.disconnect_too_long),
								getString(R.string.confirm), (
										dialogInterface, i) -> {
									restart();
									dialogInterface.dismiss();
								});
					}
					else {
						handler.sendEmptyMessageDelayed(MSG_SECOND_TIME, 1000);
					}
					break;
			}
		}
	};

	public static final String INTENT_REPORT_MODEL = "intent_report_model";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binding to the music service lets mServiceConnect pause any playing music; it is unbound
		// in onDestroy.
		bindService(new Intent(getApplicationContext(), MusicService.class), mServiceConnect, BIND_AUTO_CREATE);

		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_monitor);
		viewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory()).get(MonitorActivityVM.class);
		reportModel = getIntent().getParcelableExtra(INTENT_REPORT_MODEL);
		if (reportModel != null) {
			viewModel.getUserInfo(reportModel.author);
		}

		initSetting();

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, "");
		}
		progressDialog.show();

		initBlueData();// 处理传入的蓝牙数据

		initView();

		bindBlueService();

		regesiterBroadcastReceiver();

		requestBreakTime();

		// One stream on the music channel; if the asset fails to open, alertId stays 0 and no
		// sample is loaded for the alarm.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		try {
			alertId = soundPool.load(getAssets().openFd(""), 1);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 每次进入监护界面都先获取后台的设置
	 * 监护时间 曲线开关  警告开关  宫缩重至值
	 */
	private void initSetting() {

		// A failed request is ignored, so the defaults in the fields remain.
		HttpManager.request(ApiUrls.MONITOR_SETTING, new MainThreadResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {

			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new SafeJSONObject(content);
					if (jsonObject.optBoolean("success")) {
						JSONObject data = jsonObject.optJSONObject("data");
						if (data != null) {
							// A switch value of 0 means on; a missing key also reads as 0, so an
							// absent switch leaves the feature shown.
							isShowAlert = data.optInt("alarm_switch") == 0;
							isShowConsCurve = data.optInt("contraction_curve_switch") == 0;
							// Missing values fall back to 20 minutes and a reset value of 0.
							maxDetectTime = data.optInt("auto_finish_monitor_min", 20);
							consResetValue = data.optInt("contraction_reset_value", 0);
							refreshLayout();
						}
					}
				}
				catch (JSONException e) {
				}
			}
		}, new RequestBody().toString(), true);
	}

	private void initView() {
		titleBar = findViewById(R.id.title_bar);
		titleBar.setLeftClickListener(view -> onBackPressed());
		// Passes the current settings to the settings screen; its reply arrives in
		// onActivityResult.
		titleBar.setRightClickListener(view -> {
			Intent intent = new Intent();
			intent.putExtra("intent_cont_reset_value", consResetValue);
			intent.putExtra("intent_detect_time", maxDetectTime);
			intent.putExtra("intent_is_alert", isShowAlert);
			intent.putExtra("intent_cont_curve", isShowConsCurve);
			launch(this, intent, DetectSettingActivity.class, REQUEST_CODE_DETECT_SETTING);
		});
		titleBar.setTitleText(DateUtils.formatPregnantDay(reportModel.level));

		tvSubTip = findViewById(R.id.tvSubTip);
		layoutRealTimeAlert = findViewById(R.id.layoutRealTimeAlert);
		tvRealTimeAlertContent = findViewById(R.id.tvRealTimeAlertContent);
		tvRealTimeType = findViewById(R.id.tvRealTimeType);
		layoutException = findViewById(R.id.layoutException);
		tvRecordTime = findViewById(R.id.tvRecordTime);
		tvRecordDuration = findViewById(R.id.tvRecordDuration);
		ivBattery = findViewById(R.id.ivBattery);
		tvManualTimes = findViewById(R.id.tvManualTimes);
		tvBeatTimes = findViewById(R.id.tvBeatTimes);
		ivSign = findViewById(R.id.ivSign);
		tvContractionTimes = findViewById(R.id.tvContractionTimes);
		ivManualBeat = findViewById(R.id.ivManualBeat);
		tvContractionRest = findViewById(R.id.tvContractionRest);
		tvRecord = findViewById(R.id.tvRecord);
		mMonitorView = findViewById(R.id.viewMonitor);
		tvBeatException = findViewById(R.id.tvBeatException);
		tvDeviceReconnect = findViewById(R.id.tvDeviceReconnect);
		tvContResetValue = findViewById(R.id.tvContResetValue);
		cbAlert = findViewById(R.id.cbAlert);
		// The alarm checkbox is clickable only while an alarm sounds. Unchecking stops the stream
		// and locks the box again; fatalHeartAlarm unlocks and checks it.
		cbAlert.setClickable(false);
		cbAlert.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (soundPool != null && !isChecked) {
				cbAlert.setClickable(false);
				soundPool.stop(alertSteamId);
			}
		});
		mMonitorView.setDataList(dataList);
		tvRecord.setOnClickListener(this);
		// The touch listeners only dim the buttons while pressed and return false, so the click
		// listener still fires.
		tvRecord.setOnTouchListener((view, motionEvent) -> {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				tvRecord.setAlpha(0.41f);
			}
			else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL
					|| motionEvent.getAction() == MotionEvent.ACTION_UP) {
				tvRecord.setAlpha(1f);
			}
			return false;
		});
		tvContractionRest.setOnTouchListener((view, motionEvent) -> {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				tvContractionRest.setAlpha(0.5f);
			}
			else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL
					|| motionEvent.getAction() == MotionEvent.ACTION_UP) {
				tvContractionRest.setAlpha(1f);
			}
			return false;
		});

		//显示到预产期的天数
		long currentTime = System.currentTimeMillis();
		long dueDay = UserSession.getInstance().expectedDate;

		// Integer division truncates toward zero: 1.9 days left gives 1 and shows the countdown,
		// while 0.5 days or a past date gives 0 or less and shows the due-date text.
		int day = (int) ((dueDay - currentTime) / (1000 * 60 * 60 * 24));
		if (day < 1) {
			tvSubTip.setText(getString(R.string.already_due_date));
		}
		else {
			tvSubTip.setText(getString(R.string.record_sub_tips, day));
		}

		ivManualBeat.setOnClickListener(this);
		tvContractionRest.setOnClickListener(this);

		refreshLayout();
	}

	/**
	 * Applies the current settings to the view; turning the alarm off also silences a sound
	 * already playing.
	 */
	private void refreshLayout() {
		// 显示警告图标
		if (isShowAlert) {
			cbAlert.setVisibility(View.VISIBLE);
		}
		else {
			cbAlert.setVisibility(View.GONE);
			soundPool.stop(alertSteamId);
		}

		// 显示宫缩曲线
		mMonitorView.showConsCurve = isShowConsCurve;
		tvContResetValue.setText(getString(R.string.contraction_reset_value, consResetValue));
	}

	/** 获取断联后可以再次连接的时间 */
	private void requestBreakTime() {

		// On success a missing key yields 0, which disables the timeout in MSG_SECOND_TIME; a
		// failed request keeps 20.
		HttpManager.request(ApiUrls.BREAK_TIME, new MainThreadResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {

			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new SafeJSONObject(content);
					if (jsonObject.optBoolean("success")) {
						JSONObject dataObject = jsonObject.optJSONObject("data");
						if (dataObject != null) {
							breakTimeMin = dataObject.optInt("report_record_disconnect_delete_min", 0);
						}
					}
				}
				catch (JSONException e) {
				}
			}
		}, new RequestBody(true, reportModel.note).toString(), true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_DETECT_SETTING && resultCode == RESULT_OK) {
			// Each extra falls back to the current value, so a reply missing a key leaves that
			// setting unchanged.
			consResetValue = data.getIntExtra("intent_cont_reset_value", consResetValue);
			maxDetectTime = data.getIntExtra("intent_detect_time", maxDetectTime);
			isShowAlert = data.getBooleanExtra("intent_is_alert", isShowAlert);
			isShowConsCurve = data.getBooleanExtra("intent_cont_curve", isShowConsCurve);
			refreshLayout();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_CODE_STORAGE) {
			// Start proceeds only when every result is granted; an empty result array also counts
			// as granted because the loop never runs.
			boolean granted = true;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
				}
			}
			if (granted) {
				requestStartRecord();
			}
			else {
				DialogUtils.showToast(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT);
			}
		}
	}

	/** 绑定服务 */
	private void bindBlueService() {
		// device_type selects the BLE or SPP service class; the bind is requested and the flag set
		// without waiting for the connection.
		Class<? extends BluetoothBaseService> serviceClass = null;
		if (device_type != null) {
			if (device_type.equals("")) {
				serviceClass = BLEBluetoothService.class;
			}
			else if (device_type.equals("")) {
				serviceClass = SPPBluetoothService.class;
			}
		}
		Intent intent = new Intent(this, serviceClass);
		bindService(intent, mSCon, BIND_AUTO_CREATE);
		serveiceBindFlag = true;
	}

	/** 解绑定服务 */
	private void unbindBluerService() {
		// Unbinds only when the connection callback has delivered a service; the flag is cleared
		// either way.
		if (mBluetoothBaseService != null) {
			unbindService(mSCon);
			mBluetoothBaseService = null;
		}
		serveiceBindFlag = false;
	}

	/** 保存蓝牙数据 */
	private void initBlueData() {
		Intent intent = getIntent();
		// Device and device_type arrive with the launching intent; device_type decides both the
		// service class and the scan method.
		mBtDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		device_type = intent.getStringExtra("device_type");
	}

	private ServiceConnection mSCon = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothBaseService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {// 绑定建立
			// The binder is cast to the type matching device_type, so the class chosen in
			// bindBlueService and this cast must agree. Device, initialize and callback are set
			// only on the first connection; onServiceDisconnected clears the field so a later
			// connection sets them again.
			if (mBluetoothBaseService == null) {
				//蓝牙模块
				if (device_type != null) {
					if (device_type.equals("")) {
						mBluetoothBaseService = ((BLEBluetoothService.BLEBinder) service).getService();
					}
					else if (device_type.equals("")) {
						mBluetoothBaseService = ((SPPBluetoothService.LocalBinder) service).getService();
					}
				}
				mBluetoothBaseService.setDevice(mBtDevice);
				mBluetoothBaseService.initialize();
				mBluetoothBaseService.setCallback(mCallback);
			}
			startListen();
		}
	};

	BluetoothBaseService.BluetoothDataCallback mCallback = new BluetoothBaseService.BluetoothDataCallback() {
		// sequence numbers recorded packets from 1 for uuid_sequence; dataArray buffers up to four
		// recorded packets for one MQTT publish.
		private int sequence = 1;
		private JSONArray dataArray = new JSONArray();

		@Override
		public void dispServiceStatus(String str) {
			// The ready status "0" starts a new plot timer, since a cancelled Timer cannot be
			// rescheduled, and closes the waiting and reconnect dialogs. Every status, including
			// null, is then forwarded to the handler.
			if (str != null) {
				if (str.equals("0"))// 准备就绪
				{
					dataThread = new DataThread();
					dataThread.start();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (noteDialog != null) {
						noteDialog.dismiss();
					}
				}
			}
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.clear();
			bundle.putString("status", str);
			msg.setData(bundle);
			msg.what = MSG_SERVICE_STATUS;
			handler.sendMessage(msg);
		}

		@Override
		public void dispData(FetalDataPacket packet) {
			// At most one threshold fires per packet, checked in this order. With maxDetectTime 20
			// and no extension, a pinned report gets the extend prompt after 1,140,000 ms and the
			// time-up prompt after 1,200,000 ms; choosing 5 minutes moves time-up to 1,500,000 ms.
			// The 60-minute prompt fires after 3,600,000 ms.
			if (!isShow60MinDialog && timestamp > 60 * 60 * 1000) {
				//如果timstamp大于1个小时  弹窗提示
				handler.sendEmptyMessage(MSG_SHOW_60MIN_DIALOG);
				isShow60MinDialog = true;
			}
			else if (!isShowMaxMinDialog && timestamp > (maxDetectTime + extendTime) * 60 * 1000) {
				//如果timstamp大于设置的检测时间  弹窗提示
				handler.sendEmptyMessage(MSG_SHOW_TIME_UP_DIALOG);
				isShowMaxMinDialog = true;
			}
			else if (reportModel.pinned && maxDetectTime < 60 && !isShowExtendDialog
					&& timestamp > (maxDetectTime + extendTime - 1) * 60 * 1000) {
				handler.sendEmptyMessage(MSG_SHOW_EXTEND_DIALOG);
				isShowExtendDialog = true;
			}
			if (!isShow60MinDialog && !isShowMaxMinDialog) {
				// Packs flags into one byte: bits 0-1 the signal level, bit 2 the low bit of
				// afmCount, bit 3 that of fmCount, bit 4 that of tocoReset. For example signal 3
				// with fmCount 1 gives 0x03 + 0x08 = 0x0B. Manual beats and toco resets set bits 3
				// and 4 the same way.
				status1 = (byte) (packet.fhrSignal & 0x03);
				status1 += (byte) ((packet.afmCount << 2) & 0x04);
				status1 += (byte) ((packet.fmCount << 3) & 0x08);
				status1 += (byte) ((packet.tocoReset << 4) & 0x10);

				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.clear();
				bundle.putInt("", packet.fhr1);
				bundle.putInt("toco", packet.toco);
				bundle.putInt("", packet.afm);
				bundle.putInt("fhrSignal", packet.fhrSignal);
				bundle.putInt("devicePower", packet.devicePower);
				bundle.putInt("", packet.isHaveFhr);
				bundle.putInt("isHaveToco", packet.isHaveToco);// 是否有Toco信号
				bundle.putInt("", packet.isHaveAfm);

				if (isRecord) {
					// The gap clock starts at the first zero heart rate and keeps that start
					// through later zeros; any non-zero reading clears it, and MSG_SECOND_TIME
					// measures from it.
					int fhr = packet.fhr1;
					if (fhr == 0) {
						if (disconnectTime == 0) {
							disconnectTime = System.currentTimeMillis();
						}
					}
					else {
						disconnectTime = 0;
					}

					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("", packet.fhr1);
						jsonObject.put("", packet.fhr2);
						jsonObject.put("", packet.afm);
						jsonObject.put("toco", packet.toco);
						jsonObject.put("fhrsign", packet.fhrSignal);
						jsonObject.put("afmcount", packet.afmCount);
						jsonObject.put("fmcount", packet.fmCount);
						jsonObject.put("battery", packet.devicePower);
						jsonObject.put("charge", 1);// 默认为正在充电
						jsonObject.put("tocoreset", packet.tocoReset);
						jsonObject.put("uuid", reportModel.subtitle);
						jsonObject.put("uuid_sequence", reportModel.subtitle + "-" + sequence++);
						// The packet carries the time before the increment, so the first recorded
						// packet is stamped 0 and the second 250.
						jsonObject.put("timestamp", timestamp);
						timestamp += 250;

						// The same object goes into all three arrays, so the batch, the
						// whole-recording copy and any backlog share it.
						dataArray.put(jsonObject);
						monitorData.put(jsonObject);
						localMonitorData.put(jsonObject);

						// Four packets, one second of recorded time, go out per MQTT message;
						// mqttService exists here because startRecord creates it before setting
						// isRecord.
						if (dataArray.length() >= 4) {
							mqttService.publish("monitor_data", dataArray.toString());
							dataArray = new JSONArray();
						}

						// Every 120 packets (30 s of recorded time) the batch goes to the server.
						// Any backlog is sent first, though that request runs on its own and may
						// still be in flight. localData gets the growing whole-recording arrays by
						// reference, so later packets appear in it without another put.
						if (monitorData.length() >= 120) {
							//当本地有存储数据的时候需要上传本地数据
							if (checkOfflineData()) {
								uploadOfflineData();
							}
							JSONObject newJo = new JSONObject();
							newJo.put("dataList", monitorData);
							newJo.put("fetalHeartAlarmList", fetalHeartAlarm);
							newJo.put("fetalHeartManualList", fetalHeartManual);
							newJo.put("tocoResetList", tocoreset);
							newJo.put("service_id", reportModel.author);
							newJo.put("start_time", reportModel.expiresAt);
							newJo.put("uuid", reportModel.subtitle);

							localData.put("dataList", localMonitorData);
							localData.put("fetalHeartAlarmList", localFetalHeartAlarm);
							localData.put("fetalHeartManualList", localFetalHeartManual);
							localData.put("tocoResetList", localTocoreset);
							localData.put("service_id", reportModel.author);
							localData.put("start_time", reportModel.expiresAt);
							localData.put("uuid", reportModel.subtitle);
							localData.put("report_id", reportModel.source);

							// Keeps references to this batch's arrays, because the fields are
							// replaced below before the response arrives; addToOfflineData then
							// copies exactly this batch.
							JSONArray monitorJA = monitorData;
							JSONArray fetalHeartAlarmJA = fetalHeartAlarm;
							JSONArray fetalHeartManualJA = fetalHeartManual;
							JSONArray tocoResetJA = tocoreset;
							HttpManager.request(ApiUrls.UPLOAD_MONITOR_DATA, new MainThreadResponseHandler() {
								// Appends the failed batch to the backlog arrays and rewrites
								// offlineData's lists and report fields; the filled service_id is
								// what lets checkOfflineData see a backlog.
								private void addToOfflineData() {
									try {
										//存在本地
										for (int i = 0; i < monitorJA.length(); i++) {
											offlineMonitorData.put(monitorJA.optJSONObject(i));
										}
										for (int i = 0; i < fetalHeartAlarmJA.length(); i++) {
											offlineFetalHeartAlarm.put(fetalHeartAlarmJA.optJSONObject(i));
										}
										for (int i = 0; i < fetalHeartManualJA.length(); i++) {
											offlineFetalHeartManual.put(fetalHeartManualJA.optJSONObject(i));
										}
										for (int i = 0; i < tocoResetJA.length(); i++) {
											offlineTocoresetData.put(tocoResetJA.optJSONObject(i));
										}

										offlineData.put("dataList", offlineMonitorData);
										offlineData.put("fetalHeartAlarmList", offlineFetalHeartAlarm);
										offlineData.put("fetalHeartManualList", offlineFetalHeartManual);
										offlineData.put("tocoResetList", offlineTocoresetData);
										offlineData.put("service_id", reportModel.author);
										offlineData.put("start_time", reportModel.expiresAt);
										offlineData.put("uuid", reportModel.subtitle);
										offlineData.put("report_id", reportModel.source);

									}
									catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onSuccess(String content) {
									try {
										JSONObject jsonObject = new SafeJSONObject(content);
										if (!jsonObject.optBoolean("success")) {
											addToOfflineData();
										}
									}
									catch (JSONException e) {
										addToOfflineData();
									}
								}

								@Override
								public void onFailure(Throwable error, String content) {
									addToOfflineData();
								}
							}, new RequestBody(true, newJo).toString(), true);

							// The request body was already turned into a string above, so starting
							// new arrays does not change what is sent.
							monitorData = new JSONArray();
							fetalHeartAlarm = new JSONArray();
							fetalHeartManual = new JSONArray();
							tocoreset = new JSONArray();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// When not recording, a partial group is dropped so it is never published
					// later.
					if (dataArray.length() > 0) {
						dataArray = new JSONArray();
					}
				}

				msg.setData(bundle);
				msg.what = MSG_SERVICE_DATA;
				handler.sendMessage(msg);
			}
			else {
				// Once a stop prompt is up, packets are no longer recorded. The first one steps
				// timestamp back by one packet's 250 ms and sends a silent stop (index 0) carrying
				// the duration; isStoping makes later packets return early.
				if (isStoping) {
					return;
				}
				timestamp -= 250;
				requestStopRecord(0, false);
			}
		}

		@Override
		public void dispInfor(String msg) {

		}
	};

	private void startListen() {
		if (!isListen) {
			isListen = true;
		}
	}

	/**
	 * 定时刷新监护曲线
	 */
	public class DataThread extends Thread {
		/**
		 * run only schedules the task every 500 ms starting at once, so plotting happens on the
		 * Timer's thread. stopSelf cancels both and drops pending REFRESH messages. A cancelled
		 * instance cannot be restarted, so a new DataThread is built on each ready status.
		 * listener holds the manual beat count and the record timing shown in the UI.
		 */
		Listener listener = new Listener();
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Sampling pauses while either stop prompt is showing, matching dispData.
				if (!isShow60MinDialog && !isShowMaxMinDialog) {
					Listener.TimeData data = new Listener.TimeData(heartRate, tocoWave, afmWave, status1, 0, 0);
					mMonitorView.currentData = data;
					try {
						// 添加到曲线数据
						if (mMonitorView.dataQueue.size() == 0 || mMonitorView.dataQueue.size() < mMonitorView.maxCount) {
							mMonitorView.dataQueue.add(data);
						}
						else {
							mMonitorView.dataQueue.pollFirst();
							mMonitorView.offset++;
							mMonitorView.recordOffset++;
							mMonitorView.dataQueue.add(data);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					mMonitorView.postInvalidate();
					data.status1 = 0;
					data.status2 = 0;

					// Passes the recorded time in milliseconds to the listener on each tick while
					// recording.
					if (isRecord) {
						listener.addBeat(getActivity().timestamp);
					}

					handler.sendEmptyMessage(REFRESH);
				}
			}
		};

		@Override
		public void run() {
			timer.schedule(task, 0, 500);
		}

		public void stopSelf() {
			if (task != null) {
				task.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}
			// Removing queued REFRESH messages keeps the labels from updating after the timer
			// stops.
			handler.removeMessages(REFRESH);
		}

		final MonitorActivity getActivity() {
			return MonitorActivity.this;
		}
	}

	private DataThread dataThread;

	@Override
	public void onClick(View v) {
		// Recording needs a bound, connected service. A stop before listener.secTime reaches 1199
		// (20 minutes less one second) first warns that the record is too short to interpret;
		// otherwise stopping opens the report (index 1). When the permission check returns false,
		// the start waits for onRequestPermissionsResult.
		switch (v.getId()) {
			case R.id.tvRecord:
				if (mBluetoothBaseService == null) {
					DialogUtils.showToast(this, R.string.start_bluetooth_connect, Toast.LENGTH_SHORT);
					return;
				}
				else if (!mBluetoothBaseService.isConnected()) {
					DialogUtils.showToast(this, R.string.start_bluetooth_connect, Toast.LENGTH_SHORT);
					return;
				}
				else {
					if (mBluetoothBaseService.isRecording()) {
						if (dataThread.listener.secTime < 20 * 60 - 1) {
							DialogUtils.showBaseDialog(MonitorActivity.this,
									getString(R.string.tips),
									getString(R.string.record_not_enough_to_interpret),
									getString(R.string.continue_detect),
									(dialog, i) -> dialog.dismiss(),
									getString(R.string.confirm),
									(dialog, i) -> {
										requestStopRecord(1, false);
										dialog.dismiss();
									});
						}
						else {
							requestStopRecord(1, false);
						}
					}
					else {
						if (!CommonUtils.checkPermissions(this, new String[]{}, PERMISSION_CODE_STORAGE)) {
							return;
						}
						requestStartRecord();
					}
					break;
				}
			case R.id.ivManualBeat:
				if (mBluetoothBaseService == null || dataThread == null) {
					DialogUtils.showToast(this, R.string.start_bluetooth_connect, Toast.LENGTH_SHORT);
					return;
				}
				else {
					// Counts the tap, marks the sample being drawn with bit 3 so the curve shows
					// it, and tells the device.
					dataThread.listener.beatTimes++;
					Listener.TimeData timeData = mMonitorView.currentData;
					if (timeData != null) {
						timeData.beatZd = 1;
						timeData.status1 |= 8;
					}
					mBluetoothBaseService.sendManualBeat();
					tvManualTimes.setText(Integer.toString(dataThread.listener.beatTimes));

					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("timestamp", timestamp);
						// At most one tap per five minutes is valid: taps at 0, 2 and 6 minutes
						// are marked 1, 0 and 1, since only valid taps move the window.
						if (System.currentTimeMillis() - lastValidManualBeatTime < 5 * 60 * 1000) {
							jsonObject.put("is_valid", 0);
						}
						else {
							jsonObject.put("is_valid", 1);
							lastValidManualBeatTime = System.currentTimeMillis();
						}
						fetalHeartManual.put(jsonObject);
						localFetalHeartManual.put(jsonObject);
						mqttService.publish("fetal_heart_manual", jsonObject.toString());

					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.tvContractionRest:
				if (mBluetoothBaseService == null) {
					DialogUtils.showToast(this, R.string.start_bluetooth_connect, Toast.LENGTH_SHORT);
					return;
				}
				else {
					// Marks bit 4 on the sample being drawn. The setting maps 0, 10, 15 and 20 to
					// levels 0 to 3. One device type gets a raw command built by tocoReset, where
					// any other setting keeps level 1; the other gets sendTocoReset, where any
					// other setting sends nothing.
					Listener.TimeData timeData = mMonitorView.currentData;
					if (timeData != null) {
						timeData.status1 |= 16;
					}
					if (device_type != null) {
						if (device_type.equals("")) {
							byte[] resetCmd = tocoReset(1);
							if (consResetValue == 0) {
								resetCmd = tocoReset(0);
							}
							else if (consResetValue == 10) {
								resetCmd = tocoReset(1);
							}
							else if (consResetValue == 15) {
								resetCmd = tocoReset(2);
							}
							else if (consResetValue == 20) {
								resetCmd = tocoReset(3);
							}
							mBluetoothBaseService.write(resetCmd);
						}
						else if (device_type.equals("")) {
							if (consResetValue == 0) {
								mBluetoothBaseService.sendTocoReset(0);
							}
							else if (consResetValue == 10) {
								mBluetoothBaseService.sendTocoReset(1);
							}
							else if (consResetValue == 15) {
								mBluetoothBaseService.sendTocoReset(2);
							}
							else if (consResetValue == 20) {
								mBluetoothBaseService.sendTocoReset(3);
							}
						}
					}
					// The event records the setting value, not the level, with the current
					// recorded time.
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("timestamp", timestamp);
						jsonObject.put("value", consResetValue);
						tocoreset.put(jsonObject);
						localTocoreset.put(jsonObject);

						mqttService.publish("tocoreset", jsonObject.toString());
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	/**
	 * 开始记录 需要向服务器请求
	 * 正式开始
	 */
	private void requestStartRecord() {

		// Non-pinned reports start the one-second gap watchdog now, whatever the outcome of the
		// request.
		if (!reportModel.pinned) {
			handler.sendEmptyMessage(MSG_SECOND_TIME);
		}

		DialogUtils.showLoadingDialog(this, R.string.waiting);

		HttpManager.request(ApiUrls.START_RECORD, new MainThreadResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				DialogUtils.cancelLoadingDialog();
				DialogUtils.showToast(MonitorActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new SafeJSONObject(content);
					if (jsonObject.optBoolean("success")) {
						if (jsonObject.optJSONObject("data") != null) {
							JSONObject dataObject = jsonObject.optJSONObject("data");
							// The reply's code, start time and id fill reportModel before
							// startRecord, which names the device recording after title.
							reportModel.title = dataObject.optString("report_code");
							reportModel.expiresAt = dataObject.optLong("start_time");
							reportModel.source = dataObject.optString("report_id");
						}
						startRecord();
					}
					else if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
						DialogUtils.showToast(MonitorActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
					}
				}
				catch (JSONException e) {
					DialogUtils.showToast(MonitorActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
				}
				finally {
					DialogUtils.cancelLoadingDialog();
				}
			}
		}, new RequestBody(new RequestParam("service_id", reportModel.author), new RequestParam("start_time", System.currentTimeMillis()), new RequestParam("uuid", reportModel.subtitle)).toString(), true);
	}

	private void startRecord() {

		//连接mqtt服务器
		mqttService = new MqttHelper(this, reportModel.note, reportModel.subtitle, new MqttCallbackExtended() {

			@Override
			public void connectionLost(Throwable throwable) {

			}

			@Override
			public void messageArrived(String topic, MqttMessage message) throws Exception {
				SafeJSONObject jo = new SafeJSONObject(new String(message.getPayload()));
				int type = jo.optInt("monitor_result_type"); //智能解读结果类型 1 疑似异常 2 异常 3 无法解读
				switch (type) {
					case 1:
						layoutRealTimeAlert.setVisibility(View.VISIBLE);
						tvRealTimeType.setText(R.string.suspect);
						tvRealTimeAlertContent.setText(jo.optString("monitor_result_content"));
						break;
					case 2:
						layoutRealTimeAlert.setVisibility(View.VISIBLE);
						tvRealTimeType.setText(R.string.exception);
						tvRealTimeAlertContent.setText(jo.optString("monitor_result_content"));
						break;
					case 3:
						layoutRealTimeAlert.setVisibility(View.VISIBLE);
						tvRealTimeType.setText(R.string.uninterpretable);
						tvRealTimeAlertContent.setText(jo.optString("monitor_result_content"));
						break;
				}

			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {

			}

			@Override
			public void connectComplete(boolean reconnect, String serverURI) {

				if (!reconnect) {
					//接收监护提醒结果类通知
					MqttHelper helper = mqttService;
					try {
						helper.client.subscribe("/fetal_monitor/real_time_monitor_notice/" + helper.ownerId + "/" + helper.uuid, MqttHelper.QOS, new NoticeListener());
					}
					catch (MqttException e) {
						System.err.println("Exception whilst subscribing");
						e.printStackTrace();
					}
				}
			}
		});

		// Clears the curve so the plot starts with the recording. isRecord is set only after
		// mqttService exists, since dispData publishes as soon as it sees the flag. dataThread
		// must already exist; it is created when the service reports ready.
		mMonitorView.dataQueue.clear();
		mMonitorView.recordOffset = 0;
		isRecord = true;
		dataThread.listener.startRecordTime = 0;// 开始时间
		mBluetoothBaseService.startRecording(reportModel.title);

		tvRecord.setText(getString(R.string.stop_record));
		tvRecordTime.setVisibility(View.VISIBLE);
		tvRecordTime.setText(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

		DialogUtils.showToast(this, R.string.record_start, Toast.LENGTH_SHORT);
	}

	/**
	 * 终止记录 需要向服务器请求
	 */
	private void requestStopRecord(int index, boolean isBack) {
		// index picks the follow-up screen, as stopRecordIndex does; isBack suppresses dialogs and
		// skips handling the reply. Once a stop has succeeded, later calls open the screen without
		// another request and finish, while index 0 then does nothing.
		stopRecordIndex = index;
		isStoping = true;
		// 已停止成功
		if (isStopSuccess) {
			if (index == 1) {
				//有未上传的数据时保存到本地
				if (checkOfflineData()) {
					saveOfflineData();
					PlayReportActivity.launchLocal(this, reportModel);
				}
				else {
					PlayReportActivity.launch(this, reportModel, true, true);
				}
			}
			else if (index == 2) {
				//有未上传的数据时保存到本地
				if (checkOfflineData()) {
					saveOfflineData();
					DialogUtils.showToast(this, R.string.offline_tips, Toast.LENGTH_SHORT);
					PlayReportActivity.launchLocal(this, reportModel);
				}
				else {
					RequestReportActivity.launch(this, reportModel, 0);
				}
			}
			else {
				return;
			}
			finish();
			return;
		}
		if (!isBack) {
			if (index != 0) {
				DialogUtils.showLoadingDialog(this, R.string.waiting);
			}
		}
		// Cleared before the request so dispData stops recording packets while it is in flight;
		// the duration sent is the packet-derived timestamp.
		isRecord = false;
		HttpManager.request(ApiUrls.STOP_RECORD, new MainThreadResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				if (!isBack) {
					// Unless silent or from back, a failed request still stops the recording
					// locally, which uploads audio and opens the chosen screen.
					if (stopRecordIndex != 0) {
						isStoping = false;
						stopRecord();
						DialogUtils.cancelLoadingDialog();
						DialogUtils.showToast(MonitorActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onSuccess(String content) {
				isStoping = false;
				if (isBack) {
					return;
				}
				try {
					JSONObject jsonObject = new SafeJSONObject(content);
					if (jsonObject.optBoolean("success")) {
						// Latching success makes later calls skip the server and go straight to
						// the screen.
						isStopSuccess = true;
						stopRecord();
						reportModel.createdAt = timestamp;
					}
					else if (stopRecordIndex != 0 && !TextUtils.isEmpty(jsonObject.optString("msg"))) {
						DialogUtils.showToast(MonitorActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
					}
				}
				catch (JSONException e) {
					if (stopRecordIndex != 0) {
						DialogUtils.showToast(MonitorActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
					}
				}
				finally {
					DialogUtils.cancelLoadingDialog();
				}
			}
		}, new RequestBody(new RequestParam("duration", timestamp), new RequestParam("end_time", System.currentTimeMillis()), new RequestParam("uuid", reportModel.subtitle)).toString(), true);

		//已经开始了记录  这里却计算出来的时间为0  此种情况为错误情况 需要反馈
		if (!isBack && timestamp == 0) {
			CrashReport.postCatchedException(new Throwable("duration is 0"));
		}

	}

	private void deleteReport() {
		// Both outcomes are ignored; the request only names the recording by its uuid.
		HttpManager.request(ApiUrls.DELETE_REPORT, new MainThreadResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {

			}

			@Override
			public void onSuccess(String content) {

			}
		}, new RequestBody(true, reportModel.subtitle).toString(), true);
	}

	/**
	 * 停止记录 上传音频，并按stopRecordIndex打开报告或申请解读
	 */
	private void stopRecord() {
		// Stops the alarm and the device recording, uploads the audio on a worker thread, then
		// opens the screen chosen by stopRecordIndex. When a backlog remains, it is saved to the
		// database and the local report is opened instead. Index 0 returns before the toast and
		// finish.
		if (soundPool != null) {
			soundPool.stop(alertSteamId);
		}

		mBluetoothBaseService.stopRecording();

		//上传音频到服务器
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				// The audio file lives under AppDirs.fhrPath and is named after the report code
				// set by the start reply; a missing file or failed encoding skips the upload.
				File file = new File(AppDirs.fhrPath, reportModel.title + "");
				if (file.exists()) {
					String voice = CommonUtils.fileToBase64(file);
					if (voice != null) {
						HttpManager.request(ApiUrls.UPLOAD_VOICE, new MainThreadResponseHandler() {
							@Override
							public void onFailure(Throwable error, String content) {

							}

							@Override
							public void onSuccess(String content) {
								try {
									JSONObject jo = new SafeJSONObject(content);
									if (jo.optBoolean("success")) {
										Log.i(TAG, "mp3 upload success");
									}
								}
								catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new RequestBody(new RequestParam("uuid", reportModel.subtitle)

								, new RequestParam("voice", voice))
								.toString(), true);
					}
				}
			}
		});
		switch (stopRecordIndex) {
			case 1:
				if (checkOfflineData()) {
					saveOfflineData();
					PlayReportActivity.launchLocal(this, reportModel);
				}
				else {
					PlayReportActivity.launch(this, reportModel, true, true);
				}
				break;
			case 2:
				if (checkOfflineData()) {
					saveOfflineData();
					DialogUtils.showToast(this, R.string.offline_tips, Toast.LENGTH_SHORT);
					PlayReportActivity.launchLocal(this, reportModel);
				}
				else {
					RequestReportActivity.launch(this, reportModel, 0);
				}
				break;
			default:
				return;
		}
		DialogUtils.showToast(this, R.string.record_finished, Toast.LENGTH_SHORT);

		finish();
	}

	/**
	 * 未上传数据保存到数据库
	 */
	private void saveOfflineData() {
		try {
			// Adds the report day, duration, end time and pinned flag so the stored backlog
			// carries the stop details.
			offlineData.put("pregnantDay", reportModel.level);
			offlineData.put("duration", timestamp);
			offlineData.put("end_time", System.currentTimeMillis());
			offlineData.put("is_hospital", reportModel.pinned);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		reportModel.createdAt = timestamp;

		//离线报告保存到数据库
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		String uuid = reportModel.subtitle;
		String data = localData.toString();
		String offline = offlineData.toString();
		// replace inserts the row, or overwrites an existing one when a unique constraint of the
		// table conflicts; both the whole recording and the backlog are stored as JSON text.
		SQLiteDatabase writableDatabase = databaseHelper.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_id", UserSession.getInstance().userId);
		values.put("data", data);
		values.put("uuid", uuid);
		values.put("offline_data", offline);
		writableDatabase.replace("report", null, values);
	}

	/**
	 * 判断是否还需要上传离线数据
	 */
	private boolean checkOfflineData() {
		// A fresh offlineData has no service_id, so the check short-circuits before looking up the
		// lists. Only after addToOfflineData has filled it are the four lists inspected, and any
		// non-empty one counts.
		return !CommonUtils.isEmpty(offlineData.optString("service_id")) &&
				(offlineData.optJSONArray("dataList").length() > 0
						|| offlineData.optJSONArray("fetalHeartAlarmList").length() > 0
						|| offlineData.optJSONArray("fetalHeartManualList").length() > 0
						|| offlineData.optJSONArray("tocoResetList").length() > 0);
	}

	/**
	 * 上传本地缓存的数据
	 */
	private void uploadOfflineData() {

		// Skipped while an upload is in flight or after a successful stop. Each request sends at
		// most 120 packets plus the full event lists. On success those packets are removed from
		// the front and the rest go next, so a backlog of 300 takes requests of 120, 120 and 60.
		// When nothing remains, offlineData is reset, which makes checkOfflineData false.
		if (uploadOfflineDataLock
				|| isStopSuccess
		) {
			return;
		}

		uploadOfflineDataLock = true;

		// newJo is offlineData itself, so the slice is swapped in only while the body string is
		// built and is swapped back below.
		final JSONObject newJo = offlineData;
		final JSONArray data = newJo.optJSONArray("dataList");
		final int subDataLength;
		JSONArray jsData = new JSONArray();
		// With 120 or fewer packets the whole list is sent as is.
		if (data.length() > 120) {
			for (int i = 0; i < 120; i++) {
				jsData.put(data.optJSONObject(i));
			}
		}
		else {
			jsData = data;
		}
		try {
			newJo.put("dataList", jsData);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		subDataLength = jsData.length();

		HttpManager.request(ApiUrls.UPLOAD_MONITOR_DATA, new MainThreadResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				// A failed or unsuccessful reply only releases the lock; the backlog stays until
				// the next batch upload tries again.
				uploadOfflineDataLock = false;
			}

			@Override
			public void onSuccess(String content) {
				uploadOfflineDataLock = false;
				try {
					JSONObject jsonObject = new SafeJSONObject(content);
					if (jsonObject.optBoolean("success")) {

						// Removing from the front keeps packets appended meanwhile by
						// addToOfflineData at the end.
						for (int j = 0; j < subDataLength; j++) {
							data.remove(0);
						}
						offlineData.put("dataList", data);
						if (data.length() > 0) {
							uploadOfflineData();
						}
						else {
							offlineData = new JSONObject();
						}
					}
				}
				catch (JSONException e) {
				}
			}
		}, new RequestBody(true, newJo).toString(), true);
		// the body holds the slice; offlineData keeps the whole backlog until the server takes it
		try {
			newJo.put("dataList", data);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连接设备
	 */
	private void linkDevice(BluetoothDevice bluetoothDevice) {
		// Stops both scan kinds before connecting; stopScanLeDevice also clears isStartBleScan,
		// which silences the pending scan-result dialog.
		tvDeviceReconnect.setVisibility(View.GONE);
		refreshExceptionLayout();
		stopScanSPP();
		stopScanLeDevice();
		if (mBluetoothBaseService != null) {
			mBluetoothBaseService.connect();
		}
	}

	@Override
	public void onBackPressed() {
		// Confirming sends a silent stop with isBack, so its reply is ignored, then releases the
		// device, stops the alarm and finishes through the base class; cancel leaves everything
		// running.
		backDialog = DialogUtils.showBaseDialog(this, getString(R.string.tips), getString(R.string.record_back_tips), getString(R.string.cancel), (dialog, which) ->

		{
			dialog.cancel();
		}, getString(R.string.confirm), (dialog, wich) ->

		{
			requestStopRecord(2, true);

			if (mBluetoothBaseService != null) {
				if (mBluetoothBaseService.isRecording()) {
					mBluetoothBaseService.stopRecording();
				}
				mBluetoothBaseService.release();
			}
			if (soundPool != null) {
				soundPool.stop(alertSteamId);
			}
			MonitorActivity.super.onBackPressed();
			dialog.cancel();
		});
	}

	public void startScan() {
		// Shows the reconnect hint in the exception area and starts either a BLE scan or classic
		// discovery, chosen by device_type; discovery starts on a worker thread.
		tvDeviceReconnect.setVisibility(View.VISIBLE);
		refreshExceptionLayout();
		if (device_type.equals("")) {
			startScanLeDevice();
		}
		else {
			if (mBluetoothAdapter != null) {
				ThreadUtils.execute(new Runnable() {
					@Override
					public void run() {
						mBluetoothAdapter.startDiscovery();
					}
				});
			}
		}
	}

	/**
	 * 开始扫描低功耗蓝牙设备
	 */
	private void startScanLeDevice() {
		// The flag is set first so MESSAGE_SHOW_SCAN_FINISH shows the failure dialog even when
		// scanning cannot start. Results arrive in mLeScanCallback, and the outcome is checked 20
		// s later.
		isStartBleScan = true;
		// 判断是否支持低功耗蓝牙
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			handler.sendEmptyMessage(MESSAGE_SHOW_SCAN_FINISH);
			return;
		}
		BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
		if (bluetoothLeScanner != null) {
			bluetoothLeScanner.startScan(mLeScanCallback);
			//20秒后提示扫描结果
			handler.sendEmptyMessageDelayed(MESSAGE_SHOW_SCAN_FINISH, 20 * 1000);
		}
		else {
			handler.sendEmptyMessage(MESSAGE_SHOW_SCAN_FINISH);
		}
	}

	/**
	 * 停止扫描
	 */
	public void stopScanSPP() {
		// Cancels classic discovery only when it is running.
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
	}

	/**
	 * 停止扫描
	 */
	private void stopScanLeDevice() {
		if (mBluetoothAdapter != null) {
			isStartBleScan = false;
			BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
			if (bluetoothLeScanner != null) {
				bluetoothLeScanner.stopScan(mLeScanCallback);
			}
		}
	}

	/**
	 * Default adapter; null when the device has no Bluetooth, which stopScanLeDevice checks before
	 * use.
	 */
	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	/*
	 * 低功耗蓝牙扫描设备监听
	 */
	private ScanCallback mLeScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Each result, single or batched, is passed on with its raw advertisement bytes.
			BluetoothDevice device = result.getDevice();
			onBleDevice(device, result.getScanRecord().getBytes());
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult sr : results) {
				BluetoothDevice device = sr.getDevice();
				onBleDevice(device, sr.getScanRecord().getBytes());
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
		}

	};

	/**
	 * 扫描到产品信息
	 *
	 * @param device
	 * @param scanRecord
	 */
	public void onBleDevice(final BluetoothDevice device, byte[] scanRecord) {
		// Skips unnamed devices and devices without an address. The record becomes hex without
		// zero padding, so bytes 0x0A, 0xFF give "aff". A name equal to reportModel.code is
		// accepted only while a reconnect has set searchSuccess false, and setting it true at once
		// ignores later results for the same device.
		String deviceName = device.getName();
		String mac = device.getAddress();
		if (deviceName == null || deviceName.length() == 0) {
			return;
		}
		if (mac == null) {
			return;
		}
		String scanRecordStr = "";
		for (int i = 0; i < scanRecord.length; i++) {
			String hex = Integer.toHexString(scanRecord[i] & 0xFF);
			scanRecordStr += hex;
		}
		if (scanRecordStr.contains("")) {
			if (!searchSuccess) {
				if (reportModel != null && deviceName.equals(reportModel.code)) {
					// 找到设备
					searchSuccess = true;
					Message msg = Message.obtain();
					msg.what = FIND_BLE_DEVICE;
					msg.obj = device;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 显示心跳异常
	 *
	 * @param fhr
	 */
	private void handleExceptionFhr(int fhr) {

		// Highs are 161 to 210 and lows 50 to 109. A reading in one band clears the other, and
		// anything else clears both. The alarm fires on the 21st consecutive reading in a band,
		// for example 21 packets of 170; one reading of 140 resets the run and hides the label.
		if (fhr > 160 && fhr <= 210) {
			listHighFhr.add(fhr);
			listLowFhr.clear();
		}
		else if (fhr < 110 && fhr >= 50) {
			listLowFhr.add(fhr);
			listHighFhr.clear();
		}
		else {
			listLowFhr.clear();
			listHighFhr.clear();
		}

		if (listHighFhr.size() > 20) {
			fatalHeartAlarm(true);
		}
		else if (listLowFhr.size() > 20) {
			fatalHeartAlarm(false);
		}
		else {
			tvBeatException.setVisibility(View.GONE);
			refreshExceptionLayout();
		}
	}

	//监护警告
	private void fatalHeartAlarm(boolean isHigh) {
		// Acts only while the label is hidden, so one event is logged per run, and the label hides
		// when the run ends. The event goes to the batch and the whole-recording list, and to MQTT
		// only once recording has created mqttService. With alarms on, the sound loops (loop count
		// -1) until stopped and the checkbox becomes clickable.
		if (tvBeatException.getVisibility() != View.VISIBLE) {
			tvBeatException.setVisibility(View.VISIBLE);
			refreshExceptionLayout();
			try {
				JSONObject jsonObject = new JSONObject();
				if (isHigh) {
					tvBeatException.setText(R.string.beat_exception_high);
					jsonObject.put("type", 1);
				}
				else {
					tvBeatException.setText(R.string.beat_exception_low);
					jsonObject.put("type", 0);
				}
				jsonObject.put("timestamp", timestamp);
				fetalHeartAlarm.put(jsonObject);
				localFetalHeartAlarm.put(jsonObject);
				if (mqttService != null) {
					mqttService.publish("fetal_heart_alarm", jsonObject.toString());
				}

				if (isShowAlert) {
					alertSteamId = soundPool.play(alertId, 1, 1, 1, -1, 1);
					cbAlert.setClickable(true);
					cbAlert.setChecked(true);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void refreshExceptionLayout() {
		// The exception container stays visible while either the heart-rate warning or the
		// reconnect hint is visible.
		if (tvBeatException.getVisibility() == View.VISIBLE || tvDeviceReconnect.getVisibility() == View.VISIBLE) {
			layoutException.setVisibility(View.VISIBLE);
		}
		else {
			layoutException.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// Releases the sound, MQTT client, device, plot timer and progress dialog. It then drops
		// every pending handler message so no tick or dialog runs after destruction, and unbinds
		// both services.
		super.onDestroy();
		if (soundPool != null) {
			soundPool.stop(alertSteamId);
			soundPool.release();
		}
		//断开mqtt控制
		if (mqttService != null) {
			MqttAndroidClient client = mqttService.client;
			if (client != null) {
				try {
					client.disconnect();
					client.unregisterResources();
				}
				catch (MqttException e) {
					e.printStackTrace();
				}
			}
			mqttService = null;
		}
		if (mBluetoothBaseService != null) {
			if (mBluetoothBaseService.isRecording()) {
				mBluetoothBaseService.stopRecording();
			}
			mBluetoothBaseService.release();
		}
		if (dataThread != null) {
			dataThread.stopSelf();
			mMonitorView.dataQueue.clear();
			mMonitorView.invalidate();
			mMonitorView.offset = 0;
			mMonitorView.recordOffset = 0;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		handler.removeCallbacksAndMessages(null);
		unregisterBroadcastReceiver();
		unbindBluerService();
		unbindService(mServiceConnect);
	}

	/**
	 * Receives classic discovery results and adapter state changes; unregistered in onDestroy.
	 */
	public void regesiterBroadcastReceiver() {

		IntentFilter blueIntentFilter = new IntentFilter();
		blueIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		blueIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		blueIntentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		blueIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		blueIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		registerReceiver(receiver, blueIntentFilter);
	}

	public void unregisterBroadcastReceiver() {
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();

			// Links only a named classic or dual-mode device whose name equals reportModel.code;
			// unlike BLE results, this path does not require searchSuccess to be false.
			if (BluetoothDevice.ACTION_FOUND.equals(intentAction)) {
				// 得到扫描到的蓝牙BluetoothDevice对象
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device == null) {
					return;
				}
				int type = device.getType();
				if (type != BluetoothDevice.DEVICE_TYPE_CLASSIC && type != BluetoothDevice.DEVICE_TYPE_DUAL) {
					return;
				}
				String name = device.getName();
				if (TextUtils.isEmpty(name)) {
					return;
				}
				if (reportModel != null && name.equals(reportModel.code)) {
					// 找到设备
					searchSuccess = true;
					mBtDevice = device;
					linkDevice(mBtDevice);
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intentAction)) {
				// Discovery ended without a match, so another reconnect is offered.
				if (!searchSuccess) {
					DialogUtils.showBaseDialog(MonitorActivity.this, getString(R.string.tips), getString(R.string.device_connect_fail),
							getString(R.string.reconnect), (dialog, i) -> {
								dialog.dismiss();
								reconnect();
							}, getString(R.string.cancel), (dialog, i) -> dialog.dismiss());
				}
			}
			else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intentAction) || BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(intentAction)) {
				// Both extras are read for either action with -1 as default, since each broadcast
				// carries only one of them. A scan deferred by reconnect starts once the adapter
				// is on, and clearing the flag makes it run once.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				int scanModel = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);
				// 蓝牙关闭或正在打开，无执行任何操作
				if (blueState == BluetoothAdapter.STATE_OFF || blueState == BluetoothAdapter.STATE_TURNING_ON) {
				}
				// 蓝牙打开,开始扫描
				else if (blueState == BluetoothAdapter.STATE_ON || scanModel == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
					if (isStartScan) {
						startScan();
						isStartScan = false;
					}
				}
			}
		}
	};

	private void reconnect() {
		// Clears searchSuccess so scan results are accepted; with the adapter off, it is enabled
		// and the scan waits for the on-state broadcast.
		searchSuccess = false;
		if (!mBluetoothAdapter.isEnabled()) {
			isStartScan = true;
			mBluetoothAdapter.enable();
		}
		else {
			startScan();
		}
	}

	/**
	 * Starts a fresh recording after the disconnect timeout. It clears timing, the extension and
	 * every event store, drops the MQTT client and gives reportModel a new subtitle, so the new
	 * record has its own uuid before requestStartRecord leads to startRecord reconnecting MQTT.
	 */
	private void restart() {
		isRecord = false;
		extendTime = 0;
		timestamp = 0;
		// the deleted recording's data goes with it
		monitorData = new JSONArray();
		fetalHeartAlarm = new JSONArray();
		fetalHeartManual = new JSONArray();
		tocoreset = new JSONArray();
		localMonitorData = new JSONArray();
		localFetalHeartAlarm = new JSONArray();
		localFetalHeartManual = new JSONArray();
		localTocoreset = new JSONArray();
		offlineMonitorData = new JSONArray();
		offlineFetalHeartAlarm = new JSONArray();
		offlineFetalHeartManual = new JSONArray();
		offlineTocoresetData = new JSONArray();
		localData = new JSONObject();
		offlineData = new JSONObject();
		//断开mqtt
		MqttAndroidClient client = mqttService.client;
		if (client != null) {
			try {
				client.disconnect();
				client.unregisterResources();
			}
			catch (MqttException e) {
				e.printStackTrace();
			}
		}
		mqttService = null;
		reportModel.subtitle = CommonUtils.generateRandomId();
		requestStartRecord();
	}

	/**
	 * 显示信号和电量
	 *
	 * @param fhrSignal
	 * @param devicePower
	 */
	public void showServiceInfor(int fhrSignal, int devicePower) {
		// Icons change only when a level differs from the cached one. Signal levels 1 to 3 and
		// battery levels 1 to 4 have icons; other values only update the cache. Entering battery
		// level 1 shows the low-battery dialog once per entry.
		if (fhrSignal != mCurSign) {
			mCurSign = fhrSignal;
			if (fhrSignal == 1) {
				ivSign.setBackgroundResource(R.drawable.svg_sign_1);
			}
			else if (fhrSignal == 2) {
				ivSign.setBackgroundResource(R.drawable.svg_sign_2);
			}
			else if (fhrSignal == 3) {
				ivSign.setBackgroundResource(R.drawable.svg_sign_3);
			}
		}
		if (devicePower != mCurBattery) {
			mCurBattery = devicePower;
			if (devicePower == 1) {
				ivBattery.setBackgroundResource(R.drawable.svg_battery_1);
				DialogUtils.showBaseDialog(MonitorActivity.this, getString(R.string.tips), getString(R.string.device_battery_low), getString(R.string.cancel));
			}
			else if (devicePower == 2) {
				ivBattery.setBackgroundResource(R.drawable.svg_battery_2);
			}
			else if (devicePower == 3) {
				ivBattery.setBackgroundResource(R.drawable.svg_battery_3);
			}
			else if (devicePower == 4) {
				ivBattery.setBackgroundResource(R.drawable.svg_battery_4);
			}
		}
	}

	private ServiceConnection mServiceConnect = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// Pauses any music the service is playing once the binding completes.
			MusicService musicService = ((MusicService.MusicBinder) iBinder).getService();
			if (musicService.isPlaying) {
				musicService.pause();
			}
		}
	};

	/**
	 * 计算从第四个字节开始的校验和
	 */
	private static byte makeSum(byte[] data) {
		// Adds data[3] through data[length-2], skipping the three leading bytes and the final slot
		// that receives the result; overflow wraps in the byte. For tocoReset(2) the summed bytes
		// 0xFF, 0x02, 0x01, 0xFF, 0xFF total 768, which wraps to 0x00.
		byte sum = 0;
		int len = data.length - 4;
		for (int i = 0; i < len; i++) {
			sum += data[(i + 3)];
			sum = (byte) (sum & 0xFF);
		}
		return sum;
	}

	/**
	 * 生成宫缩重置命令
	 *
	 * @param level
	 * @return
	 */
	public static byte[] tocoReset(int level) {
		// Out-of-range levels become 0, not the nearest bound, so 5 and -1 both send level 0. Byte
		// 4 carries the level, and the checksum must be computed last, after every other byte is
		// set.
		if (level > 3 || level < 0) {
			level = 0;
		}
		byte[] cmd = new byte[9];
		cmd[0] = 0x55;
		cmd[1] = (byte) 0xAA;
		cmd[2] = 0x0A;
		cmd[3] = (byte) 0xFF;
		cmd[4] = (byte) level;
		cmd[5] = (byte) 0x01;
		cmd[6] = (byte) 0xFF;
		cmd[7] = (byte) 0xFF;
		cmd[8] = makeSum(cmd);
		return cmd;
	}

	private void noteDialog(String content) {
		// Disconnects the service before offering a reconnect; the dialog is kept so
		// dispServiceStatus can close it when the device is ready again.
		if (mBluetoothBaseService != null) {
			mBluetoothBaseService.disconnect();
		}
		noteDialog = DialogUtils.showBaseDialog(MonitorActivity.this,
				getString(R.string.tips),
				content,
				getString(R.string.reconnect),
				(dialog, which) -> {
					reconnect();
					dialog.dismiss();
				},
				getString(R.string.cancel),
				(dialog, which) -> dialog.dismiss());
	}
}
