/*
 * Pages through the server's hospital list for one hospital type and acts on the hospital the user
 * taps. onCreate reads the type, builds the list and loads page 1 behind a waiting dialog.
 * Pull-to-refresh reloads from page 1 and load-more appends the next page; both go through
 * requestHospital, which shares curPage with every response. A tap goes to onHospitalSelected,
 * which by type opens the detail screen, binds and then returns, or returns at once. Returning
 * always passes the HospitalModel back under HospitalModel.INTENT_HOSPITAL_MODEL with RESULT_OK.
 */
package com.calrolio.zhitaixin.user.ui.hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hospital picker. Inquiry and accompany return the picked hospital with RESULT_OK; blood sugar
 * first binds the user to it; recording opens the hospital's registration detail instead. Started
 * without a type (as the blood sugar screen does), it works for blood sugar.
 */
public class SelectHospitalActivity extends BaseActivity {
    /**
     * These values are also sent as hospital_type in the list request, so each picker mode asks
     * the server for its own list.
     */
    public static final int HOSPITAL_TYPE_BLOOD_SUGAR = 0;
    public static final int HOSPITAL_TYPE_INQUIRY = 1;
    public static final int HOSPITAL_TYPE_ACCOMPANY = 2;
    public static final int HOSPITAL_TYPE_RECORDING = 3;
    private static final String INTENT_HOSPITAL_TYPE = "intent_hospital_type";

    private int hospitalType;
    private HospitalAdapter hospitalAdapter;
    private RecyclerView rvHospital;
    private TextView tvDataNull;
    private RefreshLayout refreshLayout;

    /**
     * Starts the picker for a result under requestCode; the type chosen here decides both the list
     * requested and what a tap does.
     */
    public static void launch(Activity activity, int hospitalType, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_HOSPITAL_TYPE, hospitalType);
        launch(activity, intent, SelectHospitalActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as blood sugar, the mode that binds before returning.
        hospitalType = getIntent().getIntExtra(INTENT_HOSPITAL_TYPE, HOSPITAL_TYPE_BLOOD_SUGAR);
        initView();
        requestHospital(true, false);
    }

