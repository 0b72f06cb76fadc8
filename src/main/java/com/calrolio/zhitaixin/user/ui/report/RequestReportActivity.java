/*
 * Shows one report's details, collects up to 200 characters of self-described text, and applies
 * for interpretation through two server calls. launch packs the report into the intent that
 * initView reads back. The submit button calls requestValidate; on code 0 it calls requestReport,
 * either at once or after the user confirms an offline-pay prompt, depending on
 * interpretChargeType. The pay method and charge type live in static fields of DashboardFragment,
 * and onCreate refreshes them from the service-info endpoint only while payMethod is -1. On a
 * successful apply, the updated report is returned with RESULT_OK.
 */
package com.calrolio.zhitaixin.user.ui.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dashboard.DashboardFragment;
import com.calrolio.zhitaixin.user.ui.dashboard.Listener;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.guardservice.renew.RenewActivity;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.DownloadTask;
import app.model.MediaDetail;

import util.DateUtils;
import util.SpanUtils;

import api.ApiUrls;

public class RequestReportActivity extends BaseActivity {

    private EditText etContent;
    private TextView tvReportData;
    /**
     * Shows the current text length out of 200.
     */
    private TextView tvWordLimit;

    /**
     * Read from the launching intent; its source is sent with both requests, and it is updated and
     * returned as the result after a successful apply.
     */
    private DownloadTask reportModel;

