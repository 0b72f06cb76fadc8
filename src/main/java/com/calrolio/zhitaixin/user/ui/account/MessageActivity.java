/*
 * Shows the user's messages in a paged, pull-to-refresh list and hands back the ids of messages
 * still unread. onCreate creates the unread-id list, builds the views, then fetches page one with
 * a loading dialog. Each fetched page adds the ids of its unread records to listUnreadMessage. A
 * pull-to-refresh first sends any pending ids to the mark-read endpoint and then reloads page one
 * whatever that call returns, while load-more fetches the next page using the shared curPage
 * counter. On back the pending ids are returned to the caller in the result intent.
 */
package com.calrolio.zhitaixin.user.ui.account;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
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

import app.model.MessageModel;
import api.ApiUrls;

public class MessageActivity extends BaseActivity {

    /**
     * Extra key under which onBackPressed returns the pending unread message ids to the launching
     * activity.
     */
    public static String INTENT_UNREAD_MESSAGE = "intent_unread_message";

    private RefreshLayout refreshLayout;
    private RecyclerView rvMessage;
    private TextView tvMessageNull;
    private MessageAdapter messageAdapter;
    /**
     * Ids of messages received with read_status other than 1 that the server has not yet confirmed
     * as read. It is created in onCreate before any request, filled by requestMessage and cleared
     * only after a successful mark-read call.
     */
    private ArrayList<Integer> listUnreadMessage;

    /**
     * Must run after listUnreadMessage exists, because the refresh listener reads its size.
     */
    private void initView() {
        setContentView(R.layout.activity_message);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvMessageNull = findViewById(R.id.tvMessageNull);
        refreshLayout = findViewById(R.id.refreshLayout);
        rvMessage = findViewById(R.id.rvMessage);
        messageAdapter = new MessageAdapter(this);
        rvMessage.setAdapter(messageAdapter);
        rvMessage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvMessage.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                super.getItemOffsets(rect, view, recyclerView, state);
                // Only the item at adapter position 0 gets a 14.5dp top gap, while every item gets
                // a 10dp bottom gap, so neighbouring cards sit 10dp apart.
                if (recyclerView.getChildAdapterPosition(view) == 0) {
                    rect.top = CommonUtils.dp2px(MessageActivity.this, 14.5f);
                }
                rect.bottom = CommonUtils.dp2px(MessageActivity.this, 10f);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pending unread ids are marked read before the reload, so the refreshed page
                // comes back with them read. With none pending, page one is reloaded straight
                // away.
                if (listUnreadMessage.size() > 0) {
                    readMessage();
                } else {
                    requestMessage(false, false);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestMessage(false, true);
            }
        });
    }

    /**
     * Sends all pending ids as one JSON array, so ids 7 and 9 become [7,9]. The list is cleared
     * only when the response has success true. Page one is reloaded after success, a parse error
     * or a failure alike, so the refresh animation is ended by requestMessage's handlers.
     */
    private void readMessage() {
        if (listUnreadMessage.size() == 0) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Integer integer : listUnreadMessage) {
            array.put(integer);
        }
        HttpManager.request(ApiUrls.markReadUrl, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    if (json.optBoolean("success")) {
                        if (listUnreadMessage != null) {
                            listUnreadMessage.clear();
                        }
                    }
                } catch (JSONException ignored) {
                }
                requestMessage(false, false);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                requestMessage(false, false);
            }
        }, new RequestBody(true, array).toString(), true);
    }

    /**
     * When loadMore is false, page 1 is fetched and replaces the adapter contents. When it is
     * true, page curPage is fetched and appended. showDialog adds a loading dialog, which the
     * handlers dismiss.
     */
    private void requestMessage(boolean showDialog, boolean loadMore) {
        if (showDialog) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        if (!loadMore) {
            // The reset happens before the request body is built below, so a refresh asks for page
            // 1.
            curPage = 1;
        }
        HttpManager.request(ApiUrls.messageListUrl, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    // If the layout is already gone the handler returns here, and the finally
                    // block still dismisses the dialog.
                    if (refreshLayout == null) return;
                    SafeJSONObject json = new SafeJSONObject(content);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            JSONArray array = data.optJSONArray("records");
                            if (array != null) {
                                ArrayList<MessageModel> list = new ArrayList<>();
                                // Entries that are not JSON objects are skipped. Missing fields
                                // fall back to the opt defaults of 0 or the empty string, so a
                                // record without read_status counts as unread.
                                for (int i = 0, size = array.length(); i < size; i++) {
                                    JSONObject temp = array.optJSONObject(i);
                                    if(temp == null)continue;
                                    MessageModel model = new MessageModel();
                                    model.messageId = temp.optInt("message_id");
                                    model.title = temp.optString("message_title");
                                    model.content = temp.optString("message_content");
                                    model.messageType = temp.optInt("message_type");
                                    model.read = temp.optInt("read_status") == 1;
                                    model.timeText = temp.optString("time_text");
                                    model.pageMark = temp.optString("page_mark");
                                    model.targetId = temp.optString("target_id");
                                    // The collected ids are sent to the mark-read endpoint on the
                                    // next refresh, and returned on back if they are still
                                    // pending.
                                    if(!model.read){
                                        listUnreadMessage.add(model.messageId);
                                    }
                                    list.add(model);
                                }
                                // The same loadMore flag that chose the page number decides
                                // between appending and replacing.
                                if (loadMore) {
                                    messageAdapter.addAll(list);
                                } else {
                                    messageAdapter.reset(list);
                                }
                                // Example: with pages 3, fetching page 3 gives curPage 3 >= 3, so
                                // load-more is switched off, and curPage then becomes 4. If pages
                                // is missing, optInt gives 0, so any page switches load-more off.
                                if (curPage >= data.optInt("pages")) {
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    refreshLayout.setNoMoreData(false);
                                }
                                curPage++;
                            }
                            // The empty text is chosen from the adapter's total count, not from
                            // this page. An empty later page therefore keeps the list visible.
                            // This runs whenever data exists, even when records is absent.
                            if (messageAdapter.getItemCount() > 0) {
                                tvMessageNull.setVisibility(View.GONE);
                                rvMessage.setVisibility(View.VISIBLE);
                            } else {
                                tvMessageNull.setVisibility(View.VISIBLE);
                                rvMessage.setVisibility(View.GONE);
                            }
                        }
                        // Both are finished because this one handler serves refresh and load-more
                        // alike.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        // The server's msg is shown when present, otherwise the generic timeout
                        // text.
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(MessageActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(MessageActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(MessageActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.showToast(MessageActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        }, new RequestBody(new RequestParam[]{new RequestParam("page", curPage), new RequestParam("pageSize", pageSize)}).toString(), true);
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK with the still-pending ids whenever the screen is left through back or
        // the title bar, since both paths come here.
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra(INTENT_UNREAD_MESSAGE, listUnreadMessage);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before initView and the first request, because both use it.
        listUnreadMessage = new ArrayList<>();
        initView();
        requestMessage(true, false);
    }
}
