/*
 * Lists the doctors of one recording hospital id in a three-column grid, with pull-to-refresh and
 * load-more paging. onCreate sets the page size, builds the views and makes a first request behind
 * a loading dialog; refresh and load-more then call requestDoctor, which resets or advances the
 * page counter curPage. Each JSON record is copied into a Lesson object whose fields carry the
 * doctor data, and the adapter either replaces or extends its list with them. An empty-state text
 * takes the grid's place whenever the adapter ends up with no items.
 */
package com.calrolio.zhitaixin.user.ui.hospital;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import api.ApiUrls;
import app.model.Lesson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDoctorActivity extends BaseActivity {

    /**
     * Intent extra key for the hospital id; launch writes it, and the request body reads it back
     * with 0 as the default when it is missing.
     */
    private static String RECORDING_HP_ID = "recording_hp_id";
    private RecyclerView rvMessage;
    private TextView tvMessageNull;

    private LocalDoctorAdapter doctorAdapter;

    private RefreshLayout refreshLayout;

    private void initView() {
        setContentView(R.layout.activity_local_doctor);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rvMessage = (RecyclerView) findViewById(R.id.rvMessage);
        tvMessageNull = (TextView) findViewById(R.id.tvMessageNull);
        doctorAdapter = new LocalDoctorAdapter(this);
        rvMessage.setLayoutManager(new GridLayoutManager(this, 3));
        rvMessage.setAdapter(doctorAdapter);
        rvMessage.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int p = rvMessage.getChildAdapterPosition(view);
                // extra top spacing for the first row of the 3-column grid
                if (p / 3 == 0) {
                    outRect.top = CommonUtils.dp2px(LocalDoctorActivity.this, 14.5f);
                }
                // Every item, first row included, gets 10dp of space below it, which separates the
                // rows.
                outRect.bottom = CommonUtils.dp2px(LocalDoctorActivity.this, 10.0f);
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh reloads from page 1 without the dialog and replaces the list.
                requestDoctor(false, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load more keeps curPage as it is and appends the next page.
                requestDoctor(false, true);
            }
        });
    }

    public static void launch(Context context, int recording_hp_id) {
        Intent intent = new Intent();
        intent.putExtra(RECORDING_HP_ID, recording_hp_id);
        launch(context, intent, LocalDoctorActivity.class);
    }

    /**
     * showWaiting decides whether a loading dialog is shown; isLoadMore decides whether the page
     * counter resets and whether results are appended or replace the list.
     */
    private void requestDoctor(boolean showWaiting, final boolean isLoadMore) {
        if (showWaiting)
            DialogUtils.showLoadingDialog(LocalDoctorActivity.this, R.string.waiting);
        if (!isLoadMore) {
            // The reset must happen before the request body below is built, because the body reads
            // curPage at the moment of the call.
            curPage = 1;
        }
        HttpManager.request(ApiUrls.LOCAL_DOCTOR_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // Both indicators are finished as failed, since the request may have come from
                // either a refresh or a load more.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                DialogUtils.showToast(LocalDoctorActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String result) {
                // A response arriving after the activity has started finishing is dropped without
                // touching its views.
                if (isFinishing()) return;
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                        JSONObject json = jsonObject.optJSONObject("data");
                        if (json != null) {
                            JSONArray array = json.optJSONArray("records");
                            if (array != null) {
                                List<Lesson> lessons = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    Lesson lesson = new Lesson();
                                    // Mapping: doctor_id to lessonId, doctor_name to teacher,
                                    // label_names to startTime and user_icon to subtitle;
                                    // LocalDoctorAdapter reads teacher, startTime and subtitle
                                    // back with these meanings.
                                    lesson.lessonId = object.optInt("doctor_id");
                                    lesson.teacher = object.optString("doctor_name");
                                    lesson.startTime = object.optString("label_names");
                                    lesson.subtitle = object.optString("user_icon");
                                    lessons.add(lesson);
                                }
                                // Load more appends the page to the current list; a first load or
                                // refresh replaces it.
                                if (isLoadMore)
                                    doctorAdapter.addAll(lessons);
                                else
                                    doctorAdapter.reset(lessons);
                            }
                            // Example with pages 3: after pages 1 and 2 load more stays on, and
                            // after page 3 the check 3 >= 3 turns it off; curPage is then
                            // incremented so the next load more asks for the following page.
                            if (curPage >= json.optInt("pages")) {
                                refreshLayout.setNoMoreData(true);
                            } else {
                                refreshLayout.setNoMoreData(false);
                            }
                            curPage++;
                        }

                        // This check also runs when records or data is missing, in which case the
                        // adapter keeps its previous items.
                        if (doctorAdapter.getItemCount() > 0) {
                            rvMessage.setVisibility(View.VISIBLE);
                            tvMessageNull.setVisibility(View.GONE);
                        } else {
                            rvMessage.setVisibility(View.GONE);
                            tvMessageNull.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // When success is false, the server's msg is shown if it is non-empty,
                        // otherwise the generic time_out text.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(LocalDoctorActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(LocalDoctorActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    DialogUtils.showToast(LocalDoctorActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // The finally block closes the loading dialog after success, a server error
                    // and a parse error alike.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(
                new RequestParam("page", curPage),
                new RequestParam("pageSize", pageSize),
                new RequestParam("recording_hp_id", getIntent().getIntExtra(RECORDING_HP_ID, 0))
        ).toString(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageSize must be set before the first request, because the request body reads it.
        pageSize = 20;
        initView();
        // The first load shows the dialog and is not a load more, so it starts from page 1.
        requestDoctor(true, false);
    }
}
