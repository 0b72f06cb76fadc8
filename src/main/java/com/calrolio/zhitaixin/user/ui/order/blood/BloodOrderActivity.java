/*
 * Shows the user's blood-sugar-meter orders in five swipeable tabs, each with its own list,
 * adapter and pull-to-refresh layout, and runs per-order actions (delete, confirm receipt, repay)
 * against the server. Selecting a tab points the shared fields mOrderAdapter, rvOrderList,
 * tvOrderNull and refreshLayout at that tab's views and sets curState, so every later request,
 * refresh and payment result acts on the visible tab. requestOrder loads pages with a shared page
 * counter and drops responses that arrive after the tab has changed. Repaying fetches payment
 * parameters and then hands off to either the Alipay SDK on a worker thread or the WeChat SDK.
 * Both payment paths end in checkPayStatus, which marks the order at repayPosition as paid in the
 * visible list.
 */
package com.calrolio.zhitaixin.user.ui.order.blood;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.guardservice.PayResult;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.model.BloodOrderModel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import api.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodOrderActivity extends BaseActivity {
    /**
     * Broadcast action PayReceiver listens for; the receiver is registered as not exported, so
     * only this app's own broadcasts reach it.
     */
    public static final String ACTION_PAY = "com.calrolio.zhitaixin.user.ACTION_PAY";
    /**
     * Boolean extra read from an ACTION_PAY broadcast; when it is absent, the payment is treated
     * as failed.
     */
    public static final String INTENT_PAY_RESULT = "intent_pay_result";
    private List<View> listOrderView;
    private List<BloodOrderAdapter> listOrderAdapter;
    private ViewPager vpOrder;
    private RadioGroup rgOrderMenu;
    private RecyclerView rvOrderList;
    private BloodOrderAdapter mOrderAdapter;
    private TextView tvOrderNull;
    private RefreshLayout refreshLayout;
    /**
     * Status filter sent as query_status: -1 means no filter (all orders), and 0 to 3 follow tab
     * positions 1 to 4.
     */
    private int curState = -1;
    /**
     * Position, in the adapter of the tab shown when repay was tapped, of the order being repaid;
     * checkPayStatus later reads this position.
     */
    private int repayPosition = -1;
    /**
     * Request code checked in onActivityResult before the current tab is reloaded.
     */
    private final int REQUEST_CODE_DETAIL = 2201;
    private IWXAPI msgApi;
    private static final int MESSAGE_ALI_PAY = 2011;
    /**
     * The handler is created on the main thread as a field initializer, so it carries the Alipay
     * result from the worker thread back to the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ALI_PAY:
                    /*返回结果*/
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // The code treats only result status "9000" as a successful payment; every
                    // other status just shows the SDK's memo text.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkPayStatus(ApiUrls.ALIPAY);
                    } else {
                        //支付失败
                        DialogUtils.showToast(BloodOrderActivity.this, payResult.getMemo(), Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    };

    /**
     * Runs the blocking PayTask.payV2 call off the main thread and posts its result map to
     * mHandler as MESSAGE_ALI_PAY.
     */
    private void alipay(final String orderInfo) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {

                PayTask alipay = new PayTask(BloodOrderActivity.this);
                // The second argument asks the SDK to show its loading UI while the payment runs.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = MESSAGE_ALI_PAY;
                msg.obj = result;
                // Handing the result to mHandler moves the follow-up work off the worker thread,
                // because checkPayStatus touches the adapter and views.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Updates the list without contacting the server: it sets status 1 on the order at
     * repayPosition in mOrderAdapter, the adapter of whatever tab is shown when the result
     * arrives, and rebinds it, so repayPosition must still point at that order.
     */
    private void checkPayStatus(String payWay) {
        //支付成功
        BloodOrderModel orderModel = (BloodOrderModel) mOrderAdapter.getItem(repayPosition);
        orderModel.status = 1;
        mOrderAdapter.set(repayPosition, orderModel);
    }

    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PAY);
        payReceiver = new PayReceiver();
        // Must be paired with the unregisterReceiver call in onDestroy, since the receiver holds a
        // reference to this activity.
        ContextCompat.registerReceiver(this, payReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public class PayReceiver extends BroadcastReceiver {

        private PayReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a successful result changes anything; a failed or cancelled payment is ignored
            // here.
            if (intent.getAction().equals(ACTION_PAY)) {
                //微信支付成功以及失败的回调
                boolean isSuc = intent.getBooleanExtra(INTENT_PAY_RESULT, false);
                if (isSuc) {
                    checkPayStatus(ApiUrls.WX_PAY);
                }
            }
        }
    }

    /**
     * Kept as a field so onDestroy can unregister the same instance that initBroadcast registered.
     */
    PayReceiver payReceiver;

    private void initView() {
        setContentView(R.layout.activity_blood_order);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vpOrder = findViewById(R.id.vpOrder);

        listOrderView = new ArrayList<>();
        listOrderAdapter = new ArrayList<>();
        // Builds one page per tab (five in all); the index here matches the tab positions handled
        // in onPageSelected.
        for (int i = 0; i < 5; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.fragment_order, null, false);
            final BloodOrderAdapter orderAdapter = new BloodOrderAdapter(this);
            orderAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void OnClick(int position) {
                    // Opens the detail screen for the tapped order of this tab's adapter.
                    BloodOrderDetailActivity.launch(BloodOrderActivity.this, (BloodOrderModel) orderAdapter.getItem(position), 0);
                }
            });

            orderAdapter.setMoreItemClickListener(new BloodOrderAdapter.OnMoreItemClickListener() {
                @Override
                public void onDelete(int position) {
                    requestDelete(orderAdapter, position);
                }

                @Override
                public void onReceipt(int position) {
                    requestReceipt(orderAdapter, position);
                }

                @Override
                public void onRepay(int position) {
                    // The position is stored before the network call, because the payment result
                    // arrives later through a different path and only repayPosition links it back
                    // to the order.
                    repayPosition = position;
                    requestRepay(orderAdapter, position);
                }
            });

            listOrderAdapter.add(orderAdapter);

            // These shared fields are overwritten on every pass of the loop; after it ends they
            // are reset to page 0.
            rvOrderList = view.findViewById(R.id.rvOrderList);
            tvOrderNull = view.findViewById(R.id.tvOrderNull);

            refreshLayout = view.findViewById(R.id.refreshLayout);
            // Both listeners read curState and the shared fields when they fire rather than when
            // they are set up, so they act on the visible tab, which is the one whose layout the
            // user pulled.
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // A refresh starts again from page 1 without the blocking loading dialog,
                    // because the pull indicator already shows progress.
                    requestOrder(curState, false, false);
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    requestOrder(curState, false, true);
                }
            });

            rvOrderList.setAdapter(orderAdapter);
            rvOrderList.setLayoutManager(new LinearLayoutManager(BloodOrderActivity.this, RecyclerView.VERTICAL, false));
            // Adds a 10dp bottom gap below each order card.
            rvOrderList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    //上下间隔
                    outRect.bottom = CommonUtils.dp2px(BloodOrderActivity.this, 10.0F);
                }
            });
            listOrderView.add(view);
        }

        // The initial page is set before the page-change listener exists, so page 0 is loaded by
        // the requestOrder call in onCreate, not by onPageSelected.
        vpOrder.setAdapter(new OrderPager());
        vpOrder.setCurrentItem(0);

        // Points the shared fields at the first tab so the first request and refresh act on its
        // views.
        mOrderAdapter = listOrderAdapter.get(0);
        rvOrderList = listOrderView.get(0).findViewById(R.id.rvOrderList);
        tvOrderNull = listOrderView.get(0).findViewById(R.id.tvOrderNull);
        refreshLayout = listOrderView.get(0).findViewById(R.id.refreshLayout);

        vpOrder.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Looks up the views again, by id, inside the selected page, so the later response
                // handlers update the correct tab.
                View view = listOrderView.get(position);
                rvOrderList = view.findViewById(R.id.rvOrderList);
                tvOrderNull = view.findViewById(R.id.tvOrderNull);
                refreshLayout = view.findViewById(R.id.refreshLayout);

                mOrderAdapter = listOrderAdapter.get(position);
                // Clearing before the reload drops any rows left from an earlier visit to this
                // tab.
                mOrderAdapter.clear();
                // Maps the page to a status filter, for example position 2 gives curState 1; it
                // also checks the matching radio button, which runs onCheckedChanged and calls
                // vpOrder.setCurrentItem with this same position.
                if (position == 0) {
                    rgOrderMenu.check(R.id.rbOrderAll);
                    curState = -1;
                } else if (position == 1) {
                    rgOrderMenu.check(R.id.rbOrderUnpaid);
                    curState = 0;
                } else if (position == 2) {
                    rgOrderMenu.check(R.id.rbOrderUnreceived);
                    curState = 1;
                } else if (position == 3) {
                    rgOrderMenu.check(R.id.rbOrderComplete);
                    curState = 2;
                } else if (position == 4) {
                    rgOrderMenu.check(R.id.rbOrderCanceled);
                    curState = 3;
                }
                // Each tab switch reloads page 1 with the loading dialog shown.
                requestOrder(curState, true, false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        rgOrderMenu = findViewById(R.id.rgOrderMenu);
        rgOrderMenu.check(R.id.rbOrderAll);
        // Relies on the radio buttons being the group's only children and being in the same order
        // as the pages: the index of the checked child becomes the page index.
        rgOrderMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rbMenu = (RadioButton) group.getChildAt(i);
                    if (rbMenu.isChecked()) {
                        // Changing the page fires onPageSelected, which sets the filter and loads
                        // the data.
                        vpOrder.setCurrentItem(i);
                    }
                }
            }
        });
    }

    /**
     * Sends the order id to the delete endpoint; on success it removes the row at the position
     * captured when delete was tapped, and on any failure it shows a toast and keeps the row.
     */
    private void requestDelete(final BloodOrderAdapter adapter, final int position) {
        final BloodOrderModel orderModel = (BloodOrderModel) adapter.getItem(position);
        //显示加载中弹框
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.DELETE_ORDER, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(BloodOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {
                        // Removes the row by its stored position, so the list must not have
                        // changed between the tap and the response.
                        adapter.remove(position);
                    } else {
                        //包含有错误信息
                        if (!TextUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(BloodOrderActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(BloodOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(BloodOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, orderModel.id).toString(), true);
    }

    /**
     * Loads one page of orders for the given status; loadMore false restarts at page 1 and
     * replaces the list, true appends the next page.
     */
    private void requestOrder(int state, boolean showLoading, final boolean loadMore) {
        //显示加载中弹框
        if (showLoading) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        // curPage and pageSize are shared fields, and curPage is advanced on each successful
        // response further down.
        if (!loadMore) {
            //从第一页开始
            curPage = 1;
        }
        // Captures the adapter of the visible tab so that a response arriving after a tab switch
        // is skipped instead of filling the wrong list.
        final BloodOrderAdapter requestAdapter = mOrderAdapter;

        List<RequestParam> requestParams = new ArrayList<>();

        requestParams.add(new RequestParam("page", curPage));
        requestParams.add(new RequestParam("pageSize", pageSize));
        //0未支付 1待收货 2已完成 3已取消
        if (state != -1) {
            // Omitting query_status, as for curState -1, asks for orders of every status.
            requestParams.add(new RequestParam("query_status", state));
        }

        HttpManager.request(ApiUrls.RQUEST_ORDER, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                DialogUtils.showToast(BloodOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {
                        // A stale response from the previous tab is dropped here; note that
                        // refreshLayout is then left in its refreshing or loading state.
                        if (mOrderAdapter != null && mOrderAdapter == requestAdapter) {
                            JSONObject jsonData = object.optJSONObject("data");
                            if (jsonData != null) {
                                JSONArray array = jsonData.optJSONArray("records");
                                if (array != null) {
                                    List<BloodOrderModel> orderList = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject orderModelObj = array.optJSONObject(i);
                                        BloodOrderModel orderModel = new BloodOrderModel();
                                        orderModel.userName = orderModelObj.optString("name");
                                        // optDouble yields NaN and optLong and optInt yield 0 for
                                        // a missing key, so absent amounts become NaN and absent
                                        // times and codes become 0.
                                        orderModel.totalMoney = (float) orderModelObj.optDouble("total_money");
                                        orderModel.address = orderModelObj.optString("address");
                                        orderModel.createTime = orderModelObj.optLong("create_time");
                                        orderModel.updateTime = orderModelObj.optLong("update_time");
                                        orderModel.meterImageUrl = orderModelObj.optString("blood_sugar_meter_image");
                                        orderModel.meterTitle = orderModelObj.optString("blood_sugar_meter_title");
                                        orderModel.meterMoney = (float) orderModelObj.optDouble("deposit_money");
                                        orderModel.id = orderModelObj.optString("id");
                                        orderModel.orderNo = orderModelObj.optString("order_no");
                                        orderModel.status = orderModelObj.optInt("order_status");
                                        orderModel.paperTitle = orderModelObj.optString("test_paper_title");
                                        orderModel.paperImageUrl = orderModelObj.optString("test_paper_image");
                                        orderModel.paperMoney = (float) orderModelObj.optDouble("test_paper_money");
                                        orderModel.payType = orderModelObj.optInt("pay_method");
                                        orderModel.payTime = orderModelObj.optLong("pay_time");
                                        orderModel.userPhone = orderModelObj.optString("mobile");
                                        orderModel.title = orderModelObj.optString("order_title");
                                        orderModel.buttonShowStatus = orderModelObj.optInt("button_show_status");
                                        orderModel.expressNo = orderModelObj.optString("express_no");
                                        orderList.add(orderModel);
                                    }
                                    // Appends on load-more so earlier pages stay, and replaces the
                                    // whole list on a first load or refresh.
                                    if (loadMore) {
                                        mOrderAdapter.addAll(orderList);
                                    } else {
                                        mOrderAdapter.reset(orderList);
                                    }
                                }
                                // Stops load-more once the page just shown reaches the server's
                                // total page count; for example with pages 3, loading curPage 1
                                // then 2 keeps load-more on, and loading curPage 3 turns it off.
                                if (curPage >= jsonData.optInt("pages")) {
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    refreshLayout.setNoMoreData(false);
                                }
                                // Advances the counter only when data arrived, so a failed
                                // load-more retries the same page.
                                curPage++;
                            }
                            // An empty result hides the list, shows the empty-state text and turns
                            // load-more off for this tab.
                            if (mOrderAdapter.getItemCount() == 0) {
                                rvOrderList.setVisibility(View.GONE);
                                tvOrderNull.setVisibility(View.VISIBLE);
                                refreshLayout.setEnableLoadMore(false);
                            } else {
                                rvOrderList.setVisibility(View.VISIBLE);
                                tvOrderNull.setVisibility(View.GONE);
                                refreshLayout.setEnableLoadMore(true);
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    } else {
                        //包含有错误信息
                        if (!TextUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(BloodOrderActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(BloodOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        // Passing false marks the pull or load-more as failed, so the layout shows
                        // a failure state instead of success.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(BloodOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(requestParams).toString(), true);
    }

    /**
     * Tells the server the goods were received; on success it sets status 3 on the local order
     * object and rebinds that row, without reloading.
     */
    private void requestReceipt(final BloodOrderAdapter adapter, final int position) {
        final BloodOrderModel orderModel = (BloodOrderModel) adapter.getItem(position);
        //显示加载中弹框
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.CONFIRM_RECEIPT, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(BloodOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {
                        //改变页面上的状态
                        orderModel.status = 3;
                        adapter.set(position, orderModel);
                    } else {
                        //包含有错误信息
                        if (!TextUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(BloodOrderActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(BloodOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(BloodOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, orderModel.id).toString(), true);
    }

    /**
     * Requests fresh payment data for an unpaid order, then starts the payment flow chosen by the
     * order's stored pay type.
     */
    private void requestRepay(final BloodOrderAdapter adapter, final int position) {
        final BloodOrderModel orderModel = (BloodOrderModel) adapter.getItem(position);
        //显示加载中弹框
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.REPAY, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(BloodOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {
                        JSONObject jsonData = object.optJSONObject("data");
                        if (jsonData != null) {
                            // Pay type 0 selects WeChat, which reads the payment_param object; any
                            // other value selects Alipay, which reads the alipay_body string.
                            if (orderModel.payType == 0) {
                                //微信支付
                                wechatPay(jsonData.optJSONObject("payment_param"));
                            } else {
                                //支付宝支付
                                alipay(jsonData.optString("alipay_body"));
                            }
                        }
                    } else {
                        //包含有错误信息
                        if (!TextUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(BloodOrderActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(BloodOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(BloodOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, orderModel.id).toString(), true);
    }

    /**
     * Copies the server-signed fields from payment_param into a PayReq unchanged, because the
     * WeChat SDK checks the signature over these values.
     */
    private void wechatPay(JSONObject jsonObject) {
        //微信支付
        PayReq req = new PayReq();
        req.appId = jsonObject.optString("appid");
        req.partnerId = jsonObject.optString("partnerid");
        req.prepayId = jsonObject.optString("prepayid");
        req.packageValue = jsonObject.optString("package");
        req.nonceStr = jsonObject.optString("noncestr");
        req.timeStamp = jsonObject.optString("timestamp");
        req.sign = jsonObject.optString("sign");
        // The result is not returned here; the code expects it later as an ACTION_PAY broadcast
        // handled by PayReceiver.
        msgApi.sendReq(req);
    }

    /**
     * Serves the five pre-built page views from listOrderView instead of creating new ones, so
     * each tab keeps its adapter and list state when the pager removes and re-adds it.
     */
    public class OrderPager extends PagerAdapter {

        private OrderPager() {
        }

        @Override
        public int getCount() {
            return listOrderView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; listOrderView keeps it so instantiateItem can
            // add the same instance back.
            container.removeView(listOrderView.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listOrderView.get(position));
            return listOrderView.get(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the detail screen reports a change, the current tab is cleared and reloaded from
        // page 1.
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK) {
            mOrderAdapter.clear();
            requestOrder(curState, true, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat API object must be registered before wechatPay can send a request.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        // This placeholder adapter is replaced by the first tab's adapter inside initView.
        mOrderAdapter = new BloodOrderAdapter(this);
        // initView must run before requestOrder, because the response handlers use refreshLayout,
        // rvOrderList and tvOrderNull, which initView assigns.
        initView();
        requestOrder(curState, true, false);
        // The receiver is registered after the first load starts; it only matters once a WeChat
        // payment has been launched.
        initBroadcast();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in initBroadcast; this requires initBroadcast to
        // have run in onCreate.
        unregisterReceiver(payReceiver);
        // Drops any pending Alipay result so handleMessage cannot touch the adapter after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
