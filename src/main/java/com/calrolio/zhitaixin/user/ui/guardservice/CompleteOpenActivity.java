/*
 * Shows a guard service's completion screen and lets the user confirm opening the service. The
 * MediaDetail passed in the launching Intent fills the views first. A detail request then updates
 * the tips, device code and phone, writes server values back into that same model and builds the
 * rows of the RecyclerView. The confirm button sends an open-service request; on success the
 * screen returns RESULT_OK to its caller and closes, otherwise it shows a toast and stays open.
 */
package com.calrolio.zhitaixin.user.ui.guardservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.KeyValue;
import app.model.MediaDetail;

import api.ApiUrls;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import util.DateUtils;

/**
 * 完成开通
 */
public class CompleteOpenActivity extends BaseActivity {

    /**
     * Holds only the key-value rows built from the service detail response; it stays empty until
     * that response arrives.
     */
    private RecyclerView rvServiceData;
    private ServiceDetailDataAdapter detailDataAdapter;

    /**
     * Set once in onCreate from the Intent extra, read by initView without a null check, and later
     * overwritten field by field with values from the detail response.
     */
    private MediaDetail serviceModel;

    private TextView tvHospital;
    private TextView tvTips;
    private TextView tvDeviceCode;
    private TextView tvConfirm;
    private TextView tvTipsTitle;
    private TextView tvHospitalTel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written in launch, or serviceModel is null when initView
        // reads it.
        serviceModel = getIntent().getParcelableExtra("intent_service_model");
        // initView must run before the request so the adapter and text views exist when the
        // response callback touches them.
        initView();
        requestServiceDetail();
    }

    private void initView() {
        setContentView(R.layout.activity_complete_open);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The id is named like a TextView but the view is cast to the RecyclerView that lists the
        // detail rows.
        rvServiceData = (RecyclerView) findViewById(R.id.tvServiceData);

        tvHospital = (TextView) findViewById(R.id.tvHospital);
        tvTips = (TextView) findViewById(R.id.tvTips);
        tvDeviceCode = (TextView) findViewById(R.id.tvDeviceCode);

        tvHospitalTel = (TextView) findViewById(R.id.tvHospitalTel);
        tvTipsTitle = (TextView) findViewById(R.id.tvTipsTitle);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);

        detailDataAdapter = new ServiceDetailDataAdapter(this);
        rvServiceData.setAdapter(detailDataAdapter);
        rvServiceData.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // A null summary becomes an empty prefix, so the title then reads as only the
        // guard_service string.
        tvHospital.setText((serviceModel.summary == null ? "" : serviceModel.summary) + getString(R.string.guard_service));
        tvHospital.getPaint().setFakeBoldText(true);
        if (!CommonUtils.isEmpty(serviceModel.url)) {
            // When the model has no url, the layout's own text for this view stays until the
            // detail response supplies a bluetooth_code.
            tvDeviceCode.setText(getString(R.string.bluetooth_code) + serviceModel.url);
        }
        // All three views start hidden and are shown below only when matching data is present.
        tvTips.setVisibility(View.GONE);
        tvHospitalTel.setVisibility(View.GONE);
        tvTipsTitle.setVisibility(View.GONE);

        String hostTel = serviceModel.caption;
        // The phone row appears only if the model's enabled flag is set and caption is non-empty;
        // the detail response can show it again with principal_tel.
        if (serviceModel.enabled && !CommonUtils.isEmpty(hostTel)) {
            tvHospitalTel.setVisibility(View.VISIBLE);
            tvHospitalTel.setText(getString(R.string.hospital_tel) + hostTel);
        }
        // filePath carries HTML tip text; when it is non-empty, the server tips are skipped later
        // in the detail callback.
        String tips = serviceModel.filePath;
        if (!CommonUtils.isEmpty(tips)) {
            tvTips.setText(Html.fromHtml(tips));
            tvTips.setVisibility(View.VISIBLE);
            tvTipsTitle.setVisibility(View.VISIBLE);
            tvTipsTitle.setText(R.string.tips_);
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks below dismiss this loading dialog, so it never stays up after a
                // reply or failure.
                DialogUtils.showLoadingDialog(CompleteOpenActivity.this, R.string.waiting);
                HttpManager.request(ApiUrls.OPEN_SERVICE,
                        new MainThreadResponseHandler() {
                            @Override
                            public void onSuccess(final String responseString) {
                                try {
                                    JSONObject jsonObject = new SafeJSONObject(responseString);
                                    // optBoolean yields false when "success" is missing, which is
                                    // handled the same as an explicit failure.
                                    boolean success = jsonObject.optBoolean("success");
                                    if (success) {
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        // A failed reply with an empty or missing msg shows
                                        // nothing and only closes the dialog, leaving the screen
                                        // open.
                                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                            DialogUtils.showToast(CompleteOpenActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // An unparseable reply is reported to the user with the
                                    // time_out message, just like a network failure.
                                    DialogUtils.showToast(CompleteOpenActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                } finally {
                                    // Placed in finally so the dialog closes whether the reply
                                    // succeeds, fails or cannot be parsed.
                                    DialogUtils.cancelLoadingDialog();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                DialogUtils.showToast(CompleteOpenActivity.this, 0, R.string.time_out, Toast.LENGTH_SHORT);
                                DialogUtils.cancelLoadingDialog();
                            }
                        }, new RequestBody(true, serviceModel.getTitle()).toString(), true);
            }
        });
    }


    /**
     * Fetches service details and merges them into the views and serviceModel; failures and
     * unparseable replies are ignored and leave the values from the Intent showing.
     */
    private void requestServiceDetail() {
        HttpManager.request(ApiUrls.SERVICE_DETAIL,
                new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(final String responseString) {
                        try {
                            JSONObject jsonObject = new SafeJSONObject(responseString);
                            boolean success = jsonObject.optBoolean("success");
                            if (success) {
                                // Returns early if the views were never bound, so the updates
                                // below do not dereference null fields.
                                if (tvTips == null) {
                                    return;
                                }
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data == null) {
                                    return;
                                }
                                // The adapter is cleared before new rows are added, so a repeated
                                // response replaces the rows rather than appending duplicates.
                                detailDataAdapter.clear();
                                if (CommonUtils.isEmpty(serviceModel.filePath)) {
                                    String tips = data.optString("tips");
                                    if (!CommonUtils.isEmpty(tips)) {
                                        tvTips.setText(Html.fromHtml(tips));
                                        tvTips.setVisibility(View.VISIBLE);
                                        tvTipsTitle.setVisibility(View.VISIBLE);
                                        tvTipsTitle.setText(R.string.tips_);
                                    }
                                }
                                if (!CommonUtils.isEmpty(data.optString("bluetooth_code"))) {
                                    tvDeviceCode.setText(getString(R.string.bluetooth_code) + data.optString("bluetooth_code"));
                                }
                                // A missing interpret_pkg_count defaults to -1 here; the row below
                                // needs a value above zero, so 0 and -1 both hide it.
                                serviceModel.minHeight = data.optInt("interpret_pkg_count", -1);
                                // optInt gives 0 when rent_days is missing; the row is added for
                                // every value except -1, so a missing value shows as "0天".
                                serviceModel.width = data.optInt("rent_days");
                                // A missing service_end_time gives 0, which suppresses the
                                // return-date row; any other value is formatted as yyyy-MM-dd by
                                // DateUtils.
                                serviceModel.startedAt = data.optLong("service_end_time");
                                // A switch value of 0 turns the phone display on; any other value,
                                // including a missing field read as 0, follows the same rule.
                                serviceModel.enabled = data.optInt("fetal_monitor_service_tel_switch") == 0;
                                if (serviceModel.enabled && !CommonUtils.isEmpty(data.optString("principal_tel"))) {
                                    tvHospitalTel.setVisibility(View.VISIBLE);
                                    tvHospitalTel.setText(getString(R.string.hospital_tel) + data.optString("principal_tel"));
                                }
                                // Each row is added only when its source value passes its own
                                // check, so the list can hold zero to three rows in this fixed
                                // order.
                                if (serviceModel.width != -1) {
                                    detailDataAdapter.add(new KeyValue(
                                            getString(R.string.use_time), serviceModel.width + "天"
                                    ));
                                }
                                if (serviceModel.startedAt != 0) {
                                    detailDataAdapter.add(new KeyValue(
                                            getString(R.string.reback_date), DateUtils.format(serviceModel.startedAt, "yyyy-MM-dd")
                                    ));
                                }
                                if (serviceModel.minHeight > 0) {
                                    detailDataAdapter.add(new KeyValue(
                                            getString(R.string.interpret_time), serviceModel.minHeight + "次"
                                    ));
                                }

                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                    }
                }, new RequestBody(true, serviceModel.getTitle()).toString(), true);
    }

    /**
     * Puts the service under the key onCreate reads; requestCode lets the caller receive the
     * RESULT_OK set after a successful open.
     */
    public static void launch(Activity from, MediaDetail service, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("intent_service_model", service);
        launch(from, intent, CompleteOpenActivity.class, requestCode);
    }
}