    private void initView() {
        setContentView(R.layout.activity_select_hospital);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rvHospital = findViewById(R.id.rvHospital);
        tvDataNull = findViewById(R.id.tvDataNull);
        hospitalAdapter = new HospitalAdapter(this, hospitalType);
        hospitalAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                onHospitalSelected((HospitalModel) hospitalAdapter.getItem(position));
            }
        });
        rvHospital.setAdapter(hospitalAdapter);
        rvHospital.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads page 1 without the waiting dialog and replaces the whole
                // list.
                requestHospital(false, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps curPage, so it asks for the page after the last one that loaded,
                // and appends the result.
                requestHospital(false, true);
            }
        });
    }

    private void onHospitalSelected(final HospitalModel model) {
        // Recording never returns a result here: it opens the hospital's detail screen, and this
        // picker stays open underneath.
        if (hospitalType == HOSPITAL_TYPE_RECORDING) {
            HospitalDetailActivity.launch(this, model);
        } else if (hospitalType == HOSPITAL_TYPE_BLOOD_SUGAR) {
            // The user is bound to the hospital on the server first, and only a success reply
            // returns the pick. A failure, a false success flag or unparseable content leaves the
            // picker open with a toast.
            DialogUtils.showLoadingDialog(this, R.string.waiting);
            HttpManager.request(ApiUrls.BIND_HOSPITAL, new MainThreadResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    DialogUtils.cancelLoadingDialog();
                    DialogUtils.showToast(SelectHospitalActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(String content) {
                    DialogUtils.cancelLoadingDialog();
                    try {
                        JSONObject object = new SafeJSONObject(content);
                        if (object.optBoolean("success")) {
                            finishWith(model);
                        } else {
                            showError(object);
                        }
                    } catch (JSONException e) {
                        DialogUtils.showToast(SelectHospitalActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                }
            }, new RequestBody(new RequestParam("hospital_id", model.getId())).toString(), true);
        } else {
            // Inquiry and accompany return the hospital straight away, with no request.
            finishWith(model);
        }
    }

    private void finishWith(HospitalModel model) {
        Intent intent = new Intent();
        intent.putExtra(HospitalModel.INTENT_HOSPITAL_MODEL, model);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Prefers the server's msg text; an absent or empty msg falls back to the generic time_out
     * string.
     */
    private void showError(JSONObject object) {
        if (!TextUtils.isEmpty(object.optString("msg"))) {
            DialogUtils.showToast(this, object.optString("msg"), Toast.LENGTH_SHORT);
        } else {
            DialogUtils.showToast(this, R.string.time_out, Toast.LENGTH_SHORT);
        }
    }

    private void requestHospital(boolean showWaiting, final boolean isLoadMore) {
        if (showWaiting) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        // A first load or refresh starts again at page 1; a load-more keeps the page number that
        // the last success advanced.
        if (!isLoadMore) {
            curPage = 1;
        }
        // The body carries the type, the current curPage and pageSize; curPage is read when the
        // request is built, before any reply changes it.
        HttpManager.request(ApiUrls.HOSPITAL_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // A reply that arrives after the screen has started finishing is dropped, so no
                // dialog, toast or list update targets a closing activity.
                if (isFinishing()) return;
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(SelectHospitalActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                // Both refresh and load-more are ended, as the handler does not know which of them
                // started this request. curPage is not advanced, so a retry asks for the same
                // page.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String content) {
                if (isFinishing()) return;
                DialogUtils.cancelLoadingDialog();
                try {
                    JSONObject object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {
                        JSONObject data = object.optJSONObject("data");
                        // A missing data object or records array yields an empty list rather than
                        // an error, which on a refresh empties the adapter and shows the
                        // empty-state text.
                        JSONArray records = data == null ? null : data.optJSONArray("records");
                        List<HospitalModel> list = new ArrayList<>();
                        for (int i = 0; records != null && i < records.length(); i++) {
                            JSONObject item = records.optJSONObject(i);
                            HospitalModel model = new HospitalModel();
                            model.setId(item.optInt("id"));
                            model.setHospitalName(item.optString("name"));
                            model.setHospitalLogo(item.optString("logo"));
                            model.setAddress(item.optString("address"));
                            model.setHospitalLevel(item.optInt("level"));
                            model.setHospitalLevelDesc(item.optString("hospital_level_desc"));
                            model.setRecordingHpId(item.optInt("recording_hp_id"));
                            model.setSpecialService(item.optString("special_service"));
                            // 0 means switching is allowed, as in the inquiry hospital info.
                            model.setCanSwitch(item.optInt("can_switch_hospital_switch") == 0);
                            list.add(model);
                        }
                        if (isLoadMore) {
                            hospitalAdapter.addAll(list);
                        } else {
                            hospitalAdapter.reset(list);
                        }
                        // Paging is 1-based, and the check uses the page just loaded before
                        // curPage is advanced. With pages = 3, page 1 loads and curPage becomes 2,
                        // and page 2 makes it 3. Page 3 then meets 3 >= 3, so load-more is turned
                        // off and curPage ends at 4. A missing data object also turns it off.
                        refreshLayout.setNoMoreData(data == null || curPage >= data.optInt("pages"));
                        curPage++;
                        // Visibility follows the adapter's total after reset or addAll, so an
                        // empty first page shows tvDataNull while an empty later page keeps the
                        // earlier rows.
                        rvHospital.setVisibility(hospitalAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                        tvDataNull.setVisibility(hospitalAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        // A false success flag leaves the list and curPage as they were.
                        showError(object);
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(SelectHospitalActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
            }
        }, new RequestBody(new RequestParam("hospital_type", hospitalType), new RequestParam("page", curPage),
                new RequestParam("pageSize", pageSize)).toString(), true);
    }
}
