/*
 * Lists the binding records for the user's meter in a paged list with pull-to-refresh. onCreate
 * reads the meter title from the launching intent and loads page 1 behind a loading dialog.
 * Pull-to-refresh reloads from page 1, and load-more asks for the next page. Each request sends
 * curPage, which parseReport advances after every page it parses. Every reply ends in
 * refreshLayout(), which hides the list and turns off load-more when the list is empty.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.bind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.CacheEntry;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

public class BindRecordActivity extends BaseActivity {
    private RecyclerView rvRecord;
    private String meterTitle;
    private BindRecordAdapter recordAdapter;
    private RefreshLayout refreshLayout;
    /**
     * Extra key shared by launch and onCreate; it carries the title shown on every record row.
     */
    private static final String INTENT_METER_TITLE = "intent_meter_title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meterTitle = getIntent().getStringExtra(INTENT_METER_TITLE);
        initView();
        requestReport(true, false);
    }

    private void initView() {
        setContentView(R.layout.activity_bind_record);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rvRecord = (RecyclerView) findViewById(R.id.rvRecord);
        recordAdapter = new BindRecordAdapter(this);
        recordAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestReport(false, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestReport(false, true);
            }
        });
        rvRecord.setAdapter(recordAdapter);
        rvRecord.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvRecord.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the first row gets a 15dp top gap, so the list starts clear of the top edge
                // without doubling the gaps between rows. Every row gets 10dp below it and 16dp at
                // each side.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = CommonUtils.dp2px(BindRecordActivity.this, 15f);
                }
                outRect.bottom = CommonUtils.dp2px(BindRecordActivity.this, 10f);
                outRect.left = CommonUtils.dp2px(BindRecordActivity.this, 16f);
                outRect.right = CommonUtils.dp2px(BindRecordActivity.this, 16f);
            }
        });
    }

    /**
     * Puts the title into the intent under INTENT_METER_TITLE so that onCreate can read it back.
     */
    public static void launch(Context context, String meterTitle) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_METER_TITLE, meterTitle);
        BaseActivity.launch(context, intent, BindRecordActivity.class);
    }

    /**
     * Turns the records array into CacheEntry rows, skipping any element that is not a JSON
     * object. Load-more appends the rows; a refresh replaces the whole list. Every row gets the
     * title passed in through launch rather than one read from the record.
     */
    private void parseReport(SafeJSONObject jsonObject, boolean loadMore) {
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson != null) {
            JSONArray recordArray = dataJson.optJSONArray("records");
            if (recordArray != null) {
                List<CacheEntry> recordList = new ArrayList<>();
                for (int i = 0; i < recordArray.length(); i++) {
                    JSONObject recordJson = recordArray.optJSONObject(i);
                    if (recordJson != null) {
                        CacheEntry cacheEntry = new CacheEntry();
                        cacheEntry.meterTitle = meterTitle;
                        cacheEntry.bindingStatus = recordJson.optInt("binding_status");
                        cacheEntry.bindingTime = recordJson.optLong("binding_time");
                        recordJson.optString("");
                        recordList.add(cacheEntry);
                    }
                }
                if (loadMore) {
                    recordAdapter.addAll(recordList);
                } else {
                    recordAdapter.reset(recordList);
                }
                // pages is the total page count from the server. Example: with pages 3, loading
                // page 3 leaves curPage at 3, so no more data is flagged. curPage then becomes 4,
                // the value a further load-more would send.
                if (curPage >= dataJson.optInt("pages")) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    refreshLayout.setNoMoreData(false);
                }
                // curPage moves only after a page has been parsed, so a failed load-more asks for
                // the same page again.
                curPage++;
            }
        }
    }

    /**
     * Method with the same name as the field. When the adapter has no rows it hides the list and
     * turns off load-more; otherwise it shows the list and turns load-more back on.
     */
    private void refreshLayout() {
        if (recordAdapter.getItemCount() == 0) {
            rvRecord.setVisibility(View.GONE);
            refreshLayout.setEnableLoadMore(false);
        } else {
            rvRecord.setVisibility(View.VISIBLE);
            refreshLayout.setEnableLoadMore(true);
        }
    }

    /**
     * Only onCreate passes showLoading as true; refresh and load-more rely on the refresh layout's
     * own indicator.
     */
    private void requestReport(boolean showLoading, final boolean loadMore) {
        if (showLoading) {
            DialogUtils.showLoadingDialog(this, R.string.waiting, true, null);
        }
        // A refresh resets curPage to 1 before the request body below is built, so the body
        // carries page 1. Load-more keeps the value parseReport advanced.
        if (!loadMore) {
            curPage = 1;
        }
        HttpManager.request(ApiUrls.METER_BIND_RECORDS, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(BindRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                if (refreshLayout == null) return;
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                refreshLayout();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    if (refreshLayout == null) return;
                    SafeJSONObject jsonObject = new SafeJSONObject(s);
                    if (jsonObject.optBoolean("success")) {
                        // finishRefresh and finishLoadMore are both called because this handler
                        // serves refresh and load-more alike.
                        parseReport(jsonObject, loadMore);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(BindRecordActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(BindRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(BindRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                } finally {
                    // Runs on every outcome, so the loading dialog is always hidden and the list's
                    // visibility matches the adapter's contents.
                    DialogUtils.cancelLoadingDialog();
                    refreshLayout();
                }
            }
        }, new RequestBody(new RequestParam("binding_status", 0),
                new RequestParam("page", curPage),
                new RequestParam("pageSize", pageSize)).toString(), true);
    }
}
