/*
 * Shows a paged list of users fetched from a URL the host sets, following the same request, paging
 * and empty-view flow as the circle list but filling a UserAdapter with UserModel rows. The host
 * must call setUrl before the first request, because firstInit, refresh and load-more all pass the
 * url field to requestUser. Paging uses the inherited curPage and pageSize: a first load or
 * refresh restarts at page 1 and replaces the list, load-more appends the next page, and each
 * response that carries a data object moves curPage forward. Follow and fan flags come from the
 * response, except on the mutual-follow list, where both are forced on.
 */
package com.calrolio.zhitaixin.user.ui.moment.mycircle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserModel;
import com.calrolio.zhitaixin.user.ui.search.UserAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListFragment extends BaseFragment {

    private View rootView;
    private RecyclerView rvDataList;
    private UserAdapter userAdapter;
    private RefreshLayout refreshLayout;
    private ConstraintLayout layoutData;
    private TextView tvEmpty;
    /**
     * Endpoint for every request this instance makes. The host sets it, and it also decides
     * whether the mutual-follow override applies.
     */
    private String url;

    /**
     * loadMore chooses between resetting the page and appending results; isFirst only adds the
     * loading dialog.
     */
    private void requestUser(boolean isFirst, final boolean loadMore, final String url) {
        if (isFirst) {
            DialogUtils.showLoadingDialog(getContext(), R.string.waiting, false);
        }
        if (!loadMore) {
            // This must run before the body below is built, because curPage is read there; a
            // refresh therefore always asks for page 1.
            curPage = 1;
        }
        HttpManager.request(url,
                new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        // On a network failure this closes any dialog, shows the timeout text and
                        // ends both refresh and load-more as failed, because this one handler
                        // serves both gestures.
                        DialogUtils.cancelLoadingDialog();
                        DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        refreshLayout.finishLoadMore(false);
                        refreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            SafeJSONObject jObject = new SafeJSONObject(content);
                            if (jObject.optBoolean("success")) {
                                JSONObject data = jObject.optJSONObject("data");
                                if (data != null) {
                                    JSONArray dataList = data.optJSONArray("records");

                                    if (dataList != null) {
                                        List<UserModel> circleList = new ArrayList<>();
                                        for (int i = 0; i < dataList.length(); i++) {
                                            JSONObject jsonObject = dataList.optJSONObject(i);
                                            UserModel user = new UserModel();
                                            // user_id is read as a string, while the follow and
                                            // fan flags below depend only on whether their id
                                            // fields are present.
                                            user.setId(jsonObject.optString("user_id"));
                                            user.setName(jsonObject.optString("nick_name"));
                                            user.setAvatar(jsonObject.optString("user_icon"));
                                            // A relation counts as present when the field holds
                                            // any number. A missing field reads as -1 and gives
                                            // false, while 0 or 57 both give true.
                                            user.setFollow(jsonObject.optInt("current_follow_this_id", -1) != -1);
                                            user.setFans(jsonObject.optInt("this_follow_current_id", -1) != -1);
                                            user.setType(jsonObject.optInt("user_type"));
                                            // Users in the mutual list follow each other
                                            if (url.equals(ApiUrls.MUTUAL_FOLLOW_LIST)) {
                                                // This overrides the values read above, whatever the
                                                // response contained.
                                                user.setFollow(true);
                                                user.setFans(true);
                                            }
                                            circleList.add(user);
                                        }
                                        // Load-more appends rows; otherwise the adapter contents
                                        // are replaced, so a pull-to-refresh drops rows from
                                        // earlier pages.
                                        if (loadMore) {
                                            userAdapter.addAll(circleList);
                                        } else {
                                            userAdapter.reset(circleList);
                                        }
                                    }

                                    // Example: with pages = 2, the response to page 2 makes 2 >= 2
                                    // true and turns load-more off. If "pages" is missing it reads
                                    // as 0, which also turns load-more off at once.
                                    if (curPage >= data.optInt("pages")) {
                                        refreshLayout.setNoMoreData(true);
                                    } else {
                                        refreshLayout.setNoMoreData(false);
                                    }
                                    // curPage only moves forward when a data object arrived, so it
                                    // always names the next page to request.
                                    curPage++;
                                }
                                // Runs on every successful response, including one without data or
                                // records, and uses the rows the adapter already holds.
                                if (userAdapter.getItemCount() > 0) {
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
                                // Shows the server's msg when it is not empty, and the timeout
                                // text otherwise.
                                if (!CommonUtils.isEmpty(jObject.optString("msg"))) {
                                    DialogUtils.showToast(getContext(), jObject.optString("msg"), Toast.LENGTH_SHORT);
                                } else {
                                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                            refreshLayout.finishLoadMore(false);
                            refreshLayout.finishRefresh(false);
                        } finally {
                            // Closes the loading dialog for every outcome of onSuccess, parse
                            // failures included.
                            DialogUtils.cancelLoadingDialog();
                        }
                    }
                },
                new RequestBody(new RequestParam[]{new RequestParam("page", curPage), new RequestParam("pageSize", pageSize)}).toString(),
                true);
    }

    @Override
    public void firstInit() {
        // First load of this tab: shows the loading dialog and requests page 1 from the URL given
        // to setUrl.
        requestUser(true, false, url);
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

        // Uses the same layout as the circle list, so both fragments look up the same view ids.
        rootView = inflater.inflate(R.layout.fragment_my_circle, container, false);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        rvDataList = rootView.findViewById(R.id.rvDataList);
        layoutData = rootView.findViewById(R.id.layoutData);
        tvEmpty = rootView.findViewById(R.id.tvEmpty);
        // requestUser's handler uses userAdapter, refreshLayout and the views found above, so
        // requests only work after onCreateView has set them.
        userAdapter = new UserAdapter(getContext());
        rvDataList.setAdapter(userAdapter);
        rvDataList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestUser(false, false, url);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Keeps curPage as the last response left it, so the next page is requested.
                requestUser(false, true, url);
            }
        });

        return rootView;
    }

    /**
     * Must be called before the fragment's first request; the stored value is passed to
     * requestUser on every call.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
