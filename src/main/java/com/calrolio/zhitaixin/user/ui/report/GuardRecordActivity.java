/*
 * Screen that lists fetal heart monitoring records, merging paged server results with reports
 * cached in the local database. requestReport sends the page number, page size and optional status
 * filter. parseReport turns each server record into a DownloadTask, prepends local records on a
 * fresh load and advances the shared curPage counter. refreshLayout() then switches between the
 * list and the empty-state view. A drop-down RadioGroup sets the status filter and reloads from
 * page one, and the interpret action first asks the server for permission before opening the
 * request screen.
 */
package com.calrolio.zhitaixin.user.ui.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dashboard.DashboardFragment;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.guardservice.renew.RenewActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import db.DatabaseHelper;
import api.ApiUrls;

import app.model.DownloadTask;
import app.model.MediaDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 胎心监护记录列表
 */

public class GuardRecordActivity extends BaseActivity {

    /**
     * Request codes for the launched screens; onActivityResult reloads the list when either screen
     * returns RESULT_OK.
     */
    private final int REQUEST_CODE_RECORD_DETAIL = 1101;
    public static final int REQUEST_CODE_REQUEST_INTERPRET = 1102;

    private ReportAdapter reportAdapter;
    private ConstraintLayout layoutReportNull;
    private RecyclerView rvReport;
    private TextView tvStartService;
    private TextView tvNullReportTips;
    private RefreshLayout refreshLayout;
    private RadioGroup rgCategory;
    private View viewBg;

    /**
     * Sent as query_status only when not -1. The filter RadioGroup sets it to 0, 1 or 2, and on
     * network failure it decides whether cached local reports are shown.
     */
    private int status = -1;//查询状态, -1:全部

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and listeners must exist before the first request, because its callbacks use
        // refreshLayout and reportAdapter.
        initView();

