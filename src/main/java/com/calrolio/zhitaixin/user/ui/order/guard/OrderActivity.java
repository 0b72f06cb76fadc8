/*
 * Shows the user's orders in four swipeable tabs (all, unpaid, paid, refunds), each a pre-inflated
 * page with its own OrderAdapter, list, empty-state text and pull-to-refresh layout. The fields
 * rvOrderList, tvOrderNull, refreshLayout and mOrderAdapter always point at the selected page, and
 * every response handler writes into whatever they point at when it runs. Selecting a page, by
 * swipe or by the radio menu, clears that page's adapter and loads page one for it. Refresh and
 * load-more reload the current tab, and the detail screen triggers a reload when it returns
 * RESULT_OK. Tabs 0 to 2 share requestOrder with a pay_status filter, while tab 3 uses
 * requestRefundOrder, and both page through the shared curPage counter.
 */
package com.calrolio.zhitaixin.user.ui.order.guard;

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

import app.model.OrderModel;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {
	private RecyclerView rvOrderList;
	private RefreshLayout refreshLayout;
	private TextView tvOrderNull;
	private RadioGroup rgOrderMenu;
	private ViewPager vpOrder;
	private OrderAdapter mOrderAdapter;
	private List<View> listOrderView;
	private List<OrderAdapter> listOrderAdapter;
	/**
	 * Request code for the detail screen; onActivityResult reloads the current tab only when this
	 * code comes back with RESULT_OK.
	 */
	private final int REQUEST_CODE_DETAIL = 1201;
	private final int REQUEST_CODE_PAY = 1202;
	/**
	 * Holds the pay_status filter for tabs 0 to 2; the refresh and load-more listeners read it, so
	 * onPageSelected must set it before requesting.
	 */
	private int curState = -1; //-1.代表所有订单 0.为未支付   1.为已支付   2.为退款


	private void initView() {
		setContentView(R.layout.activity_order);
		TitleBar mTitleBar = findViewById(R.id.title_bar);
		mTitleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		vpOrder = findViewById(R.id.vpOrder);
		listOrderView = new ArrayList<>();
		listOrderAdapter = new ArrayList<>();
		// Builds exactly four pages, and the index here is the page index that onPageSelected and
		// the refund checks against 3 rely on.
		for (int i = 0; i < 4; i++) {
			View orderView = LayoutInflater.from(this).inflate(R.layout.fragment_order, null, false);
			final OrderAdapter orderAdapter = new OrderAdapter(this);
			orderAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
				@Override
				public void OnClick(int position) {
					// Each click listener captures its own page's adapter, so a click opens the
					// order from the list it came from rather than from mOrderAdapter.
					OrderModel orderModel = (OrderModel) orderAdapter.getItem(position);
					OrderDetailActivity.launch(OrderActivity.this, orderModel, REQUEST_CODE_DETAIL);
				}
			});
			listOrderAdapter.add(orderAdapter);
			rvOrderList = orderView.findViewById(R.id.rvOrderList);
			tvOrderNull = orderView.findViewById(R.id.tvOrderNull);
			// These assignments are overwritten on every pass; after the loop they are reset to
			// page 0's views explicitly.
			refreshLayout = orderView.findViewById(R.id.refreshLayout);
			// The listener picks its request by the pager's current page, not by the page it was
			// built for, because curPage and the view fields follow the current page.
			refreshLayout.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh(RefreshLayout refreshLayout) {
					if (vpOrder.getCurrentItem() == 3) {
						requestRefundOrder(false, false);
					} else {
						requestOrder(curState, false, false);
					}
				}
			});
			refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
				@Override
				public void onLoadMore(RefreshLayout refreshLayout) {
					if (vpOrder.getCurrentItem() == 3) {
						requestRefundOrder(false, true);
					} else {
						requestOrder(curState, false, true);
					}
				}
			});
			rvOrderList.setAdapter(orderAdapter);
			rvOrderList.setLayoutManager(new LinearLayoutManager(OrderActivity.this, RecyclerView.VERTICAL, false));
			rvOrderList.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					super.getItemOffsets(outRect, view, parent, state);
					// Gives the first row a 10dp top gap and every row a 10dp bottom gap, so rows
					// are spaced evenly with a margin at both ends.
					if (parent.getChildAdapterPosition(view) == 0) outRect.top = CommonUtils.dp2px(OrderActivity.this, 10);
					outRect.bottom = CommonUtils.dp2px(OrderActivity.this, 10);
				}
			});
			listOrderView.add(orderView);
		}
		OrderPager pager = new OrderPager();
		vpOrder.setAdapter(pager);
		// This runs before the page-change listener is added, so it does not trigger a load;
		// onCreate requests page 0's data itself.
		vpOrder.setCurrentItem(0);
		mOrderAdapter = listOrderAdapter.get(0);
		rvOrderList = listOrderView.get(0).findViewById(R.id.rvOrderList);
		tvOrderNull = listOrderView.get(0).findViewById(R.id.tvOrderNull);
		refreshLayout = listOrderView.get(0).findViewById(R.id.refreshLayout);
		vpOrder.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				View childAt = listOrderView.get(position);
				rvOrderList = childAt.findViewById(R.id.rvOrderList);
				tvOrderNull = childAt.findViewById(R.id.tvOrderNull);
				refreshLayout = childAt.findViewById(R.id.refreshLayout);
				mOrderAdapter = listOrderAdapter.get(position);
				// Clearing first means a tab briefly shows nothing instead of stale rows until its
				// first page arrives.
				mOrderAdapter.clear();
				if (position == 0) {
					// Checking the radio button fires the menu listener, which sets the pager to
					// this same page so the menu and pager stay in sync.
					rgOrderMenu.check(R.id.rbOrderAll);
					curState = -1;
					requestOrder(-1, true, false);
				} else if (position == 1) {
					rgOrderMenu.check(R.id.rbOrderUnpaid);
					curState = 0;
					requestOrder(0, true, false);
				} else if (position == 2) {
					rgOrderMenu.check(R.id.rbOrderPaid);
					curState = 1;
					requestOrder(1, true, false);
				} else if (position == 3) {
					curState = 2;
					rgOrderMenu.check(R.id.rbOrderRefund);
					// The refund tab sets curState to 2 only as a marker; its request sends no
					// pay_status and goes to the refund endpoint.
					requestRefundOrder(true, false);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		rgOrderMenu = findViewById(R.id.rgOrderMenu);
		rgOrderMenu.check(R.id.rbOrderAll);
		rgOrderMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The index of the checked child is used as the page index, so the buttons must be
				// laid out in tab order and every child must be a RadioButton.
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton child = (RadioButton) group.getChildAt(i);
					if (child.isChecked()) vpOrder.setCurrentItem(i);
				}
			}
		});
	}

	/**
	 * 请求订单
	 */
	private void requestOrder(int curState, boolean showLoading, final boolean isAdd) {
		if (showLoading) DialogUtils.showLoadingDialog(this, R.string.waiting);
		// A fresh load (isAdd false) restarts paging at 1, while load-more keeps the counter the
		// last success advanced.
		if (!isAdd) curPage = 1;
		ArrayList<RequestParam> requestParam = new ArrayList<>();
		requestParam.add(new RequestParam("page", curPage));
		requestParam.add(new RequestParam("pageSize", pageSize));
		// -1 means the "all" tab, so no pay_status filter is sent; 0 and 1 are sent as is.
		if (curState != -1) requestParam.add(new RequestParam("pay_status", curState));
		// Captures which tab's adapter issued this request so a late reply can be recognised after
		// the user has switched tabs.
		final OrderAdapter requestAdapter = mOrderAdapter;
		HttpManager.request(ApiUrls.ORDER_LIST, new MainThreadResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				DialogUtils.showToast(OrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
				DialogUtils.cancelLoadingDialog();
				refreshLayout.finishRefresh(false);
				refreshLayout.finishLoadMore(false);
			}

			@Override
			public void onSuccess(String content) {
				// Drops replies for a tab that is no longer selected; otherwise they would fill
				// the new tab's list with the wrong orders.
				if (mOrderAdapter != requestAdapter) return;
				try {
					SafeJSONObject response = new SafeJSONObject(content);
					// On a failed result, the server's msg is shown if present, else the generic
					// timeout text, and both refresh animations stop as failed.
					if (!response.optBoolean("success")) {
						if (!TextUtils.isEmpty(response.optString("msg")))
							DialogUtils.showToast(OrderActivity.this, response.optString("msg"), Toast.LENGTH_SHORT);
						else DialogUtils.showToast(OrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
						refreshLayout.finishRefresh(false);
						refreshLayout.finishLoadMore(false);
						return;
					}
					if (mOrderAdapter == null) return;
					JSONObject data = response.optJSONObject("data");
					if (data != null) {
						JSONArray records = data.optJSONArray("records");
						if (records != null) {
							List<OrderModel> listOrder = new ArrayList<>();
							OrderModel orderModel;
							for (int i = 0; i < records.length(); i++) {
								JSONObject orderObj = records.optJSONObject(i);
								orderModel = new OrderModel();
								orderModel.orderId = orderObj.optString("order_id");
								orderModel.serviceId = orderObj.optString("service_id");
								orderModel.orderNo = orderObj.optString("order_no");
								orderModel.serviceCode = orderObj.optString("service_code");
								// Defaults to -1 when pay_status is absent; OrderAdapter treats -1
								// as a refund-style row, so this default changes how the row is
								// drawn.
								orderModel.payStatus = orderObj.optInt("pay_status", -1);
								orderModel.orderType = orderObj.optInt("order_type");
								orderModel.totalMoney = (float) orderObj.optDouble("total_money");
								orderModel.createTime = orderObj.optLong("create_time");
								orderModel.payTime = orderObj.optLong("pay_time");
								orderModel.serviceItem = orderObj.optInt("service_item");
								orderModel.totalPayMoney = (float) orderObj.optDouble("total_pay_money");
								orderModel.onlinePayMoney = (float) orderObj.optDouble("online_pay_money");
								orderModel.offlinePayMoney = (float) orderObj.optDouble("offline_pay_money");
								orderModel.payMethod = orderObj.optInt("pay_method", -1);
								orderModel.hospitalInterpretChargeType = orderObj.optInt("hospital_interpret_charge_type");
								listOrder.add(orderModel);
							}
							// Load-more appends the page, and a refresh replaces the whole list.
							if (isAdd) mOrderAdapter.addAll(listOrder);
							else mOrderAdapter.reset(listOrder);
						}
						// Marks the end of paging and then advances the counter; e.g. with
						// pages=3, loading page 3 gives 3>=3 so no more data, and curPage becomes
						// 4. A missing pages field reads as 0 and always ends paging.
						if (curPage >= data.optInt("pages")) refreshLayout.setNoMoreData(true);
						else refreshLayout.setNoMoreData(false);
						curPage++;
					}
					// An empty result swaps in the empty-state text and disables load-more, since
					// there is nothing to page after.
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
					DialogUtils.showToast(OrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
					refreshLayout.finishRefresh(false);
					refreshLayout.finishLoadMore(false);
				} finally {
					// Runs on every path inside the try, including the early returns, so the
					// loading dialog does not stay up.
					DialogUtils.cancelLoadingDialog();
				}
			}
		}, new RequestBody(requestParam).toString(), true);
	}

	/**
	 * 请求退款订单
	 */
	private void requestRefundOrder(boolean showLoading, final boolean isAdd) {
		if (showLoading) DialogUtils.showLoadingDialog(this, R.string.waiting);
		// Refund paging shares the same curPage counter as the other tabs, so a tab switch always
		// restarts it at 1.
		if (!isAdd) curPage = 1;
		ArrayList<RequestParam> requestParam = new ArrayList<>();
		requestParam.add(new RequestParam("page", curPage));
		requestParam.add(new RequestParam("pageSize", pageSize));
		final OrderAdapter requestAdapter = mOrderAdapter;
		HttpManager.request(ApiUrls.REFUND_ORDER_LIST, new MainThreadResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				DialogUtils.showToast(OrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
				DialogUtils.cancelLoadingDialog();
				refreshLayout.finishRefresh(false);
				refreshLayout.finishLoadMore(false);
			}

			@Override
			public void onSuccess(String content) {
				if (mOrderAdapter != requestAdapter) return;
				try {
					SafeJSONObject response = new SafeJSONObject(content);
					if (!response.optBoolean("success")) {
						if (!TextUtils.isEmpty(response.optString("msg")))
							DialogUtils.showToast(OrderActivity.this, response.optString("msg"), Toast.LENGTH_SHORT);
						else DialogUtils.showToast(OrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
						refreshLayout.finishRefresh(false);
						refreshLayout.finishLoadMore(false);
						return;
					}
					if (mOrderAdapter == null) return;
					JSONObject data = response.optJSONObject("data");
					if (data != null) {
						JSONArray records = data.optJSONArray("records");
						if (records != null) {
							List<OrderModel> listOrder = new ArrayList<>();
							OrderModel orderModel;
							for (int i = 0; i < records.length(); i++) {
								JSONObject orderObj = records.optJSONObject(i);
								orderModel = new OrderModel();
								// Refund rows reuse OrderModel with refund identifiers in orderId
								// and orderNo, so the detail screen receives the refund id in the
								// same field.
								orderModel.orderId = orderObj.optString("refund_order_id");
								orderModel.serviceId = orderObj.optString("service_id");
								orderModel.orderNo = orderObj.optString("refund_order_no");
								orderModel.serviceCode = orderObj.optString("service_code");
								orderModel.rebackTime = orderObj.optLong("reback_time");
								orderModel.refundMethod = orderObj.optInt("refund_method");
								orderModel.refundMoney = (float) orderObj.optDouble("refund_money");
								orderModel.refundStatus = orderObj.optInt("refund_status");
								orderModel.refundTime = orderObj.optLong("refund_time");
								// Forces serviceItem to 0, so OrderAdapter titles every refund row
								// with the guard-service name.
								orderModel.serviceItem = 0;
								listOrder.add(orderModel);
							}
							if (isAdd) mOrderAdapter.addAll(listOrder);
							else mOrderAdapter.reset(listOrder);
						}
						if (curPage >= data.optInt("pages")) refreshLayout.setNoMoreData(true);
						else refreshLayout.setNoMoreData(false);
						curPage++;
					}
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
					DialogUtils.showToast(OrderActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
					refreshLayout.finishRefresh(false);
					refreshLayout.finishLoadMore(false);
				} finally {
					DialogUtils.cancelLoadingDialog();
				}
			}
		}, new RequestBody(requestParam).toString(), true);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK) {
			// The list is cleared before reloading so the detail screen's changes are not shown
			// mixed with the old rows.
			mOrderAdapter.clear();
			if (vpOrder.getCurrentItem() == 3) requestRefundOrder(true, false);
			else requestOrder(curState, true, false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A placeholder only; initView replaces it with page 0's adapter before the first request
		// is sent.
		mOrderAdapter = new OrderAdapter(this);
		initView();
		// Loads the "all" tab, since the initial setCurrentItem(0) fired no page-selection
		// callback.
		requestOrder(curState, true, false);
	}

	/**
	 * Serves the four views built in initView; the same view objects are reattached on each visit,
	 * so each page keeps its adapter and list state instead of being rebuilt.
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
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(listOrderView.get(position));
			return listOrderView.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
