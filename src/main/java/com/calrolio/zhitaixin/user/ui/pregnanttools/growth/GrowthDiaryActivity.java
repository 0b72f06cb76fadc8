/*
 * Shows a paged list of growth diary entries for the user's baby. On creation it first asks the
 * server for the baby record. If a record comes back, it loads page one of the diary; otherwise it
 * opens a birth date picker whose choice is sent to create the baby. Pull-to-refresh reloads from
 * page one and load-more appends the next page, both through requestDiary, which uses the curPage
 * and pageSize fields of the base activity. Deletion starts from the adapter's more button, and an
 * OK result from CreateDiaryActivity triggers a full reload; the item count decides between the
 * empty state and the list state.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.growth;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.BottomCustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DatePickerDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import api.ApiUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长日记
 *
 */
public class GrowthDiaryActivity extends BaseActivity {

    /**
     * List container, visible only while the adapter holds items; ivBg and ivCamera form the empty
     * state shown otherwise, and ivTitleCamera follows the list state.
     */
    private View layoutMessage;
    private ImageView ivBg;
    private ImageView ivCamera;
    private RefreshLayout refreshLayout;
    private RecyclerView rvMessage;
    private View viewDivider;
    private ImageView ivTitleCamera;

    private GrowthDiaryAdapter mAdapter;

    /**
     * Passed to launch when opening CreateDiaryActivity and matched in onActivityResult to reload
     * the list after an entry is created.
     */
    private int REQUEST_CODE_CREATE_DIARY = 6101;
    /**
     * Set by the baby info and create-baby responses; decides whether the empty-state camera opens
     * the editor or the birth date picker.
     */
    private boolean hasBaby = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pageSize is sent with every page request, so it must be set before requestBabyInfo can
        // chain into requestDiary.
        pageSize = 15;

        initView();