    /**
     * Must run before any request, because it fills reportModel, which both request bodies read.
     */
    private void initView() {
        setContentView(R.layout.activity_request_report);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Submitting always starts with validation; the apply call is made only when validation
        // returns code 0.
        findViewById(R.id.tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestValidate();
            }
        });

        etContent = (EditText) findViewById(R.id.etContent);
        tvReportData = (TextView) findViewById(R.id.tvReportData);
        tvWordLimit = (TextView) findViewById(R.id.tvWordLimit);

        // The key must match the one launch writes, and the stored object must be a DownloadTask
        // because it is cast directly.
        reportModel = (DownloadTask) getIntent().getParcelableExtra("intent_report_model");

        // Labels are appended as plain text and each value as its own span, so only the values
        // take the uncheck_order_menu_text color.
        tvReportData.append(getString(R.string.report_code));
        SpannableString ss = new SpannableString(reportModel.title);
        SpanUtils.setForegroundColor(ss, getResources().getColor(R.color.uncheck_order_menu_text));
        tvReportData.append(ss);

        tvReportData.append("\n"+getString(R.string.gestation_week));
        // Uses the same week split as the list row, e.g. level 38 gives 5周+3天.
        ss = new SpannableString(reportModel.level / 7 + "周+" + reportModel.level % 7 + "天");
        SpanUtils.setForegroundColor(ss, getResources().getColor(R.color.uncheck_order_menu_text));
        tvReportData.append(ss);

        tvReportData.append("\n"+getString(R.string.record_time));
        // Includes seconds here, while the list row stops at minutes.
        ss = new SpannableString(DateUtils.format(reportModel.expiresAt, "yyyy-MM-dd HH:mm:ss"));
        SpanUtils.setForegroundColor(ss, getResources().getColor(R.color.uncheck_order_menu_text));
        tvReportData.append(ss);

        tvReportData.append("\n"+getString(R.string.record_duration));
        // createdAt is the duration in ms, shown as minutes and seconds like the adapter does.
        ss = new SpannableString(Listener.formatTime((int) (reportModel.createdAt / 1000)));
        SpanUtils.setForegroundColor(ss, getResources().getColor(R.color.uncheck_order_menu_text));
        tvReportData.append(ss);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String tmp = editable.toString();
                // The counter is written before trimming, so it can briefly show a length over
                // 200.
                tvWordLimit.setText(tmp.length() + "/200");
                // Deleting inside afterTextChanged fires the watcher again on the shortened text.
                // A paste that reaches 205 characters first shows 205/200, is then cut to 200, and
                // the counter is rewritten as 200/200.
                if (tmp.length() > 200) {
                    editable.delete(200, tmp.length());
                }
            }
        });
    }

    /**
     * Entry point for callers. The requestCode goes along with the intent so the caller can match
     * the RESULT_OK intent set after a successful apply.
     */
    public static void launch(Activity activity, DownloadTask reportModel, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("intent_report_model", reportModel);
        launch(activity, intent, RequestReportActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The fetch runs only while payMethod is still -1; any stored value, including 0, skips it
        // on later openings.
        if (DashboardFragment.payMethod == -1) {
            requestServiceInfo();//获取最新服务信息
        }
    }

    /**
     * Failures and unparsable replies are ignored, leaving both static fields unchanged. The reply
     * arrives asynchronously, so a submit tapped before it lands reads the old values.
     */
    public void requestServiceInfo() {
        HttpManager.request(ApiUrls.GUARD_SERVICE_INFO, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new SafeJSONObject(content);
                    // Nothing is stored unless success is true and data is an object; a key
                    // missing from data is stored as 0 by optInt.
                    if (object.optBoolean("success")) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            DashboardFragment.payMethod = data.optInt("hospital_pay_method");
                            DashboardFragment.interpretChargeType = data.optInt("hospital_interpret_charge_type");
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Opens a loading dialog, then asks the server whether this report can be sent for
     * interpretation. The reply picks one path: apply, an out-of-quota prompt, a rest-time notice,
     * or a plain dismissal.
     */
    private void requestValidate() {
        // On code 0 this stays open so that requestReport, or the cancel button of the pay prompt,
        // closes it.
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.VALIDATE_INTERPRET, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.showToast(RequestReportActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new SafeJSONObject(content);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            int code = data.optInt("code");
                            if (code == 0) {// 成功
                                // Charge type 0 applies at once; any other value first asks the
                                // user to confirm offline payment, with the loading dialog still
                                // behind the prompt.
                                if (DashboardFragment.interpretChargeType == 0) {
                                    requestReport();
                                } else {
                                    DialogUtils.showBaseDialog(RequestReportActivity.this,
                                            getString(R.string.tips),
                                            getString(R.string.interpret_offline_pay_tips),
                                            getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    requestReport();
                                                    dialog.cancel();
                                                }
                                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancel has to close the loading dialog here, since
                                                    // no apply call will run to do it.
                                                    DialogUtils.cancelLoadingDialog();
                                                    dialog.cancel();
                                                }
                                            });
                                }
                            } else if (code == 1) {// 次数用尽
                                DialogUtils.cancelLoadingDialog();
                                if (DashboardFragment.payMethod == 0) {
                                    DialogUtils.showBaseDialog(RequestReportActivity.this,
                                            getString(R.string.tips),
                                            getString(R.string.interpret_times_use_up),
                                            getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    RenewActivity.launch(RequestReportActivity.this,
                                                            new MediaDetail(), true, 0);
                                                    dialog.cancel();
                                                }
                                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                } else {
                                    DialogUtils.showBaseDialog(RequestReportActivity.this,
                                            getString(R.string.tips),
                                            getString(R.string.interpret_times_use_up_offline),
                                            getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                }
                            } else if (code == 2) {// 非工作时间
                                DialogUtils.cancelLoadingDialog();
                                DialogUtils.showBaseDialog(RequestReportActivity.this,
                                        getString(R.string.tips),
                                        data.optString("hospital_rest_tips"),
                                        getString(R.string.cancel));
                            } else {
                                // Any other code closes the loading dialog without a message.
                                DialogUtils.cancelLoadingDialog();
                            }
                        }
                    } else {
                        DialogUtils.cancelLoadingDialog();
                        // The server's msg is shown when it is non-empty; otherwise the time-out
                        // text is used.
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(RequestReportActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(RequestReportActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(RequestReportActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, reportModel.source).toString(), true);
    }

    /**
     * Called only from requestValidate's code-0 path, with the loading dialog already open. It
     * sends the report's source as report_id and the typed text as self_report.
     */
    private void requestReport() {
        HttpManager.request(ApiUrls.APPLY_INTERPRET, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(RequestReportActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new SafeJSONObject(content);
                    // The model is changed only when the user confirms the success dialog. It then
                    // carries the typed text as url, count 0, the current time as updatedAt and
                    // priority 1, so the list adapter no longer takes its priority-0 branch for
                    // it.
                    if (json.optBoolean("success")) {
                        DialogUtils.showBaseDialog(RequestReportActivity.this,
                                getString(R.string.tips),
                                getString(R.string.request_report_success_tips),
                                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The text is read again at confirm time, so it is
                                        // whatever the field holds when the user taps confirm.
                                        reportModel.url = etContent.getText().toString();
                                        reportModel.count = 0;
                                        reportModel.updatedAt = System.currentTimeMillis();
                                        reportModel.priority = 1;
                                        Intent intent = new Intent();
                                        intent.putExtra("intent_report_model", reportModel);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                });
                    } else {
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(RequestReportActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(RequestReportActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(RequestReportActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Closes the loading dialog after success, a server message or a parse error
                    // alike; the success dialog itself stays open until confirmed.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam[]{
                new RequestParam("report_id", reportModel.source),
                new RequestParam("self_report", etContent.getText().toString())}).toString(), true);
    }
}
