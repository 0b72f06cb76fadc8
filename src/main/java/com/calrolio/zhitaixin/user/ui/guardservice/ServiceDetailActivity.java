/*
 * Shows the details of one guard service, starting from the MediaDetail passed in the intent and
 * then filling in figures from the SERVICE_DETAIL endpoint. onCreate reads the model, initView
 * binds the views and the header text, and requestServiceDetail posts the model's title. On
 * success it copies the response into the same model object and rebuilds the adapter's label/value
 * rows. It also decides which of the tips, phone, open and renew controls are visible, using both
 * the fresh fields and fields that only the launch model carries. A successful open result closes
 * this screen with RESULT_OK, and a successful renewal reloads the details.
 */
package com.calrolio.zhitaixin.user.ui.guardservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.KeyValue;
import app.model.MediaDetail;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.guardservice.renew.RenewActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import util.DateUtils;
import api.ApiUrls;

public class ServiceDetailActivity extends BaseActivity {

    private MediaDetail serviceModel;
    private RecyclerView rvServiceData;
    private ServiceDetailDataAdapter detailDataAdapter;
    /**
     * Request codes let onActivityResult tell the LeaseInfoActivity result (901) apart from the
     * RenewActivity result (902).
     */
    private final int REQUEST_CODE_OPEN_SERVICE = 901;
    private final int REQUEST_CODE_RENEW = 902;

    private TextView tvHospital;
    private TextView tvTips;
    private TextView tvHospitalTel;
    private TextView tvTipsTitle;
    private TextView tvRenew;
    private TextView tvOpenNow;
    private TextView tvServiceCode;
    private TextView tvDeviceCode;
    private ImageView ivPhone;

