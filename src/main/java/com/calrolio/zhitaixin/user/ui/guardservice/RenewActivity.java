/*
 * Lets the user extend a guard service by buying interpretation times, service days, supplies or a
 * cummerbund, then places the order and hands off to payment when it costs money. A launch
 * overload packs the service model, a fetch flag and a default option index into the intent.
 * onCreate reads these, builds the views, and either fills the screen straight from the model or
 * first refreshes the model from the server in requestServiceInfo. refreshLayout writes the model
 * into the views and checks one radio option, whose listener sets renewType and shows the matching
 * panel. requestRenew validates the picker for renewType, posts the order, and either finishes at
 * once or opens PayActivity, whose OK result onActivityResult passes back to the caller.
 */
package com.calrolio.zhitaixin.user.ui.guardservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import c.g.b.v.a.p;
import c.k.a.a.c.c_2;
import c.k.a.a.c.f_2;
import c.k.a.a.c.i;
import c.k.a.a.c.j;
import c.k.a.a.c.l;
import c.k.a.a.e.d0;
import c.k.a.a.e.x;
import c.k.a.a.e.z;
import c.k.a.a.i.b_2;
import c.k.a.a.i.g_2;
import c.k.a.a.j.e_2;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.NumPicker;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewActivity extends BaseActivity {
    /**
     * Extra keys shared by the launch overloads and onCreate; the model itself travels under the
     * literal key intent_service_model.
     */
    private static final String INTENT_NEED_REQUEST = "intent_need_request";
    private static final String INTENT_DEFAULT_CHECKED = "intent_default_checked";
    /**
     * Tags the PayActivity round trip so onActivityResult reacts only to the payment result.
     */
    private final int REQUEST_CODE_PAY = 1001;
    /**
     * The four renew type values are sent as renew_type and also choose which picker requestRenew
     * checks; renewType stays 0 (interpret) until a radio option is checked.
     */
    private final int RENEW_TYPE_INTERPRET = 0;
    private final int RENEW_TYPE_SERVICE = 1;
    private final int RENEW_TYPE_MATERIAL = 2;
    private final int RENEW_TYPE_CUMMERBUND = 3;

    private TextView tvTitle;
    private NumPicker pickInterpret;
    private TextView tvInterpretRest, tvInterpretMoney;
    private RadioGroup rgRenewContent;

    private ConstraintLayout layoutInterpret, layoutService, layoutMaterial, layoutCummerbund;

    private TextView tvServiceTitle;
    private TextView tvServiceData, tvServiceMoney, tvRenewDate;
    private NumPicker pickServiceDays;

    private TextView tvMaterialTitle, tvMaterialData, tvMaterialMoney;
    private NumPicker pickMaterial;

    private TextView tvCummerbundTitle, tvCummerbundData, tvCummerbundMoney;
    private NumPicker pickCummerbund;

    /**
     * Read from the launch intent in onCreate and, when fetching, overwritten field by field in
     * requestServiceInfo; refreshLayout, refreshRenewDate, onMax and requestRenew all read it, so
     * it must be set before any of them runs.
     */
    private d0 serviceModel;
    private int renewType;

    /**
     * Must run before refreshLayout or refreshRenewDate, since both write into the views looked up
     * here.
     */
    private void initView() {
        setContentView(R.layout.activity_renew);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTitle = findViewById(R.id.tvTitle);

        tvInterpretRest = findViewById(R.id.tvInterpretRest);
        tvInterpretMoney = findViewById(R.id.tvInterpretMoney);
        pickInterpret = findViewById(R.id.pickInterpret);

        rgRenewContent = findViewById(R.id.rgRenewContent);
        layoutInterpret = findViewById(R.id.layoutInterpret);
        layoutService = findViewById(R.id.layoutService);
        layoutMaterial = findViewById(R.id.layoutMaterial);
        layoutCummerbund = findViewById(R.id.layoutCummerbund);

        tvServiceTitle = findViewById(R.id.tvServiceTitle);
        tvServiceData = findViewById(R.id.tvServiceData);
        tvServiceMoney = findViewById(R.id.tvServiceMoney);
        pickServiceDays = findViewById(R.id.pickServiceDays);

        tvMaterialData = findViewById(R.id.tvMaterialData);
        tvMaterialMoney = findViewById(R.id.tvMaterialMoney);
        pickMaterial = findViewById(R.id.pickMaterial);

        tvMaterialTitle = findViewById(R.id.tvMaterialTitle);
        tvRenewDate = findViewById(R.id.tvRenewDate);
        pickCummerbund = findViewById(R.id.pickCummerbund);

        tvCummerbundTitle = findViewById(R.id.tvCummerbundTitle);
        tvCummerbundData = findViewById(R.id.tvCummerbundData);
        tvCummerbundMoney = findViewById(R.id.tvCummerbundMoney);

        // Each branch shows exactly one of the four panels and records the matching renew type; an
        // unlisted id leaves both unchanged.
        rgRenewContent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbInterpretTimes) {
                    renewType = RENEW_TYPE_INTERPRET;
                    layoutInterpret.setVisibility(View.VISIBLE);
                    layoutService.setVisibility(View.GONE);
                    layoutMaterial.setVisibility(View.GONE);
                    layoutCummerbund.setVisibility(View.GONE);
                } else if (checkedId == R.id.rbServiceRenew) {
                    renewType = RENEW_TYPE_SERVICE;
                    layoutInterpret.setVisibility(View.GONE);
                    layoutService.setVisibility(View.VISIBLE);
                    layoutMaterial.setVisibility(View.GONE);
                    layoutCummerbund.setVisibility(View.GONE);
                } else if (checkedId == R.id.rbBuySupplies) {
                    renewType = RENEW_TYPE_MATERIAL;
                    layoutInterpret.setVisibility(View.GONE);
                    layoutService.setVisibility(View.GONE);
                    layoutMaterial.setVisibility(View.VISIBLE);
                    layoutCummerbund.setVisibility(View.GONE);
                } else if (checkedId == R.id.rbBuyCummerbund) {
                    renewType = RENEW_TYPE_CUMMERBUND;
                    layoutInterpret.setVisibility(View.GONE);
                    layoutService.setVisibility(View.GONE);
                    layoutMaterial.setVisibility(View.GONE);
                    layoutCummerbund.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.tvBuyNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRenew();
            }
        });

        // Every change to the service-day count recomputes the shown end date, and onMax reports
        // the cap that refreshLayout passes to setMax.
        pickServiceDays.setOnNumChangedListener(new NumPicker.a_2() {
            @Override
            public void onChanged(int num) {
                refreshRenewDate();
            }

            @Override
            public void onMax() {
                DialogUtils.showToast(RenewActivity.this, getString(R.string.max_renew_days, serviceModel.S), 0);
            }
        });
    }

    /**
     * Always asks for a server refresh and requests option index 0.
     */
    public static void launch(Activity sActivity, d0 model, int requestCode) {
        launch(sActivity, model, true, requestCode);
    }

    /**
     * Rebuilds every text from serviceModel; the tvTitle check skips the work when the views have
     * not been looked up yet.
     */
    private void refreshLayout() {
        if (tvTitle == null) {
            return;
        }

        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(serviceModel.c + getString(R.string.guard_service));

        tvServiceTitle.getPaint().setFakeBoldText(true);
        tvServiceTitle.setText(serviceModel.c + getString(R.string.guard_service));
        tvMaterialTitle.getPaint().setFakeBoldText(true);
        tvCummerbundTitle.getPaint().setFakeBoldText(true);

        // Each text is cleared before it is appended to, so a second call after a fetch replaces
        // the text rather than repeating it.
        tvInterpretRest.setText("");
        tvInterpretRest.append(getString(R.string.interpret_rest));
        SpannableString content = new SpannableString("" + serviceModel.O);
        p.U(content, getResources().getColor(R.color.main), 0);
        tvInterpretRest.append(content);
        tvInterpretRest.append("次");

        tvServiceData.setText("");
        tvServiceData.append(getString(R.string.service_rest_days_));
        tvMaterialData.setText("");
        tvMaterialData.append(getString(R.string.service_rest_days_));
        tvCummerbundData.setText("");
        tvCummerbundData.append(getString(R.string.service_rest_days_));

        // Writes the end date that the current service-day count would give.
        refreshRenewDate();

        // A negative remaining-days value is shown as 0, and that one span is then appended to the
        // cummerbund, service and supplies lines.
        if (serviceModel.E < 0) {
            content = new SpannableString("0");
        } else {
            content = new SpannableString("" + serviceModel.E);
        }
        p.U(content, getResources().getColor(R.color.main), 0);
        tvCummerbundData.append(content);
        tvCummerbundData.append("天");

        tvServiceData.append(content);
        tvServiceData.append("天　");
        tvServiceData.append(getString(R.string.reback_date_) + b_2.e(serviceModel.G, "yyyy-MM-dd"));

        tvMaterialData.append(content);
        tvMaterialData.append("天　");

        tvInterpretMoney.setText(serviceModel.I + "元/次");
        tvServiceMoney.setText(serviceModel.J + "元/天");
        tvMaterialMoney.setText(serviceModel.K + "元/支");
        tvCummerbundMoney.setText(serviceModel.L + "元/包");

        // The index counts the options hidden so far and is used as a child position in the radio
        // group, so it relies on the group's children following the order these checks test.
        int childFocusIndex = 0;
        // A charge type of 1 hides the interpret option and moves the default pick one child
        // forward.
        if (serviceModel.T == 1) {
            findViewById(R.id.rbInterpretTimes).setVisibility(View.GONE);
            childFocusIndex++;
        }
        if (serviceModel.Q) {
            findViewById(R.id.rbServiceRenew).setVisibility(View.GONE);
            childFocusIndex++;
        } else {
            // When service renewal is offered, the launch extra sets the index, but never below
            // the step added for a hidden interpret option.
            if (serviceModel.S >= 1) {
                findViewById(R.id.rbServiceRenew).setVisibility(View.VISIBLE);
                childFocusIndex = Math.max(childFocusIndex, getIntent().getIntExtra(INTENT_DEFAULT_CHECKED, 0));
            } else {
                findViewById(R.id.rbServiceRenew).setVisibility(View.GONE);
                childFocusIndex++;
            }
        }

        // Toggling a radio button only checks it when it is unchecked; the resulting check change
        // fires the listener above, which is how renewType and the visible panel first get set.
        RadioButton radioButton = (RadioButton) rgRenewContent.getChildAt(childFocusIndex);
        radioButton.toggle();

        // A cap of -1 leaves the picker's maximum untouched.
        if (serviceModel.S != -1) {
            pickServiceDays.setMax(serviceModel.S);
        }
    }

    /**
     * Adds the picked day count to the stored end time in calendar days, so month ends roll over:
     * day 20 of a 30-day month plus 15 days lands on day 5 of the next month.
     */
    private void refreshRenewDate() {
        tvRenewDate.setText(getString(R.string.after_renew_date));

        Date date = new Date(serviceModel.G);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, pickServiceDays.getNum());
        date = calendar.getTime();

        SpannableString content = new SpannableString(b_2.e(date.getTime(), "yyyy-MM-dd"));
        p.U(content, getResources().getColor(R.color.main), 0);
        tvRenewDate.append(content);
    }

    /**
     * Builds the order from the picker that matches renewType; a count of zero or less shows a
     * hint and sends nothing.
     */
    private void requestRenew() {

        ArrayList<l> parameters = new ArrayList<>();
        parameters.add(new l("remark", ""));
        parameters.add(new l("renew_type", renewType + ""));
        parameters.add(new l("service_id", serviceModel.a));

        if (renewType == RENEW_TYPE_INTERPRET) {
            if (pickInterpret.getNum() <= 0) {
                DialogUtils.showToast(this, R.string.buy_interpret_count_tips, 0);
                return;
            }
            parameters.add(new l("renew_count", pickInterpret.getNum()));
        } else if (renewType == RENEW_TYPE_SERVICE) {
            if (pickServiceDays.getNum() <= 0) {
                DialogUtils.showToast(this, R.string.buy_service_count_tips, 0);
                return;
            }
            parameters.add(new l("renew_count", pickServiceDays.getNum()));
        } else if (renewType == RENEW_TYPE_MATERIAL) {
            if (pickMaterial.getNum() <= 0) {
                DialogUtils.showToast(this, R.string.buy_material_count_tips, 0);
                return;
            }
            parameters.add(new l("renew_count", pickMaterial.getNum()));
        } else if (renewType == RENEW_TYPE_CUMMERBUND) {
            if (pickCummerbund.getNum() <= 0) {
                DialogUtils.showToast(this, R.string.buy_count_tips, 0);
                return;
            }
            parameters.add(new l("renew_count", pickCummerbund.getNum()));
        }

        DialogUtils.showLoadingDialog(this, R.string.waiting);
        // The loading dialog opened just above is closed on failure and, on success, in the
        // finally block whatever the parse outcome.
        c_2.c(e_2.d5, new f_2() {
            @Override
            public void onFailure(Throwable throwable, String responseString) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(RenewActivity.this, R.string.time_out, 0);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    i jsonObject = new i(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            float money = g_2.r((float) dataObj.optDouble("renew_money"), 2);

                            // A zero amount needs no payment, so the purchase is reported as done
                            // and RESULT_OK goes straight back to the caller.
                            if (money == 0) {
                                DialogUtils.showToast(RenewActivity.this, R.string.buy_success, 0);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // A non-zero amount and the returned order_id go to PayActivity;
                                // its OK result comes back through onActivityResult.
                                z payModel = new z(1);
                                payModel.d = money;
                                payModel.c_4 = dataObj.optString("order_id");
                                ArrayList<x> orderDatas = new ArrayList<>();
                                orderDatas.add(new x(getString(R.string.order_data), getString(R.string.renew_service)));
                                payModel.b = orderDatas;
                                PayActivity.launch(RenewActivity.this, payModel, REQUEST_CODE_PAY);
                            }
                        }
                    } else {
                        // A failed reply with an empty msg shows nothing here, unlike
                        // requestServiceInfo, which falls back to the time-out text.
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(RenewActivity.this, jsonObject.optString("msg"), 0);
                        }
                    }
                } catch (JSONException exception) {
                    DialogUtils.showToast(RenewActivity.this, R.string.time_out, 0);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new j(parameters).toString(), true);
    }

    /**
     * Refreshes serviceModel from the server and then redraws the screen; refreshLayout runs only
     * when the reply has success true and a data object.
     */
    private void requestServiceInfo() {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        c_2.c(e_2.U4, new f_2() {
            @Override
            public void onFailure(Throwable throwable, String responseString) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(RenewActivity.this, R.string.time_out, 0);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    i jsonObject = new i(s);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            // Missing keys fall back to the JSON defaults: NaN for the prices, 0
                            // for the ints, so a missing max_renew_days hides the service option
                            // in refreshLayout.
                            serviceModel.I = (float) dataObj.optDouble("interpret_price");
                            serviceModel.J = (float) dataObj.optDouble("per_day_rent_price");
                            serviceModel.K = (float) dataObj.optDouble("material_price");
                            serviceModel.L = (float) dataObj.optDouble("bellyband_price");
                            serviceModel.O = dataObj.optInt("surplus_count");
                            serviceModel.E = dataObj.optInt("rest_days");
                            serviceModel.c = dataObj.optString("hospital_name");
                            serviceModel.a = dataObj.optString("service_id");
                            serviceModel.G = dataObj.optLong("service_end_time");
                            serviceModel.R = dataObj.optBoolean("can_renew");
                            serviceModel.S = dataObj.optInt("max_renew_days");
                            serviceModel.T = dataObj.optInt("hospital_interpret_charge_type");
                            JSONObject pkgInfoObj = dataObj.optJSONObject("pkg_info");
                            // Without pkg_info, Q keeps whatever value came with the launch
                            // intent.
                            if (pkgInfoObj != null) {
                                serviceModel.Q = pkgInfoObj.optInt("is_full_pregnant", 0) == 1;
                            }
                            refreshLayout();
                        }
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(RenewActivity.this, jsonObject.optString("msg"), 0);
                        } else {
                            DialogUtils.showToast(RenewActivity.this, R.string.time_out, 0);
                        }
                    }
                } catch (JSONException exception) {
                    DialogUtils.showToast(RenewActivity.this, R.string.time_out, 0);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new j().toString(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful payment closes this screen, passing RESULT_OK on; a cancelled payment
        // leaves the user here to choose again.
        if (requestCode == REQUEST_CODE_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model must be read before initView, whose onMax listener uses it, and before either
        // refresh path.
        serviceModel = getIntent().getParcelableExtra("intent_service_model");

        initView();

        // With the fetch flag the screen stays unfilled until the server reply arrives; otherwise
        // it is filled at once from the passed model.
        if (getIntent().getBooleanExtra(INTENT_NEED_REQUEST, false)) {
            requestServiceInfo();
        } else {
            refreshLayout();
        }
    }

    /**
     * Keeps the caller's fetch choice and requests option index 0.
     */
    public static void launch(Activity sActivity, d0 model, boolean isNeedRequest, int requestCode) {
        launch(sActivity, model, isNeedRequest, 0, requestCode);
    }

    /**
     * targetChecked is only honoured when the service option is shown, and never below the number
     * of options hidden before it.
     */
    public static void launch(Activity sActivity, d0 model, boolean isNeedRequest, int targetChecked, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_NEED_REQUEST, isNeedRequest);
        intent.putExtra("intent_service_model", model);
        intent.putExtra(INTENT_DEFAULT_CHECKED, targetChecked);
        BaseActivity.launch(sActivity, intent, RenewActivity.class, requestCode);
    }
}
