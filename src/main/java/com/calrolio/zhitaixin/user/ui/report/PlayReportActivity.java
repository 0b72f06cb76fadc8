/*
 * Plays back a recorded fetal monitoring report and shows its status, scores and doctor
 * interpretation. The report model arrives in the launching intent. Its sample data comes either
 * from the local "report" table (when the report is still syncing) or from the report-detail
 * request, and is parsed into a TimeData array holding one slot per 250 ms. Once that array
 * exists, the play button drives a 250 ms Runnable that walks curTime through the array alongside
 * the MediaPlayer, while the chart's scroll listener moves curTime directly. refreshView rebuilds
 * the text and bottom buttons from the model fields each time the model changes.
 */
package com.calrolio.zhitaixin.user.ui.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import storage.AppDirs;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.service.MusicService;
import com.calrolio.zhitaixin.user.service.UploadDataService;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dashboard.DashboardFragment;
import com.calrolio.zhitaixin.user.ui.dashboard.Listener;
import com.calrolio.zhitaixin.user.ui.dashboard.Listener.TimeData;
import com.calrolio.zhitaixin.user.ui.dialog.CustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.dialog.ProgressDialog;
import com.calrolio.zhitaixin.user.ui.guardservice.renew.RenewActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.FhrDetailView;
import com.calrolio.zhitaixin.user.widget.PlaydemoView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.DownloadTask;
import app.model.MediaDetail;

import util.DateUtils;
import util.SpanUtils;

import api.ApiUrls;

import session.UserSession;

import db.DatabaseHelper;

