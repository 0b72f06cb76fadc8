/*
 * Shows the guard service screen, which has two banner images and then one of two bodies. A
 * logged-in user with bound services sees a paged list of them, with pull-to-refresh and
 * load-more. Anyone else sees a two-page ViewPager of web articles: page 0 is the service
 * introduction and page 1 is the after-sales article. Article ids come from GuardFragment's static
 * fields, or from the platform config when the introduction id is -1. Each article body reaches
 * mHandler as MESSAGE_LOAD_SUCCESS and is either loaded into its page or kept in pendingContent
 * until initWebView builds the pages. Page scripts report their height through HeightGetter, and
 * initLayout, which runs again after every list response, picks the layout from login state and
 * UserSession's hasBinding.
 */
package com.calrolio.zhitaixin.user.ui.guardservice;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.MediaDetail;
import app.model.WebViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.HelpDetailActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dashboard.Help2Activity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.guard.GuardFragment;
import com.calrolio.zhitaixin.user.ui.login.LoginActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.CustomWebView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;

import util.SpanUtils;

import api.ApiUrls;

public class GuardServiceActivity extends BaseActivity {
    private TextView tvMyServiceTitle,tvLogin,tvDesc;
    private RefreshLayout refreshLayout;
    private LinearLayout layoutBind,layoutUnbind;
    private ScrollView svRoot;
    private RadioGroup rgGuardDesc;
    private ViewPager vpServiceDesc;
    private SimpleDraweeView ivGuardServiceBg,ivWhyGuard;
    private RecyclerView rvService;
    private ServiceAdapter serviceAdapter;
    private boolean isBind;
    /**
     * Holds the web view pages, index 0 for the introduction and index 1 for after-sales. It stays
     * empty until initWebView runs, and both mHandler and WebViewPager index into it by page
     * position.
     */
    private List<WebViewHolder> listModel = new ArrayList<>();
    /**
     * Article bodies that arrived before the pages existed, stored by page index. initWebView
     * loads each non-null slot into the web view it creates for that index.
     */
    private String[] pendingContent = new String[2];
    /**
     * Set only by requestBanner(String, int) from a banner entry's redirect_url: position 0 writes
     * serviceInst and any other position writes afterSaleId.
     */
    private int serviceInst, afterSaleId;
    private WebViewPager webViewPager;

    /**
     * Request codes that onActivityResult matches against. REQUEST_CODE_OPEN_SERVICE is public,
     * and a result with it and RESULT_OK reloads the service list like a detail result does.
     */
    private final int REQUEST_CODE_LOGIN = 201, REQUEST_CODE_DETAIL = 202;
    public final static int REQUEST_CODE_OPEN_SERVICE = 203;
    /**
     * These share numeric values with the request codes, but they are only compared against
     * Message.what inside mHandler, so the two sets never meet.
     */
    private int MESSAGE_LOAD_SUCCESS = 201, MESSAGE_REFRESH_HEIGHT = 202;

