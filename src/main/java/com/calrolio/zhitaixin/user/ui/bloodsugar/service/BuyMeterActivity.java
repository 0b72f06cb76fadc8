/*
 * Shows a blood glucose meter passed in through Intent extras and lets the user pick a number of
 * test paper packs while a running total updates. It then places an order and pays through WeChat
 * or Alipay. onCreate reads the two unit prices before initView, because the price labels are
 * computed from them. Tapping pay calls requestBuy; the server reply picks the payment channel and
 * stores orderNo. An Alipay result comes back through mHandler and an ACTION_PAY broadcast arrives
 * through PayReceiver. Both lead to checkPayStatus, which asks the server about orderNo and
 * finishes with RESULT_OK once the order is reported paid.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.guardservice.PayResult;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.NumPicker;
import com.calrolio.zhitaixin.user.widget.TitleBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;
import api.ApiUrls;

/**
 * @Description:  购买血糖仪
 */
public class BuyMeterActivity extends BaseActivity {

    /**
     * Identifies the Alipay result message for mHandler; any other what value falls through to the
     * default branch and is ignored.
     */
    private static final int MESSAGE_ALI_PAY = 2011;
    /**
     * Action PayReceiver listens for; the receiver is registered as not exported, so only
     * broadcasts from within this app reach it.
     */
    public static final String ACTION_PAY = "com.calrolio.zhitaixin.user.ACTION_PAY";
    /**
     * Boolean extra on ACTION_PAY; only true starts the server check, while false or a missing
     * extra is ignored.
     */
    public static final String INTENT_PAY_RESULT = "intent_pay_result";

    private SimpleDraweeView ivMeter;
    private TextView tvMeterTitle;
    private TextView tvMeterDesc;
    private EditText etName;
    private EditText etContact;
    private EditText etMailAddress;
    private TextView tvPriceValue;
    private NumPicker pickPaperNum;
    private TextView tvPaperMoney;
    private TextView tvConfirmPayValue;
    private TextView tvPayNow;
    private RadioGroup rgPayMethod;
    /**
     * Unit prices read from the Intent in onCreate; a missing extra gives 0, so the matching
     * labels and total show 0.
     */
    private float meterMoney;
    private float paperMoney;
    private IWXAPI msgApi;
    /**
     * order_no from the last successful order reply; checkPayStatus sends it, so it is null until
     * requestBuy has succeeded once.
     */
    private String orderNo;

