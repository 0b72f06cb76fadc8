package com.calrolio.zhitaixin.user.ui.guardservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.d_2;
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

/**
 * Shows one guard service: fixed header fields from the model passed at launch, plus rows and
 * buttons rebuilt from the SERVICE_DETAIL response.
 */
public class ServiceDetailActivity extends BaseActivity {

    private MediaDetail serviceModel;
    private RecyclerView rvServiceData;
    private ServiceDetailDataAdapter detailDataAdapter;
    /**
     * These two codes let onActivityResult tell the open-service screen from the renew screen.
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
     * Reads serviceModel, so it must run after onCreate has taken the model from the intent.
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
        d_2.c(1, false, rvServiceData);


        // A null hospitalName leaves only the guard-service suffix, not the text "null".
        tvHospital.setText((serviceModel.hospitalName == null ? "" : serviceModel.hospitalName) + getString(R.string.guard_service));
        tvDeviceCode.setText(getString(R.string.bluetooth_code) + serviceModel.deviceCode);
    }


    /**
     * The extra key here must match the one read in onCreate, or serviceModel arrives null.
     */
    public static void launch(Activity activity, MediaDetail serviceModel, int requestCode) {

        Intent intent = new Intent();
        intent.putExtra("intent_service_model", serviceModel);

        launch(activity, intent, ServiceDetailActivity.class, requestCode);

    }