    /**
     * Built with the no-argument Handler constructor during field setup, so it uses the looper of
     * the thread constructing the activity and handles messages there. The JavaScript height
     * callback and the article responses reach the views through this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 is the page index, matching requestArticle's position. Content is loaded only
            // if the web views exist. While the user is bound, initWebView has not run and
            // listModel is empty, so the article is kept until initWebView builds the pages.
            if(msg.what == MESSAGE_LOAD_SUCCESS){
                if(listModel != null && listModel.size() > 0)
                    listModel.get(msg.arg1).webView.loadContent((String) msg.obj);
                else pendingContent[msg.arg1] = (String) msg.obj;
            }else if(msg.what == MESSAGE_REFRESH_HEIGHT){
                WebViewHolder holder = listModel.get(msg.arg1);
                if(vpServiceDesc.getCurrentItem() == msg.arg1){
                    ViewGroup.LayoutParams layoutParams = vpServiceDesc.getLayoutParams();
                    layoutParams.height = holder.heightPx;
                    vpServiceDesc.setLayoutParams(layoutParams);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before initView, because initView attaches it to the RecyclerView
        // and initLayout sets click listeners on it.
        serviceAdapter = new ServiceAdapter(GuardServiceActivity.this);
        requestBanner();
        // The list request is sent before initView, but its response is handled on the main thread
        // after onCreate returns, by which time the views are bound. A logged-out user skips the
        // request and initLayout shows the unbound layout.
        if(UserSession.isLoggedIn())
            requestServiceList(true, false);
        initView();

        int id = GuardFragment.guardServiceIntroduceId;
        // -1 means the article ids are not yet known. requestPlatConfig then fetches both ids and
        // requests the two articles itself.
        if(id == -1)
            requestPlatConfig();
        else{
            requestArticle(id, 0);
            requestArticle(GuardFragment.afterSaleArticleId, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued load and resize messages so none of them touch the web views or the pager
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void requestBanner(){
        // Top picture banner. The loop sets the image once per entry, so with several entries the
        // last entry's picture is the one left showing; with an empty array the view keeps its
        // layout visibility.
        HttpManager.request(ApiUrls.BANNER_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {

            }

            @Override
            public void onSuccess(String content) {
                try {
                    if(ivGuardServiceBg == null)
                        return;
                    JSONObject object = new SafeJSONObject(content);
                    if(object.optBoolean("success")){
                        JSONArray array = object.optJSONArray("data");
                        if(array == null)
                            return;
                        for(int i = 0; i < array.length(); i++){
                            JSONObject json = array.optJSONObject(i);
                            ivGuardServiceBg.setVisibility(View.VISIBLE);
                            ivGuardServiceBg.setImageURI(json.optString("pic_url"));
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }, new RequestBody(new RequestParam("position_tag", "fetal_heart_manager_top_picture")).toString(), true);

        // The "why use" banner. A click opens HelpDetailActivity with the entry's redirect_url
        // read as an integer article id. As with the top banner, the last entry's picture and
        // click listener win.
        HttpManager.request(ApiUrls.BANNER_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {

            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new SafeJSONObject(content);
                    if(object.optBoolean("success")){
                        JSONArray array = object.optJSONArray("data");
                        if(array == null)
                            return;
                        for(int i = 0; i < array.length(); i++){
                            JSONObject json = array.optJSONObject(i);
                            if(ivWhyGuard == null)
                                return;
                            ivWhyGuard.setVisibility(View.VISIBLE);
                            ivWhyGuard.setImageURI(json.optString("pic_url"));
                            ivWhyGuard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HelpDetailActivity.launch(GuardServiceActivity.this, json.optInt("redirect_url"), getString(R.string.why_use_service));
                                }
                            });
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }, new RequestBody(new RequestParam("position_tag", "user_new_user_why_fetal_heart_manager")).toString(), true);
    }

    /**
     * Resolves article ids through a banner tag instead of the platform config. Each entry's
     * redirect_url is requested into page position and recorded as serviceInst or afterSaleId.
     */
    private void requestBanner(String tag, int position){
        HttpManager.request(ApiUrls.BANNER_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {

            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new SafeJSONObject(content);
                    if(object.optBoolean("success")){
                        JSONArray array = object.optJSONArray("data");
                        if(array != null)
                            for(int i = 0; i < array.length(); i++){
                                JSONObject json = array.optJSONObject(i);
                                int id = json.optInt("redirect_url");
                                requestArticle(id, position);
                                if(position == 0)
                                    serviceInst = id;
                                else afterSaleId = id;
                            }
                    }
                } catch (JSONException e) {

                }
            }
        }, new RequestBody(new RequestParam("position_tag", tag)).toString(), true);
    }

    /**
     * Fetches the article ids and stores them in GuardFragment's static fields before requesting
     * both articles. Because onCreate checks guardServiceIntroduceId against -1, later screens
     * skip this request once a value is stored; optInt yields 0 when a key is missing.
     */
    private void requestPlatConfig(){
        HttpManager.request(ApiUrls.PLAT_CONFIG, new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {

                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject object = new SafeJSONObject(content);
                            if(object.optBoolean("success")){
                                JSONObject json = object.optJSONObject("data");
                                if(json != null){
                                    GuardFragment.afterSaleArticleId = json.optInt("after_sale_article_id");
                                    GuardFragment.guardServiceIntroduceId = json.optInt("fetal_monitor_service_introduce_article_id");
                                    requestArticle(GuardFragment.guardServiceIntroduceId, 0);
                                    requestArticle(GuardFragment.afterSaleArticleId, 1);
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                },
                new RequestBody().toString(), true);
    }

    /**
     * Fills the id into the ARTICLE_DETAIL URL template and issues a GET. The raw response body is
     * forwarded unparsed to mHandler, tagged with the page index in arg1, and a failure only
     * defers to the base handler.
     */
    private void requestArticle(int id, int position){
        String url = String.format(ApiUrls.ARTICLE_DETAIL, id);
        HttpManager.get(url, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onSuccess(String content) {
                Message message = new Message();
                message.what = MESSAGE_LOAD_SUCCESS;
                message.obj = content;
                message.arg1 = position;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * With isShowDialog true, a loading dialog is shown. isAdd false restarts at page 1 and
     * replaces the adapter contents; isAdd true requests the current curPage and appends. The
     * reset must happen before the RequestBody at the end of this call is built, because the body
     * reads curPage.
     */
    private void requestServiceList(boolean isShowDialog, boolean isAdd){
        if(isShowDialog)
            DialogUtils.showLoadingDialog(this, R.string.waiting, true, null);

        if(!isAdd)
            curPage = 1;

        HttpManager.request(ApiUrls.SERVICE_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(GuardServiceActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                if(refreshLayout == null)
                    return;
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new SafeJSONObject(content);
                    if(object.optBoolean("success")){
                        JSONObject json = object.optJSONObject("data");
                        if(json != null){
                            // A data object marks the user as bound. If the adapter is still empty
                            // after this response, the flag is cleared further down.
                            isBind = true;
                            JSONArray records = json.optJSONArray("records");
                            List<MediaDetail> listService = new ArrayList<>();
                            // Each record is stored field by field into MediaDetail fields with
                            // unrelated names: rent_days goes into width, service_status into
                            // duration, service_id into title, bluetooth_code into url. Screens
                            // that read these items rely on this same mapping.
                            for(int i = 0; i < records.length(); i++){
                                JSONObject record = records.getJSONObject(i);
                                MediaDetail model = new MediaDetail();
                                model.title = record.optString("service_id");
                                model.deviceId = record.optString("device_id");
                                model.summary = record.optString("hospital_name");
                                model.width = record.optInt("rent_days");
                                model.duration = record.optInt("service_status");
                                model.startedAt = record.optLong("reback_time");
                                model.url = record.optString("bluetooth_code");
                                // The money fields default to -1 when absent, so a missing amount
                                // can be told apart from a real zero.
                                model.progress = (float) record.optDouble("total_pay_money", -1);
                                JSONObject info = record.optJSONObject("pkg_info");
                                // Without pkg_info, finished keeps the default value of a new
                                // MediaDetail.
                                if(info != null)
                                    model.finished = info.optInt("is_full_pregnant", 0) == 1;
                                model.timestamp = record.optLong("service_start_time");
                                model.token = record.optString("hospital_id");
                                model.onlinePayMoney = (float) record.optDouble("online_pay_money", -1);
                                model.offlinePayMoney = (float) record.optDouble("offline_pay_money", -1);
                                model.count = record.optInt("hospital_pay_method");
                                model.rating = record.optInt("rest_days");
                                model.owner = record.optString("service_code");
                                listService.add(model);
                            }
                            if(refreshLayout == null)
                                return;
                            // Example: with "pages" at 3, loading page 3 leaves curPage at 3, so
                            // setNoMoreData(true) is called and curPage then becomes 4. Any
                            // earlier page passes false.
                            if(curPage >= json.optInt("pages"))
                                refreshLayout.setNoMoreData(true);
                            else refreshLayout.setNoMoreData(false);
                            curPage++;
                            if(isAdd)
                                serviceAdapter.addAll(listService);
                            else serviceAdapter.reset(listService);

                            // After an append, getItemCount counts every loaded page, so only a
                            // fully empty list clears isBind.
                            if(serviceAdapter.getItemCount() == 0)
                                isBind = false;
                        }else isBind = false;
                        // Stored in the session because initLayout reads hasBinding, not isBind,
                        // when it picks between the bound and unbound layouts.
                        UserSession.getInstance().hasBinding = isBind;
                        initLayout();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }else{
                        // Shows the server's msg when it is present, and the generic time_out text
                        // otherwise.
                        if(!TextUtils.isEmpty(object.optString("msg")))
                            DialogUtils.showToast(GuardServiceActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                        else DialogUtils.showToast(GuardServiceActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(GuardServiceActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }finally {
                    // Runs for success, server error and parse error alike, so the dialog opened
                    // with isShowDialog is always dismissed here or in onFailure.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("page", curPage), new RequestParam("pageSize", pageSize), new RequestParam("user_phone", UserSession.getInstance().mobile)).toString(), true);
    }

    private void initView(){
        setContentView(R.layout.activity_guard_service);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TitleBar) findViewById(R.id.title_bar)).setRightClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                launch(GuardServiceActivity.this, Help2Activity.class);
            }
        });
        tvMyServiceTitle = findViewById(R.id.tvMyServiceTitle);
        svRoot = findViewById(R.id.svRoot);
        rgGuardDesc = findViewById(R.id.rgGuardDesc);
        vpServiceDesc = findViewById(R.id.vpServiceDesc);
        layoutBind = findViewById(R.id.bindLayout);
        layoutUnbind = findViewById(R.id.unbindLayout);
        rvService = findViewById(R.id.rvMyService);
        tvLogin = findViewById(R.id.tvLogin);
        tvDesc = findViewById(R.id.tvNotLoginDesc);
        ivWhyGuard = findViewById(R.id.ivWhyGuard);
        ivGuardServiceBg = findViewById(R.id.ivGuardServiceBg);
        refreshLayout = findViewById(R.id.refreshLayout);

        // Draws the section title in bold through the text paint, without switching to a bold
        // typeface.
        tvMyServiceTitle.getPaint().setFakeBoldText(true);
        rvService.setAdapter(serviceAdapter);
        rvService.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvService.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first row gets a 10dp top inset and every row a 10dp bottom inset. That
                // gives 10dp above the first row and between rows.
                if(parent.getChildAdapterPosition(view) == 0)
                    outRect.top = CommonUtils.dp2px(GuardServiceActivity.this, 10);
                outRect.bottom = CommonUtils.dp2px(GuardServiceActivity.this, 10);
            }
        });

        // Pull-to-refresh reloads page 1 without a dialog, and load-more appends the next page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestServiceList(false, false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestServiceList(false, true);
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.launch(GuardServiceActivity.this, REQUEST_CODE_LOGIN);
            }
        });

        findViewById(R.id.tvServiceInst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The article id is read from GuardFragment when the link is clicked, not when the
                // screen opens, so ids stored later by requestPlatConfig are still used.
                HelpDetailActivity.launch(GuardServiceActivity.this, GuardFragment.guardServiceIntroduceId, getString(R.string.guard_service_detail));
            }
        });

        findViewById(R.id.tvServiceAfterSales).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpDetailActivity.launch(GuardServiceActivity.this, GuardFragment.afterSaleArticleId, getString(R.string.after_sale));
            }
        });

        // The first layout comes from session state alone. A hasBinding value left from an earlier
        // list load can show the bound layout before this screen's own list arrives.
        initLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_LOGIN){
            // Returning from login without a session leaves the screen unchanged. Only a real
            // login reloads the list and refreshes the layout through the response.
            if(UserSession.isLoggedIn()){
                CommonUtils.onLoginSuccess(this);
                requestServiceList(true, false);
            }
        }else if(requestCode == REQUEST_CODE_OPEN_SERVICE || requestCode == REQUEST_CODE_DETAIL){
            // A service detail or open-service screen that reports RESULT_OK changes the list, so
            // page 1 is fetched again.
            if(resultCode == RESULT_OK){
                requestServiceList(true, false);
            }
        }
    }

    /**
     * Chooses among three states. Logged in and bound shows the list with refresh and load-more.
     * Logged in and unbound shows the articles and a notice with refresh only. Logged out shows
     * the articles and a login button with refresh off. Because it reruns after each list
     * response, the adapter listeners are set again each time and replace the earlier ones.
     */
    private void initLayout(){
        if(UserSession.isLoggedIn()){
            refreshLayout.setEnableRefresh(true);
            if(UserSession.getInstance().hasBinding){
                refreshLayout.setEnableLoadMore(true);
                layoutUnbind.setVisibility(View.GONE);
                layoutBind.setVisibility(View.VISIBLE);
                serviceAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void OnClick(int position) {
                        ServiceDetailActivity.launch(GuardServiceActivity.this, (MediaDetail) serviceAdapter.getItem(position), REQUEST_CODE_DETAIL);
                    }
                });
                serviceAdapter.setOnItemMoreClickListener(new ServiceAdapter.OnItemMoreClickListener() {
                    @Override
                    public void onDelete(int position) {
                        DialogUtils.showBaseDialog(GuardServiceActivity.this, getString(R.string.tips), getString(R.string.delete_tips), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position is the adapter index at the time of the tap, and
                                // requestDelete reads that item to build its request.
                                requestDelete(position);
                                dialog.cancel();
                            }
                        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                    }
                });
            }else{
                // initWebView builds the pages only while listModel is empty, so later calls from
                // here do nothing.
                initWebView();
                refreshLayout.setEnableLoadMore(false);
                layoutUnbind.setVisibility(View.VISIBLE);
                layoutBind.setVisibility(View.GONE);
                tvLogin.setVisibility(View.GONE);
                String str = "您尚未绑定胎监设备，请去建档医院绑定胎心监护仪\n";
                // Cleared first because initLayout can run many times, and each run appends the
                // three colored spans again.
                tvDesc.setText("");
                SpannableString spannableString = new SpannableString(str);
                SpanUtils.setForegroundColor(spannableString,getResources().getColor(R.color.colorFirstTitle));

                tvDesc.append(spannableString); SpannableString spannable = new SpannableString("注：");
                SpanUtils.setForegroundColor(spannable,getResources().getColor(R.color.main));
                tvDesc.append(spannable); SpannableString spannableString1 = new SpannableString("APP端注册手机号需与医生的设备绑定手机号一致");
                SpanUtils.setForegroundColor(spannableString1, getResources().getColor(R.color.uncheck_order_menu_text));
                tvDesc.append(spannableString1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvDesc.getLayoutParams();
                params.topMargin = CommonUtils.dp2px(this, 28.5F);
            }
        }else {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
            initWebView();
            layoutUnbind.setVisibility(View.VISIBLE);
            layoutBind.setVisibility(View.GONE);
            tvLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the item's title, which requestServiceList filled from service_id. On success the row
     * at the same adapter position is removed, without reloading the list.
     */
    private void requestDelete(int position){
        HttpManager.request(ApiUrls.DELETE_SERVICE, new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtils.showToast(GuardServiceActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        DialogUtils.cancelLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject object = new SafeJSONObject(content);
                            if (object.optBoolean("success")) {
                                serviceAdapter.remove(position);
                            } else {
                                if (!TextUtils.isEmpty(object.optString("msg")))
                                    DialogUtils.showToast(GuardServiceActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                                else DialogUtils.showToast(GuardServiceActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            DialogUtils.showToast(GuardServiceActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        } finally {
                            DialogUtils.cancelLoadingDialog();
                        }
                    }
                },
                new RequestBody(true, ((MediaDetail)serviceAdapter.getItem(position)).getTitle()).toString(), true);
    }

    /** Receives the page height measured by the web page script. */
    public class HeightGetter{
        /**
         * Private so that only this activity creates the bridge registered in initWebView.
         */
        private HeightGetter() {}

        /**
         * Called by page script with the document's scrollHeight as a string and the holder index
         * passed in onPageFinished. WebView runs interface methods off the main thread, so the
         * pager is resized through mHandler rather than here. The converted height is kept in
         * heightPx and used as the page's pixel height.
         */
        @JavascriptInterface
        public void run(String height, int index){
            // index is the holder index that the onPageFinished script passed in, so it matches
            // the page's position in listModel.
            WebViewHolder holder = listModel.get(index);
            holder.heightPx = CommonUtils.dp2px(GuardServiceActivity.this, Integer.valueOf(height));
            Message message = new Message();
            message.what = MESSAGE_REFRESH_HEIGHT;
            message.obj = height;
            message.arg1 = index;
            mHandler.sendMessage(message);
        }
    }

    private void initWebView(){
        if(listModel.size() == 0){
            for (int i = 0; i < 2; i++) {
                final WebViewHolder holder = new WebViewHolder();
                holder.index = i;
                CustomWebView webView = new CustomWebView(GuardServiceActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                webView.setLayoutParams(params);
                // Renders the page text at 70 percent of normal size, which also lowers the
                // scrollHeight the page script reports.
                webView.getSettings().setTextZoom(70);
                // Exposes the bridge to page script as window.jo, the name the onPageFinished
                // script calls.
                webView.addJavascriptInterface(new HeightGetter(), "jo");
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false lets this WebView load the link itself instead of
                        // handing it to another app.
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Runs once per finished page load. For the page at index 1 the script is
                        // window.jo.run(document.documentElement.scrollHeight+'',1); the +'' turns
                        // the height into the String that run expects.
                        webView.loadUrl("javascript:window.jo.run(document.documentElement.scrollHeight" +
                                "+'',"+holder.index+");");
                    }
                });
                holder.webView = webView;
                // Article content that came in before this page existed is loaded now.
                if(pendingContent[i] != null)
                    webView.loadContent(pendingContent[i]);
                listModel.add(holder);
            }

            webViewPager = new WebViewPager();
            vpServiceDesc.setAdapter(webViewPager);
            vpServiceDesc.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the radio buttons in step with swipes. It then sizes the pager from
                    // the stored heightPx, because MESSAGE_REFRESH_HEIGHT only resizes the page
                    // that was current when the height arrived.
                    if(position == 0)
                        rgGuardDesc.check(R.id.rbGuardServiceDesc);
                    else if(position == 1)
                        rgGuardDesc.check(R.id.rbAfterSalesInst);

                    ViewGroup.LayoutParams layoutParams = vpServiceDesc.getLayoutParams();
                    layoutParams.height = listModel.get(position).heightPx;
                    vpServiceDesc.setLayoutParams(layoutParams);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Tapping a radio button moves the pager, and the pager's onPageSelected then resizes
            // it to that page's height.
            rgGuardDesc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(checkedId == R.id.rbAfterSalesInst)
                        vpServiceDesc.setCurrentItem(1);
                    else if(checkedId == R.id.rbGuardServiceDesc)
                        vpServiceDesc.setCurrentItem(0);
                }
            });
        }
    }

    /**
     * Hands out listModel's web views directly as the pages. Each view is also the key returned
     * from instantiateItem, so isViewFromObject compares by identity.
     */
    public class WebViewPager extends PagerAdapter {
        private WebViewPager() {}

        @Override
        public int getCount() {
            return listModel.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view from the container when the pager drops it. The web view
            // stays in listModel, so it is added back when the page is shown again.
            container.removeView(listModel.get(position).webView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listModel.get(position).webView);
            return listModel.get(position).webView;
        }
    }
}