        // The first load shows the blocking loading dialog and starts from page 1.
        requestReport(true, false);
    }

    private void initView() {
        setContentView(R.layout.activity_guard_record);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title button toggles the filter menu open and closed.
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rgCategory.getVisibility() == View.VISIBLE) {
                    rgCategory.setVisibility(View.GONE);
                } else {
                    rgCategory.setVisibility(View.VISIBLE);
                }
            }
        });

        rgCategory = findViewById(R.id.rgCategory);
        rvReport = findViewById(R.id.rvReport);
        tvStartService = findViewById(R.id.tvStartService);
        tvNullReportTips = findViewById(R.id.tvNullReportTips);
        layoutReportNull = findViewById(R.id.layoutReportNull);
        viewBg = findViewById(R.id.viewBg);

        // On every filter change: clear the check icon from all buttons, map the checked button to
        // status, reload from page 1 with the dialog, put svg_right on the chosen button as its
        // check icon, and close the menu.
        rgCategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 选中后设置Checked图片
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof RadioButton) {
                        ((RadioButton) group.getChildAt(i))
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
                // Any button other than the three named here maps to status 2.
                if (checkedId == R.id.rbAll) {
                    status = -1;
                } else if (checkedId == R.id.rbInterpreted) {
                    status = 0;
                } else if (checkedId == R.id.rbWaitInterpret) {
                    status = 1;
                } else {
                    status = 2;
                }
                requestReport(true, false);
                RadioButton radioButton = findViewById(checkedId);
                radioButton.toggle();

                radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_right, 0);

                rgCategory.setVisibility(View.GONE);
            }
        });

        // Tapping the backdrop view closes the filter menu without changing the filter.
        viewBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rgCategory.setVisibility(View.GONE);
            }
        });

        // The empty-state button returns RESULT_OK to the caller and closes this screen.
        tvStartService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        reportAdapter = new ReportAdapter(this);
        reportAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // hidden is set only on records built by parseLocal. Cached reports therefore open
                // through launchLocal with no result expected, while server records open for a
                // result so the list refreshes on return.
                DownloadTask model = (DownloadTask) reportAdapter.getItem(position);
                if (model.hidden) {
                    PlayReportActivity.launchLocal(GuardRecordActivity.this, model);
                } else {
                    PlayReportActivity.launch(GuardRecordActivity.this, model, true, REQUEST_CODE_RECORD_DETAIL);
                }
            }
        });
        // The interpret action goes through the server check in requestValidate rather than
        // opening the request screen directly.
        reportAdapter.setOnMoreItemClickListener(new ReportAdapter.OnMoreItemClickListener() {
            @Override
            public void onInterpret(DownloadTask model) {
                requestValidate(model);
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads from page 1 without the dialog, while load-more appends the next
        // page.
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
        rvReport.setAdapter(reportAdapter);
        rvReport.setLayoutManager(new LinearLayoutManager(rvReport.getContext(), LinearLayoutManager.VERTICAL, false));
        // Gives the first item 10dp above it and every item 10dp below it. Items are therefore
        // separated by 10dp, and the list has a 10dp margin at both ends.
        rvReport.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect,
                                       View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.top = CommonUtils.dp2px(GuardRecordActivity.this, 10.0F);
                }
                outRect.bottom = CommonUtils.dp2px(GuardRecordActivity.this, 10.0F);
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter menu; only when the menu is hidden does it leave the
        // screen.
        if (rgCategory.getVisibility() == View.VISIBLE) {
            rgCategory.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    //解析本地缓存的报告数据
    private List<DownloadTask> parseLocal() {
        // Each cached string from the database is parsed on its own, so a malformed entry is
        // logged and skipped and the rest still load.
        ArrayList<DownloadTask> models = new ArrayList<>();
        ArrayList<String> jsons = DatabaseHelper.getInstance().getLocalReports();
        for (String json : jsons) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                DownloadTask model = new DownloadTask();
                // Local JSON uses the start_time, duration and pregnantDay keys, mapped to the
                // same DownloadTask fields as server records; interpret fields stay unset.
                model.expiresAt = jsonObject.optLong("start_time");
                model.createdAt = jsonObject.optLong("duration");
                model.setLevel(jsonObject.optInt("pregnantDay"));

                // Local records carry rank -1, the same value parseReport uses when
                // interpret_status is missing.
                model.rank = -1;
                // report_id goes into source and uuid into subtitle. is_hospital is read as a
                // boolean here, while the server sends an int flag.
                model.source = jsonObject.optString("report_id");
                model.subtitle = jsonObject.optString("uuid");

                model.hidden = true;//标记记录为本地数据
                model.pinned = jsonObject.optBoolean("is_hospital");

                models.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return models;
    }

    private void parseReport(SafeJSONObject jsonObject, boolean isAdd) {
        // Returns without touching the adapter or curPage when data or records is missing, so the
        // list keeps its previous contents.
        JSONObject objData = jsonObject.optJSONObject("data");
        if (objData == null) return;

        JSONArray jsonArray = objData.optJSONArray("records");
        if (jsonArray == null) return;

        ArrayList<DownloadTask> models = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            if (obj == null) continue;

            DownloadTask model = new DownloadTask();
            model.source = obj.optString("report_id");
            model.coverUrl = obj.optString("interpret_id");
            model.title = obj.optString("report_code");
            model.duration = obj.optLong("last_menstrual_date");
            model.expiresAt = obj.optLong("start_time");
            model.createdAt = obj.optLong("duration");
            // A missing interpret_status, effective_status or score defaults to -1, which keeps it
            // distinct from a real 0.
            model.rank = obj.optInt("interpret_status", -1);
            model.priority = obj.optInt("effective_status", -1);
            model.size = obj.optLong("expire_time");
            model.updatedAt = obj.optLong("apply_time");
            model.timestamp = obj.optLong("interpret_time");
            model.count = obj.optInt("interpret_result_type");
            model.path = obj.optString("interpret_result_content");
            model.width = obj.optInt("score", -1);
            model.height = obj.optInt("score_type");
            model.setLevel(obj.optInt("pregnantDay"));
            // Only the value 1 of is_monitor_in_hospital sets pinned.
            model.pinned = obj.optInt("is_monitor_in_hospital") == 1;
            model.flags = obj.optInt("hospital_interpret_charge_type");

            models.add(model);
        }
        // Load-more appends the page. Any other load replaces the list with the locally cached
        // reports first, followed by the server page.
        if (isAdd) {
            reportAdapter.addAll(models);
        } else {
            models.addAll(0, parseLocal());
            reportAdapter.reset(models);
        }

        // curPage still holds the page just loaded. With pages = 3, loading page 3 turns off
        // further loading and curPage becomes 4. A missing pages value reads as 0, which also ends
        // paging.
        if (curPage >= objData.optInt("pages")) {
            refreshLayout.setNoMoreData(true);
        } else {
            refreshLayout.setNoMoreData(false);
        }
        curPage++;
    }

    /**
     * Runs after every request finishes. An empty adapter shows the empty-state layout and
     * disables load-more; otherwise the list shows and load-more is enabled again.
     */
    private void refreshLayout() {
        if (reportAdapter.getItemCount() == 0) {
            layoutReportNull.setVisibility(View.VISIBLE);
            rvReport.setVisibility(View.GONE);

            refreshLayout.setEnableLoadMore(false);
        } else {
            layoutReportNull.setVisibility(View.GONE);
            rvReport.setVisibility(View.VISIBLE);

            refreshLayout.setEnableLoadMore(true);
        }
    }

    /**
     * showDialog controls the blocking loading dialog. When isAdd is false, curPage resets to 1,
     * so refresh, a filter change and a return from a detail screen all restart paging. When isAdd
     * is true, the request asks for the page after the last one parsed.
     */
    private void requestReport(final boolean showDialog, final boolean isAdd) {
        if (showDialog) {
            DialogUtils.showLoadingDialog(this, R.string.waiting, true, null);
        }
        if (!isAdd) {
            curPage = 1;
        }
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("page", curPage));
        params.add(new RequestParam("pageSize", pageSize));
        // Status -1 means all records, so no filter parameter is sent.
        if (status != -1) {
            params.add(new RequestParam("query_status", status));
        }
        HttpManager.request(ApiUrls.GUARD_RECORD_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                if (refreshLayout == null) return;
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(GuardRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                // With no filter, a failed request falls back to showing only the locally cached
                // reports; with a filter, the list is emptied.
                if (status == -1) {
                    showLocalReport();
                } else {
                    reportAdapter.clear();
                }
                // Ends whichever gesture is running and marks it failed; refreshLayout() then
                // updates the empty-state view.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                refreshLayout();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    if (refreshLayout == null) return;
                    SafeJSONObject jsonObject = new SafeJSONObject(response);
                    // A response is parsed only when success is true. Otherwise the server's msg
                    // is shown, or the timeout text when msg is empty.
                    if (jsonObject.optBoolean("success")) {
                        parseReport(jsonObject, isAdd);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(GuardRecordActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(GuardRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(GuardRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                } finally {
                    // Runs after success, server error and JSON error alike, so the dialog is
                    // dismissed and the empty-state view updated after every parsed response.
                    DialogUtils.cancelLoadingDialog();
                    refreshLayout();
                }
            }
        }, new RequestBody(params).toString(), true);
    }

    /**
     * Asks the server whether this report, identified by its source (the report_id), may be sent
     * for interpretation, then acts on data.code. Code 0 opens the request screen for a result, 1
     * means interpretation uses are exhausted, 2 shows the hospital's rest message, and any other
     * code just dismisses the dialog.
     */
    private void requestValidate(final DownloadTask model) {
        DialogUtils.showLoadingDialog(GuardRecordActivity.this, R.string.waiting);
        HttpManager.request(ApiUrls.VALIDATE_INTERPRET,
                new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        DialogUtils.showToast(GuardRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        DialogUtils.cancelLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            SafeJSONObject jsonObject = new SafeJSONObject(response);
                            if (jsonObject.optBoolean("success")) {
                                JSONObject obj = jsonObject.optJSONObject("data");
                                // The dialog is dismissed before the null check, so a success
                                // response without data ends silently.
                                DialogUtils.cancelLoadingDialog();
                                if (obj == null) return;

                                int code = obj.optInt("code");
                                if (code == 0) {
                                    RequestReportActivity.launch(GuardRecordActivity.this, model, REQUEST_CODE_REQUEST_INTERPRET);
                                } else if (code == 1) {
                                    DialogUtils.cancelLoadingDialog();
                                    // When DashboardFragment.payMethod is 0, the dialog offers a
                                    // confirm button that opens RenewActivity. Any other value
                                    // shows the offline message with only a cancel button.
                                    if (DashboardFragment.payMethod == 0) {
                                        DialogUtils.showBaseDialog(GuardRecordActivity.this,
                                                getString(R.string.tips),
                                                getString(R.string.interpret_times_use_up),
                                                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        RenewActivity.launch(GuardRecordActivity.this, new MediaDetail(), true, 0);
                                                        dialog.cancel();
                                                    }
                                                },
                                                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                });
                                    } else {
                                        DialogUtils.showBaseDialog(GuardRecordActivity.this,
                                                getString(R.string.tips),
                                                getString(R.string.interpret_times_use_up_offline),
                                                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                });
                                    }
                                } else if (code == 2) {
                                    DialogUtils.cancelLoadingDialog();
                                    // The message text comes from hospital_rest_tips in the
                                    // response.
                                    DialogUtils.showBaseDialog(GuardRecordActivity.this,
                                            getString(R.string.tips),
                                            obj.optString("hospital_rest_tips"),
                                            getString(R.string.cancel));
                                } else {
                                    DialogUtils.cancelLoadingDialog();
                                }
                            } else {
                                DialogUtils.cancelLoadingDialog();
                                if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                    DialogUtils.showToast(GuardRecordActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                                } else {
                                    DialogUtils.showToast(GuardRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            DialogUtils.showToast(GuardRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                            DialogUtils.cancelLoadingDialog();
                        }
                    }
                }, new RequestBody(true, model.source).toString(), true);
    }

    /**
     * Replaces the list with the cached reports, or clears it when none are cached; called from
     * requestReport's failure path when no filter is set.
     */
    private void showLocalReport() {
        List<DownloadTask> models = parseLocal();
        if (models.size() > 0) {
            reportAdapter.reset(models);
        } else {
            reportAdapter.clear();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either returning screen reporting RESULT_OK triggers a full reload from page 1 with the
        // dialog.
        if ((requestCode == REQUEST_CODE_RECORD_DETAIL
                || requestCode == REQUEST_CODE_REQUEST_INTERPRET)
                && resultCode == RESULT_OK) {
            requestReport(true, false);
        }
    }
}
