/*
 * Lists app releases in a paged list that refreshes and loads more. requestVersion fetches one
 * page from the server, turns each record into a VersionInfo, and either replaces or appends the
 * adapter contents. curPage starts again at 1 on a full reload and moves forward only after a
 * successful page, and the server's page count decides when loading more stops. A tapped row opens
 * VersionDetailActivity with that item.
 */
package com.calrolio.zhitaixin.user.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.VersionInfo;

import api.ApiUrls;

public class VersionHistoryActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Extra key used to hand a VersionInfo to VersionDetailActivity.
     */
    public static final String INTENT_VERSION_MODEL = "intent_version_model";

    private RecyclerView rvVersionHistory;
    private VersionAdapter versionAdapter;
    private RefreshLayout refreshLayout;

    private void initView(){
        setContentView(R.layout.activity_version_history);
        ((TitleBar)findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });

        rvVersionHistory = (RecyclerView)findViewById(R.id.rvVersionHistory);

        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener(){
            @Override
            public void onRefresh(RefreshLayout refreshLayout){
                // Pull-to-refresh reloads from page one without a loading dialog; load-more
                // appends the page in curPage.
                requestVersion(false, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
            @Override
            public void onLoadMore(RefreshLayout refreshLayout){
                requestVersion(false, true);
            }
        });

        versionAdapter = new VersionAdapter(this);
        versionAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener(){
            @Override
            public void OnClick(int position){
                Intent intent = new Intent();
                intent.putExtra(INTENT_VERSION_MODEL, (VersionInfo)versionAdapter.getItem(position));
                launch(VersionHistoryActivity.this, intent, VersionDetailActivity.class);
            }
        });

        rvVersionHistory.setAdapter(versionAdapter);
        rvVersionHistory.setLayoutManager(new LinearLayoutManager(rvVersionHistory.getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * needLoading shows the blocking dialog, and isAppend chooses between appending the next page
     * and replacing the list from page one.
     */
    private void requestVersion(boolean needLoading, boolean isAppend){
        if (needLoading){
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        // Appending keeps curPage, which the previous successful response already advanced to the
        // next page.
        if (!isAppend){
            curPage = 1;
        }

        // The request body carries curPage and pageSize plus the fixed plat and product_type
        // values.
        HttpManager.request(ApiUrls.VERSION_HISTORY, new MainThreadResponseHandler(){
            @Override
            public void onSuccess(String response){
                try{
                    // Returns early while the views are unset; the finally block still closes the
                    // loading dialog.
                    if (refreshLayout == null){
                        return;
                    }
                    JSONObject obj = new SafeJSONObject(response);
                    if (obj.optBoolean("success")){
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        JSONObject dataObj = obj.optJSONObject("data");
                        List<VersionInfo> list = new ArrayList<>();
                        if (dataObj != null){
                            JSONArray jsonArray = dataObj.optJSONArray("records");
                            for (int index = 0; index < jsonArray.length(); index++){
                                JSONObject jsonObject = jsonArray.optJSONObject(index);
                                // Entries that are not objects are skipped, so the list can be
                                // shorter than the records array.
                                if (jsonObject != null){
                                    VersionInfo versionInfo = new VersionInfo();
                                    versionInfo.versionName = jsonObject.optString("app_version");
                                    versionInfo.updateTime = jsonObject.optLong("update_time");
                                    versionInfo.updateDesc = jsonObject.optString("update_desc");
                                    list.add(versionInfo);
                                }
                            }
                        }
                        // An empty page turns load-more off entirely, not just marks it finished.
                        if (list.size() == 0){
                            refreshLayout.setEnableLoadMore(false);
                        }else{
                            refreshLayout.setEnableLoadMore(true);
                        }
                        // For example, with pages 3, page 1 gives 1 < 3 and more data is allowed.
                        // Page 3 gives 3 >= 3 and loading more stops. A missing data object also
                        // stops it.
                        if (dataObj == null || curPage >= dataObj.optInt("pages")){
                            refreshLayout.setNoMoreData(true);
                        }else{
                            refreshLayout.setNoMoreData(false);
                        }
                        // Advances only on success, so a failed load-more retries the same page
                        // next time.
                        curPage += 1;
                        if (isAppend){
                            versionAdapter.addAll(list);
                        }else{
                            versionAdapter.reset(list);
                        }
                    }else{
                        // Shows the server's msg when present and falls back to the time-out text
                        // otherwise.
                        if (!TextUtils.isEmpty(obj.optString("msg"))){
                            DialogUtils.showToast(VersionHistoryActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT);
                        }else{
                            DialogUtils.showToast(VersionHistoryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                }catch(JSONException e){
                    DialogUtils.showToast(VersionHistoryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }finally{
                    // Closes the loading dialog on every path through onSuccess, including the
                    // early return and parse errors.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable t, String strErrMsg){
                // On a network failure the page counter is left alone, and both indicators are
                // stopped as failed.
                DialogUtils.showToast(VersionHistoryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                if (refreshLayout == null){
                    return;
                }
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        }, new RequestBody(new RequestParam("page", curPage), new RequestParam("pageSize", pageSize), new RequestParam("plat", 1), new RequestParam("product_type", 0)).toString(), true);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initView();
        // The first load shows the blocking dialog and starts from page one.
        requestVersion(true, false);
    }
}
