/*
 * Pages through the disease-order list API and shows the results on three pre-built pages in a
 * ViewPager, with a RadioGroup of tabs kept in step with it. initView builds every page and wires
 * tab and page switching. onCreate then requests the "all" page, because the page listener is
 * attached only after page 0 is set. requestOrder tags each call with a sequence number, so only
 * the newest response touches the shared page fields and the paging counter curPage. Card buttons
 * open purchase or consultation screens, and a successful return from purchase reloads the current
 * tab from page 1.
 */
package com.calrolio.zhitaixin.user.ui.order.disease;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.ApiUrls;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.disease.BloodManageActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.ConsultActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import app.model.Lesson;
import app.model.Record;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists disease-service orders on three swipeable pages: all, in service and completed. Each page
 * has its own list, empty view, refresh layout and adapter. rvOrderList, tvOrderNull,
 * refreshLayout and mOrderAdapter are repointed to the selected page, and the latest request's
 * callback writes into whichever page they point at.
 */
public class DiseaseOrderActivity extends BaseActivity {

    private ViewPager vpOrder;
    private RadioGroup rgOrderMenu;
    private List<View> listOrderView;
    private RecyclerView rvOrderList;
    private TextView tvOrderNull;
    private RefreshLayout refreshLayout;
    private DiseaseOrderAdapter mOrderAdapter;
    private List<DiseaseOrderAdapter> listOrderAdapter;
    /**
     * Request code for the purchase screen; onActivityResult reloads the list only when a result
     * with this code comes back as RESULT_OK.
     */
    private final int REQUEST_CODE_DETAIL = 2201;
    /**
     * Also sent to the server as user_query_status unless it is -1. Every page's refresh and
     * load-more listeners read it, so it must always match the selected page.
     */
    private int curState = -1; //-1全部订单 0服务中 1已完成
    /**
     * Incremented for every request. A response is fully acted on only if its captured number
     * still equals this, so a slow reply for a page the user has left cannot overwrite the page
     * now shown.
     */
    private int requestSeq;

