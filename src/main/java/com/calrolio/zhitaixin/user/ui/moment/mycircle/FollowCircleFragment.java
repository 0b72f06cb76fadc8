/*
 * Loads the followed circles from FOLLOW_CIRCLE_LIST page by page and shows them as MomentModel
 * rows in a RecyclerView inside a pull-to-refresh layout. onCreateView builds the views once and
 * wires refresh to requestMyCircle(false, false) and load-more to requestMyCircle(false, true),
 * while firstInit makes the first request with a loading dialog. Paging uses the inherited curPage
 * and pageSize: a request that is not load-more resets curPage to 1, and each response that
 * carries a data object moves it forward. Each response ends the refresh layout's animations and
 * switches between the list and the empty text.
 */
package com.calrolio.zhitaixin.user.ui.moment.mycircle;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiUrls;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.moment.category.MomentAdapter;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentModel;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的圈子Fragment
 */
public class FollowCircleFragment extends BaseFragment {

    /**
     * Inflated once and returned on later onCreateView calls, so the views, adapter, listeners and
     * item decoration below are each set up a single time.
     */
    private View rootView;
    private RecyclerView rvDataList;
    private MomentAdapter momentAdapter;
    private RefreshLayout refreshLayout;
    private ConstraintLayout layoutData;
    private TextView tvEmpty;

    /**
     * isFirst only decides whether a loading dialog is shown. loadMore decides whether curPage
     * restarts at 1 and whether the results are appended or replace the adapter contents.
     */
    private void requestMyCircle(boolean isFirst, final boolean loadMore) {
        if (isFirst) {
            DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        }
        if (!loadMore) {
            // This must run before the request body below is built, because curPage is read when
            // the RequestParam array is created; a refresh therefore always asks for page 1.
            curPage = 1;
        }
        HttpManager.request(ApiUrls.FOLLOW_CIRCLE_LIST,
                new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtils.cancelLoadingDialog();
                        DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        // The same handler serves both refresh and load-more, so both finish calls
                        // are made; false marks the attempt as failed.
                        refreshLayout.finishLoadMore(false);
                        refreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            SafeJSONObject jObject = new SafeJSONObject(content);
                            // When "success" is not true, the else branch runs instead, ending
                            // both animations and showing the server's msg if there is one.
                            if (jObject.optBoolean("success")) {
                                JSONObject data = jObject.optJSONObject("data");
                                if (data != null) {
                                    JSONArray dataList = data.optJSONArray("records");

                                    if (dataList != null) {
                                        List<MomentModel> circleList = new ArrayList<>();
                                        for (int i = 0; i < dataList.length(); i++) {
                                            JSONObject jsonObject = dataList.optJSONObject(i);
                                            MomentModel circle = new MomentModel();
                                            // Values come from the server's snake_case keys.
                                            // org.json's opt defaults turn a missing number into 0
                                            // and a missing string into "".
                                            circle.setId(jsonObject.optInt("circle_id"));
                                            circle.setName(jsonObject.optString("circle_name"));
                                            circle.setImage(jsonObject.optString("pic_url"));
                                            // Every row in this list is a followed circle, so the
                                            // follow flag is set directly and not read from the
                                            // response.
                                            circle.setFollow(true);
                                            circle.setBrowseCount(jsonObject.optInt("browse_count"));
                                            circle.setPostCount(jsonObject.optInt("post_count"));
                                            circleList.add(circle);
                                        }
                                        // Load-more adds rows after those already shown; a first
                                        // load or refresh replaces the adapter contents with this
                                        // page.
                                        if (loadMore) {
                                            momentAdapter.addAll(circleList);
                                        } else {
                                            momentAdapter.reset(circleList);
                                        }
                                    }

                                    // No more pages to load once the last page is reached
                                    if (curPage >= data.optInt("pages")) {
                                        // Example: with pages = 3, the response to page 3 arrives
                                        // while curPage is 3, and 3 >= 3 turns load-more off. If
                                        // "pages" is missing, optInt gives 0, which also turns
                                        // load-more off at once.
                                        refreshLayout.setNoMoreData(true);
                                    } else {
                                        // This clears the flag again after a refresh, so load-more
                                        // works again once more pages exist.
                                        refreshLayout.setNoMoreData(false);
                                    }
                                    // curPage only advances when a data object arrived, so it
                                    // always names the next page to request; after page 1 of 3 it
                                    // becomes 2.
                                    curPage++;
                                }
                                // This check runs even when "data" or "records" was missing, and
                                // decides from the rows the adapter already holds.
                                if (momentAdapter.getItemCount() > 0) {
                                    // Non-empty case: the background colour is applied and the
                                    // list shown. Empty case: a white background with tvEmpty
                                    // shown in place of the list.
                                    layoutData.setBackgroundColor(layoutData.getResources().getColor(R.color.colorBackground));
                                    rvDataList.setVisibility(View.VISIBLE);
                                    tvEmpty.setVisibility(View.GONE);
                                } else {
                                    layoutData.setBackgroundColor(layoutData.getResources().getColor(R.color.white));
                                    rvDataList.setVisibility(View.GONE);
                                    tvEmpty.setVisibility(View.VISIBLE);
                                }
                                refreshLayout.finishLoadMore();
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore(false);
                                refreshLayout.finishRefresh(false);
                                if (!CommonUtils.isEmpty(jObject.optString("msg"))) {
                                    DialogUtils.showToast(getContext(), jObject.optString("msg"), Toast.LENGTH_SHORT);
                                } else {
                                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            // A response that cannot be parsed shows the same timeout text as a
                            // network failure, and both animations end as failed.
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                            refreshLayout.finishLoadMore(false);
                            refreshLayout.finishRefresh(false);
                        } finally {
                            // The finally block runs for every outcome of onSuccess, so the dialog
                            // opened for the first load is closed even after a JSONException.
                            DialogUtils.cancelLoadingDialog();
                        }
                    }
                },
                new RequestBody(new RequestParam[]{new RequestParam("page", curPage), new RequestParam("pageSize", pageSize)}).toString(),
                true);
    }

    @Override
    public void firstInit() {
        // First load: shows the loading dialog and starts from page 1.
        requestMyCircle(true, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the view already built
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_my_circle, container, false);
        rvDataList = rootView.findViewById(R.id.rvDataList);
        tvEmpty = rootView.findViewById(R.id.tvEmpty);
        layoutData = rootView.findViewById(R.id.layoutData);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Load-more keeps curPage as the last response left it, so it asks for the following page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestMyCircle(false, true);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh goes back to page 1 and replaces the list, with no dialog.
                requestMyCircle(false, false);
            }
        });
        // The response handler uses momentAdapter, refreshLayout and the views found above, so a
        // request only works after onCreateView has set them.
        momentAdapter = new MomentAdapter(getContext());
        rvDataList.setAdapter(momentAdapter);
        rvDataList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvDataList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    // The top gap of 19dp applies only when parent.getChildAdapterPosition(view) returns 0.
                    outRect.top = CommonUtils.dp2px(getContext(), 19.0F);
                }
                // Every item, the first included, gets a 25dp bottom gap, so the first row has
                // 19dp above it and 25dp below.
                outRect.bottom = CommonUtils.dp2px(getContext(), 25.0F);
            }
        });

        return rootView;
    }
}
