/*
 * Shows the user's inquiries as a paged list backed by InquiryAdapter, with pull-to-refresh and
 * load-more both driven by requestInquiry and the curPage counter. Refresh resets curPage to 1 and
 * replaces the list, while load-more keeps curPage and appends; only a successful page advances
 * the counter. Row taps open the chat, and the more-item callbacks either open CommentActivity or
 * confirm and call requestFinishInquiry. onActivityResult then reloads from page 1, or jumps back
 * to InquiryActivity, depending on which screen returned and with what result.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.content.DialogInterface;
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

import util.DateUtils;

/**
 * The user's inquiries, newest pages first as the server sends them. A row opens its chat; the
 * row's status button finishes an ongoing inquiry or rates an ended one.
 */
public class MyInquiryActivity extends BaseActivity {
    /**
     * Result of the chat screen when the user asks again after a cancelled inquiry: back to the
     * inquiry home.
     */
    public static final int RESULT_GO_INQUIRY_HOME = 0x1006;

    /**
     * These request codes are compared only with requestCode in onActivityResult, so they must
     * differ from each other. RESULT_GO_INQUIRY_HOME is a result code and is compared with
     * resultCode instead.
     */
    private final int REQUEST_CODE_CHAT = 0x1007;
    private final int REQUEST_CODE_COMMENT = 0x1008;

    private InquiryAdapter inquiryAdapter;
    private RecyclerView rvInquiry;
    private TextView tvDataNull;
    private RefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The first load is the only one with a blocking dialog; later refreshes rely on the
        // refresh layout's own indicator.
        requestInquiry(true, false);
    }

    private void initView() {
        setContentView(R.layout.activity_my_inquiry);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rvInquiry = findViewById(R.id.rvInquiry);
        tvDataNull = findViewById(R.id.tvDataNull);
        inquiryAdapter = new InquiryAdapter(this);
        inquiryAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // Opens the chat for the tapped row, and its result comes back under
                // REQUEST_CODE_CHAT.
                InquiryChatActivity.launch(MyInquiryActivity.this, (InquiryModel) inquiryAdapter.getItem(position), REQUEST_CODE_CHAT);
            }
        });
        inquiryAdapter.setOnMoreItemClickListener(new InquiryAdapter.OnMoreItemClickListener() {
            @Override
            public void onComment(String inquiryId) {
                CommentActivity.launch(MyInquiryActivity.this, inquiryId, REQUEST_CODE_COMMENT);
            }

            @Override
            public void onFinishInquiry(final String inquiryId) {
                // Nothing is sent until the user confirms; choosing cancel only dismisses the
                // dialog.
                DialogUtils.showAlertDialog(MyInquiryActivity.this, getString(R.string.finish_inquiry_tips), "",
                        getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestFinishInquiry(inquiryId);
                            }
                        }, getString(R.string.cancel));
            }
        });
        rvInquiry.setAdapter(inquiryAdapter);
        rvInquiry.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads page 1 without the loading dialog.
                requestInquiry(false, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more requests curPage as it stands, and the last successful load has
                // already advanced it.
                requestInquiry(false, true);
            }
        });
    }

    /**
     * Shared by the list and finish requests. It prefers the server's msg and otherwise shows the
     * generic time-out text.
     */
    private void showError(JSONObject object) {
        if (!TextUtils.isEmpty(object.optString("msg"))) {
            DialogUtils.showToast(this, object.optString("msg"), Toast.LENGTH_SHORT);
        } else {
            DialogUtils.showToast(this, R.string.time_out, Toast.LENGTH_SHORT);
        }
    }

    private void requestInquiry(boolean showWaiting, final boolean isLoadMore) {
        if (showWaiting) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        // Must happen before the body is built below, since RequestParam receives curPage when the
        // call is made.
        if (!isLoadMore) {
            curPage = 1;
        }
        HttpManager.request(ApiUrls.MY_INQUIRY_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // A reply that arrives after the screen has started finishing is dropped, so no
                // dialog or view of a closing activity is touched.
                if (isFinishing()) return;
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(MyInquiryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                // Both indicators are stopped with failure, because the handler does not track
                // which gesture started this request.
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
                        // A missing data object or records array yields an empty list. On refresh
                        // that clears the rows and shows the empty text.
                        JSONArray records = data == null ? null : data.optJSONArray("records");
                        List<InquiryModel> list = new ArrayList<>();
                        for (int i = 0; records != null && i < records.length(); i++) {
                            JSONObject item = records.optJSONObject(i);
                            InquiryModel model = new InquiryModel();
                            // The doctor's fields go into the userName and userAvatar fields, and
                            // create_time is formatted here so rows can show the text directly.
                            model.setId(item.optString("id"));
                            model.setType(item.optInt("inquiry_type"));
                            model.setUserName(item.optString("doctor_name"));
                            model.setUserAvatar(item.optString("doctor_icon"));
                            model.setContent(item.optString("content"));
                            model.setTimeText(DateUtils.format(item.optLong("create_time"), "yyyy-MM-dd HH:mm"));
                            model.setStatus(item.optInt("status"));
                            model.setExpireTime(item.optLong("expire_time"));
                            list.add(model);
                        }
                        if (isLoadMore) {
                            inquiryAdapter.addAll(list);
                        } else {
                            inquiryAdapter.reset(list);
                        }
                        // Compares the page just loaded with the page total: with pages = 3,
                        // loading page 3 turns load-more off. A missing data object also ends
                        // paging.
                        refreshLayout.setNoMoreData(data == null || curPage >= data.optInt("pages"));
                        // Advanced only on success, so a failed load-more retries the same page
                        // next time.
                        curPage++;
                        // Visibility follows the adapter's total, not this page alone, so an empty
                        // extra page keeps the earlier rows on screen.
                        rvInquiry.setVisibility(inquiryAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                        tvDataNull.setVisibility(inquiryAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        showError(object);
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(MyInquiryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
            }
        }, new RequestBody(new RequestParam("page", curPage), new RequestParam("pageSize", pageSize)).toString(), true);
    }

    private void requestFinishInquiry(String inquiryId) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.URL_FINISH_INQUIRY, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(MyInquiryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                DialogUtils.cancelLoadingDialog();
                try {
                    JSONObject object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {
                        DialogUtils.showToast(MyInquiryActivity.this, R.string.finish_inquiry_success, Toast.LENGTH_SHORT);
                        // Reloads from page 1 so the finished inquiry's new status shows.
                        requestInquiry(false, false);
                    } else {
                        showError(object);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(MyInquiryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
            }
        }, new RequestBody(true, inquiryId).toString(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Because && binds tighter than ||, the branch below reloads after any return from the
        // chat, but after rating only when the result is RESULT_OK.
        if (requestCode == REQUEST_CODE_CHAT && resultCode == RESULT_GO_INQUIRY_HOME) {
            Intent intent = new Intent();
            // CLEAR_TOP brings back an InquiryActivity already in the task instead of stacking a
            // new one, and finishing removes this list as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launch(this, intent, InquiryActivity.class, false);
            finish();
        } else if (requestCode == REQUEST_CODE_CHAT || requestCode == REQUEST_CODE_COMMENT && resultCode == RESULT_OK) {
            // Back from a chat (finished, rated) or from rating: statuses may have changed.
            requestInquiry(false, false);
        }
    }
}