public class PlayReportActivity extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_REPORT_LOCAL = "intent_report_local";
    public static final String INTENT_REPORT_NEED_REQUEST = "intent_report_need_request";
    /**
     * Request codes for the interpretation request screen and the renew screen; onActivityResult
     * only acts on REQUEST_CODE_REQUEST_REPORT.
     */
    private final int REQUEST_CODE_REQUEST_REPORT = 701;
    private final int REQUEST_CODE_RENEW = 702;

    private TitleBar titleBar;
    /**
     * Report model passed as "intent_report_model" and overwritten field by field in
     * requestReportDetail: subtitle is the local uuid, title the report code, createdAt the
     * duration in ms, expiresAt the start time, and source the id sent in each request body.
     */
    private DownloadTask reportModel;
    private TextView tvPlayReport, tvRequestReport, tvViewPic;
    private TextView tvDuration, tvManualTimes, tvTocoResetValue;
    private PlaydemoView playReportView;
    private TextView tvBeatTimes, tvContractionTimes;
    private TextView tvStartTime, tvReportData, tvContactService;
    /**
     * One TimeData per 250 ms of recording, so index = milliseconds / 250; stays null until
     * parseData or parseLocalData runs, and playback is refused while null.
     */
    private TimeData[] datas;

    private File mRecordPathMp3;
    private MediaPlayer mediaPlayer;
    private Handler handler;

    /**
     * Playback position in milliseconds, advanced by playR in 250 ms steps or set by chart
     * scrolling.
     */
    private int curTime;
    private int currRate;
    private int beatTimes;
    private String fName = null;
    private ProgressDialog progressDialog;
    /**
     * Set by the upload listener once this report's uuid has been uploaded; lets the request
     * button proceed even while other offline data is still queued.
     */
    private boolean isUploadSuccess;
    private UploadDataService uploadDataService;

    /**
     * Binds to the upload service only to hear about finished uploads; the listener ignores uuids
     * other than this report's subtitle.
     */
    private ServiceConnection uploadServiceConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadDataService = ((UploadDataService.LocalBinder) service).getService();
            uploadDataService.mUploadListener = new UploadDataService.UploadListener() {
                @Override
                public void onUploadSuccess(String uuid) {
                    if (uuid.equals(reportModel.subtitle)) {
                        isUploadSuccess = true;
                        // Clears the "syncing" text that refreshView shows for local reports, now
                        // that the data is on the server.
                        tvReportData.setText("");
                    }
                }
            };
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Playback tick: updates the chart and labels for curTime, then either reschedules itself 250
     * ms later or, once past the duration, stops. Example with a 1000 ms duration: ticks show 0,
     * 250, 500, 750 and 1000. curTime then becomes 1250, so the final setRate(1000) runs, the
     * label switches to restart, and curTime resets to 0 so the next play starts from the
     * beginning.
     */
    Runnable playR = new Runnable() {
        @Override
        public void run() {
            setRate(curTime);
            curTime += 250;

            if (curTime > reportModel.createdAt) {
                // Index 1000/250 = 4 equals the length of a 4-slot array, so the two-argument
                // setRate only updates the duration text and returns.
                setRate((int)reportModel.createdAt);
                handler.removeCallbacks(this);
                tvPlayReport.setText(getString(R.string.report_restart));
                curTime = 0;
            } else {
                handler.postDelayed(playR, 250);
            }
        }
    };
    /**
     * Formatted total duration appended to the position label; recomputed from
     * reportModel.createdAt once data is parsed.
     */
    private String toatTimeStr = "00:00";

    /**
     * Connection used only to pause the background music service on bind, so it does not play over
     * the report audio.
     */
    private ServiceConnection mServiceConnect = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder servicebinder = (MusicService.MusicBinder) service;
            MusicService musicService = servicebinder.getService();
            if (musicService.isPlaying) {
                musicService.pause();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the report is open, so playback is not cut by the display
        // timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bindService(new Intent(
                getApplicationContext(), MusicService.class), mServiceConnect,
                Context.BIND_AUTO_CREATE);
        bindService(new Intent(
                getApplicationContext(), UploadDataService.class), uploadServiceConnect,
                Context.BIND_AUTO_CREATE);
        // The model must be read before initPlay and the data branches below, since both use its
        // fields.
        reportModel = getIntent().getParcelableExtra("intent_report_model");
        // Handler used only to post and remove playR; message handling does nothing.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
            }
        };

        setContentView(R.layout.activity_play_report);
        // Views are bound before any data branch because parseLocalData, parseData and refreshView
        // all write to them.
        initView();
        initPlay();
        // Three sources: a local report looks up its stored JSON and falls back to the server if
        // none is found; a flagged report always requests details; otherwise the model from the
        // intent is shown as is, with no sample data.
        if (getIntent().getBooleanExtra(INTENT_REPORT_LOCAL, false)) {
            JSONObject jsonObject = null;

            // Look up the locally stored report data of the current user by uuid
            String data = null;
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            // Locks on the shared helper so the scan does not interleave with other users of the
            // same database instance.
            synchronized (databaseHelper) {
                Cursor cursor = databaseHelper.helper.getWritableDatabase().query("report", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                        // A row matches only if both the logged-in user id and the report uuid
                        // (reportModel.subtitle) are equal; the first match ends the scan.
                        if (UserSession.getInstance().userId.equals(userId)
                                && cursor.getString(cursor.getColumnIndex("uuid")).equals(reportModel.subtitle)) {
                            data = cursor.getString(cursor.getColumnIndex("data"));
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // If the stored JSON fails to parse, refreshView is skipped and the screen keeps its
            // initial values.
            if (!TextUtils.isEmpty(data)) {
                try {
                    jsonObject = new JSONObject(data);
                    parseLocalData(jsonObject);

                    refreshView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                requestReportDetail();
            }
        } else if (getIntent().getBooleanExtra(INTENT_REPORT_NEED_REQUEST, false)) {
            requestReportDetail();
        } else {
            refreshView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pause() also removes playR from the handler, so no tick runs against a released player.
        if (mediaPlayer != null) {
            pause();
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // Both services were bound in onCreate, so both are unbound here to pair each bind with
        // its unbind.
        unbindService(mServiceConnect);
        unbindService(uploadServiceConnect);
    }


    private void initView(){

        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showShareDialog(PlayReportActivity.this);

            }
        });

        tvViewPic = this.<TextView>findViewById(R.id.tvViewPic);

        tvRequestReport = this.<TextView>findViewById(R.id.tvRequestReport);
        tvDuration = this.<TextView>findViewById(R.id.tvRecordDuration);
        playReportView = this.<PlaydemoView>findViewById(R.id.playReportView);
        tvPlayReport = this.<TextView>findViewById(R.id.tvPlayReport);
        tvManualTimes = this.<TextView>findViewById(R.id.tvManualTimes);
        tvBeatTimes = this.<TextView>findViewById(R.id.tvBeatTimes);
        tvContractionTimes = this.<TextView>findViewById(R.id.tvContractionTimes);
        tvStartTime = this.<TextView>findViewById(R.id.tvStartTime);
        tvReportData = this.<TextView>findViewById(R.id.tvReportData);
        tvContactService = this.<TextView>findViewById(R.id.tvContactService);
        tvTocoResetValue = this.<TextView>findViewById(R.id.tvTocoResetValue);

        tvDuration.setText("00:00/" + toatTimeStr);

        // beatTimes is never set in this class, so the count starts at 0 until a manual list is
        // parsed.
        tvManualTimes.setText(Integer.toString(beatTimes));
        // Default contraction reset value of 10, matching the default used when a reset entry has
        // no "value".
        tvTocoResetValue.setText(getString(R.string.contraction_reset_value, 10));

        tvPlayReport.setOnClickListener(this);
        tvRequestReport.setOnClickListener(this);
        // Scrubbing the chart moves the playback position. If playback had already finished and
        // the user scrolls back before the end, the label goes from restart back to play.
        playReportView.setNotifycrolledListener(new PlaydemoView.ScrollListener() {
            @Override
            public void notifyScrolled(int pos) {
                curTime = pos;
                if (curTime < reportModel.createdAt && tvPlayReport.getText().equals(getString(R.string.report_restart))) {
                    tvPlayReport.setText(R.string.report_play);
                }
                setRate(curTime);
            }

        });

        tvViewPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFhrDetailDialog();
            }
        });
    }


    /**
     * Prepares a local audio file named after the report code (reportModel.title) in the recording
     * directory. If the file is absent or preparation throws, mediaPlayer stays null and a remote
     * voice_url may supply it later in parseData.
     */
    private void initPlay() {

        try {
            mRecordPathMp3 = new File(AppDirs.fhrPath, reportModel.title + "");

            if (mRecordPathMp3.exists()) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(mRecordPathMp3.toString());
                mediaPlayer.prepare();
                playReportView.setMediaPlay(mediaPlayer);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the chart to a millisecond position, then converts it to a sample index. Example:
     * 3600 ms gives formatTime(3) for the label and index 3600/250 = 14.
     */
    private void setRate(int time) {
        playReportView.setTime(time);

        String temp = Listener.formatTime(time / 1000);
        setRate(time / 250, temp);
    }


    /**
     * Second argument is the formatted position; the first is already a sample index. The duration
     * label is written before the bounds check, so it still updates at or past the end of the
     * data.
     */
    private void setRate(int time, String temp) {
        tvDuration.setText(temp + "" + toatTimeStr);

        if (time >= datas.length || time < 0) {
            return;
        }

        TimeData timeData = datas[time];

        // Heart rates outside 50–210 are shown as "no data"; gap-filled slots hold 0 and therefore
        // always fall in this branch.
        if (timeData.heartRate >= 50 && timeData.heartRate <= 210) {
            tvBeatTimes.setText(String.valueOf(timeData.heartRate));
        } else {
            tvBeatTimes.setText(getString(R.string.detect_data_null));
        }

        currRate = timeData.heartRate;

        final int toco = timeData.tocoWave;
        // Gap-filled slots hold toco -1, which is shown as "---".
        if (toco < 0) {
            tvContractionTimes.setText("---");
        } else {
            tvContractionTimes.setText(String.valueOf(toco));
        }
    }

    /**
     * Audio starts at once, but the first tick is delayed 100 ms; afterwards playR reschedules
     * itself every 250 ms.
     */
    private void play() {

        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        handler.postDelayed(playR, 100);
    }


    /**
     * Only pauses a player that is actually playing; the tick is removed either way, so the labels
     * freeze even when there is no audio.
     */
    private void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        handler.removeCallbacks(playR);
    }

    /**
     * Rebuilds the info text and bottom buttons from reportModel; it is called after each load and
     * after onActivityResult. The tvContactService check returns early if views are not yet bound.
     */
    private void refreshView() {
        if (tvContactService == null) {
            return;
        }

        tvStartTime.setText(DateUtils.format(reportModel.expiresAt, "yyyy-MM-dd HH:mm:ss"));
        titleBar.setTitleText(DateUtils.formatPregnantDay(reportModel.level));
        // The phone number (reportModel.extra, from "principal_tel") reveals a call button; the
        // button is never hidden again here.
        if (!CommonUtils.isEmpty(reportModel.extra)) {
            tvContactService.setVisibility(View.VISIBLE);
            tvContactService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.callPhone(PlayReportActivity.this, reportModel.extra);
                }
            });
        }

        tvReportData.setText("");
        SpannableString spannableString = new SpannableString("");
        // Local reports only show the syncing message, because they have no server report code
        // yet.
        if (getIntent().getBooleanExtra(INTENT_REPORT_LOCAL, false)) {
            tvReportData.setText(R.string.report_in_sync);
        } else {
            tvReportData.append(getString(R.string.report_code));
            spannableString = new SpannableString(reportModel.title);
            SpanUtils.setForegroundColor(spannableString, getResources().getColor(R.color.uncheck_order_menu_text));
            tvReportData.append(spannableString);
        }

        // In-hospital monitoring (pinned) hides the request button and skips every status line
        // below.
        if (reportModel.pinned) {
            tvRequestReport.setVisibility(View.GONE);
        } else {
            // An application time of 0 means no interpretation was requested, so the line is left
            // out.
            if (reportModel.updatedAt != 0) {
                tvReportData.append("\n" + getString(R.string.request_time));
                spannableString = new SpannableString(DateUtils.format(reportModel.updatedAt, "yyyy-MM-dd HH:mm"));
                SpanUtils.setForegroundColor(spannableString, getResources().getColor(R.color.uncheck_order_menu_text));

                tvReportData.append(spannableString);
            }

            // The string "null" is compared as well, since optString can return it for a JSON
            // null.
            if (!TextUtils.isEmpty(reportModel.url) && !reportModel.url.equals("null")) {
                tvReportData.append("\n" + getString(R.string.self_description_space));
                spannableString = new SpannableString("\n" + reportModel.url);
                SpanUtils.setForegroundColor(spannableString, getResources().getColor(R.color.uncheck_order_menu_text));

                tvReportData.append(spannableString);
            }

            // startIndex holds the automatic score result (default -1 when absent); 0 to 3 map to
            // normal, suspicious, abnormal and unable to interpret.
            if (reportModel.startIndex != -1) {
                tvReportData.append("\n" + getString(R.string.system_auto_score));
                String title = "\n";
                if (reportModel.startIndex == 0) {
                    title += getString(R.string.nst_normal);
                } else if (reportModel.startIndex == 1) {
                    title += getString(R.string.nst_suspicious);
                } else if (reportModel.startIndex == 2) {
                    title += getString(R.string.nst_abnormal);
                } else if (reportModel.startIndex == 3) {
                    title += getString(R.string.nst_unable_interpret);
                }
                spannableString = new SpannableString(title);
                SpanUtils.setForegroundColor(spannableString, getResources().getColor(R.color.uncheck_order_menu_text));
                tvReportData.append(spannableString);

                spannableString = new SpannableString("\n" + getString(R.string.auto_score_tips));
                SpanUtils.setColorAndSize(spannableString, getResources().getColor(R.color.uncheck_text_gray), this, 12, null);
                tvReportData.append(spannableString);
            }

            // priority holds the effective status; -1 means no doctor interpretation exists.
            // Example: a 19-minute recording (1,140,000 ms < 1,200,000) gets no request button,
            // while a 20-minute one does.
            if (reportModel.priority == -1) {
                if (reportModel.createdAt < 20 * 60 * 1000) {
                    tvRequestReport.setVisibility(View.GONE);
                } else {
                    tvRequestReport.setVisibility(View.VISIBLE);
                }
            } else {
                tvReportData.append("\n" + getString(R.string.doctor_interpret));
                // Status 0 marks the interpretation as invalid: the button text changes to
                // "request again" but the button stays hidden.
                if (reportModel.priority == 0) {
                    tvRequestReport.setVisibility(View.GONE);
                    tvRequestReport.setText(R.string.request_interpret_again);
                    spannableString = new SpannableString("\n" + getString(R.string.report_interpret_invalid));
                    SpanUtils.setColorWithStyle(spannableString, getResources().getColor(R.color.color_exception), this);
                    tvReportData.append(spannableString);

                    spannableString = new SpannableString("\n" + getString(R.string.doctor_not_interpret));
                    SpanUtils.setColorAndSize(spannableString, getResources().getColor(R.color.uncheck_order_menu_text), this, 12, null);
                    tvReportData.append(spannableString);
                } else {
                    tvRequestReport.setVisibility(View.GONE);
                    // rank holds the interpretation status; 0 means the doctor has not finished
                    // yet.
                    if (reportModel.rank == 0) {
                        String status = "\n" + getString(R.string.wait_interpret);
                        spannableString = new SpannableString(status);
                        SpanUtils.setColorWithStyle(spannableString, getResources().getColor(R.color.uncheck_order_menu_text), this);
                        tvReportData.append(spannableString);
                    } else {
                        String resultType = "";
                        // count holds the doctor's result type, 0 to 3, using the same scale as
                        // the automatic score.
                        if (reportModel.count == 0) {
                            resultType = getString(R.string.normal);
                            spannableString = new SpannableString("\n" + resultType);
                        } else if (reportModel.count == 1) {
                            resultType = getString(R.string.suspect);
                            spannableString = new SpannableString("\n" + resultType);
                        } else if (reportModel.count == 2) {
                            resultType = getString(R.string.exception);
                            spannableString = new SpannableString("\n" + resultType);
                        } else if (reportModel.count == 3) {
                            resultType = getString(R.string.uninterpretable);
                            spannableString = new SpannableString("\n" + resultType);
                        }
                        SpanUtils.setColorWithStyle(spannableString, getResources().getColor(R.color.uncheck_order_menu_text), this);
                        tvReportData.append(spannableString);

                        // width is the numeric score (-1 when absent) and height selects the
                        // scoring system label placed before it. Example: height 2 with width 9
                        // appends the NST rating label followed by "9".
                        if (reportModel.width != -1) {
                            resultType = "";
                            if (reportModel.height == 1) {
                                resultType = getString(R.string.ACOG_rating) + "";
                            } else if (reportModel.height == 2) {
                                resultType = getString(R.string.NST_rating) + "";
                            } else if (reportModel.height == 3) {
                                resultType = getString(R.string.Fischer_rating) + "";
                            } else if (reportModel.height == 4) {
                                resultType = getString(R.string.krebs_10_rating) + "";
                            } else if (reportModel.height == 5) {
                                resultType = getString(R.string.krebs_12_rating) + "";
                            }
                            String result = resultType + reportModel.width + "";
                            spannableString = new SpannableString(result);
                            SpanUtils.setColorWithStyle(spannableString, getResources().getColor(R.color.uncheck_order_menu_text), this);
                            tvReportData.append(spannableString);
                        }

                        if (!TextUtils.isEmpty(reportModel.path)) {
                            spannableString = new SpannableString("\n" + reportModel.path);
                            SpanUtils.setColorWithStyle(spannableString, getResources().getColor(R.color.uncheck_order_menu_text), this);
                            tvReportData.append(spannableString);
                        }

                        // An abnormal result (count 2) adds a highlighted warning below the
                        // interpretation.
                        if (reportModel.count == 2) {
                            spannableString = new SpannableString("\n" + getString(R.string.fhr_exception_tips));
                            SpanUtils.setColorAndSize(spannableString, getResources().getColor(R.color.color_alert_text), this, 12, null);
                            tvReportData.append(spannableString);
                        }
                    }
                }
            }
        }

        // With no request button, the play button becomes a filled, fixed 250×44 dp button centred
        // in bottomMenu. Otherwise it becomes an outlined button of width 0, stretched by the
        // constraints from bottomMenu's left edge to the request button.
        if (tvRequestReport.getVisibility() == View.GONE) {
            tvPlayReport.setBackgroundResource(R.drawable.shape_main_corner_10dp);
            tvPlayReport.setTextColor(getResources().getColor(R.color.white));

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(CommonUtils.dp2px(this, 250), CommonUtils.dp2px(this, 44));
            params.leftToLeft = R.id.bottomMenu;
            params.rightToRight = R.id.bottomMenu;
            params.topToTop = R.id.bottomMenu;
            params.bottomToBottom = R.id.bottomMenu;
            params.leftMargin = 0;

            tvPlayReport.setLayoutParams(params);
        } else {
            tvPlayReport.setBackgroundResource(R.drawable.stroke_main_corner);
            tvPlayReport.setTextColor(getResources().getColor(R.color.main));

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, CommonUtils.dp2px(this, 44));
            params.leftToLeft = R.id.bottomMenu;
            params.rightToLeft = R.id.tvRequestReport;
            params.topToTop = R.id.bottomMenu;
            params.bottomToBottom = R.id.bottomMenu;
            params.leftMargin = CommonUtils.dp2px(this, 16.5f);

            tvPlayReport.setLayoutParams(params);
        }
    }

    /**
     * Loads the full report from the server. Cancelling the loading dialog cancels every pending
     * HttpManager request. On success the model fields are overwritten, the sample data is parsed,
     * and the view is refreshed.
     */
    private void requestReportDetail() {
        showLoadingDialog(this, getString(R.string.waiting), true, new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                HttpManager.cancelAll();
            }
        });
        HttpManager.request(ApiUrls.reportDetailUrl, new MainThreadResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {

                    // Returns if the views are not bound; the finally block still closes the
                    // dialog.
                    if (tvManualTimes == null) {
                        return;
                    }

                    JSONObject jsonObject = new SafeJSONObject(response);

                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            JSONObject dataObject = dataObj;
                            reportModel.title = dataObject.optString("report_code");
                            reportModel.updatedAt = dataObject.optLong("apply_time");
                            reportModel.url = dataObject.optString("self_report");
                            // Optional integers default to -1 so refreshView can tell "absent"
                            // apart from a real 0 result.
                            reportModel.startIndex = dataObject.optInt("hp_auto_score_result", -1);
                            reportModel.position = dataObject.optInt("hp_auto_score_score", -1);
                            reportModel.endIndex = dataObject.optInt("hp_auto_score_type", -1);

                            reportModel.rank = dataObject.optInt("interpret_status");
                            reportModel.priority = dataObject.optInt("effective_status", -1);
                            reportModel.count = dataObject.optInt("interpret_result_type");

                            reportModel.path = dataObject.optString("interpret_result_content");

                            reportModel.width = dataObject.optInt("score", -1);
                            reportModel.height = dataObject.optInt("score_type");
                            reportModel.timestamp = dataObject.optLong("interpret_time");
                            // Duration in milliseconds; parseData sizes the sample array from it,
                            // so it must be assigned before parseData runs.
                            reportModel.createdAt = dataObject.optLong("duration");
                            reportModel.extra = dataObject.optString("principal_tel");

                            reportModel.expiresAt = dataObject.optLong("start_time");
                            reportModel.setLevel(dataObject.optInt("pregnantDay"));

                            if (dataObject.optInt("is_monitor_in_hospital") == 1) {
                                reportModel.pinned = true;
                            } else {
                                reportModel.pinned = false;
                            }

                            dataObject.optBoolean("show_auto_score");

                            // A missing reportData object leaves datas null, which keeps the play
                            // button inert.
                            JSONObject reportObject = dataObject.optJSONObject("reportData");
                            parseData(reportObject);

                            refreshView();
                        }


                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(PlayReportActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showToast(PlayReportActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // The dialog closes on every success path, including parse errors and a false
                    // "success" flag.
                    cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                cancelLoadingDialog();
                DialogUtils.showToast(PlayReportActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(true, reportModel.source).toString(), true);
    }

    /**
     * Builds the 250 ms sample array from the server payload. The array size is duration / 250;
     * samples whose timestamps fall past it are dropped, and empty slots are then filled with
     * defaults. Example: 1,200,000 ms gives 4800 slots, and a sample at 1000 ms lands in slot 4.
     */
    private void parseData(JSONObject jsonObject) {

        if (jsonObject != null) {
            JSONArray monitorReportList = jsonObject.optJSONArray("monitor_report_list");
            datas = new TimeData[(int) (reportModel.createdAt / 250)];
            for (int i = 0; i < monitorReportList.length(); i++) {
                JSONObject datajo = monitorReportList.optJSONObject(i);

                int index = (int) (datajo.optLong("timestamp") / 250);
                if (index >= datas.length) {
                    continue;
                }
                datas[index] = new TimeData();
                datas[index].heartRate = datajo.optInt("");
                datas[index].tocoWave = datajo.optInt("toco");
                datas[index].status1 = datajo.optInt("fhrsign");
            }

            // Fills every unset slot so later code never meets null. A heart rate of 0 and toco of
            // -1 display as "no data" and "---".
            for (int i = 0; i < datas.length; i++) {
                if (datas[i] != null) {
                    continue;
                }
                datas[i] = new TimeData();
                datas[i].heartRate = 0;
                datas[i].tocoWave = -1;
                datas[i].status1 = 0;
            }

            final JSONArray manualTimes = jsonObject.optJSONArray("monitor_manual_list");

            if (manualTimes != null) {

                for (int i = 0; i < manualTimes.length(); i++) {
                    JSONObject data = manualTimes.optJSONObject(i);
                    // Manual (patient-pressed) marks set beatZd on their slot; the displayed count
                    // is the list length, including entries dropped for lying past the end.
                    int dd = (int) (data.optLong("timestamp") / 250);
                    if (dd < datas.length) {
                        datas[dd].beatZd = 1;
                    }
                }
                tvManualTimes.setText(Integer.toString(manualTimes.length()));
            }


            final JSONArray resetTimes = jsonObject.optJSONArray("monitor_reset_list");
            // Each reset entry overwrites the reset-value label, so the last entry's value
            // (default 10) is what remains shown.
            for (int i = 0; i < resetTimes.length(); i++) {
                JSONObject data = resetTimes.optJSONObject(i);
                int dd = (int) (data.optLong("timestamp") / 250);
                if (dd < datas.length) {
                    datas[dd].tocoReset = 1;
                }
                tvTocoResetValue.setText(getString(R.string.contraction_reset_value, data.optInt("value", 10)));
            }

            playReportView.setDatas(datas);
            String url = jsonObject.optString("voice_url");
            // Total duration label, derived from milliseconds / 1000 seconds.
            toatTimeStr = Listener.formatTime((int) (reportModel.createdAt / 1000));
            tvDuration.setText("00:00/" + toatTimeStr);
            if (!CommonUtils.isEmpty(url)) {
                try {
                    // a remote voice is prepared off the main thread; play() starts it once it is ready
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(url);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // If the activity has already been destroyed when preparation
                            // finishes, the player is released instead of being kept.
                            if (isDestroyed()) {
                                mp.release();
                            } else {
                                // Replaces any player set up by initPlay, so playback uses the
                                // remote voice from now on.
                                mediaPlayer = mp;
                                playReportView.setMediaPlay(mp);
                            }
                        }
                    });
                    player.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Same layout as parseData, but for locally stored JSON: the array is sized by the number of
     * dataList entries rather than by the duration, and no audio URL is read. A sample whose
     * timestamp/250 reaches the entry count is skipped.
     */
    private void parseLocalData(JSONObject jsonObject) {
        if (jsonObject != null) {
            final JSONArray monitorReportList = jsonObject.optJSONArray("dataList");
            datas = new TimeData[(monitorReportList.length())];
            for (int i = 0; i < monitorReportList.length(); i++) {
                JSONObject datajo = monitorReportList.optJSONObject(i);

                int index = (int) (datajo.optLong("timestamp", 0) / 250);
                if (index >= datas.length) {
                    continue;
                }
                datas[index] = new TimeData();
                datas[index].heartRate = datajo.optInt("");
                datas[index].tocoWave = datajo.optInt("toco");
                datas[index].status1 = datajo.optInt("fhrsign");
            }

            for (int i = 0; i < datas.length; i++) {
                if (datas[i] != null) {
                    continue;
                }
                datas[i] = new TimeData();
                datas[i].heartRate = 0;
                datas[i].tocoWave = -1;
                datas[i].status1 = 0;
            }

            final JSONArray manualTimes = jsonObject.optJSONArray("fetalHeartManualList");

            if (manualTimes != null) {

                for (int i = 0; i < manualTimes.length(); i++) {
                    JSONObject data = manualTimes.optJSONObject(i);
                    int dd = (int) (data.optLong("timestamp", 0) / 250);
                    if (dd < datas.length) {
                        datas[dd].beatZd = 1;
                    }
                }
                tvManualTimes.setText(Integer.toString(manualTimes.length()));
            }


            final JSONArray resetTimes = jsonObject.optJSONArray("tocoResetList");
            for (int i = 0; i < resetTimes.length(); i++) {
                JSONObject data = resetTimes.optJSONObject(i);
                int dd = (int) (data.optLong("timestamp", 0) / 250);
                if (dd < datas.length) {
                    datas[dd].tocoReset = 1;
                }
                tvTocoResetValue.setText(getString(R.string.contraction_reset_value, data.optInt("value", 10)));
            }

            playReportView.setDatas(datas);
            toatTimeStr = Listener.formatTime((int) (reportModel.createdAt / 1000));
            tvDuration.setText("00:00/" + toatTimeStr);

        }
    }

    /**
     * Creates the dialog only once and reuses it while it exists, updating the title. Because
     * cancelLoadingDialog nulls it, the next call builds a fresh dialog with the new cancel
     * listener.
     */
    private void showLoadingDialog(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (context == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, message);
            progressDialog.setCancelable(cancelable);
            progressDialog.setOnCancelListener(cancelListener);
        } else {
            progressDialog.setTitle(message);
        }
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismiss errors are swallowed; the field is cleared either way so a new dialog can be
     * created.
     */
    private synchronized void cancelLoadingDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The play button's current label is its state: "pause" means playing.
        switch (v.getId()) {
            case R.id.tvPlayReport:
                if (tvPlayReport.getText().equals(getString(R.string.report_pause))) {
                    pause();
                    tvPlayReport.setText(R.string.report_play);
                } else {
                    // Playback is refused until sample data is loaded, since setRate indexes
                    // datas.
                    if (datas == null) {
                        break;
                    }
                    play();
                    tvPlayReport.setText(R.string.report_pause);
                }
                break;
            case R.id.tvRequestReport:

                // While offline reports are still queued and this one has not been confirmed
                // uploaded, the request is blocked with a toast.
                if (uploadDataService.loadOfflineData().size() != 0 && !isUploadSuccess) {
                    DialogUtils.showToast(PlayReportActivity.this, "本地报告正在同步中，请保持网络畅通", Toast.LENGTH_SHORT);
                } else {
                    HttpManager.request(ApiUrls.VALIDATE_INTERPRET, new MainThreadResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new SafeJSONObject(response);

                                if (jsonObject.optBoolean("success")) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    if (dataObj != null) {
                                        // Server code 0 allows the request, 1 means the
                                        // interpretation quota is used up, and 2 means the
                                        // hospital is resting; any other code does nothing.
                                        int status = dataObj.optInt("code");

                                        if (status == 0) {
                                            RequestReportActivity.launch(PlayReportActivity.this, reportModel, REQUEST_CODE_REQUEST_REPORT);
                                        } else if (status == 1) {
                                            // Only when payMethod is 0 does the dialog offer the
                                            // renew screen; otherwise it only explains the quota
                                            // is used up.
                                            if (DashboardFragment.payMethod == 0) {
                                                DialogUtils.showBaseDialog(PlayReportActivity.this, getString(R.string.tips),
                                                        getString(R.string.interpret_times_use_up),
                                                        getString(R.string.confirm),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                RenewActivity.launch(PlayReportActivity.this, new MediaDetail(), true, REQUEST_CODE_RENEW);
                                                                dialog.cancel();
                                                            }
                                                        },
                                                        getString(R.string.cancel),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                            } else {
                                                DialogUtils.showBaseDialog(PlayReportActivity.this, getString(R.string.tips), getString(R.string.interpret_times_use_up_offline),
                                                        getString(R.string.cancel),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                            }
                                        } else if (status == 2) {
                                            DialogUtils.showBaseDialog(PlayReportActivity.this, getString(R.string.tips), dataObj.optString("hospital_rest_tips"),
                                                    getString(R.string.cancel));
                                        }
                                    }

                                } else {
                                    if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                        DialogUtils.showToast(PlayReportActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (JSONException e) {
                                DialogUtils.showToast(PlayReportActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, String message) {
                            DialogUtils.showToast(PlayReportActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }, new RequestBody(true, reportModel.source).toString(), true);
                }

                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request screen returns the updated model, which replaces the current one; datas is
        // kept as is.
        if (requestCode == REQUEST_CODE_REQUEST_REPORT && resultCode == Activity.RESULT_OK) {
            reportModel = data.getParcelableExtra("intent_report_model");
            refreshView();
        }
    }

    /**
     * Launch for a result, optionally asking onCreate to fetch details from the server.
     */
    public static void launch(Activity activity, DownloadTask report, boolean requestReportDetail, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("intent_report_model", report);
        intent.putExtra(INTENT_REPORT_NEED_REQUEST, requestReportDetail);

        launch(activity, intent, PlayReportActivity.class, requestCode);
    }

    /**
     * Launch from any Context, adding NEW_TASK since the context may not be an Activity; finish is
     * passed on to the base launch.
     */
    public static void launch(Context context, DownloadTask report, boolean requestReportDetail, boolean finish) {
        Intent intent = new Intent();
        intent.putExtra("intent_report_model", report);
        intent.putExtra(INTENT_REPORT_NEED_REQUEST, requestReportDetail);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        launch(context, intent, PlayReportActivity.class, finish);
    }

    /**
     * Launch for a report still stored locally, so onCreate reads it from the database first.
     */
    public static void launchLocal(Context context, DownloadTask report) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_REPORT_LOCAL, true);
        intent.putExtra("intent_report_model", report);

        launch(context, intent, PlayReportActivity.class);
    }

    @Override
    public void onBackPressed() {
        // For in-hospital reports, RESULT_OK is set before leaving so the caller gets a result.
        if (reportModel.pinned) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Shows a bottom dialog drawing the full FHR chart from datas, with a share button that saves
     * the chart as an image and sends it.
     */
    private void showFhrDetailDialog() {
        View v = LayoutInflater.from(PlayReportActivity.this).inflate(R.layout.dialog_fhr_detail, null, false);
        Dialog dialog = new CustomDialog(PlayReportActivity.this, v);
        FhrDetailView fhrDetailView = v.findViewById(R.id.fhrDetail);
        fhrDetailView.setDatas(datas);

        v.findViewById(R.id.tvShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = PlayReportActivity.this;

                File imgFile = CommonUtils.saveBitmap(fhrDetailView.getBitmap());
                context.getString(R.string.wechat_package);
                Intent intent = new Intent();
                // The send intent targets one external component explicitly, and the chooser wraps
                // it.
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(comp);
                intent.setAction("android.intent.action.SEND");
                intent.setType("image/*");
                // The stream is attached only if the bitmap was saved to a real file; otherwise
                // the intent is sent without an image.
                if (imgFile != null && imgFile.isFile() && imgFile.exists()) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imgFile);
                    } else {
                        uri = Uri.fromFile(imgFile);
                    }
                    intent.putExtra(
                            Intent.EXTRA_STREAM,
                            uri);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(intent, "Share"));
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);

        dialog.show();
        // Layout params are set after show(); the width is the full screen width, so the
        // bottom-aligned dialog spans the screen.
        v.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        v.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
    }
}
