/*
 * Sells test paper. It fetches the product title, price and image from the server, lets the user
 * pick a count and fill in contact details, then orders and pays through WeChat or Alipay.
 * onCreate sets up views, requests the product info and registers PayReceiver, in that order.
 * Tapping pay calls pay; the server reply picks the payment channel and stores orderNo. An Alipay
 * result returns through mHandler and an ACTION_PAY broadcast through PayReceiver. Each leads to
 * checkPayStatus, which finishes with RESULT_OK once the server reports the order paid. No total
 * is computed locally; only the server's unit price is shown.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import session.UserSession;
import api.ApiUrls;

/**
 * @Description: 购买测试纸
 */
public class BuyTestPaperActivity extends BaseActivity {

    /**
     * Identifies the Alipay result message for mHandler; any other what value is ignored by the
     * default branch.
     */
    private static final int MESSAGE_ALI_PAY = 11;

    private SimpleDraweeView ivTestPaper;
    private TextView tvPaperName;
    private TextView tvMoney;
    private EditText etName;
    private EditText etContact;
    private EditText etMailAddress;
    private NumPicker pickerNum;
    private RadioGroup rgPayMethod;
    private IWXAPI msgApi;
    /**
     * order_no from the last successful pay reply; checkPayStatus sends it, so it stays null until
     * an order has been created.
     */
    private String orderNo;

    /**
     * Same action string and extra key as BuyMeterActivity declares; the receiver registered below
     * reacts to this action.
     */
    public static final String ACTION_PAY = "com.calrolio.zhitaixin.user.ACTION_PAY";
    public static final String INTENT_PAY_RESULT = "intent_pay_result";

