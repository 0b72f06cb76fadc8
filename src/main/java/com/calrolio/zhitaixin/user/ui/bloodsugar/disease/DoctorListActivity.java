/*
 * Shows a paged doctor list with pull-to-refresh and load-more, and hands a result back to its
 * caller once a doctor is picked. onCreate builds the views and then makes the first request. A
 * request that is not a load-more clears the adapter, starts requestBoughtList and resets curPage
 * to 1. The bought list is inserted at the top with its own header, while the paged list adds a
 * "select doctor" header on page 1 and appends records on every page. A tap on a doctor opens
 * BloodManageActivity for a result; RESULT_OK is passed on to this screen's caller and this screen
 * closes.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.disease;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Lesson;
import api.ApiUrls;

public class DoctorListActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognise the return from the doctor detail screen.
     */
    private final int REQUEST_CODE_DETAIL = 1601;

    private RefreshLayout refreshLayout;
    private DoctorAdapter doctorAdapter;
    private RecyclerView rvDoctor;

    private void initView() {
        setContentView(R.layout.activity_doctor_list);
        TitleBar title_bar = findViewById(R.id.title_bar);
        title_bar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rvDoctor = findViewById(R.id.rvDoctor);
        refreshLayout = findViewById(R.id.refreshLayout);
        doctorAdapter = new DoctorAdapter(this);
        rvDoctor.setAdapter(doctorAdapter);
        // Extra spacing around the first item only
        rvDoctor.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Position 0 is always a header, either the bought header or the select header; it
                // gets 17dp above and 10.5dp below.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = CommonUtils.dp2px(DoctorListActivity.this, 17.0f);
                    outRect.bottom = CommonUtils.dp2px(DoctorListActivity.this, 10.5f);
                }
            }
        });
        rvDoctor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh passes isLoadMore false, so the list is cleared and reloaded
                // from page 1 without a dialog.
                requestDoctorList(false, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more keeps the current items and asks for curPage, which the last success
                // has already advanced.
                requestDoctorList(false, true);
            }
        });
        doctorAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // The adapter sets item clicks only on doctor cards, so this cast sees a Lesson.
                Lesson lesson = (Lesson) doctorAdapter.getItem(position);
                BloodManageActivity.launch(DoctorListActivity.this, lesson, REQUEST_CODE_DETAIL);
            }
        });
    }

    // Bought doctors go to the top of the list under their own header
    private void requestBoughtList() {
        // One request for page 1 with pageSize 100 fetches the bought doctors, up to 100 of them;
        // on failure nothing is shown and the list simply has no bought section.
        HttpManager.request(ApiUrls.BOUGHT_DOCTOR_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable e, String errorResponse) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new SafeJSONObject(result);
                    if (json.optBoolean("success")) {
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (null != jsonArray) {
                            ArrayList<Lesson> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                Lesson model = new Lesson();
                                JSONObject jObj = jsonArray.optJSONObject(i);

                                // order_id is kept in endTime only when it is non-empty.
                                if (!CommonUtils.isEmpty(jObj.optString("order_id"))) {
                                    model.endTime = jObj.optString("order_id");
                                }
                                model.lessonId = jObj.optInt("doctor_id");
                                model.subtitle = jObj.optString("doctor_icon");
                                model.teacher = jObj.optString("doctor_name");
                                model.title = jObj.optString("dept_name");
                                model.subject = jObj.optString("label_names");
                                model.language = jObj.optString("skills");
                                model.room = jObj.optString("hospital_name");
                                // Marks the doctor as bought, so DoctorAdapter uses the bought
                                // layout and report button.
                                model.online = true;
                                list.add(model);
                            }
                            // The header goes in at 0 and the entries at 1, so this section sits
                            // above anything the paged request has already added, whichever
                            // response arrives first.
                            if (list.size() > 0) {
                                doctorAdapter.add(0, getString(R.string.bought_doctor_list));
                                doctorAdapter.addAll(1, list);
                            }
                        }
                    }
                } catch (JSONException jsonException) {

                }
            }
        }, new RequestBody(new RequestParam[]{new RequestParam("page", 1), new RequestParam("pageSize", 100)}).toString(), true);
    }

    private void requestDoctorList(boolean isShowDialog, final boolean isLoadMore) {
        if (isShowDialog) {
            DialogUtils.showLoadingDialog(DoctorListActivity.this, R.string.waiting);
        }
        // The clear and the reset run before the request body below is built, so a refresh always
        // asks for page 1.
        if (!isLoadMore) {
            doctorAdapter.clear();
            requestBoughtList();
            curPage = 1;
        }
        HttpManager.request(ApiUrls.DOCTOR_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // On failure curPage is left unchanged, so the next load-more retries the same
                // page; both refresh and load-more are ended as failed because either could be
                // running.
                DialogUtils.showToast(DoctorListActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new SafeJSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (null != data) {
                            // Records sit inside data, unlike the bought list, whose array is data
                            // itself.
                            JSONArray jsonArray = data.optJSONArray("records");
                            if (null != jsonArray) {
                                ArrayList<Lesson> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    Lesson model = new Lesson();
                                    JSONObject jObj = jsonArray.optJSONObject(i);

                                    if (!CommonUtils.isEmpty(jObj.optString("order_id"))) {
                                        model.endTime = jObj.optString("order_id");
                                    }
                                    model.lessonId = jObj.optInt("doctor_id");
                                    model.subtitle = jObj.optString("doctor_icon");
                                    model.teacher = jObj.optString("doctor_name");
                                    model.title = jObj.optString("dept_name");
                                    model.subject = jObj.optString("label_names");
                                    model.language = jObj.optString("skills");
                                    model.room = jObj.optString("hospital_name");
                                    list.add(model);
                                }
                                // The header is added only with the first page; later pages append
                                // records only.
                                if (curPage == 1) {
                                    doctorAdapter.add(getString(R.string.select_doctor));
                                }
                                doctorAdapter.addAll(list);
                            }
                            // pages is the total page count: with pages 3, after page 1 more data
                            // remains, and after page 3 (curPage 3 >= 3) no more is loaded. A
                            // missing pages reads as 0 and stops after the first page.
                            if (curPage >= data.optInt("pages")) {
                                refreshLayout.setNoMoreData(true);
                            } else {
                                refreshLayout.setNoMoreData(false);
                            }
                            // Advanced only when data is present, so the next load-more asks for
                            // the following page.
                            ++curPage;
                        }

                        // Both are finished because this response may answer either a refresh or a
                        // load-more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        // The server's msg is shown when present; otherwise the generic time-out
                        // text is shown.
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(DoctorListActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(DoctorListActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException jsonException) {
                    DialogUtils.showToast(DoctorListActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                } finally {
                    // Closes the loading dialog on every outcome of a response that arrives.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam[]{new RequestParam("page", curPage), new RequestParam("pageSize", pageSize)}).toString(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A doctor was chosen on the detail screen; its result intent is passed up unchanged and
        // this list closes.
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Only the first load shows a loading dialog; refresh and load-more rely on the refresh
        // layout's own indicator.
        requestDoctorList(true, false);
    }
}
