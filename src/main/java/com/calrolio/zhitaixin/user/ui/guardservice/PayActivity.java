/*
 * Shows an order's price and detail rows, lets the user choose WeChat Pay or Alipay, asks the
 * server for payment parameters, passes them to that SDK, then polls the server until the payment
 * is confirmed or the attempts run out. payModel.type (0 to 4) picks the purchase endpoint and
 * fields in requestPay, and afterwards decides whether to poll and which status endpoint to use.
 * Completion arrives three ways: an Alipay result posted to mHandler from a worker thread, a
 * broadcast to PayReceiver, or onResume when wechatPay has set needCheck. orderNo and orderId,
 * taken from the purchase response, are what checkPayStatus sends, so a purchase reply must arrive
 * before polling means anything.
 */
package com.calrolio.zhitaixin.user.ui.guardservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.inquiry.InquiryBuyModel;
import com.calrolio.zhitaixin.user.ui.order.buy.DialogMakeOrderSuccess;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.NoScrollRecyclerView;
import com.calrolio.zhitaixin.user.widget.TitleBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Config;
import app.model.InfoItem;
import app.model.OrderInfo;

import common.ThreadUtils;
import api.ApiUrls;

/**
 * 支付界面。
 *
 */
public class PayActivity extends BaseActivity {

    /**
     * Extra key for the boolean payment outcome that PayReceiver reads; a missing extra is read as
     * false, so nothing happens.
     */
    public static final String INTENT_PAY_RESULT = "intent_pay_result";
    /**
     * The receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts sent from inside
     * this app reach it.
     */
    public static final String ACTION_PAY = "com.calrolio.zhitaixin.user.ACTION_PAY";
    /**
     * Put in the result intent only on the type 2 success path, together with
     * INTENT_BUY_SUCCESS_TIPS.
     */
    public static final String INTENT_ORDER_ID = "intent_order_id";
    public static final String INTENT_BUY_SUCCESS_TIPS = "intent_buy_success_tips";
    /**
     * Polling budget per trigger: checkPayStatus decrements first, so starting from 20 it sends
     * exactly 20 status requests before it stops and shows the final error.
     */
    private static final int CHECK_COUNT = 20;
    /**
     * 消息：支付宝支付结果。
     */
    private final int MESSAGE_ALI_PAY = 11;
    /**
     * checkPayStatus can run on a ThreadUtils worker during retries, so it posts this message
     * rather than touching the dialog directly; the handler shows it on the thread that created
     * mHandler.
     */
    private final int MSG_SHOW_LOADING = 12;
    /**
     * Posted by onResume after a WeChat payment attempt; it is handled exactly like a successful
     * Alipay result.
     */
    private final int MESSAGE_WECHAT_PAY = 13;
    private PayDataAdapter payDataAdapter;
    private OrderInfo payModel;
    private TextView tvCostNum;
    private RadioGroup rgPayMethod;
    /**
     * Set to 0 at startup by the check of rbWechatPay in initView, because that check fires the
     * change listener.
     */
    private int payMethod = 0;//支付方式  0=微信支付  1=支付宝支付

    private String orderId; //  订单号

    /**
     * Reset to CHECK_COUNT by every trigger, so each new round gets the full budget; at 0 or below
     * the final error is shown and retrying stops.
     */
    private int checkCountDown = CHECK_COUNT;//20次检测支付结果。
    private String orderNo;// 商户订单号