    private void initView() {
        setContentView(R.layout.activity_disease_order);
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
        // Builds the three pages up front in pager order (all, in service, completed). The index i
        // here is the same index the pager, the tab group and listOrderAdapter use.
        for (int i = 0; i < 3; i++) {
            View viewOrder = LayoutInflater.from(this).inflate(R.layout.fragment_order, null, false);
            DiseaseOrderAdapter mDiseaseOrderAdapter = new DiseaseOrderAdapter(this);
            // Every page's adapter gets the same navigation handlers, so a card button behaves the
            // same on any tab.
            mDiseaseOrderAdapter.setOnMoreItemClickListener(new DiseaseOrderAdapter.OnMoreItemClickListener() {
                @Override
                public void onBuy(Record data) {
                    // Copies the doctor id and doctor name (see the JSON mapping in requestOrder)
                    // into the Lesson. The purchase screen is launched for a result so that a
                    // completed purchase can refresh the list.
                    Lesson lesson = new Lesson();
                    lesson.lessonId = data.seq;
                    lesson.teacher = data.code;
                    BloodManageActivity.launch(DiseaseOrderActivity.this, lesson, REQUEST_CODE_DETAIL);
                }

                @Override
                public void onContactDoctor(Record data) {
                    // Carries more of the order than onBuy: pkg_show_type goes into level,
                    // dietitian_id into language and the order id into endTime. The last argument
                    // is true whenever the order status is not 1, which the adapter labels as in
                    // service.
                    Lesson lesson = new Lesson();
                    lesson.lessonId = data.seq;
                    lesson.teacher = data.code;
                    lesson.level = data.id;
                    lesson.language = data.tag;
                    lesson.endTime = data.name;
                    ConsultActivity.launch(DiseaseOrderActivity.this, lesson, data.status != 1);
                }

                @Override
                public void onContactService() {
                    DialogUtils.showContactServiceDialog(DiseaseOrderActivity.this);
                }
            });
            listOrderAdapter.add(mDiseaseOrderAdapter);
            // These fields are overwritten on every pass and end up pointing at the last page;
            // after the loop they are repointed to page 0.
            rvOrderList = viewOrder.findViewById(R.id.rvOrderList);
            tvOrderNull = viewOrder.findViewById(R.id.tvOrderNull);
            refreshLayout = viewOrder.findViewById(R.id.refreshLayout);
            // Pull-to-refresh restarts at page 1 without the loading dialog, while load-more keeps
            // curPage to fetch the next page. Both read curState, which matches this page because
            // only the visible page can be pulled.
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    requestOrder(curState, false, false);
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    requestOrder(curState, false, true);
                }
            });
            rvOrderList.setAdapter(mDiseaseOrderAdapter);
            rvOrderList.setLayoutManager(new LinearLayoutManager(DiseaseOrderActivity.this, RecyclerView.VERTICAL, false));
            rvOrderList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Adds a 10 dp gap under every order card.
                    outRect.bottom = CommonUtils.dp2px(DiseaseOrderActivity.this, 10.0F);
                }
            });
            listOrderView.add(viewOrder);
        }
        // Page 0 is selected before the page-change listener exists, so no onPageSelected fires
        // for it and the shared fields are pointed at page 0 by hand.
        vpOrder.setAdapter(new OrderPager());
        vpOrder.setCurrentItem(0);
        mOrderAdapter = listOrderAdapter.get(0);
        rvOrderList = listOrderView.get(0).findViewById(R.id.rvOrderList);
        tvOrderNull = listOrderView.get(0).findViewById(R.id.tvOrderNull);
        refreshLayout = listOrderView.get(0).findViewById(R.id.refreshLayout);
        vpOrder.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Repoints the shared fields and adapter to the newly shown page, clears its old rows
            // and reloads it from page 1 with the loading dialog. Checking the matching tab fires
            // the RadioGroup listener, which asks the pager for the page it is already on.
            @Override
            public void onPageSelected(int position) {
                View viewOrder = listOrderView.get(position);
                rvOrderList = viewOrder.findViewById(R.id.rvOrderList);
                tvOrderNull = viewOrder.findViewById(R.id.tvOrderNull);
                refreshLayout = viewOrder.findViewById(R.id.refreshLayout);
                mOrderAdapter = listOrderAdapter.get(position);
                mOrderAdapter.clear();
                if (position == 0) {
                    rgOrderMenu.check(R.id.rbOrderAll);
                } else if (position == 1) {
                    rgOrderMenu.check(R.id.rbOrderProcess);
                } else if (position == 2) {
                    rgOrderMenu.check(R.id.rbOrderComplete);
                }

                // Maps page index to the server status filter: 0 → -1 (no filter), 1 → 0, 2 → 1.
                if (position == 0) {
                    curState = -1;
                    requestOrder(curState, true, false);
                } else if (position == 1) {
                    curState = 0;
                    requestOrder(curState, true, false);
                } else if (position == 2) {
                    curState = 1;
                    requestOrder(curState, true, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Looked up only after the page listener is wired; that listener reads rgOrderMenu only on
        // later page changes, by which time it is set.
        rgOrderMenu = findViewById(R.id.rgOrderMenu);
        rgOrderMenu.check(R.id.rbOrderAll);
        rgOrderMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Finds the checked button and selects the page with the same index. The group
                // must therefore hold only RadioButtons, ordered like the pages, since every child
                // is cast.
                for (int j = 0; j < radioGroup.getChildCount(); j++) {
                    RadioButton tvOrderMenu = (RadioButton) radioGroup.getChildAt(j);
                    if (tvOrderMenu.isChecked()) {
                        vpOrder.setCurrentItem(j);
                    }
                }
            }
        });
    }

    /**
     * Fetches one page of orders for a status (-1 means all). isShowLoading shows the blocking
     * dialog. With isLoadMore false it restarts at page 1 and replaces the list; with true it
     * appends the next page.
     */
    private void requestOrder(int status, boolean isShowLoading, final boolean isLoadMore) {
        if (isShowLoading) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        if (!isLoadMore) {
            curPage = 1;
        }
        // The sequence number and the refresh layout current at call time are captured. A stale
        // callback can then still stop its own page's spinner after the shared field has moved to
        // another page.
        final int seq = ++requestSeq;
        final RefreshLayout pageRefreshLayout = refreshLayout;
        ArrayList<RequestParam> listParams = new ArrayList<>();
        listParams.add(new RequestParam("page", curPage));
        listParams.add(new RequestParam("pageSize", pageSize));
        // The all-orders tab sends no status filter at all.
        if (status != -1) {
            listParams.add(new RequestParam("user_query_status", status));
        }
        HttpManager.request(ApiUrls.DISEASE_ORDER_LIST, new MainThreadResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                // A superseded request only closes its own page's indicators, with no toast or
                // dialog change, since a newer request now owns those.
                if (seq != requestSeq) {
                    pageRefreshLayout.finishRefresh(false);
                    pageRefreshLayout.finishLoadMore(false);
                    return;
                }
                DialogUtils.showToast(DiseaseOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String content) {
                if (seq != requestSeq) {
                    pageRefreshLayout.finishRefresh(false);
                    pageRefreshLayout.finishLoadMore(false);
                    return;
                }
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    // A server-reported failure shows the msg text if present, else the generic
                    // timeout string. The return below still runs the finally block, so the dialog
                    // closes.
                    if (!jsonObject.optBoolean("success")) {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(DiseaseOrderActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(DiseaseOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        return;
                    }
                    if (mOrderAdapter == null) {
                        return;
                    }
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        JSONArray recordsArray = dataObject.optJSONArray("records");
                        if (recordsArray != null) {
                            // Each JSON record is copied into Record fields whose names do not
                            // match the JSON keys. The adapter and the click handlers read them
                            // through this mapping, so changing one side means changing the other.
                            ArrayList<Record> listRecord = new ArrayList<>();
                            for (int index = 0; index < recordsArray.length(); index++) {
                                JSONObject recordObject = recordsArray.optJSONObject(index);
                                Record record = new Record();
                                record.name = recordObject.optString("id"); //订单id
                                record.code = recordObject.optString("doctor_name"); //医生名称
                                record.seq = recordObject.optInt("doctor_id"); //医生id
                                record.level = recordObject.optInt("buy_days"); //购买天数
                                record.created = recordObject.optLong("expire_time"); //过期时间戳
                                record.ratio = (float) recordObject.optDouble("money"); //价格
                                record.type = recordObject.optString("order_title"); //订单标题
                                record.updated = recordObject.optLong("pay_time"); //支付时间戳
                                record.owner = recordObject.optString("order_icon"); //订单图标
                                record.status = recordObject.optInt("order_status"); //订单状态
                                record.expires = recordObject.optLong("create_time"); //创建时间戳
                                record.tag = recordObject.optString("dietitian_id"); //营养师id
                                record.id = recordObject.optInt("pkg_show_type"); //套餐展示类型
                                listRecord.add(record);
                            }
                            // Load-more appends after the existing rows; a refresh replaces them.
                            if (isLoadMore) {
                                mOrderAdapter.addAll(listRecord);
                            } else {
                                mOrderAdapter.reset(listRecord);
                            }
                        }
                        // curPage is the page just loaded, so reaching the server's page count
                        // ends load-more. Example: with pages = 3, after page 3 arrives, 3 >= 3
                        // sets no more data and curPage becomes 4. If pages is absent, optInt
                        // gives 0 and any page counts as the last.
                        if (curPage >= dataObject.optInt("pages")) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            refreshLayout.setNoMoreData(false);
                        }
                        // Advanced only when a data object arrives, so a reply without one leaves
                        // the next load-more asking for the same page.
                        curPage++;
                    }
                    // An empty result hides the list, shows the empty text and disables load-more,
                    // since there is nothing to page past.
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
                } catch (JSONException e) {
                    DialogUtils.showToast(DiseaseOrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

        }, new RequestBody(listParams).toString(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK) {
            // Clears the visible tab and reloads it from page 1, so a purchase made on the detail
            // screen shows up.
            mOrderAdapter.clear();
            requestOrder(curState, true, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrderAdapter = new DiseaseOrderAdapter(this);
        initView();
        // Initial load of the all-orders tab, since selecting page 0 in initView triggered no
        // request.
        requestOrder(curState, true, false);
    }

    /**
     * Serves the prebuilt page views directly: each view is its own page key, added on instantiate
     * and removed on destroy. The views stay in listOrderView, so a page keeps its adapter and
     * rows when the pager recreates it.
     */
    public class OrderPager extends PagerAdapter {

        private OrderPager() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(listOrderView.get(position));
        }

        @Override
        public int getCount() {
            return listOrderView.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listOrderView.get(position));
            return listOrderView.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