    /**
     * Runs on create and again after a successful renew. Each run clears and rebuilds every row
     * and button state, so a second run leaves nothing behind from the first.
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
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        if (tvServiceCode == null) {
                            return;
                        }
                        // Without this, a refresh after renewing would append a second copy of
                        // every row.
                        detailDataAdapter.clear();

                        // A -1 default marks a missing field, and the rows below hide on -1.
                        // Fields read without a default fall back to 0 or "", and their rows check
                        // for 0 instead.
                        serviceModel.alreadyUseDays = data.optInt("already_use_days", -1);
                        serviceModel.depositMoney = (float) data.optDouble("deposit_money", -1);
                        serviceModel.deviceStatus = data.optInt("device_status", -1);
                        serviceModel.serviceTelSwitch = data.optInt("fetal_monitor_service_tel_switch");
                        serviceModel.hospitalContactTel = data.optString("hospital_contact_tel");
                        serviceModel.interpretPerDayGiveCount = data.optInt("interpret_per_day_give_count");
                        serviceModel.interpretPkgCount = data.optInt("interpret_pkg_count");
                        serviceModel.interpretPkgMoney = (float) data.optDouble("interpret_pkg_money");
                        serviceModel.materialCount = data.optInt("material_count");
                        serviceModel.materialMoney = data.optInt("material_money");
                        serviceModel.overdueMoney = (float) data.optDouble("overdue_money", -1);
                        serviceModel.principalTel = data.optString("principal_tel");
                        serviceModel.realRebackTime = data.optLong("real_reback_time");
                        serviceModel.rebackRefundMoney = (float) data.optDouble("reback_refund_money", -1);
                        serviceModel.remark = data.optString("remark");
                        serviceModel.rentMoney = (float) data.optDouble("rent_money", -1);
                        serviceModel.restDays = data.optInt("rest_days");
                        serviceModel.serviceCode = data.optString("service_code");
                        serviceModel.serviceEndTime = data.optLong("service_end_time");
                        serviceModel.tips = data.optString("tips");

                        // A switch value of 0 means the principal phone number is shown.
                        serviceModel.showPrincipalTel = data.optInt("fetal_monitor_service_tel_switch") == 0;
                        serviceModel.bellybandMoney = (float) data.optDouble("bellyband_money");
                        serviceModel.bellybandCount = data.optInt("bellyband_count");
                        serviceModel.interpretChargeType = data.optInt("hospital_interpret_charge_type");

                        // Without pkg_info, fullPregnant keeps whatever value the launch model
                        // already had.
                        JSONObject pkgInfo = data.optJSONObject("pkg_info");
                        if (pkgInfo != null) {
                            // 是否是不限制月数
                            serviceModel.fullPregnant = pkgInfo.optInt("is_full_pregnant", 0) == 1;
                        }

                        tvServiceCode.setText(getString(R.string.order_code) + serviceModel.serviceCode);

                        // usePeriod, rebackDate, status and renewStatus come from the model passed
                        // at launch; this response does not set them.
                        if (serviceModel.fullPregnant) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.use_period)
                                    , getString(R.string.full_pregnant)));
                        } else if (serviceModel.usePeriod != -1) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.use_period)
                                    , serviceModel.usePeriod + "天"));
                        }

                        if (serviceModel.rebackDate != 0 && !serviceModel.fullPregnant) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.reback_date)
                                    , DateUtils.format(serviceModel.rebackDate, "yyyy-MM-dd")));
                        }
                        // The free-interpretation suffix is added to the label only when the
                        // per-day count is nonzero.
                        if (serviceModel.rentMoney != -1) {
                            String s = "";
                            if (serviceModel.interpretPerDayGiveCount != 0) {
                                s = getString(R.string.interpret_per_day_give_count, serviceModel.interpretPerDayGiveCount);
                            }
                            detailDataAdapter.add(new KeyValue(getString(R.string.rent_money_space) + s
                                    , "￥" + serviceModel.rentMoney));
                        }
                        if (serviceModel.depositMoney != -1) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.deposit_money_space)
                                    , "￥" + serviceModel.depositMoney));
                        }
                        // material_money is read with a default of 0, so a missing field hides
                        // this row.
                        if (serviceModel.materialMoney != 0) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.coupling_agent) + "（" + serviceModel.materialCount + "支）"
                                    , "￥" + serviceModel.materialMoney));
                        }
                        if (serviceModel.bellybandMoney != 0) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.buy_cummerbund) + "（" + serviceModel.bellybandCount + "包）"
                                    , "￥" + serviceModel.bellybandMoney));
                        }

                        // The interpretation package row only applies to charge type 0.
                        if (serviceModel.interpretChargeType == 0) {
                            if (serviceModel.interpretPkgMoney != 0) {
                                detailDataAdapter.add(new KeyValue(getString(R.string.interpret_money) + "（" + serviceModel.interpretPkgCount + "次）"
                                        , "￥" + serviceModel.interpretPkgMoney));
                            }
                        }

                        // A negative restDays counts days past the end and is shown negated, e.g.
                        // -3 shows as "3天".
                        if (serviceModel.restDays < 0 && !serviceModel.fullPregnant) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.time_up_day)
                                    , -serviceModel.restDays + "天"));
                        }
                        if (serviceModel.overdueMoney != -1 && !serviceModel.fullPregnant) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.time_up_money)
                                    , "￥" + serviceModel.overdueMoney));
                        }
                        if (serviceModel.realRebackTime != 0) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.real_reback_data)
                                    , DateUtils.format(serviceModel.realRebackTime, "yyyy-MM-dd")));
                        }
                        if (serviceModel.rebackRefundMoney != -1) {
                            detailDataAdapter.add(new KeyValue(getString(R.string.refund_money)
                                    , "￥" + serviceModel.rebackRefundMoney));
                        }

                        // Everything optional starts hidden, so a refresh cannot leave a stale tip
                        // or phone visible.
                        tvTips.setVisibility(View.GONE);
                        tvHospitalTel.setVisibility(View.GONE);
                        tvTipsTitle.setVisibility(View.GONE);
                        ivPhone.setVisibility(View.GONE);

                        final String principalTel = serviceModel.principalTel;
                        if (serviceModel.showPrincipalTel && !CommonUtils.isEmpty(principalTel)) {
                            tvHospitalTel.setVisibility(View.VISIBLE);
                            tvHospitalTel.setText(getString(R.string.hospital_tel)
                                    + principalTel);
                            ivPhone.setVisibility(View.VISIBLE);
                            ivPhone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The number is read from the model when tapped, not captured
                                    // at bind time.
                                    CommonUtils.callPhone(ServiceDetailActivity.this, serviceModel.principalTel);
                                }
                            });
                        }

                        // status is taken from the launch model.
                        if (serviceModel.status == 0) {
                            // 待开通
                            String openFollow = data.optString("open_follow");
                            // optString returns the text "null" for a JSON null, so that text is
                            // treated as empty too.
                            if (!TextUtils.isEmpty(openFollow) && !openFollow.equals("null")) {
                                tvTips.setText(Html.fromHtml(openFollow));
                                tvTipsTitle.setText(R.string.open_process);
                                tvTips.setVisibility(View.VISIBLE);
                                tvTipsTitle.setVisibility(View.VISIBLE);
                            }
                            tvOpenNow.setVisibility(View.VISIBLE);

                            tvOpenNow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LeaseInfoActivity.launch(ServiceDetailActivity.this, serviceModel, REQUEST_CODE_OPEN_SERVICE);
                                }
                            });
                        } else {
                            tvOpenNow.setVisibility(View.GONE);
                            // Renew is offered only when renewStatus is 0, the term is limited,
                            // and status is neither 3 nor 5.
                            if (serviceModel.renewStatus == 0 && !serviceModel.fullPregnant) {
                                if (serviceModel.status == 5 || serviceModel.status == 3) {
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
     * A successful open closes this screen and passes RESULT_OK to the caller. A successful renew
     * stays here and reloads the details.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initView, which dereferences it.
        serviceModel = getIntent().getParcelableExtra("intent_service_model");

        // Views must exist before the request, because its success handler writes to them.
        initView();
        requestServiceDetail();
    }
}