    /**
     * Needs serviceModel to be set already, because the header lines read its summary and url.
     * That is why onCreate fetches the extra before calling this.
     */
    private void initView() {
        setContentView(R.layout.activity_service_detail);
        TitleBar tvTitle = findViewById(R.id.tv_title);
        tvTitle.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rvServiceData = findViewById(R.id.tvServiceData);
        tvServiceCode = findViewById(R.id.tvServiceCode);
        tvHospital = findViewById(R.id.tvHospital);
        tvTips = findViewById(R.id.tvTips);
        tvDeviceCode = findViewById(R.id.tvDeviceCode);
        tvOpenNow = findViewById(R.id.tvOpenNow);
        tvHospitalTel = findViewById(R.id.tvHospitalTel);
        tvTipsTitle = findViewById(R.id.tvTipsTitle);
        ivPhone = findViewById(R.id.ivPhone);
        tvRenew = findViewById(R.id.tvRenew);

        detailDataAdapter = new ServiceDetailDataAdapter(this);
        rvServiceData.setAdapter(detailDataAdapter);
        rvServiceData.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));


        // A null summary becomes "", so the header then shows only the guard-service text.
        tvHospital.setText((serviceModel.summary == null ? "" : serviceModel.summary) + getString(R.string.guard_service));
        tvDeviceCode.setText(getString(R.string.bluetooth_code) + serviceModel.url);
    }


    /**
     * Puts the model under "intent_service_model", the key onCreate reads back. The request code
     * is passed on so the caller receives the RESULT_OK set when a service is opened.
     */
    public static void launch(Activity activity, MediaDetail serviceModel, int requestCode) {

        Intent intent = new Intent();
        intent.putExtra("intent_service_model", serviceModel);

        launch(activity, intent, ServiceDetailActivity.class, requestCode);

    }

    /**
     * Runs from onCreate and again after a successful renewal. Each successful response clears and
     * rebuilds every row and resets the view visibility, so repeated calls replace the screen
     * instead of adding to it.
     */
    private void requestServiceDetail() {
        HttpManager.request(ApiUrls.SERVICE_DETAIL, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String responseBody) {
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject json = new SafeJSONObject(responseBody);
                    // Only a response whose "success" is true changes anything; otherwise the
                    // model and views stay as they were.
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        // Returns before the model is touched if the views have not been bound.
                        if (tvServiceCode == null) {
                            return;
                        }
                        // Clearing first means a refresh after renewal shows only the new rows,
                        // not duplicates.
                        detailDataAdapter.clear();

                        // The -1 defaults matter: the fields later tested with "!= -1" (ratio,
                        // offsetY, volume, weight) hide their row when the key is missing. optInt
                        // calls with no default fall back to 0, which the later "!= 0" checks
                        // treat as absent.
                        serviceModel.pageCount = data.optInt("already_use_days", -1);
                        serviceModel.ratio = (float) data.optDouble("deposit_money", -1);
                        serviceModel.column = data.optInt("device_status", -1);
                        serviceModel.row = data.optInt("fetal_monitor_service_tel_switch");
                        serviceModel.label = data.optString("hospital_contact_tel");
                        serviceModel.minWidth = data.optInt("interpret_per_day_give_count");
                        serviceModel.minHeight = data.optInt("interpret_pkg_count");
                        serviceModel.speed = (float) data.optDouble("interpret_pkg_money", 0);
                        serviceModel.level = data.optInt("material_count");
                        serviceModel.offsetX = data.optInt("material_money");
                        serviceModel.offsetY = (float) data.optDouble("overdue_money", -1);
                        serviceModel.caption = data.optString("principal_tel");
                        serviceModel.created = data.optLong("real_reback_time");
                        serviceModel.volume = (float) data.optDouble("reback_refund_money", -1);
                        serviceModel.tag = data.optString("remark");
                        serviceModel.weight = (float) data.optDouble("rent_money", -1);
                        serviceModel.rating = data.optInt("rest_days");
                        serviceModel.owner = data.optString("service_code");
                        serviceModel.modified = data.optLong("service_end_time");
                        serviceModel.filePath = data.optString("tips");

                        // Same key as row above; enabled is true only when the switch value is 0,
                        // and it gates the phone controls below.
                        serviceModel.enabled = data.optInt("fetal_monitor_service_tel_switch") == 0;
                        serviceModel.bellybandMoney = (float) data.optDouble("bellyband_money", 0);
                        serviceModel.bellybandCount = data.optInt("bellyband_count");
                        serviceModel.flags = data.optInt("hospital_interpret_charge_type");

                        // Without pkg_info, finished (full pregnancy) keeps whatever value the launch model
                        // already had.
                        JSONObject pkgInfo = data.optJSONObject("pkg_info");
                        if (pkgInfo != null) {
                            // 是否是不限制月数
                            serviceModel.finished = pkgInfo.optInt("is_full_pregnant", 0) == 1;
                        }

                        // The order code line uses service_code from this response, not from the
                        // launch model.
                        tvServiceCode.setText(getString(R.string.order_code) + serviceModel.owner);

                        // width (rent days), startedAt (return date), duration (status) and renewStatus come from the model passed
                        // at launch; this response does not set them.
                        if (serviceModel.finished) {
                            // A full-pregnancy package shows a fixed label in place of a day
                            // count; otherwise the day row appears only when width is not -1.
                            detailDataAdapter.add(new KeyValue(getString(R.string.use_period)
                                    , getString(R.string.full_pregnant)));
                        } else if (serviceModel.width != -1) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.use_period)
                                    , serviceModel.width + "天"));
                        }

                        // The return date is left out for full-pregnancy packages even when
                        // startedAt is set.
                        if (serviceModel.startedAt != 0 && !serviceModel.finished) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.reback_date)
                                    , DateUtils.format(serviceModel.startedAt, "yyyy-MM-dd")));
                        }
                        // Example: rent_money 300 and interpret_per_day_give_count 2 give a label
                        // with the formatted give-count text appended and the value "￥300.0". With
                        // a count of 0 the suffix stays empty.
                        if (serviceModel.weight != -1) {
                            String s = "";
                            if (serviceModel.minWidth != 0) {
                                s = getString(R.string.interpret_per_day_give_count, serviceModel.minWidth);
                            }
                            detailDataAdapter.add(new KeyValue(getString(R.string.rent_money_space) + s
                                    , "￥" + serviceModel.weight));
                        }
                        if (serviceModel.ratio != -1) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.deposit_money_space)
                                    , "￥" + serviceModel.ratio));
                        }
                        // The coupling-agent row appears only when its money is non-zero, with
                        // material_count put in the label as "（n支）".
                        if (serviceModel.offsetX != 0) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.coupling_agent) + "（" + serviceModel.level + "支）"
                                    , "￥" + serviceModel.offsetX));
                        }
                        if (serviceModel.bellybandMoney != 0) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.buy_cummerbund) + "（" + serviceModel.bellybandCount + "包）"
                                    , "￥" + serviceModel.bellybandMoney));
                        }

                        // The interpretation-package fee is listed only when
                        // hospital_interpret_charge_type is 0 and the fee is non-zero.
                        if (serviceModel.flags == 0) {
                            if (serviceModel.speed != 0) {
                                detailDataAdapter.add(new KeyValue(getString(R.string.interpret_money) + "（" + serviceModel.minHeight + "次）"
                                        , "￥" + serviceModel.speed));
                            }
                        }

                        // A negative rest_days counts as overdue days and is shown negated:
                        // rest_days -3 displays "3天". Zero or positive values add no row.
                        if (serviceModel.rating < 0 && !serviceModel.finished) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.time_up_day)
                                    , -serviceModel.rating + "天"));
                        }
                        if (serviceModel.offsetY != -1 && !serviceModel.finished) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.time_up_money)
                                    , "￥" + serviceModel.offsetY));
                        }
                        // real_reback_time 0, which is also the default when the key is missing,
                        // hides the actual return date.
                        if (serviceModel.created != 0) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.real_reback_data)
                                    , DateUtils.format(serviceModel.created, "yyyy-MM-dd")));
                        }
                        if (serviceModel.volume != -1) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.refund_money)
                                    , "￥" + serviceModel.volume));
                        }

                        // All four tip and phone views are hidden first, so each response starts
                        // from the same state and only the branches below reveal what applies.
                        tvTips.setVisibility(View.GONE);
                        tvHospitalTel.setVisibility(View.GONE);
                        tvTipsTitle.setVisibility(View.GONE);
                        ivPhone.setVisibility(View.GONE);

                        final String principalTel = serviceModel.caption;
                        // The phone line and icon appear only when the switch is 0 and
                        // principal_tel is non-empty. The click handler reads caption at click
                        // time, so a later refresh changes the number dialed.
                        if (serviceModel.enabled && !CommonUtils.isEmpty(principalTel)) {
                            tvHospitalTel.setVisibility(View.VISIBLE);
                            tvHospitalTel.setText(getString(R.string.hospital_tel)
                                    + principalTel);
                            ivPhone.setVisibility(View.VISIBLE);
                            ivPhone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtils.callPhone(ServiceDetailActivity.this, serviceModel.caption);
                                }
                            });
                        }

                        // duration (the status) is taken from the launch model.
                        if (serviceModel.duration == 0) {
                            // 待开通
                            String openFollow = data.optString("open_follow");
                            // Empty text and the literal string "null" both count as absent, so
                            // the open-process section stays hidden for them.
                            if (!TextUtils.isEmpty(openFollow) && !openFollow.equals("null")) {
                                tvTips.setText(Html.fromHtml(openFollow));
                                tvTipsTitle.setText(R.string.open_process);
                                tvTips.setVisibility(View.VISIBLE);
                                tvTipsTitle.setVisibility(View.VISIBLE);
                            }
                            // The open button shows for status 0 whether or not the open-process
                            // text was present.
                            tvOpenNow.setVisibility(View.VISIBLE);

                            tvOpenNow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Its RESULT_OK reaches onActivityResult, which then finishes
                                    // this screen.
                                    LeaseInfoActivity.launch(ServiceDetailActivity.this, serviceModel, REQUEST_CODE_OPEN_SERVICE);
                                }
                            });
                        } else {
                            // For any status other than 0, renewal is offered only when
                            // renewStatus is 0, the package is not full pregnancy, and the status
                            // is neither 5 nor 3. For example, status 5 keeps the button hidden.
                            tvOpenNow.setVisibility(View.GONE);
                            if (serviceModel.renewStatus == 0 && !serviceModel.finished) {
                                if (serviceModel.duration == 5 || serviceModel.duration == 3) {
                                    tvRenew.setVisibility(View.GONE);
                                } else {
                                    tvRenew.setVisibility(View.VISIBLE);
                                    tvRenew.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            RenewActivity.launch(ServiceDetailActivity.this, serviceModel, REQUEST_CODE_RENEW);
                                        }
                                    });
                                }
                            } else {
                                tvRenew.setVisibility(View.GONE);
                            }

                            // Same "null"-string check as the open-process text; here the section
                            // title is set to the tips label instead.
                            String tips = data.optString("tips");
                            if (!TextUtils.isEmpty(tips) && !tips.equals("null")) {
                                tvTips.setText(Html.fromHtml(tips));
                                tvTips.setVisibility(View.VISIBLE);
                                tvTipsTitle.setVisibility(View.VISIBLE);
                                tvTipsTitle.setText(R.string.tips_);
                            }
                        }


                    }
                } catch (JSONException e) {

                }
            }
        }, new RequestBody(true, serviceModel.getTitle()).toString(), true);
    }


    /**
     * Only RESULT_OK results act. Opening passes RESULT_OK up to this screen's caller and closes.
     * Renewing reloads the details in place. Other codes are left to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPEN_SERVICE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_RENEW) {
            if (resultCode == RESULT_OK) {
                requestServiceDetail();
            }
        }
    }

    /**
     * The model must be read before initView and requestServiceDetail, since both use it right
     * away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceModel = getIntent().getParcelableExtra("intent_service_model");

        initView();
        requestServiceDetail();
    }
}