    /**
     * Only wechatPay sets this to true and only alipay clears it; onResume reads it to start a
     * status check.
     */
    private boolean needCheck = false; // 是否需要检查
    private IWXAPI msgApi;//微信支付
    private NoScrollRecyclerView rvData;
    PayReceiver payReceiver;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ALI_PAY:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only the status "9000" counts as paid; any other status shows the SDK's memo
                    // text and no polling starts.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        checkCountDown = CHECK_COUNT;
                        // Type 2 polls the expert endpoint, types 3 and 4 finish at once with
                        // RESULT_OK and no polling, and every other type polls the order endpoint.
                        if (payModel.type == 2) {
                            checkPayStatus(ApiUrls.EXPERT_PAY_STATUS);
                        } else if (payModel.type == 3 || payModel.type == 4) {
                            setResult(RESULT_OK);
                            onBackPressed();
                        }else {
                            checkPayStatus(ApiUrls.ORDER_PAY_STATUS);
                        }
                    } else {
                        // 该笔订单支付失败
                        DialogUtils.showToast(PayActivity.this, payResult.getMemo(), Toast.LENGTH_SHORT);
                    }
                    break;
                case MSG_SHOW_LOADING:
                    // The false argument makes the dialog non-cancelable, so the user cannot
                    // dismiss it while polling continues.
                    DialogUtils.showLoadingDialog(PayActivity.this, R.string.checking_order, false, null);
                    break;
                case MESSAGE_WECHAT_PAY:
                    // Resets the budget before the same type-based branching that the Alipay
                    // success case uses.
                    checkCountDown = CHECK_COUNT;
                    if (payModel.type == 2) {
                        checkPayStatus(ApiUrls.EXPERT_PAY_STATUS);
                    } else if (payModel.type == 3 || payModel.type == 4) {
                        setResult(RESULT_OK);
                        onBackPressed();
                    }else {
                        checkPayStatus(ApiUrls.ORDER_PAY_STATUS);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 跳转到支付界面。
     *
     * @param activity    当前Activity。
     * @param payModel    当前订单信息
     * @param requestCode 请求代码。
     */
    public static void launch(Activity activity, OrderInfo payModel, int requestCode) {
        Intent intent = new Intent();
        // Key read back in onCreate; OrderInfo travels as a Parcelable extra.
        intent.putExtra("intent_pay_model", payModel);
        launch(activity, intent, PayActivity.class, requestCode, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any payment, so the sendReq call in wechatPay uses an API that is
        // already registered.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        // initView dereferences payModel at once (price, items), so the launching intent must
        // carry it.
        payModel = getIntent().getParcelableExtra("intent_pay_model");
        initView();
        initBroadcast();
    }

    @Override
    public void onDestroy() {
        // Pairs with initBroadcast; removing all handler messages stops a queued Alipay result or
        // loading message from running after destroy.
        unregisterReceiver(payReceiver);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the WeChat app resumes this activity; no result is read here, polling
        // decides the outcome.
        if (needCheck) {
            Message message = new Message();
            message.what = MESSAGE_WECHAT_PAY;
            mHandler.sendMessage(message);
        }
    }

    private void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAY);
        payReceiver = new PayReceiver();
        // Not exported, matching the in-app-only ACTION_PAY broadcast.
        ContextCompat.registerReceiver(this, payReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initView() {
        setContentView(R.layout.activity_pay);
        // 返回按钮。
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rvData = (NoScrollRecyclerView) findViewById(R.id.rvData);
        // 支付按钮。
        findViewById(R.id.tvPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showLoadingDialog(PayActivity.this, R.string.getting_order);
                // The loading dialog is closed in both requestPay callbacks, on failure and in the
                // finally block on success.
                requestPay();
            }
        });
        // 费用。
        tvCostNum = (TextView) findViewById(R.id.tvCostNum);
        rgPayMethod = (RadioGroup) findViewById(R.id.rgPayMethod);

        // The price is rounded to two decimals by CommonUtils.round and shown after a yuan sign.
        tvCostNum.setText("￥" + CommonUtils.round(payModel.price, 2));
        tvCostNum.getPaint().setFakeBoldText(true);

        rgPayMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbWechatPay) {
                    payMethod = 0;
                } else {
                    payMethod = 1;
                }
            }
        });
        // The initial check triggers the listener above, so payMethod is set before the first tap
        // on pay.
        rgPayMethod.check(R.id.rbWechatPay);

        payDataAdapter = new PayDataAdapter();
        rvData.setAdapter(payDataAdapter);
        rvData.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        // Each InfoItem becomes a title/value row drawn by PayDataAdapter.
        payDataAdapter.addAll(payModel.items);
    }

    /**
     * 支付。
     */
    private void requestPay() {
        ArrayList<RequestParam> params = new ArrayList<>();
        // The raw selection (0 = WeChat, 1 = Alipay) is sent for every type; types 2, 3 and 4 add
        // further pay_method entries below.
        params.add(new RequestParam("pay_method", payMethod));
        // Stays empty if payModel.type is outside 0 to 4, since no branch matches.
        String url = "";
        if (payModel.type == 0) {   //购买套餐
            params.add(new RequestParam("service_id", payModel.targetId));
            url = ApiUrls.BUY_SERVICE;
        } else if (payModel.type == 1) {//购买订单续费
            params.add(new RequestParam("order_id", payModel.targetId));
            url = ApiUrls.RENEW_ORDER;
        } else if (payModel.type == 2) {//专家问诊商品购买
            Config config = payModel.config;
            url = ApiUrls.BUY_EXPERT_PACKAGE;
            params.add(new RequestParam("buy_meter", config.buyMeter));
            params.add(new RequestParam("buy_test_paper", config.buyTestPaper));
            params.add(new RequestParam("doctor_id", config.doctorId));
            params.add(new RequestParam("pay_method", payMethod));
            params.add(new RequestParam("pkg_id", config.pkgId));
            params.add(new RequestParam("receive_type", config.receiveType));
            // Delivery fields are sent only when receive_type (config.receiveType) is 1.
            if (config.receiveType == 1) {
                params.add(new RequestParam("receive_address", config.receiveAddress));
                params.add(new RequestParam("receive_mobile", config.receiveMobile));
                params.add(new RequestParam("receive_name", config.receiveName));
            }

        } else if (payModel.type == 3) {//指定专家预约
            url = ApiUrls.BUY_DOCTOR_INQUIRY;
            InquiryBuyModel buyModel = payModel.inquiryBuyModel;
            params.add(new RequestParam("content", buyModel.getContent()));
            params.add(new RequestParam("doctor_id", buyModel.getDoctorId()));
            params.add(new RequestParam("inquiry_type", buyModel.getInquiryType()));
            params.add(new RequestParam("mobile_no", buyModel.getPhone()));
            params.add(new RequestParam("pay_plat", 1));
            params.add(new RequestParam("images", buyModel.getListImage()));
            // Maps the selection to 2 for WeChat (payMethod 0) and 3 for Alipay (payMethod 1).
            params.add(new RequestParam("pay_method", payMethod == 0 ? 2 : 3));
        } else if (payModel.type == 4) {//指定专家套餐，订单续费
            url = ApiUrls.BUY_DOCTOR_PACKAGE;
            InquiryBuyModel buyModel = payModel.inquiryBuyModel;
            params.add(new RequestParam("doctor_id", buyModel.getDoctorId()));
            params.add(new RequestParam("pay_method", payMethod == 0 ? 2 : 3));
            params.add(new RequestParam("pkg_id", payModel.targetId));
            params.add(new RequestParam("pay_plat", 1));
        }
        HttpManager.request(url, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(PayActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    final SafeJSONObject jsonObject = new SafeJSONObject(s);
                    // When success is false the server's msg is shown if it is non-empty,
                    // otherwise the generic time-out text.
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            if (payMethod == 0) {//微信支付
                                wechatPay(dataObject.optJSONObject("payment_param"));
                            } else {//支付宝支付
                                // Type 0 reads the Alipay order string from "body"; all other
                                // types read "alipay_body".
                                if (payModel.type == 0) {
                                    alipay(dataObject.optString("body"));
                                } else {
                                    alipay(dataObject.optString("alipay_body"));
                                }
                            }
                            // Polling sends orderNo for types 2 and 3 and orderId for the rest, so
                            // both are stored from this response.
                            orderNo = dataObject.optString("order_no");
                            orderId = dataObject.optString("order_id");
                        }
                    } else if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                        DialogUtils.showToast(PayActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(PayActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(PayActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Runs on every path, including a JSON parse error, so the loading dialog
                    // shown by the pay button is always closed.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(params).toString(), true);
    }

    /**
     * 微信支付
     *
     * @param payInfo 支付信息。
     */
    private void wechatPay(JSONObject payInfo) {
        // Copies the server-signed fields into PayReq unchanged; the keys must match what the
        // server puts in payment_param.
        Log.e("bfzw", "start request");
        PayReq request = new PayReq();
        request.appId = payInfo.optString("appid");
        request.partnerId = payInfo.optString("partnerid");
        request.prepayId = payInfo.optString("prepayid");
        request.packageValue = payInfo.optString("package");
        request.nonceStr = payInfo.optString("noncestr");
        request.timeStamp = payInfo.optString("timestamp");
        request.sign = payInfo.optString("sign");

        Log.e("bfzw", "send :" + msgApi.sendReq(request));
        // Marks that the next onResume should start a status check, since the WeChat result comes
        // back by returning to this activity.
        needCheck = true;
    }

    /**
     * 支付宝支付。
     *
     * @param payInfo 支付信息。
     */
    private void alipay(final String payInfo) {
        // Cleared so that resuming after the Alipay screen does not also start the WeChat polling
        // path.
        needCheck = false;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on a new thread
                // and hands its result map back through mHandler.
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);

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
     * 检查支付状态。
     */
    private void checkPayStatus(final String url) {
        // Decrement comes before the request: from 20, the first call leaves 19 and the twentieth
        // leaves 0, and a failure at 0 shows the error instead of retrying.
        checkCountDown--;
        mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        // The request body carries orderNo for types 2 and 3 and orderId for all other types.
        HttpManager.request(url, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                // On a network failure with budget left, the loading dialog stays up and another
                // attempt runs after a one-second wait.
                if (checkCountDown <= 0) {
                    DialogUtils.cancelLoadingDialog();
                    // 如果x次都没返回，说明生成订单失败，或者超时。
                    DialogUtils.showToast(PayActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } else {
                    // 没成功就再去检查
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Sleeps on a ThreadUtils worker, then calls checkPayStatus from
                                // that thread, which is why the loading dialog is shown through
                                // mHandler.
                                Thread.sleep(1000);
                                checkPayStatus(url);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(String s) {
                // Only a confirmed payment sets this; the finally block retries whenever it stays
                // false and budget remains.
                boolean success = false;
                try {
                    final SafeJSONObject jsonObject = new SafeJSONObject(s);
                    if (jsonObject.optBoolean("success")) {
                        // Type 2 replies nest the outcome in data.success_pay; other types send
                        // data as a bare boolean.
                        if (payModel.type == 2) {  // 专家问诊购买特殊返回值
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                // On success the result intent carries the order id and the
                                // server's success_tips for the caller.
                                if (data.optBoolean("success_pay")) {
                                    success = true;
                                    Intent intent = new Intent();
                                    intent.putExtra(INTENT_ORDER_ID, orderId);
                                    intent.putExtra(INTENT_BUY_SUCCESS_TIPS, data.optString("success_tips"));
                                    setResult(RESULT_OK, intent);
                                    onBackPressed();
                                } else {
                                    // fail_tips is shown only after the last attempt; earlier
                                    // unpaid replies retry silently.
                                    if (checkCountDown <= 0) {
                                        success = false;
                                        DialogUtils.showToast(PayActivity.this, data.optString("fail_tips"), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        } else {
                            // A true data field means paid; false retries and shows
                            // check_order_fail only on the last attempt.
                            if (jsonObject.optBoolean("data")) {//成功
                                success = true;
                                DialogUtils.cancelLoadingDialog();
                                // 成功才提示
                                if (payModel.type == 0) {
                                    // 套餐支付成功，显示提示。
                                    DialogMakeOrderSuccess.showDialog(PayActivity.this, () -> {
                                        setResult(RESULT_OK);
                                        onBackPressed();
                                        return null;
                                    });
                                } else {
                                    setResult(RESULT_OK);
                                    onBackPressed();
                                }
                            } else {
                                if (checkCountDown <= 0) {
                                    DialogUtils.showToast(PayActivity.this, R.string.check_order_fail, Toast.LENGTH_SHORT);
                                }
                            }
                        }

                    } else {
                        // A reply with success false also retries, and shows the server's msg only
                        // once the budget is used up.
                        if (checkCountDown <= 0) {
                            DialogUtils.showToast(PayActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e1) {
                    if (checkCountDown <= 0) {
                        DialogUtils.showToast(PayActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } finally {
                    // The loading dialog closes on success or on the last attempt; otherwise it
                    // stays up across retries.
                    if (success) {
                        DialogUtils.cancelLoadingDialog();
                    } else {
                        if (checkCountDown <= 0) {
                            DialogUtils.cancelLoadingDialog();
                        } else {
                            // 没成功就再去检查
                            ThreadUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        checkPayStatus(url);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }, new RequestBody(true, payModel.type == 2 || payModel.type == 3 ? orderNo : orderId).toString(), true);
    }

    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_PAY)) {
                // Only a true result starts a check; a false or missing extra is ignored without
                // any message.
                boolean success = intent.getBooleanExtra(INTENT_PAY_RESULT, false);
                if (success) {
                    checkCountDown = CHECK_COUNT;
                    if (payModel.type == 2) {
                        // On this path type 2 polls EXPERT_PAY_NOTIFY_STATUS, unlike the handler
                        // paths, which poll EXPERT_PAY_STATUS.
                        checkPayStatus(ApiUrls.EXPERT_PAY_NOTIFY_STATUS);
                    } else if (payModel.type == 3 || payModel.type == 4) {
                        PayActivity.this.setResult(RESULT_OK);
                        onBackPressed();
                    } else {
                        checkPayStatus(ApiUrls.ORDER_PAY_STATUS);
                    }

                }
            }
        }
    }

    /**
     * Caches the two text views of an item_pay_data row so binding does not look them up again.
     */
    public class PayDataHolder extends RecyclerView.ViewHolder{
        TextView tvName;
        TextView tvValue;
        public PayDataHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvValue = (TextView) itemView.findViewById(R.id.tvValue);
        }
    }
    /**
     * Each row shows one InfoItem from payModel.items as a title and value pair.
     */
    public class PayDataAdapter extends BaseAdapter<PayDataHolder>{
        @Override
        public PayDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PayActivity.this).inflate(R.layout.item_pay_data,parent,false);
            return new PayDataHolder(view);
        }

        @Override
        public void onBindViewHolder(PayDataHolder holder, int position) {
            // getItem returns an untyped object, so the list must hold only InfoItem entries or
            // this cast fails.
            InfoItem infoItem = (InfoItem) getItem(position);
            holder.tvName.setText(infoItem.title);
            holder.tvValue.setText(infoItem.value);
        }
    }
}
