/*
 * Shows the user's escort orders in five swipeable pages. Each page is its own inflated list with
 * its own adapter, pull-to-refresh layout and empty-state text. Page index i asks the server for
 * orders with query status i-1, so page 0 sends no status filter. The fields rvOrderList,
 * tvOrderNull, refreshLayout and mAdapter are pointed at the selected page's views whenever a page
 * is selected, and that page is then reloaded from its first page. requestAccompany fetches one
 * page of results, parses each record into an AccompanyModel and either replaces or extends the
 * current adapter's list. Row buttons open pay, appointment, comment and detail screens, and a
 * successful result from any of them reloads the shown page.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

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

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.LinearLayoutManager;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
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

import api.ApiUrls;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccompanyOrderActivity extends BaseActivity {
    private RadioGroup rgTopMenu;
    private ViewPager vpData;
    /**
     * Pre-inflated page views, one per tab. AccompanyPager hands these same instances to the
     * ViewPager, so a page's list and adapter contents survive being swiped away.
     */
    private List<View> listView;
    /**
     * Parallel to listView: index i of both lists belongs to page i.
     */
    private List<AccompanyOrderAdapter> listAdapter;
    /**
     * rvOrderList, mAdapter, tvOrderNull and refreshLayout refer to the selected page's views.
     * requestAccompany's reply handler writes into whatever these fields point at when the reply
     * arrives.
     */
    private RecyclerView rvOrderList;
    private AccompanyOrderAdapter mAdapter;
    private TextView tvOrderNull;
    private RefreshLayout refreshLayout;

    /**
     * These request codes tell apart the screens launched from a row. onActivityResult reloads the
     * current page when any of them except the chat code returns RESULT_OK.
     */
    private int REQUEST_CODE_COMMENT=4501;
    private int REQUEST_CODE_CHAT=4502;
    private int REQUEST_CODE_DETAIL=4503;
    private int REQUEST_CODE_PAY=4504;
    private int REQUEST_CODE_APPOINT_NEXT=4505;

    private void initView() {
        setContentView(R.layout.activity_accompany_order);

        TitleBar titleBar=findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        vpData=findViewById(R.id.vpData);

        listView=new ArrayList<>();
        listAdapter=new ArrayList<>();

        // Builds five pages. This count must not exceed the number of radio buttons in rgTopMenu,
        // because page i and radio child i are used interchangeably in both directions.
        for (int i=0;i<5;i++) {
            View item= LayoutInflater.from(this).inflate(R.layout.fragment_order,null,false);
            final AccompanyOrderAdapter adapter=new AccompanyOrderAdapter(this);
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void OnClick(int position) {
                }
            });
            // Each callback reads the model from this page's own adapter (the final local captured
            // here) and starts the matching screen for a result.
            adapter.setOnMoreItemClickListener(new AccompanyOrderAdapter.OnMoreItemClickListener() {
                @Override
                public void onPay(int position) {
                    AccompanyModel mItem=(AccompanyModel) adapter.getItem(position);
                    AccompanyPayActivity.launch(AccompanyOrderActivity.this,mItem,REQUEST_CODE_PAY);
                }

                @Override
                public void onAppointNext(int position) {
                    AccompanyModel mItem=(AccompanyModel) adapter.getItem(position);
                    AppointmentActivity.launch(AccompanyOrderActivity.this,mItem,REQUEST_CODE_APPOINT_NEXT);
                }

                @Override
                public void onCommit(int position) {
                    AccompanyModel mItem=(AccompanyModel) adapter.getItem(position);
                    AccompanyCommentActivity.launch(AccompanyOrderActivity.this,mItem,REQUEST_CODE_COMMENT);
                }

                @Override
                public void onDetail(int position) {
                    AccompanyModel mItem=(AccompanyModel) adapter.getItem(position);
                    AccompanyDetailActivity.launch(AccompanyOrderActivity.this,mItem,REQUEST_CODE_DETAIL);
                }
            });
            listAdapter.add(adapter);
            // These shared fields are overwritten on every pass; after the loop they are pointed
            // back at page 0.
            rvOrderList=item.findViewById(R.id.rvOrderList);
            tvOrderNull=item.findViewById(R.id.tvOrderNull);
            refreshLayout=(RefreshLayout) item.findViewById(R.id.refreshLayout);
            // Both listeners take the query status from the page shown when the gesture fires, not
            // from i. Refresh restarts at page 1, and load-more continues from curPage.
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    requestAccompany(vpData.getCurrentItem() -1,false,false);
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    requestAccompany(vpData.getCurrentItem() -1,false,true);
                }
            });

            rvOrderList.setAdapter(adapter);
            rvOrderList.setLayoutManager(new LinearLayoutManager(rvOrderList.getContext(), LinearLayoutManager.VERTICAL, false));
            // Adds a 10dp gap below every row.
            rvOrderList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.bottom=CommonUtils.dp2px(AccompanyOrderActivity.this,10.0F);
                }
            });
            listView.add(item);
        }
        vpData.setAdapter(new AccompanyPager());
        // Selecting page 0 here does not reach onPageSelected, because the page listener is added
        // afterwards. onCreate therefore makes the first request itself.
        vpData.setCurrentItem(0);
        mAdapter=listAdapter.get(0);
        rvOrderList=listView.get(0).findViewById(R.id.rvOrderList);
        tvOrderNull=listView.get(0).findViewById(R.id.tvOrderNull);
        refreshLayout=(RefreshLayout) listView.get(0).findViewById(R.id.refreshLayout);

        vpData.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebinds the shared view fields to the new page before requesting, so the reply
                // fills this page's list, starting from page 1 with status position-1.
                View view=listView.get(position);
                rvOrderList=view.findViewById(R.id.rvOrderList);
                tvOrderNull=view.findViewById(R.id.tvOrderNull);
                refreshLayout=(RefreshLayout) view.findViewById(R.id.refreshLayout);
                mAdapter=listAdapter.get(position);
                // Keeps the tab bar in step after a swipe. rgTopMenu is assigned further down,
                // which works because this runs only on a later page change.
                RadioButton mButton=(RadioButton) rgTopMenu.getChildAt(position);
                mButton.toggle();
                requestAccompany(position-1,false,false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rgTopMenu=findViewById(R.id.rgTopMenu);
        RadioButton rbTopFirst=(RadioButton) rgTopMenu.getChildAt(0);
        // Checks the first tab before the change listener is attached, so this toggle does not
        // move the pager.
        rbTopFirst.toggle();
        rgTopMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the index of the checked button and shows the page with the same index.
                for (int i=0;i<group.getChildCount();i++) {
                    RadioButton button=(RadioButton) group.getChildAt(i);
                    if (button.isChecked()) {
                        vpData.setCurrentItem(i);
                    }
                }
            }
        });
    }

    /**
     * Maps one appointment JSON object onto a DetailModel. Absent keys fall back to the org.json
     * opt defaults: 0 for numbers and an empty string for text. It is used both for each entry of
     * appoints and for current_appoint.
     */
    private AccompanyModel.DetailModel parseDetail(JSONObject detail) {
        AccompanyModel.DetailModel mDetail=new AccompanyModel.DetailModel();
        mDetail.setTreatDate(detail.optLong("treat_date"));
        mDetail.setTreatTimeType(detail.optInt("treat_time_type"));
        mDetail.setAccompanyStatus(detail.optInt("accompany_status"));
        mDetail.setEscortorId(detail.optInt("escortor_id"));
        mDetail.setEscortorName(detail.optString("name"));
        mDetail.setEscortorPhone(detail.optString("mobile_no"));
        mDetail.setMessage(detail.optString("message"));
        mDetail.setPatientName(detail.optString("patient_name"));
        mDetail.setPatientPhone(detail.optString("patient_mobile"));
        return mDetail;
    }

    /**
     * Loads one page of orders for the given status, where -1 sends no query_status, into the
     * adapter of the page shown when the reply arrives. A call without isLoadMore resets curPage
     * to 1 and replaces the list. A load-more call sends the current curPage and appends the
     * results.
     */
    private void requestAccompany(final int status,boolean withDialog,final boolean isLoadMore) {
        if (withDialog) {
            DialogUtils.showLoadingDialog(this,R.string.waiting);
        }
        if (!isLoadMore) {
            curPage=1;
        }
        ArrayList<RequestParam> listParam=new ArrayList<>();
        listParam.add(new RequestParam("page",curPage));
        listParam.add(new RequestParam("pageSize",pageSize));
        if (status!=-1) {
            listParam.add(new RequestParam("query_status",status));
        }

        // Captures the refresh layout of the page that sent the request. A reply for another page
        // can then still stop this page's spinner after the shared field has moved on.
        final RefreshLayout sentLayout=refreshLayout;
        HttpManager.request(ApiUrls.ACCOMPANY_ORDER_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    // A reply for a page that is no longer shown only ends that page's loading.
                    if (status!=vpData.getCurrentItem()-1) {
                        sentLayout.finishRefresh();
                        sentLayout.finishLoadMore();
                        return;
                    }
                    JSONObject object=new SafeJSONObject(s);
                    if (object.optBoolean("success")) {
                        if (mAdapter==null) {
                            return;
                        }
                        // Each record becomes an AccompanyModel built from three sources:
                        // order-level fields from the record itself, the full appointment history
                        // from appoints, and patient details plus the current appointment from
                        // current_appoint.
                        JSONObject mObject=object.optJSONObject("data");
                        if (mObject!=null) {
                            JSONArray array=mObject.optJSONArray("records");
                            if (array!=null) {
                                List<AccompanyModel> listAccompany=new ArrayList<>();
                                for (int i=0;i<array.length();i++) {
                                    JSONObject item=array.optJSONObject(i);
                                    AccompanyModel model=new AccompanyModel();
                                    model.setId(item.optString("current_appoint_id"));
                                    model.setOrderId(item.optString("id"));
                                    model.setCreateTime(item.optLong("create_time"));
                                    model.setStatus(item.optInt("order_status"));
                                    model.setTotalCount(item.optInt("can_appoint_count"));
                                    model.setRestCount(item.optInt("rest_appoint_count"));
                                    model.setTitle(item.optString("goods_title"));
                                    model.setCurPrice((float) item.optDouble("current_price"));
                                    model.setHospitalName(item.optString("hospital_name"));
                                    model.setHospitalId(item.optInt("hospital_id"));
                                    model.setUpdateTime(item.optLong("update_time"));
                                    model.setButtonStatus(item.optInt("button_status"));
                                    model.setImageUrl(item.optString("goods_image"));
                                    model.setPayMethod(item.optInt("pay_method"));
                                    model.setOrderNum(item.optString("order_no"));
                                    JSONArray listDetail=item.optJSONArray("appoints");

                                    if (listDetail!=null) {
                                        List<AccompanyModel.DetailModel> listDetaiItem=new ArrayList<>();
                                        for (int j=0;j<listDetail.length();j++) {
                                            // getJSONObject throws JSONException if an entry is
                                            // not an object. The catch below turns that into a
                                            // timeout toast and a failed refresh.
                                            JSONObject detail=listDetail.getJSONObject(j);
                                            listDetaiItem.add(parseDetail(detail));
                                        }
                                        model.setListDetail(listDetaiItem);
                                    }

                                    JSONObject curDetail=item.optJSONObject("current_appoint");
                                    if (curDetail!=null) {
                                        model.setPatientName(curDetail.optString("patient_name"));
                                        model.setPatientPhone(curDetail.optString("patient_mobile"));
                                        model.setPatientIDCard(curDetail.optString("patient_id_card"));
                                        model.setLastMenstruation(curDetail.optLong("last_menstrual_date"));
                                        model.setCurDetail(parseDetail(curDetail));
                                    }
                                    listAccompany.add(model);
                                }

                                // Load-more appends the parsed page; a refresh, tab switch or
                                // result-triggered reload replaces the list.
                                if (isLoadMore) {
                                    mAdapter.addAll(listAccompany);
                                } else {
                                    mAdapter.reset(listAccompany);
                                }

                            }

                            // curPage is the page number just received. Once it reaches the
                            // server's page count, load-more is marked finished. Example: with
                            // pages=3 and curPage=3 there is no more data, and curPage then
                            // becomes 4.
                            if (curPage>=mObject.optInt("pages")) {
                                refreshLayout.setNoMoreData(true);
                            } else {
                                refreshLayout.setNoMoreData(false);
                            }
                            curPage++;
                        }
                        // An empty adapter shows the empty-state text instead of the list and
                        // turns off load-more; a non-empty one restores both.
                        if (mAdapter.getItemCount()==0) {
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

                    } else {
                        // For a server-reported failure, shows the server's msg, or the generic
                        // timeout text when msg is empty, and ends both spinners as failed.
                        if (TextUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(AccompanyOrderActivity.this,R.string.time_out,Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(AccompanyOrderActivity.this,object.optString("msg"),Toast.LENGTH_SHORT);
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(AccompanyOrderActivity.this,R.string.time_out,Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                } finally {
                    // The finally block also runs for the early returns above, so a dialog shown
                    // because of withDialog is dismissed on every success-callback path.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // A network failure ends both loading states as failed on the current page's
                // layout.
                DialogUtils.showToast(AccompanyOrderActivity.this,R.string.time_out,Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        }, new RequestBody(listParam).toString(),true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Comment, detail, pay and next-appointment screens each reload the shown page from page 1
        // on RESULT_OK; the chat code does nothing.
        if (requestCode==REQUEST_CODE_COMMENT) {
            if (resultCode==RESULT_OK) {
                int status=vpData.getCurrentItem()-1;
                requestAccompany(status,false,false);
            }
        } else if (requestCode==REQUEST_CODE_CHAT) {

        } else if (requestCode==REQUEST_CODE_DETAIL) {
            if (resultCode==RESULT_OK) {
                int status=vpData.getCurrentItem()-1;
                requestAccompany(status,false,false);
            }
        } else if (requestCode==REQUEST_CODE_PAY) {
            if (resultCode==RESULT_OK) {
                int status=vpData.getCurrentItem()-1;
                requestAccompany(status,false,false);
            }
        } else if (requestCode==REQUEST_CODE_APPOINT_NEXT) {
            if (resultCode==RESULT_OK) {
                int status=vpData.getCurrentItem()-1;
                requestAccompany(status,false,false);
            }
        }
    }

    /**
     * Serves the pre-built views in listView. Each view is its own key, so isViewFromObject is an
     * identity check.
     */
    public class AccompanyPager extends PagerAdapter {
        private AccompanyPager() {
        }

        @Override
        public int getCount() {
            return listView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listView.get(position));
            return listView.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in listView and is re-added unchanged by
            // instantiateItem.
            container.removeView(listView.get(position));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Initial load for page 0, with status -1 for all orders and a loading dialog.
        requestAccompany(-1,true,false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