    /**
     * Created as a field on the main thread, so handleMessage runs there and can show toasts and
     * start the status request.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ALI_PAY:
                    // msg.obj is the map that payV2 returned on the background thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // Only status "9000" goes on to ask the server; any other status shows the
                    // payment result's memo and leaves the order unconfirmed.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkPayStatus(ApiUrls.CHECK_ALIPAY_ORDER);
                    } else {
                        DialogUtils.showToast(BuyTestPaperActivity.this, payResult.getMemo(),
                                Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * payV2 blocks until the payment flow returns, so it runs on its own thread and passes the
     * result back through mHandler.
     */
    private void alipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BuyTestPaperActivity.this);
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
     * Shared end of both payment channels, each passing its own check url. Success plus
     * data.success_pay shows success_tips and finishes with RESULT_OK. An unpaid order shows
     * fail_tips, a false success shows msg, and a parse error shows the timeout text. Success
     * without data shows nothing.
     */
    private void checkPayStatus(String url) {
        DialogUtils.showLoadingDialog(this, R.string.checking_order, false, null);
        HttpManager.request(url, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String msgPrompt) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(BuyTestPaperActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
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
                                DialogUtils.showToast(BuyTestPaperActivity.this, dataObj.optString("success_tips"), Toast.LENGTH_SHORT);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                DialogUtils.showToast(BuyTestPaperActivity.this, dataObj.optString("fail_tips"), Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        DialogUtils.showToast(BuyTestPaperActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(BuyTestPaperActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // In finally, so the loading dialog closes on every outcome of onSuccess;
                    // onFailure closes it separately.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, orderNo).toString(), true);
    }

    private void initView() {
        setContentView(R.layout.activity_buy_test_paper);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivTestPaper = (SimpleDraweeView) findViewById(R.id.ivTestPaper);
        tvPaperName = ((TextView) findViewById(R.id.tvPaperName));
        tvMoney = ((TextView) findViewById(R.id.tvMoney));
        etName = ((EditText) findViewById(R.id.etName));
        etContact = ((EditText) findViewById(R.id.etContact));
        etMailAddress = ((EditText) findViewById(R.id.etMailAddress));
        pickerNum = ((NumPicker) findViewById(R.id.pickNum));
        rgPayMethod = ((RadioGroup) findViewById(R.id.rgPayMethod));
        tvPaperName.getPaint().setFakeBoldText(true);
        // WeChat is checked by default; pay sends pay_method 0 for it and 1 for any other checked
        // button.
        rgPayMethod.check(R.id.rbWechatPay);

        UserSession userEntity = UserSession.getInstance();
        // Name and address are filled only when the session values are non-empty; mobile is always
        // copied.
        if (!CommonUtils.isEmpty(userEntity.realName)) {
            etName.setText(userEntity.realName);
        }
        etContact.setText(userEntity.mobile);
        if (!CommonUtils.isEmpty(userEntity.address)) {
            etMailAddress.setText(userEntity.address);
        }

        findViewById(R.id.tvPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    /**
     * The request body is built from the form at the moment of the tap. Only the pay method,
     * address, mobile, name and the picker's count are sent, with no amount.
     */
    private void pay() {
        DialogUtils.showLoadingDialog(this, R.string.getting_order);
        HttpManager.request(ApiUrls.BUY_TEST_PAPER_ORDER, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String msgPrompt) {
                DialogUtils.showToast(BuyTestPaperActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            // A payment_param object selects WeChat. Otherwise the reply is
                            // treated as Alipay and alipay_body is handed to alipay as a string.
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
                        DialogUtils.showToast(BuyTestPaperActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(BuyTestPaperActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(BuyTestPaperActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(
                new RequestParam("pay_method", rgPayMethod.getCheckedRadioButtonId() ==
                        R.id.rbWechatPay ? 0 : 1),
                new RequestParam("address", etMailAddress.getText().toString()),
                new RequestParam("mobile", etContact.getText().toString()),
                new RequestParam("name", etName.getText().toString()),
                new RequestParam("test_paper_count", pickerNum.getNum())
        ).toString(), true);
    }

    /**
     * Fills the product views from the server. onFailure is empty, so on a failed request the
     * title, price and image stay as the layout sets them. onCreate calls this after initView
     * because the reply writes into views found there.
     */
    private void requestGoodsInfo() {
        HttpManager.request(ApiUrls.TEST_PAPER_GOODS_INFO, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String msgPrompt) {
            }

            @Override
            public void onSuccess(String content) {
                try {
                    // Nothing below is written when the image view was not found.
                    if (ivTestPaper == null) {
                        return;
                    }
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            tvPaperName.setText(dataObj.optString("test_paper_goods_title"));
                            // The price is shown exactly as the server's string, with a ￥ prefix
                            // and no rounding.
                            tvMoney.setText("￥" + dataObj.optString("test_paper_price"));
                            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                            // Passing the current controller lets Fresco reuse it instead of
                            // building a fresh one for this view.
                            controllerBuilder.setOldController(ivTestPaper.getController());
                            // Only onFinalImageSet acts. The other callbacks are empty, so a
                            // failed load leaves the view at its layout size.
                            controllerBuilder.setControllerListener(new ControllerListener<ImageInfo>() {
                                @Override
                                public void onFailure(String id, Throwable throwable) {

                                }

                                @Override
                                public void onIntermediateImageFailed(String id, Throwable throwable) {

                                }

                                @Override
                                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                }

                                @Override
                                public void onRelease(String id) {

                                }

                                @Override
                                public void onSubmit(String id, Object callerContext) {

                                }

                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                    // Only the width is changed; the height stays as the layout
                                    // gives it. The new width is what keeps the image's aspect
                                    // ratio if it is shown realWidth pixels tall.
                                    ViewGroup.LayoutParams layoutParams = ivTestPaper.getLayoutParams();
                                    int realWidth = CommonUtils.dp2px(BuyTestPaperActivity.this, 230);
                                    // Integer arithmetic: multiplying before dividing keeps
                                    // precision. With width 400, height 200 and realWidth 690, the
                                    // width becomes 400 * 690 / 200 = 1380. A zero height throws
                                    // ArithmeticException.
                                    layoutParams.width = imageInfo.getWidth() * realWidth / imageInfo.getHeight();
                                    ivTestPaper.setLayoutParams(layoutParams);
                                }
                            });
                            DraweeController draweeController = controllerBuilder
                                    .setUri(Uri.parse(dataObj.optString("test_paper_goods_image"))).build();
                            ivTestPaper.setController(draweeController);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Copies the server's payment fields one by one into a PayReq and hands it to the WeChat SDK;
     * missing keys become empty strings through optString. No result comes back here; the WeChat
     * order check runs from PayReceiver.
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
        // Created and registered once per activity; wechatPay reuses msgApi for every request.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        initView();
        requestGoodsInfo();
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
        // Undoes the registration from initBroadcast. Clearing pending messages stops a late
        // Alipay result from starting a status check after the activity is torn down.
        unregisterReceiver(payReceiver);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    PayReceiver payReceiver;
    /**
     * Inner class so it can call this activity's checkPayStatus; only ACTION_PAY with
     * INTENT_PAY_RESULT set to true triggers the WeChat order check.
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
