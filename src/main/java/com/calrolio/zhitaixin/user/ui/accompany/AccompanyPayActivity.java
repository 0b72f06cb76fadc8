/*
 * Shows an accompaniment order summary built from the AccompanyModel passed in the launch intent,
 * lets the user pick WeChat or Alipay, and posts a purchase request whose response carries the
 * payment parameters for the chosen SDK. Alipay runs on a background thread and reports back
 * through mHandler, while the WeChat outcome arrives as an ACTION_PAY broadcast caught by
 * PayReceiver. Either success path sets RESULT_OK and leaves through onBackPressed, so the
 * activity that called launch with a request code receives the result. The payMethod field is
 * written by the radio group and read again when the purchase response arrives, to decide which
 * SDK gets the order.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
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
import com.calrolio.zhitaixin.user.widget.TitleBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import util.DateUtils;
import util.SpanUtils;
import api.ApiUrls;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccompanyPayActivity extends BaseActivity {

    /**
     * Action PayReceiver filters on; senders put a boolean under INTENT_PAY_RESULT, and only a
     * true value closes this screen as paid.
     */
    public static final String ACTION_PAY = "com.calrolio.zhitaixin.user.ACTION_PAY";
    public static final String INTENT_PAY_RESULT = "intent_pay_result";

    /**
     * Created during construction on the main thread, so its messages, including the Alipay result
     * posted from the pay thread, are handled on the main thread where UI calls are allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ALI_PAY:
                    // msg.obj is the Map returned by PayTask.payV2 in alipay().
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    String result = payResult.getResult();
                    // Only status "9000" counts as paid and closes the screen with RESULT_OK; any
                    // other status shows the SDK memo as a toast and keeps the screen open so the
                    // user can try again.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        setResult(RESULT_OK);
                        onBackPressed();
                    } else {
                        DialogUtils.showToast(AccompanyPayActivity.this, payResult.getMemo(), Toast.LENGTH_SHORT);
                    }

                    break;
                case MSG_SHOW_LOADING:
                    DialogUtils.showLoadingDialog(AccompanyPayActivity.this, R.string.checking_order, false, null);
                    break;
                default:
                    break;
            }
        }
    };
    private final int MESSAGE_ALI_PAY = 11;
    private final int MSG_SHOW_LOADING = 12;

    private AccompanyModel mModel;

    /**
     * Sent to the server as pay_method, then re-read in the purchase response to choose which SDK
     * receives the order, so the server and this activity must agree on the same encoding.
     */
    private int payMethod = 0; // 支付方式 0:微信 1:支付宝

    private IWXAPI msgApi;

    PayReceiver payReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The WeChat API must be registered with the app id before wechatPay calls sendReq on it.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        // Required extra: launch() always puts it in, and initView dereferences it straight away.
        mModel = getIntent().getParcelableExtra(AccompanyModel.INTENT_ACCOMPANY_MODEL);

        initView();
        initBroadcast();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initBroadcast; clearing mHandler also drops any Alipay
        // result already queued but not yet handled.
        unregisterReceiver(payReceiver);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        setContentView(R.layout.activity_accompany_pay);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SimpleDraweeView ivImage = findViewById(R.id.ivImage);
        Uri uri = Uri.parse(mModel.getImageUrl());
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Decodes the image at 75 by 56.25 dp, a 4:3 ratio (75 / 56.25 = 1.333), rather than at
        // full source size.
        builder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(this, 75f), CommonUtils.dp2px(this, 56.25f)));
        ImageRequest imageRequest = builder.build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build();
        ivImage.setController(controller);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(mModel.getTitle());
        TextView tvPrice = findViewById(R.id.tvPrice);
        // The currency sign is styled on its own with size 11 through SpanUtils, and the plain
        // price is appended after it, so a price of 199 shows as a small sign followed by 199.
        SpannableString spannableString = new SpannableString("￥");
        SpanUtils.setColorAndSize(spannableString, 0, this, 11, null);
        tvPrice.setText(spannableString);
        tvPrice.append(mModel.getCurPrice() + "");

        ((TextView) findViewById(R.id.tvAppointTime)).setText(DateUtils.format(mModel.getTreatDate(), "yyyy/MM/dd"));
        ((TextView) findViewById(R.id.tvHospitalName)).setText(mModel.getHospitalName());
        ((TextView) findViewById(R.id.tvTotalPrice)).setText("￥" + mModel.getCurPrice());
        ((TextView) findViewById(R.id.tvSubtotalPrice)).setText("￥" + mModel.getCurPrice());
        ((TextView) findViewById(R.id.tvConfirmPrice)).setText("￥" + mModel.getCurPrice());

        RadioGroup rgPayMethod = findViewById(R.id.rgPayMethod);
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
        // check() fires the listener above, so WeChat is the default and payMethod is set through
        // the same path as a user tap.
        rgPayMethod.check(R.id.rbWechatPay);

        TextView tvPay = findViewById(R.id.tvPay);
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBuy();
            }
        });
    }

    /**
     * Passing a request code lets the caller read RESULT_OK in onActivityResult once either
     * payment path succeeds.
     */
    public static void launch(Activity mActivity, AccompanyModel mModel, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(AccompanyModel.INTENT_ACCOMPANY_MODEL, mModel);
        launch(mActivity, intent, AccompanyPayActivity.class, requestCode);
    }

    private void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAY);
        payReceiver = new PayReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, payReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Inner, non-static class so it can call the enclosing activity's setResult and onBackPressed;
     * its private constructor keeps creation inside this activity.
     */
    public class PayReceiver extends BroadcastReceiver {
        private PayReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or false result extra is ignored, leaving the user on the pay screen.
            if (intent.getAction().equals(ACTION_PAY)) {
                if (intent.getBooleanExtra(AccompanyPayActivity.INTENT_PAY_RESULT, false)) {
                    AccompanyPayActivity.this.setResult(RESULT_OK);
                    onBackPressed();
                }
            }
        }
    }

    //微信支付
    private void wechatPay(JSONObject jsonObject) {
        // Copies each field of the server's payment_param object into the WeChat pay request; a
        // missing key becomes an empty string through optString.
        PayReq req = new PayReq();
        req.appId = jsonObject.optString("appid");
        req.partnerId = jsonObject.optString("partnerid");
        req.prepayId = jsonObject.optString("prepayid");
        req.packageValue = jsonObject.optString("package");
        req.nonceStr = jsonObject.optString("noncestr");
        req.timeStamp = jsonObject.optString("timestamp");
        req.sign = jsonObject.optString("sign");
        msgApi.sendReq(req);
    }

    /**
     * Builds the purchase body: appoint_info holds the patient and appointment data as nested
     * JSON, followed by goods id, the chosen pay_method and pay_plat 1. The message field is sent
     * only when it is non-empty.
     */
    private void requestBuy() {
        ArrayList<RequestParam> list = new ArrayList<>();
        JSONObject infoObject = new JSONObject();
        try {
            infoObject.put("patient_name", mModel.getPatientName());
            infoObject.put("patient_id_card", mModel.getPatientIDCard());
            infoObject.put("patient_mobile", mModel.getPatientPhone());
            infoObject.put("last_menstrual_date", mModel.getLastMenstruation());
            infoObject.put("treat_date", mModel.getTreatDate());
            infoObject.put("treat_time_type", mModel.getTreatTimeType());
            if (!TextUtils.isEmpty(mModel.getMessage())) {
                infoObject.put("message", mModel.getMessage());
            }
        } catch (JSONException e) {
            // If a put fails, the stack trace is printed and the request still goes out with the
            // fields added so far.
            e.printStackTrace();
        }
        list.add(new RequestParam("appoint_info", infoObject));
        list.add(new RequestParam("goods_id", mModel.getId()));
        list.add(new RequestParam("pay_method", payMethod));
        list.add(new RequestParam("pay_plat", 1));

        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.BUY_ACCOMPANY, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Once the activity is finishing, the response is dropped without touching dialogs
                // or launching a payment.
                if (isFinishing()) return;
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        // A success response without data ends with only the loading dialog
                        // dismissed.
                        if (object != null) {
                            if (payMethod == 0) {
                                wechatPay(object.optJSONObject("payment_param"));
                            } else {
                                alipay(object.optString("alipay_body"));
                            }
                        }
                    } else {
                        // The server's msg is preferred; the time_out string is the fallback when
                        // msg is empty, when parsing fails, and on network failure.
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(AccompanyPayActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(AccompanyPayActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(AccompanyPayActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Runs on every path through the try, so the loading dialog is always
                    // dismissed after a parsed or failed response.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing()) return;
                DialogUtils.showToast(AccompanyPayActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }
        }, new RequestBody(list).toString(), true);
    }

    /**
     * 支付宝支付
     */
    private void alipay(String body) {
        final String orderInfo = body;   // 订单信息
        // payV2 blocks until the Alipay flow finishes, so it runs on a new thread instead of the
        // main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AccompanyPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The result goes back through mHandler so setResult, onBackPressed and toasts run
                // on the main thread.
                Message msg = new Message();
                msg.what = MESSAGE_ALI_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
