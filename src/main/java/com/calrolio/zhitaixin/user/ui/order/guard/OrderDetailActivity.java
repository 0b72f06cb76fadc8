/*
 * Shows one order handed in by the caller, fetches fuller details from the server and lets an
 * unpaid order be paid through WeChat or Alipay. onCreate reads the OrderModel, builds the views,
 * requests details and registers a pay broadcast receiver. Each details response writes into the
 * shared orderModel and calls refreshLayout, which rebuilds the status header, both lists and the
 * pay panel from that model. Paying runs requestPay or requestRenew, then wechatPay or alipay; the
 * outcome returns through PayReceiver or mHandler, and both call checkPayStatus. A confirmed
 * payment sets isPaid, which makes onBackPressed report RESULT_OK to the caller.
 */
package com.calrolio.zhitaixin.user.ui.order.guard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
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

import app.model.InfoItem;
import app.model.OrderModel;
import app.model.Progress;
import util.DateUtils;
import api.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Value of Message.what that marks an Alipay result posted from the worker thread in alipay to
     * mHandler; it is the only value handleMessage acts on.
     */
    private static final int MESSAGE_ALI_PAY = 11;

    /**
     * Stores the model under "intent_order_model", the same key onCreate reads back, and passes
     * requestCode on so the caller can receive the RESULT_OK that onBackPressed sets after a
     * confirmed payment.
     */
    public static void launch(Activity activity, OrderModel orderModel, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("intent_order_model", orderModel);
        BaseActivity.launch(activity, intent, OrderDetailActivity.class, requestCode);
    }

    /**
     * Fed a list of InfoItem rows (usage, money and totals) and replaced whole by reset on every
     * refreshLayout call.
     */
    private OrderUseInfoAdapter useInfoAdapter;
    /**
     * Fed plain text lines (order number, codes, times, pay method) and also replaced whole by
     * reset on every refreshLayout call.
     */
    private OrderDataAdapter dataAdapter;

    /**
     * Created and registered in onCreate; wechatPay sends its PayReq through it.
     */
    private IWXAPI msgApi;

    private RecyclerView rvUseInfo;
    private RecyclerView rvOrderData;

    private TextView tvOrderStatus;
    private TextView tvOrderStatusDesc;
    private ImageView ivOrderStatus;
    private TextView tvOrderName;
    private TextView tvBlueToothCode;
    private TextView tvHospital;
    private RadioGroup rgPayMethod;
    private TextView tvPay;
    private LinearLayout layoutPay;

    /**
     * Read from the launch intent in onCreate and shared by every callback: detail responses and
     * checkPayStatus write into it, and refreshLayout and initView read from it.
     */
    private OrderModel orderModel;

    private String orderNo;
    /**
     * Taken from the latest pay or renew response; checkPayStatus sends this value to the server.
     */
    private String orderId;
    /**
     * Set only when checkPayStatus gets a confirmed payment; onBackPressed reads it to choose the
     * result code.
     */
    private boolean isPaid = false;

    /**
     * 0 when the WeChat radio button is checked and 1 for any other choice. It is sent as
     * pay_method and is read again in the pay and renew responses to pick wechatPay or alipay.
     */
    private int payMethod;

    /**
     * Registered in initBroadcast and unregistered in onDestroy; because initBroadcast runs in
     * onCreate, onDestroy finds it set.
     */
    PayReceiver payReceiver;

    /**
     * Reacts to the app's pay action. Only a true "intent_pay_result" triggers checkPayStatus; a
     * false or missing extra (default false) is ignored with no message to the user.
     */
    public class PayReceiver extends BroadcastReceiver {

        private PayReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.calrolio.zhitaixin.user.ACTION_PAY")) {
                boolean result = intent.getBooleanExtra("intent_pay_result", false);
                if (result) {
                    checkPayStatus();
                }
            }
        }
    }

    /**
     * payV2 blocks until the Alipay flow returns, so it runs on a new thread. The result map goes
     * back to the main thread as a MESSAGE_ALI_PAY message for mHandler to handle.
     */
    private void alipay(String str) {
        final String orderInfo = str;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = MESSAGE_ALI_PAY;
                msg.obj = result;
                // Hands the result to the handler's thread, where it is safe to touch views and
                // start requests.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Asks the server whether the order in orderId is paid. Success with data true sets isPaid and
     * payStatus 1 and reloads details. Success with data false shows check_order_fail, success
     * false shows the server message, and a parse error or network failure shows time_out. The
     * loading dialog is closed in onFailure and in the finally block, so every outcome closes it.
     */
    private void checkPayStatus() {
        DialogUtils.showLoadingDialog(this, R.string.checking_order, false, null);
        HttpManager.request(ApiUrls.checkPayStatusUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(OrderDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new SafeJSONObject(result);
                    if (json.optBoolean("success")) {
                        boolean data = json.optBoolean("data");
                        if (data) {
                            isPaid = true;
                            // payStatus must become 1 before requestOrderDetail runs. That makes
                            // it use the paid details URL, and makes refreshLayout show the paid
                            // header and hide the pay panel, since status is no longer 0.
                            orderModel.payStatus = 1;
                            requestOrderDetail();
                        } else {
                            DialogUtils.showToast(OrderDetailActivity.this, R.string.check_order_fail, Toast.LENGTH_SHORT);
                        }
                    } else {
                        DialogUtils.showToast(OrderDetailActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(OrderDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, orderId).toString(), true);
    }

    /**
     * Built during activity construction with the no-argument Handler constructor, so it uses the
     * looper of the thread that constructs the activity. The cast of msg.obj relies on alipay
     * always putting the payV2 result map there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ALI_PAY:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkPayStatus();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        DialogUtils.showToast(OrderDetailActivity.this, payResult.getMemo(),Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    };

    /**
     * The filter holds only the app's pay action, so PayReceiver gets nothing else from this
     * registration.
     */
    private void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calrolio.zhitaixin.user.ACTION_PAY");
        payReceiver = new PayReceiver();
        registerReceiver(payReceiver, filter);
    }

    /**
     * Binds views and adapters, then sets the order title from orderModel.serviceItem, so
     * orderModel must already be set. A serviceItem outside 0 to 4 leaves the title text from the
     * layout.
     */
    private void initView() {
        setContentView(R.layout.activity_order_detail);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back arrow goes through onBackPressed so the isPaid result code
                // is also set on this path.
                onBackPressed();
            }
        });
        rvUseInfo = findViewById(R.id.rvOrderUseInfo);
        rvOrderData = findViewById(R.id.rvOrderData);

        tvOrderStatus = findViewById(R.id.tvOrderStatus);
        tvOrderStatusDesc = findViewById(R.id.tvOrderStatusDesc);
        ivOrderStatus = findViewById(R.id.ivOrderStatus);
        tvOrderName = findViewById(R.id.tvOrderName);
        tvBlueToothCode = findViewById(R.id.tvBlueToothCode);
        tvHospital = findViewById(R.id.tvHospital);
        rgPayMethod = findViewById(R.id.rgPayMethod);
        tvPay = findViewById(R.id.tvPay);
        layoutPay = findViewById(R.id.layoutPay);

        tvOrderName.getPaint().setFakeBoldText(true);
        tvOrderStatus.getPaint().setFakeBoldText(true);
        TextView orderData = findViewById(R.id.tvOrderData);
        orderData.getPaint().setFakeBoldText(true);

        useInfoAdapter = new OrderUseInfoAdapter(this);
        dataAdapter = new OrderDataAdapter(this);
        rvUseInfo.setAdapter(useInfoAdapter);
        rvUseInfo.setLayoutManager(new LinearLayoutManager(OrderDetailActivity.this, RecyclerView.VERTICAL, false));
        rvOrderData.setAdapter(dataAdapter);
        rvOrderData.setLayoutManager(new LinearLayoutManager(OrderDetailActivity.this, RecyclerView.VERTICAL, false));
        // Each decoration call recomputes the offset, and the first row keeps no top spacing, so
        // the list starts flush with its header.
        rvOrderData.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // every item except the first one gets a top spacing
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = CommonUtils.dp2px(OrderDetailActivity.this,10);
                }
            }
        });

        int type = orderModel.serviceItem;
        if (type == 0) {
            tvOrderName.setText(R.string.guard_service);
        } else if (type == 1) {
            tvOrderName.setText(R.string.service_interpret);
        } else if (type == 2) {
            tvOrderName.setText(R.string.service_renew);
        } else if (type == 3) {
            tvOrderName.setText(R.string.service_material);
        } else if (type == 4) {
            tvOrderName.setText(R.string.guard_medical_cummerbund);
        }
    }

    /**
     * Rebuilds all order-dependent views from orderModel. The guard returns without touching
     * anything when the views are not bound yet.
     */
    private void refreshLayout() {
        if (tvOrderStatus == null) {
            return;
        }
        // payStatus -1 means refunded, and its text and icon are chosen by refundStatus 2, 0 or 1.
        // Status 1 shows paid and 0 shows unpaid. Any other value leaves the header as it was.
        int status = orderModel.payStatus;
        if (status == -1) {
            int refundStatus = orderModel.refundStatus;
            if (refundStatus == 2) {
                tvOrderStatus.setText(R.string.order_status_refund);
                tvOrderStatusDesc.setText(R.string.order_status_refund_des);
                ivOrderStatus.setBackgroundResource(R.mipmap.order_status_complete);
            } else if (refundStatus == 0) {
                tvOrderStatus.setText(R.string.order_status_unrefund);
                tvOrderStatusDesc.setText(R.string.order_status_unrefund_des);
                ivOrderStatus.setBackgroundResource(R.mipmap.order_status_wait);
            } else if (refundStatus == 1) {
                tvOrderStatus.setText(getString(R.string.order_status_part_refund));
                tvOrderStatusDesc.setText(R.string.order_status_refund_des);
                ivOrderStatus.setBackgroundResource(R.mipmap.order_status_complete);
            }
        } else if (status == 1) {
            tvOrderStatus.setText(R.string.order_status_paid);
            tvOrderStatusDesc.setText(R.string.order_status_paid_des);
            ivOrderStatus.setBackgroundResource(R.mipmap.order_type_complete);
        } else if (status == 0) {
            tvOrderStatus.setText(R.string.order_status_unpaid);
            tvOrderStatusDesc.setText(R.string.order_status_unpay_des);
            ivOrderStatus.setBackgroundResource(R.mipmap.order_status_wait);
        }

        tvBlueToothCode.setText(getString(R.string.bluetooth_code) + orderModel.bluetoothCode);
        tvHospital.setText(getString(R.string.hospital_info) + orderModel.hospitalName);

        // The list has one of two shapes. For a non-refund order it holds rows for each detail
        // plus a highlighted total. For a refund order it holds usage time, should-refund and a
        // highlighted already-refunded row.
        List<InfoItem> infoItems = new ArrayList<InfoItem>();
        if (orderModel.payStatus != -1) {
            List<Progress> details = orderModel.details;
            // details is iterated without a null check, so it must already be set, either in the
            // caller's model or by a details response that carried orderDetailList.
            for (int i = 0; i < details.size() ; i++) {
                Progress progress = details.get(i);
                // Rent rows depend on orderType. Type 0 shows usage time and then rent money;
                // other types show rent money and then days. Example: amount 30 and money 99.0
                // give "30天" and "￥99.0", unless fullPregnant replaces the time value.
                if (progress.payItem == 0) {//租金
                    if (orderModel.orderType == 0) {
                        InfoItem infoItem = new InfoItem();
                        infoItem.title = getString(R.string.use_time);
                        if (orderModel.fullPregnant)  {
                            infoItem.value = getString(R.string.full_pregnant);
                        } else {
                            infoItem.value = progress.amount + "天";
                        }
                        infoItems.add(infoItem);
                        InfoItem infoItemMoney = new InfoItem();
                        infoItemMoney.title = getString(R.string.rent_money);
                        // Concatenating a float uses Float.toString, so 99 shows as "￥99.0".
                        infoItemMoney.value = "￥" + progress.money;
                        infoItems.add(infoItemMoney);
                    } else {
                        InfoItem infoItem = new InfoItem();
                        infoItem.title = getString(R.string.rent_money);
                        infoItem.value = "￥" + progress.money;
                        infoItems.add(infoItem);
                        InfoItem infoItemTime = new InfoItem();
                        infoItemTime.title = getString(R.string.days);
                        infoItemTime.value = progress.amount + "天";
                        infoItems.add(infoItemTime);
                    }
                } else if (progress.payItem == 1) {//押金
                    InfoItem infoItem = new InfoItem();
                    infoItem.title = getString(R.string.deposit_money);
                    infoItem.value = "￥" + progress.money;
                    infoItems.add(infoItem);
                }
                // For serviceItem 0, each extra item is one row with the count in its title and
                // the money as value. Otherwise it becomes two rows, unit price and count.
                // Example: payItem 2, amount 3, money 30, unitPrice 10 gives a title ending in
                // "（3次)" with "￥30.0", or else "10.0元/次" and "3次".
                if (orderModel.serviceItem == 0) {
                    if (progress.payItem == 2) {//解码
                        InfoItem infoItem = new InfoItem();
                        infoItem.title = getString(R.string.interpret_service) + "（" + progress.amount + "次)";
                        infoItem.value = "￥" + progress.money;
                        infoItems.add(infoItem);
                    } else if (progress.payItem == 3) {//耦合剂
                        InfoItem infoItem = new InfoItem();
                        infoItem.title = getString(R.string.coupling_agent) + "（" + progress.amount + "支)";
                        infoItem.value = "￥" + progress.money;
                        infoItems.add(infoItem);
                    } else if (progress.payItem == 4) {
                        InfoItem infoItem = new InfoItem();
                        infoItem.title = getString(R.string.buy_cummerbund) + "（" + progress.amount + "包)";
                        infoItem.value = "￥" + progress.money;
                        infoItems.add(infoItem);
                    }
                } else {
                    if (progress.payItem == 2) {//解码
                        InfoItem infoItem = new InfoItem();
                        infoItem.title = getString(R.string.interpret_service);
                        infoItem.value = progress.unitPrice + "元/次";
                        infoItems.add(infoItem);
                        InfoItem infoItemCount = new InfoItem();
                        infoItemCount.title = getString(R.string.count);
                        infoItemCount.value = progress.amount + "次";
                        infoItems.add(infoItemCount);
                    } else if (progress.payItem == 3) {//耦合剂
                        InfoItem infoItem = new InfoItem();
                        infoItem.title = getString(R.string.material_unit_price);
                        infoItem.value = progress.unitPrice + "元";
                        infoItems.add(infoItem);
                        InfoItem infoItemCount = new InfoItem();
                        infoItemCount.title = getString(R.string.amount);
                        infoItemCount.value = progress.amount + "支";
                        infoItems.add(infoItemCount);
                    } else if (progress.payItem == 4) {
                        InfoItem infoItem = new InfoItem();
                        infoItem.title = getString(R.string.cummerbund_unit_price);
                        infoItem.value = progress.unitPrice + "元";
                        infoItems.add(infoItem);
                        InfoItem infoItemCount = new InfoItem();
                        infoItemCount.title = getString(R.string.amount);
                        infoItemCount.value = progress.amount + "包";
                        infoItems.add(infoItemCount);
                    }
                }
            }
            // The total shows the server's totalMoney as given and is not summed from the rows
            // above.
            InfoItem infoItemTotal = new InfoItem();
            infoItemTotal.highlight = true;
            infoItemTotal.title = getString(R.string.total);
            infoItemTotal.value = "￥" + orderModel.totalMoney;
            infoItems.add(infoItemTotal);
        } else {
            // In the refund branch, usage days and refunded money come from the refund details
            // response. refundMoney is never set by a response in this class, so it keeps whatever
            // value the caller's model had.
            InfoItem infoItem = new InfoItem();
            infoItem.title = getString(R.string.use_time);
            if (orderModel.fullPregnant)  {
                infoItem.value = getString(R.string.full_pregnant);
            } else {
                infoItem.value = orderModel.useDays + "天";
            }
            infoItems.add(infoItem);
            InfoItem infoItemTime = new InfoItem();
            infoItemTime.title = getString(R.string.should_refund);
            infoItemTime.value = "￥" + orderModel.refundMoney;
            infoItems.add(infoItemTime);
            InfoItem infoItemTotal = new InfoItem();
            infoItemTotal.highlight = true;
            infoItemTotal.title = getString(R.string.already_refund);
            infoItemTotal.value = "￥" + orderModel.refundedMoney;
            infoItems.add(infoItemTotal);
        }
        useInfoAdapter.reset(infoItems);

        // Each line is added only when its value is present: order number and service code when
        // non-empty, each time when non-zero, and pay method when not -1.
        List<String> infos = new ArrayList<>();
        if (!CommonUtils.isEmpty(orderModel.orderNo)) {
            infos.add(getString(R.string.order_code) + orderModel.orderNo);
        }

        if (!CommonUtils.isEmpty(orderModel.serviceCode)) {
            infos.add(getString(R.string.service_code_) + orderModel.serviceCode);
        }

        if (orderModel.payTime != 0) {
            infos.add(getString(R.string.order_pay_time) + DateUtils.format(orderModel.payTime, "yyyy-MM-dd HH:mm"));
        }
        if (orderModel.rebackTime != 0) {
            infos.add(getString(R.string.reback_time) + DateUtils.format(orderModel.rebackTime, "yyyy-MM-dd HH:mm"));
        }
        if (orderModel.refundTime != 0) {
            infos.add(getString(R.string.refund_time) + DateUtils.format(orderModel.refundTime, "yyyy-MM-dd HH:mm"));
        }
        if (orderModel.payMethod != -1) {
            // 0 is WeChat, 1 is Alipay and 2 is offline; any other value other than -1, such as 5,
            // shows as free.
            String method = orderModel.payMethod == 0 ? getString(R.string.wechat_pay)
                    : orderModel.payMethod == 1 ? getString(R.string.alipay_pay)
                    : orderModel.payMethod == 2 ? getString(R.string.offline_pay)
                    : getString(R.string.free);
            infos.add(getString(R.string.pay_method_) + method);
        }
        dataAdapter.reset(infos);

        // The pay panel appears only for unpaid orders. The listener is re-installed and the
        // selection reset to WeChat on every refresh.
        if (orderModel.payStatus == 0) {
            layoutPay.setVisibility(View.VISIBLE);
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
            // check runs after the listener is set so payMethod follows the shown selection. If
            // WeChat was already checked there is no callback, and payMethod already holds 0 from
            // the earlier one.
            rgPayMethod.check(R.id.rbWechatPay);
            tvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This dialog is closed by the pay or renew response handlers, in onFailure or
                    // in finally.
                    DialogUtils.showLoadingDialog(OrderDetailActivity.this, R.string.getting_order);
                    // orderType 0 pays a new service through service_id; any other type renews the
                    // existing order through order_id.
                    if (orderModel.orderType == 0) {
                        requestPay();
                    } else {
                        requestRenew();
                    }
                }
            });
        } else {
            layoutPay.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the endpoint by payStatus: -1 loads refund details, any other value loads order
     * details, and both send orderModel.orderId. A success that carries data copies its fields
     * into orderModel and refreshes. Success without data does nothing. A server message is shown
     * only when it is non-empty, and network or parse failures show time_out. No dialog is opened
     * here.
     */
    private void requestOrderDetail() {
        if (orderModel.payStatus != -1) {
            HttpManager.request(ApiUrls.orderDetailUrl, new MainThreadResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String errorResponse) {
                    DialogUtils.showToast(OrderDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new SafeJSONObject(result);
                        if (json.optBoolean("success")) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                orderModel.bluetoothCode = data.optString("bluetooth_code");
                                orderModel.hospitalName = data.optString("hospital_name");
                                orderModel.hospitalInterpretChargeType = data.optInt("hospital_interpret_charge_type");

                                // The detail list is replaced only when the response has
                                // orderDetailList; otherwise the earlier list stays and
                                // refreshLayout iterates it.
                                JSONArray array = data.optJSONArray("orderDetailList");
                                if (array != null) {
                                    List<Progress> progress = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.optJSONObject(i);
                                        if (item != null) {
                                            Progress item1 = new Progress();
                                            item1.payItem = item.optInt("pay_item");
                                            item1.amount = item.optInt("amount");
                                            // org.json optDouble returns NaN for a missing or
                                            // non-numeric field, and that NaN survives the float
                                            // cast.
                                            item1.money = (float) item.optDouble("money");
                                            item1.orderDetailId = item.optString("order_detail_id");
                                            item1.payChannel = item.optInt("pay_channel");
                                            item1.unitPrice = (float) item.optDouble("unit_price");
                                            progress.add(item1);
                                        }
                                    }
                                    orderModel.details = progress;
                                }
                                // If pkg_info is absent, fullPregnant keeps its earlier value. If
                                // present, only is_full_pregnant equal to 1 sets it true; a
                                // missing field defaults to 0 and gives false.
                                JSONObject fullPregnant = data.optJSONObject("pkg_info");
                                if (fullPregnant != null) {
                                    orderModel.fullPregnant = fullPregnant.optInt("is_full_pregnant", 0) == 1;
                                }
                                refreshLayout();
                            }
                        } else  {
                            if (!TextUtils.isEmpty(json.optString("msg"))) {
                                DialogUtils.showToast(OrderDetailActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (JSONException e) {
                        DialogUtils.showToast(OrderDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                }
            }, new RequestBody(true, orderModel.orderId).toString(), true);

        } else {
            HttpManager.request(ApiUrls.refundOrderDetailUrl, new MainThreadResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String errorResponse) {
                    DialogUtils.showToast(OrderDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new SafeJSONObject(result);
                        if (json.optBoolean("success")) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                orderModel.bluetoothCode = data.optString("bluetooth_code");
                                orderModel.hospitalName = data.optString("hospital_name");
                                // The refund response updates usage days and refunded money but
                                // not the order details, which this branch of refreshLayout does
                                // not read.
                                orderModel.useDays = data.optInt("use_days");
                                orderModel.refundedMoney = (float) data.optDouble("refunded_money");

                                refreshLayout();
                            }
                        } else  {
                            if (!TextUtils.isEmpty(json.optString("msg"))) {
                                DialogUtils.showToast(OrderDetailActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (JSONException e) {
                        DialogUtils.showToast(OrderDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                }
            }, new RequestBody(true, orderModel.orderId).toString(), true);
        }

    }

    /**
     * Creates a payment for orderModel.serviceId with the chosen pay_method. On success it starts
     * the WeChat or Alipay flow from the returned data and keeps the returned order id for
     * checkPayStatus. The loading dialog opened by the pay button is closed in onFailure and in
     * finally.
     */
    private void requestPay() {
        HttpManager.request(ApiUrls.payUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(OrderDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new SafeJSONObject(result);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // payMethod is read again when the response arrives, so the SDK used
                            // follows the radio choice at that moment, while the request carried
                            // the value from when it was sent.
                            if (payMethod == 0) {
                                JSONObject param = data.optJSONObject("payment_param");
                                wechatPay(param);
                            } else {
                                alipay(data.optString("body"));
                            }
                            // orderNo and orderId are set right after starting the payment. The
                            // payment result arrives later through mHandler or the pay broadcast,
                            // both on the main thread, and checkPayStatus sends this orderId, not
                            // orderModel.orderId.
                            orderNo = data.optString("order_no");
                            orderId = data.optString("order_id");
                        }
                    } else  {
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(OrderDetailActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(OrderDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam[]{
                new RequestParam("pay_method", payMethod),
                new RequestParam("service_id", orderModel.serviceId)
        }).toString(), true);
    }

    /**
     * Same flow as requestPay, but it posts the existing order_id and reads the Alipay order
     * string from "alipay_body" instead of "body".
     */
    private void requestRenew() {
        HttpManager.request(ApiUrls.renewUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(OrderDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new SafeJSONObject(result);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            DialogUtils.cancelLoadingDialog();
                            if (payMethod == 0) {
                                JSONObject param = data.optJSONObject("payment_param");
                                wechatPay(param);
                            } else {
                                alipay(data.optString("alipay_body"));
                            }
                            orderNo = data.optString("order_no");
                            orderId = data.optString("order_id");
                        }
                    } else  {
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(OrderDetailActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(OrderDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam[]{
                new RequestParam("pay_method", payMethod),
                new RequestParam("order_id", orderModel.orderId)
        }).toString(), true);
    }

    /**
     * Copies the seven signing fields from payment_param into a PayReq and sends it. A missing key
     * becomes an empty string through optString. The outcome is not read here; in this activity a
     * WeChat result is picked up only by PayReceiver.
     */
    private void wechatPay(JSONObject param) {
        PayReq req = new PayReq();
        req.appId = param.optString("appid");
        req.partnerId = param.optString("partnerid");
        req.prepayId = param.optString("prepayid");
        req.packageValue = param.optString("package");
        req.nonceStr = param.optString("noncestr");
        req.timeStamp = param.optString("timestamp");
        req.sign = param.optString("sign");
        msgApi.sendReq(req);
    }

    /**
     * Reports RESULT_OK only after checkPayStatus confirmed a payment. Otherwise Android's default
     * result, RESULT_CANCELED, reaches the caller.
     */
    @Override
    public void onBackPressed() {
        if (isPaid) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        msgApi = WXAPIFactory.createWXAPI(this, null);
        // Registration happens here, before any pay button press can reach wechatPay and send
        // through msgApi.
        msgApi.registerApp("WECHAT_APP_ID");

        // orderModel must be read before initView, which reads orderModel.serviceItem. The details
        // request comes after the views exist so its callback can fill them.
        orderModel = getIntent().getParcelableExtra("intent_order_model");
        initView();
        requestOrderDetail();
        // The receiver is registered last, once orderModel and the views exist, so a pay broadcast
        // can safely run checkPayStatus.
        initBroadcast();
    }

    @Override
    public void onDestroy() {
        // Matches the registerReceiver in initBroadcast.
        unregisterReceiver(payReceiver);
        // Drops any queued Alipay result so handleMessage does not start a status check after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