        // The loading dialog it shows stays up until the baby call fails or answers without data,
        // or until the chained first diary request finishes.
        requestBabyInfo();
    }

    private void initView() {
        setContentView(R.layout.activity_growth_diary);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layoutMessage = findViewById(R.id.layoutMessage);
        ivBg = findViewById(R.id.ivBg);
        ivCamera = findViewById(R.id.ivCamera);
        refreshLayout = findViewById(R.id.refreshLayout);
        rvMessage = findViewById(R.id.rvMessage);
        viewDivider = findViewById(R.id.viewDivider);
        ivTitleCamera = findViewById(R.id.ivTitleCamera);

        viewDivider.setBackgroundColor(getResources().getColor(R.color.white));

        mAdapter = new GrowthDiaryAdapter(this);

        mAdapter.setOnMoreItemClickListener(new GrowthDiaryAdapter.OnMoreItemClickListener() {
            @Override
            public void onMore(final int position) {
                // Inflated anew on each tap, so each dialog's delete and cancel buttons are bound
                // to the position tapped this time.
                View view = LayoutInflater.from(GrowthDiaryActivity.this).inflate(R.layout.dialog_growth_diary, null, false);
                final BottomCustomDialog dialog = new BottomCustomDialog(GrowthDiaryActivity.this, view);

                view.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read at click time using the position captured when the
                        // row's more button was bound.
                        GrowthDiaryModel model = (GrowthDiaryModel) mAdapter.getItem(position);
                        // The row is removed from the adapter only after the server confirms, in
                        // requestDelete's success branch.
                        requestDelete(model.getId(), position);

                        dialog.cancel();
                    }
                });

                view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        });
        rvMessage.setAdapter(mAdapter);
        rvMessage.setLayoutManager(new LinearLayoutManager(rvMessage.getContext(), LinearLayoutManager.VERTICAL, false));
        // The first item gets 15dp above it, the last item 15dp below, all others 10dp below, and
        // every item 16dp on each side; a single item matches both checks and gets 15dp top and
        // bottom.
        rvMessage.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                if (rvMessage.getChildAdapterPosition(view) == 0) {
                    outRect.top = CommonUtils.dp2px(GrowthDiaryActivity.this, 15.0f);
                }
                if (rvMessage.getChildAdapterPosition(view) == mAdapter.getItemCount() - 1) {
                    outRect.bottom = CommonUtils.dp2px(GrowthDiaryActivity.this, 15.0f);
                } else {
                    outRect.bottom = CommonUtils.dp2px(GrowthDiaryActivity.this, 10.0f);
                }

                outRect.left = CommonUtils.dp2px(GrowthDiaryActivity.this, 16.0f);
                outRect.right = CommonUtils.dp2px(GrowthDiaryActivity.this, 16.0f);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh resets curPage to 1 and replaces the adapter contents.
                requestDiary(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps curPage, which the previous parsed page already advanced, and
                // appends to the list.
                requestDiary(true);
            }
        });

        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a baby record the user must pick a birth date first; a successful create
                // sets hasBaby, so a later tap opens the editor.
                if (hasBaby) {
                    launch(GrowthDiaryActivity.this, CreateDiaryActivity.class, REQUEST_CODE_CREATE_DIARY);
                } else {
                    showSelectDialog();
                }
            }
        });

        // This button becomes visible only when requestDiary shows a non-empty list, and it opens
        // the editor without checking hasBaby.
        ivTitleCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launch(GrowthDiaryActivity.this, CreateDiaryActivity.class, REQUEST_CODE_CREATE_DIARY);
            }
        });
    }

    /**
     * A success response with a non-null data object counts as having a baby and chains into the
     * first diary page, leaving the loading dialog up for that request. Success without data,
     * server errors and parse errors all cancel the dialog, but only the no-data case opens the
     * date picker.
     */
    private void requestBabyInfo() {
        DialogUtils.showLoadingDialog(this, R.string.waiting);

        HttpManager.request(ApiUrls.GET_BABY_URL, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // Skips UI work if the activity is closing by the time the asynchronous reply
                // arrives.
                if (isFinishing()) {
                    return;
                }

                DialogUtils.showToast(GrowthDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                if (isFinishing()) {
                    return;
                }

                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    if (json.optBoolean("success")) {
                        if (json.optJSONObject("data") != null) {
                            hasBaby = true;

                            requestDiary(false);
                        } else {
                            hasBaby = false;

                            DialogUtils.cancelLoadingDialog();

                            showSelectDialog();
                        }
                    } else {
                        // Uses the server's msg when it is non-empty, otherwise the generic
                        // time-out text; the other handlers use the same fallback.
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(GrowthDiaryActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(GrowthDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        DialogUtils.cancelLoadingDialog();
                    }

                } catch (JSONException e) {
                    DialogUtils.showToast(GrowthDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * The request body carries only the record id; position is the adapter index to drop once the
     * server reports success.
     */
    private void requestDelete(int id, final int position) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);

        HttpManager.request(ApiUrls.REMOVE_BABY_GROWTH_ALBUM_RECORD_URL, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing()) {
                    return;
                }

                DialogUtils.showToast(GrowthDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                if (isFinishing()) {
                    return;
                }

                try {
                    SafeJSONObject json = new SafeJSONObject(content);

                    if (json.optBoolean("success")) {
                        mAdapter.remove(position);

                        // Removing the last entry switches to the empty state and disables
                        // load-more, the same as requestDiary's empty branch.
                        if (mAdapter.getItemCount() == 0) {
                            refreshLayout.setEnableLoadMore(false);

                            layoutMessage.setVisibility(View.GONE);
                            ivBg.setVisibility(View.VISIBLE);
                            ivCamera.setVisibility(View.VISIBLE);
                            ivTitleCamera.setVisibility(View.GONE);
                        }
                    } else {
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(GrowthDiaryActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(GrowthDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }

                } catch (JSONException e) {
                    DialogUtils.showToast(GrowthDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // The finally block cancels the dialog after success, a server error and a
                    // parse error alike.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, id).toString(), true);
    }

    /**
     * date is the value chosen in DatePickerDialog; on success only hasBaby is set, and no diary
     * request follows from here.
     */
    private void requestCreateBaby(long date) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);

        HttpManager.request(ApiUrls.POST_CREATE_BABY_URL, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing()) {
                    return;
                }

                DialogUtils.showToast(GrowthDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                if (isFinishing()) {
                    return;
                }

                try {
                    SafeJSONObject json = new SafeJSONObject(content);

                    if (json.optBoolean("success")) {
                        hasBaby = true;
                    } else {
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(GrowthDiaryActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(GrowthDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }

                } catch (JSONException e) {
                    DialogUtils.showToast(GrowthDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, date).toString(), true);
    }

    /**
     * With isAdd false it requests page 1 and replaces the list; with true it requests curPage and
     * appends. curPage advances only after a page with a records array is parsed, so a failed
     * load-more asks for the same page again.
     */
    private void requestDiary(boolean isAdd) {
        if (!isAdd) {
            curPage = 1;
        }

        HttpManager.request(ApiUrls.GET_MY_BABY_GROWTH_ALBUM_URL, new MainThreadResponseHandler() {

            @Override
            public void onSuccess(String content) {

                try {
                    // A return inside the try still runs the finally block, so the loading dialog
                    // is cancelled even when the activity is closing.
                    if (isFinishing()) {
                        return;
                    }

                    SafeJSONObject json = new SafeJSONObject(content);

                    if (json.optBoolean("success")) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                        JSONObject dataJson = json.optJSONObject("data");
                        if (dataJson != null) {
                            //记录
                            JSONArray listArray = dataJson.optJSONArray("records");

                            if (listArray != null) {
                                ArrayList<GrowthDiaryModel> listModel = new ArrayList<>();
                                for (int i = 0; i < listArray.length(); i++) {
                                    // Each record maps to one model; missing fields take the optX
                                    // defaults, 0 for numbers and an empty string for text.
                                    GrowthDiaryModel model = new GrowthDiaryModel();

                                    JSONObject obj = listArray.optJSONObject(i);
                                    model.setId(obj.optInt("id"));
                                    model.setContent(obj.optString("content"));
                                    model.setRecordTime(obj.optLong("record_time"));
                                    model.setRecordTimeStr(obj.optString("record_time_str"));

                                    JSONArray imageArray = obj.optJSONArray("images");
                                    // When images is absent, setListImage is not called; the
                                    // adapter hides the image grid when the list is null or empty.
                                    if (imageArray != null) {
                                        ArrayList listImage = new ArrayList<>();
                                        for (int j = 0; j < imageArray.length(); j++) {
                                            listImage.add(imageArray.optString(j));
                                        }

                                        model.setListImage(listImage);
                                    }

                                    listModel.add(model);
                                }

                                if (isAdd) {
                                    mAdapter.addAll(listModel);
                                } else {
                                    mAdapter.reset(listModel);
                                }

                                // A missing "pages" reads as 0, so this branch is always taken.
                                // Example: with pages=3, after page 3 loads curPage is 3, so
                                // setNoMoreData(true) is called, and then curPage becomes 4.
                                if (curPage >= dataJson.optInt("pages")) {
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    refreshLayout.setNoMoreData(false);
                                }

                                // The next load-more therefore asks for the following page; a
                                // refresh sets curPage back to 1 first.
                                curPage++;
                            }

                            // The total item count after merging decides the state, not the size
                            // of this page, so an empty later page keeps the list visible.
                            if (mAdapter.getItemCount() == 0) {
                                refreshLayout.setEnableLoadMore(false);

                                layoutMessage.setVisibility(View.GONE);
                                ivBg.setVisibility(View.VISIBLE);
                                ivCamera.setVisibility(View.VISIBLE);
                                ivTitleCamera.setVisibility(View.GONE);
                            } else {
                                refreshLayout.setEnableLoadMore(true);

                                layoutMessage.setVisibility(View.VISIBLE);
                                ivBg.setVisibility(View.GONE);
                                ivCamera.setVisibility(View.GONE);
                                ivTitleCamera.setVisibility(View.VISIBLE);
                            }
                        }

                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                    } else {
                        // Passing false marks the refresh and load-more as failed for the refresh
                        // layout.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);

                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(GrowthDiaryActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(GrowthDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }

                } catch (JSONException e) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);

                    DialogUtils.showToast(GrowthDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);

                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Both refresh and load-more are ended as failed, since the handler does not know
                // which one started this request.
                DialogUtils.showToast(GrowthDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();

                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        }, new RequestBody(new RequestParam("page", curPage),
                new RequestParam("pageSize", pageSize)).toString(), true);
    }

    /**
     * The title comes from the baby_birth_date string, and the selected value goes straight to
     * requestCreateBaby.
     */
    private void showSelectDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnSelectListener() {
            @Override
            public void onSelect(long date) {
                requestCreateBaby(date);
            }
        }, getString(R.string.baby_birth_date));
        datePickerDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the create screen reloads the list; the loading dialog shown here
        // is cancelled by requestDiary's handlers.
        if (requestCode == REQUEST_CODE_CREATE_DIARY) {
            if (resultCode == RESULT_OK) {
                DialogUtils.showLoadingDialog(this, R.string.waiting);

                requestDiary(false);
            }
        }
    }
}