    /**
     * Keys the caller uses for extras: image, title and description go straight into views, while
     * the two money keys are read as floats in onCreate.
     */
    public static String INTENT_METER_IMAGE = "intent_meter_image";
    public static String INTENT_METER_TITLE = "intent_meter_title";
    public static String INTENT_METER_DESC = "intent_meter_desc";
    public static String INTENT_METER_MONEY = "intent_meter_money";
    public static String INTENT_PAPER_MONEY = "intent_paper_money";

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views and start the status request.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ALI_PAY:
                    // msg.obj is the map that payV2 returned on the background thread in alipay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // Only status "9000" goes on to ask the server; any other status shows the
                    // memo from the payment result and leaves the order unconfirmed.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkPayStatus(ApiUrls.CHECK_ALIPAY_ORDER);
                    } else {
                        DialogUtils.showToast(BuyMeterActivity.this, payResult.getMemo(),
                                Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * payV2 blocks until the payment flow returns, so it runs on a new thread and hands its map to
     * the main thread through mHandler instead of touching views itself.
     */
    private void alipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BuyMeterActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = MESSAGE_ALI_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Both payment channels end here, each with its own check url. A paid order needs top-level
     * success and data.success_pay; then success_tips is shown and the activity finishes with
     * RESULT_OK. An unpaid order shows fail_tips and keeps the screen open. A false success shows
     * msg, and a parse error shows the timeout text. If success is true but data is absent, no
     * message appears.
     */
    private void checkPayStatus(String url) {
        DialogUtils.showLoadingDialog(this, R.string.checking_order, false, null);
        HttpManager.request(url, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String msgPrompt) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(BuyMeterActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            boolean successPay = dataObj.optBoolean("success_pay");
                            if (successPay) {
                                DialogUtils.showToast(BuyMeterActivity.this, dataObj.optString("success_tips"), Toast.LENGTH_SHORT);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                DialogUtils.showToast(BuyMeterActivity.this, dataObj.optString("fail_tips"), Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        DialogUtils.showToast(BuyMeterActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(BuyMeterActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // In finally, so the loading dialog closes on every outcome of onSuccess,
                    // parse errors included; onFailure closes it itself.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, orderNo).toString(), true);
    }

    private void initView() {
        setContentView(R.layout.activity_buy_meter);
        TitleBar titleBar = ((TitleBar) findViewById(R.id.title_bar));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivMeter = (SimpleDraweeView) findViewById(R.id.ivMeter);
        tvMeterTitle = ((TextView) findViewById(R.id.tvMeterTitle));
        tvMeterDesc = ((TextView) findViewById(R.id.tvMeterDesc));
        etName = ((EditText) findViewById(R.id.etName));
        etContact = ((EditText) findViewById(R.id.etContact));
        etMailAddress = ((EditText) findViewById(R.id.etMailAddress));
        tvPriceValue = ((TextView) findViewById(R.id.tvPriceValue));
        pickPaperNum = ((NumPicker) findViewById(R.id.pickPaperNum));
        tvPaperMoney = ((TextView) findViewById(R.id.tvPaperMoney));
        tvConfirmPayValue = ((TextView) findViewById(R.id.tvConfirmPayValue));
        tvPayNow = ((TextView) findViewById(R.id.tvPayNow));
        rgPayMethod = ((RadioGroup) findViewById(R.id.rgPayMethod));

        tvMeterTitle.getPaint().setFakeBoldText(true);
        ivMeter.setImageURI(getIntent().getStringExtra(INTENT_METER_IMAGE));
        tvMeterTitle.setText(getIntent().getStringExtra(INTENT_METER_TITLE));
        tvMeterDesc.setText(getIntent().getStringExtra(INTENT_METER_DESC));

        // Name and mobile are always copied from the session; the address only when non-empty, so
        // an empty session address leaves the field as the layout sets it.
        etName.setText(UserSession.getInstance().realName);
        etContact.setText(UserSession.getInstance().mobile);
        if (!CommonUtils.isEmpty(UserSession.getInstance().address)) {
            etMailAddress.setText(UserSession.getInstance().address);
        }
        // Uses meterMoney, which is why onCreate reads the extras before calling initView.
        tvPriceValue.setText(CommonUtils.round(meterMoney, 2) + "元");

        pickPaperNum.setOnNumChangedListener(new NumPicker.OnNumChangedListener() {
            @Override
            public void onChanged(int num) {
                // Example: meterMoney 199, paperMoney 2.5 and num 3 give a paper label of 7.5元 and
                // a total of ￥206.5, both rounded to two decimals by CommonUtils.round.
                tvPaperMoney.setText(CommonUtils.round(paperMoney * num, 2) + "元");
                tvConfirmPayValue.setText("￥" + CommonUtils.round(meterMoney + paperMoney * num, 2));
            }

            @Override
            public void onMax() {
            }
        });
        // Starts at zero packs, so by default the order is the meter alone.
        pickPaperNum.setNum(0);

        // WeChat is the default choice; requestBuy sends pay_method 0 for it and 1 for any other
        // checked button.
        rgPayMethod.check(R.id.rbWechatPay);

        findViewById(R.id.tvPayNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBuy();
            }
        });
    }

    /**
     * Reads the form as it stands at the tap. No amount is sent, only the address, mobile, name,
     * pay method and paper count.
     */
    private void requestBuy() {
        ArrayList<RequestParam> listBody = new ArrayList<>();
        listBody.add(new RequestParam("address", etMailAddress.getText().toString()));
        listBody.add(new RequestParam("mobile", etContact.getText().toString()));
        listBody.add(new RequestParam("name", etName.getText().toString()));
        listBody.add(new RequestParam("pay_method", rgPayMethod.getCheckedRadioButtonId() ==
                R.id.rbWechatPay ? 0 : 1));
        listBody.add(new RequestParam("test_paper_count", pickPaperNum.getNum()));

        DialogUtils.showLoadingDialog(this, R.string.getting_order);
        HttpManager.request(ApiUrls.BUY_METER_ORDER, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String msgPrompt) {
                DialogUtils.showToast(BuyMeterActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            // A payment_param object selects WeChat. Without it, the reply is
                            // treated as Alipay and alipay_body is passed on as a string.
                            JSONObject weixinObj = dataObj.optJSONObject("payment_param");
                            if (weixinObj != null) {
                                wechatPay(weixinObj);
                            } else {
                                alipay(dataObj.optString("alipay_body"));
                            }
                            // Stored for checkPayStatus, which sends it once a payment result
                            // arrives through mHandler or PayReceiver.
                            orderNo = dataObj.optString("order_no");
                        }
                    } else if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                        DialogUtils.showToast(BuyMeterActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(BuyMeterActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(BuyMeterActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(listBody).toString(), true);
    }

    /**
     * Copies the server's payment fields one by one into a PayReq and hands it to the WeChat SDK.
     * A missing key becomes an empty string through optString. No result is returned here; the
     * WeChat status check runs only from PayReceiver.
     */
    private void wechatPay(JSONObject weixinObj) {
        PayReq req = new PayReq();
        req.appId = weixinObj.optString("appid");
        req.partnerId = weixinObj.optString("partnerid");
        req.prepayId = weixinObj.optString("prepayid");
        req.packageValue = weixinObj.optString("package");
        req.nonceStr = weixinObj.optString("noncestr");
        req.timeStamp = weixinObj.optString("timestamp");
        req.sign = weixinObj.optString("sign");
        msgApi.sendReq(req);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meterMoney = getIntent().getFloatExtra(INTENT_METER_MONEY, 0);
        paperMoney = getIntent().getFloatExtra(INTENT_PAPER_MONEY, 0);

        // Created and registered once per activity; wechatPay reuses msgApi for every request.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        initView();
        initBroadcast();
    }

    private void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAY);
        payReceiver = new PayReceiver();
        ContextCompat.registerReceiver(this, payReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroadcast. Clearing pending messages stops a late
        // Alipay result from starting a status check after the activity is gone.
        unregisterReceiver(payReceiver);
        mHandler.removeCallbacksAndMessages(null);
    }

    PayReceiver payReceiver;
    /**
     * Inner class so it can call this activity's checkPayStatus; only ACTION_PAY with
     * INTENT_PAY_RESULT set to true leads to the WeChat order check.
     */
    public class PayReceiver extends BroadcastReceiver {

        private PayReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_PAY)) {
                if (intent.getBooleanExtra(INTENT_PAY_RESULT, false)) {
                    checkPayStatus(ApiUrls.CHECK_WECHAT_ORDER);
                }
            }
        }
    }
}
