/*
 * A paged list of moment messages with pull-to-refresh and load-more. firstInit loads page 1
 * behind a loading dialog. A refresh resets curPage to 1 and replaces the adapter's items, and a
 * load-more requests the current curPage and appends. curPage advances after each successful
 * response that carries a data object, and setNoMoreData is set once curPage reaches the server's
 * "pages" count. The empty-state text and the list swap visibility by item count.
 */
package com.calrolio.zhitaixin.user.ui.moment.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment {
    private View rootView;
    private RecyclerView rvMessage;
    private TextView tvMessageNull;
    private MessageAdapter messageAdapter;
    private RefreshLayout refreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and cached, so later calls keep the same adapter, items and
        // listeners instead of reinflating.
        if(rootView != null){
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        rvMessage = (RecyclerView) rootView.findViewById(R.id.rvMessage);
        tvMessageNull = (TextView) rootView.findViewById(R.id.tvMessageNull);
        messageAdapter = new MessageAdapter(getContext());
        rvMessage.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvMessage.setAdapter(messageAdapter);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh and load-more pass showLoading false, relying on the refresh layout's
                // own indicator.
                MessageFragment.this.requestMessage(false, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                MessageFragment.this.requestMessage(false,true);
            }
        });
        return rootView;
    }

    private void requestMessage(boolean showLoading, boolean isLoadMore){
        if(showLoading){
            DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        }
        if(!isLoadMore){
            // Load-more keeps curPage, which already points at the next page after the last
            // successful response.
            curPage = 1;
        }
        HttpManager.request(ApiUrls.MOMENT_MESSAGES, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject jsonObject = new SafeJSONObject(response);
                    if(jsonObject.optBoolean("success")){
                        if(refreshLayout != null){
                            // Calling both finish methods is harmless because only one of refresh
                            // or load-more is in progress.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if(dataObject != null){
                            JSONArray jsonArray = dataObject.optJSONArray("records");
                            // A missing or empty records array clears the list on refresh and
                            // changes nothing on load-more.
                            if(jsonArray != null && jsonArray.length() > 0){
                                List<MessageModel> data = new ArrayList<>();
                                for(int i = 0; i < jsonArray.length(); i++){
                                    MessageModel messageModel = new MessageModel();
                                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                    messageModel.setUserName(jsonObject1.optString("user_nick"));
                                    messageModel.setContent(jsonObject1.optString("content"));
                                    messageModel.setMessageTime(jsonObject1.optLong("msg_time"));
                                    messageModel.setMessageTimeText(jsonObject1.optString("msg_time_text"));
                                    messageModel.setMessageType(jsonObject1.optInt("message_type"));
                                    // Only read_status 1 counts as read; any other value,
                                    // including a missing field, marks the row unread.
                                    messageModel.setRead(jsonObject1.optInt("read_status") == 1);
                                    messageModel.setToUserId(jsonObject1.optString("to_user_id"));
                                    messageModel.setUserAvatar(jsonObject1.optString("user_icon"));
                                    data.add(messageModel);
                                }
                                if(isLoadMore){
                                    messageAdapter.addAll(data);
                                }else{
                                    messageAdapter.reset(data);
                                }
                            }else if(!isLoadMore){
                                messageAdapter.reset(new ArrayList<MessageModel>());
                            }
                            // With pages=3, a refresh asks for page 1, 1>=3 is false so more data
                            // stays allowed, and curPage becomes 2. Load-mores then fetch 2 and 3,
                            // and at 3 the check stops further loading. A missing "pages" reads as
                            // 0 and stops loading after the first page.
                            if(curPage >= dataObject.optInt("pages")){
                                refreshLayout.setNoMoreData(true);
                            }else{
                                refreshLayout.setNoMoreData(false);
                            }
                            // Advances even when records is empty, as long as the data object is
                            // present.
                            curPage++;
                        }
                        // Uses the adapter's count after the update, so a load-more with no
                        // records keeps the list visible.
                        if(messageAdapter.getItemCount() > 0){
                            rvMessage.setVisibility(View.VISIBLE);
                            tvMessageNull.setVisibility(View.GONE);
                        }else{
                            rvMessage.setVisibility(View.GONE);
                            tvMessageNull.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // Passing false marks the pull or load as failed rather than completed.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        if(!TextUtils.isEmpty(jsonObject.optString("msg"))){
                            DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }else{
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }

                }
                catch (JSONException e){
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                }
                finally {
                    // Runs on every onSuccess path, including the ones that showed no dialog.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if(refreshLayout != null){
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }
        }, new RequestBody(new RequestParam("page", curPage), new RequestParam("pageSize", pageSize)).toString(), true);
    }

    /**
     * Loads page 1 with the loading dialog; onActivityResult calls it again to reload.
     */
    @Override
    public void firstInit() {
        requestMessage(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_GUARD_SERVICE with RESULT_OK reloads from page 1, but only once isFirst is
        // cleared.
        if(requestCode == MainActivity.REQUEST_CODE_GUARD_SERVICE && resultCode == Activity.RESULT_OK && !isFirst){
            firstInit();
        }
    }
}
