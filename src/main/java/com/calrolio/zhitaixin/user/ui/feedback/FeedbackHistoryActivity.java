/*
 * Shows the user's past feedback as a chat-style list. Each server record becomes a user entry,
 * followed by a reply entry when the record has been answered. requestHistory fetches pageSize
 * records for curPage, builds the entries, puts them into DialogAdapter and advances curPage.
 * Pulling down fetches the next page and inserts it above the entries already shown.
 * Pull-to-refresh is switched off once curPage reaches the page count the server reports. An entry
 * that comes more than ten minutes after the one before it is marked to show its time.
 */
package com.calrolio.zhitaixin.user.ui.feedback;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.Ticket;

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
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;


import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;
import api.ApiUrls;

public class FeedbackHistoryActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private RecyclerView rvHistory;

    private DialogAdapter dialogAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page size sent with every history request; pageSize and curPage are fields inherited
        // from BaseActivity.
        pageSize = 30;
        initView();
        // The first load shows the loading dialog and adds its entries to the still-empty adapter.
        requestHistory(true,true);
    }

    private void initView(){
        setContentView(R.layout.activity_feedback_history);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        rvHistory = findViewById(R.id.rvHistory);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pulling down fetches the next page with no dialog; isAdd true keeps curPage and
                // inserts the new page at the top.
                requestHistory(false,true);
            }
        });
        dialogAdapter = new DialogAdapter(this);
        rvHistory.setAdapter(dialogAdapter);
        rvHistory.setLayoutManager(new LinearLayoutManager(rvHistory.getContext(), RecyclerView.VERTICAL, false));
        rvHistory.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // 25dp above the first entry and below every entry spaces all entries 25dp apart.
                if(position == 0){
                    outRect.top = CommonUtils.dp2px(FeedbackHistoryActivity.this,25f);
                }
                outRect.bottom = CommonUtils.dp2px(FeedbackHistoryActivity.this,25f);
            }
        });
    }

    private void requestHistory(boolean showLoading,boolean isAdd){
        if(showLoading){
            DialogUtils.showLoadingDialog(FeedbackHistoryActivity.this, R.string.waiting);
        }
        // isAdd false restarts from page 1, and on success replaces the list instead of inserting
        // at the top.
        if(!isAdd){
            curPage = 1;
        }
        HttpManager.request(ApiUrls.FEEDBACK_HISTORY, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String rsp) {
                try {
                    JSONObject json = new SafeJSONObject(rsp);
                    if(json.optBoolean("success")){
                        // Ends any pull animation that is running before the entries are built.
                        if(refreshLayout != null){
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            JSONObject data = json.optJSONObject("data");
                            if(data != null){
                                JSONArray array = data.optJSONArray("records");
                                if(array != null){
                                    ArrayList<Ticket> noticeList = new ArrayList<>();
                                    // last holds the time of the previous entry in this response
                                    // and starts at 0, so a response's first entry shows its time
                                    // whenever its timestamp exceeds ten minutes.
                                    long last = 0L;
                                    for(int i=0;i<array.length();i++){
                                        JSONObject item = array.optJSONObject(i);
                                        Ticket notice = new Ticket();
                                        // User entries carry the current user's icon; reply
                                        // entries get none.
                                        notice.avatarUrl = UserSession.getInstance().userIcon;
                                        notice.content = item.optString("content");
                                        notice.time = item.optLong("create_time");
                                        notice.feedbackType = item.optInt("feedback_type");
                                        JSONArray image = item.optJSONArray("image_list");
                                        ArrayList<String> list = new ArrayList<>();
                                        // A missing image_list gives an empty list rather than
                                        // null.
                                        for(int j=0;image != null && j<image.length();j++){
                                            list.add(image.optString(j));
                                        }
                                        notice.imageUrls = list;
                                        notice.fromUser = true;
                                        noticeList.add(notice);
                                        // 10 * 60 * 1000 is ten minutes in milliseconds: entries
                                        // at 1000000, 1300000 and 2000000 ms show, skip and show
                                        // their times, since the gaps are 1000000, 300000 and
                                        // 700000.
                                        if(notice.time - last > 10 * 60 * 1000){
                                            notice.showTime = true;
                                        }
                                        last = notice.time;
                                        // reply_status 1 adds the reply straight after its record,
                                        // and the reply joins the same ten-minute comparison.
                                        if(item.optInt("reply_status") == 1){
                                            Ticket notice_t = new Ticket();
                                            notice_t.content = item.optString("reply_content");
                                            notice_t.time = item.optLong("reply_time");
                                            notice_t.fromUser = false;
                                            noticeList.add(notice_t);
                                            if(notice_t.time - last > 10 * 60 * 1000){
                                                notice_t.showTime = true;
                                            }
                                            last = notice_t.time;
                                        }
                                    }
                                    // Inserting at index 0 keeps the entries already shown below
                                    // the new page; the list then jumps to its last entry.
                                    if(isAdd){
                                        dialogAdapter.addAll(0,noticeList);
                                    }else {
                                        dialogAdapter.reset(noticeList);
                                    }
                                    rvHistory.scrollToPosition(dialogAdapter.getItemCount() - 1);
                                }
                            }
                            // The page check that follows sets this flag again, so that check has
                            // the final say.
                            if(dialogAdapter.getItemCount() == 0){
                                refreshLayout.setEnableRefresh(false);
                            }else {
                                refreshLayout.setEnableRefresh(true);
                            }
                            // With pages at 3, the third successful load sees curPage 3 and turns
                            // refresh off; a missing data object does the same.
                            if ((data == null || curPage >= data.optInt("pages"))) {
                                refreshLayout.setEnableRefresh(false);//全部加载完毕
                            } else {
                                refreshLayout.setEnableRefresh(true);//是否可以上拉加载
                            }
                            // curPage advances only after a successful response; the next request
                            // body reads it when that body is built.
                            curPage++;
                        }
                    }else {
                        if(!TextUtils.isEmpty(json.optString("msg"))){
                            DialogUtils.showToast(FeedbackHistoryActivity.this,json.optString("msg"),Toast.LENGTH_SHORT);
                        }else {
                            DialogUtils.showToast(FeedbackHistoryActivity.this,R.string.time_out,Toast.LENGTH_SHORT);
                        }
                        // finishRefresh(false) ends the pull animation as failed and leaves
                        // curPage unchanged, so the next pull asks for the same page.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(FeedbackHistoryActivity.this,0,R.string.time_out,Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }finally {
                    // The loading dialog closes on every outcome, including a parse error.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable e, String rsp) {
                DialogUtils.showToast(FeedbackHistoryActivity.this,0,R.string.time_out,Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        },new RequestBody(new RequestParam[]{
                new RequestParam("page",curPage),
                new RequestParam("pageSize",pageSize)
        }).toString(),true);
    }
}
