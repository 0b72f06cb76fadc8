/*
 * Shows one help article. The title bar shows the name from the intent, and the article id fills
 * the HELP_ARTICLE URL template for an HTTP GET. The response body then passes through mHandler to
 * the web view as HTML. The confirm button of the shared web layout is hidden here, and pending
 * load messages are dropped in onDestroy.
 */
package com.calrolio.zhitaixin.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.CustomWebView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import api.ApiUrls;

public class HelpDetailActivity extends BaseActivity {

    private static final String INTENT_ARTICLE_ID = "intent_article_id";
    private static final String INTENT_ARTICLE_NAME = "intent_article_name";

    private CustomWebView webView;
    private TitleBar titleBar;

    private void initView() {

        setContentView(R.layout.activity_webview);
        titleBar = findViewById(R.id.title_bar);

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = findViewById(R.id.webView);

        titleBar.setTitleText(getIntent().getStringExtra(INTENT_ARTICLE_NAME));

        findViewById(R.id.tvConfirm).setVisibility(View.GONE);

        // A height of 0 with weight 1 makes the web view take all the vertical space its
        // LinearLayout parent has left after its siblings.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        webView.setLayoutParams(layoutParams);
        // Pins the article text at 100 percent zoom; WebViewActivity uses 85 for its pages.
        webView.getSettings().setTextZoom(100);
    }

    public static void launch(Context mContext, int articleId, String articleName) {

        Intent intent = new Intent();
        intent.putExtra(INTENT_ARTICLE_ID, articleId);
        intent.putExtra(INTENT_ARTICLE_NAME, articleName);
        BaseActivity.launch(mContext, intent, HelpDetailActivity.class);
    }

    /**
     * Tag for the message that carries a loaded article body to mHandler.
     */
    private int MESSAGE_LOAD_SUCCESS = 251;

    /**
     * Created during construction on the main thread, so handleMessage and the web view update run
     * on that thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == MESSAGE_LOAD_SUCCESS) {

                webView.loadHtml((String) msg.obj);
            }
        }
    };

    private void requestArticle(int articleId) {

        HttpManager.get(String.format(ApiUrls.HELP_ARTICLE, articleId), new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String errorStr) {
                // A failed request leaves the page empty; only the base handler's failure handling
                // applies.
                super.onFailure(throwable, errorStr);
            }

            @Override
            public void onSuccess(String rawResponse) {

                Message msg = new Message();
                msg.what = MESSAGE_LOAD_SUCCESS;
                msg.obj = rawResponse;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // A missing id extra requests article 0.
        requestArticle(getIntent().getIntExtra(INTENT_ARTICLE_ID, 0));
    }

    @Override
    public void onDestroy() {
        // Dropping queued load messages keeps a late response from touching the web view after the
        // screen is gone.
        mHandler.removeMessages(MESSAGE_LOAD_SUCCESS);
        super.onDestroy();
    }
}
