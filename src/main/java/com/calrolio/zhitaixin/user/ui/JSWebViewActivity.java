package com.calrolio.zhitaixin.user.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.CustomWebView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

/**
 * Hosts the app's H5 pages (URLs under MainActivity.H5_PAGE_URL) with JavaScript on. The title
 * bar shows the page's title; back goes back in the page history first. PAGE_UPDATE and
 * SCHOOL_UPDATE are the update manifests of the H5 pages and of the pregnancy-school pages, set
 * by MainActivity; isSchool tells which kind of page is opened.
 */
public class JSWebViewActivity extends BaseActivity {
    public static String PAGE_UPDATE;
    public static String SCHOOL_UPDATE;
    private static final String INTENT_URL = "intent_url";
    private static final String INTENT_IS_SCHOOL = "intent_is_school";
    private CustomWebView webView;

    public static void launch(Context context, String url) {
        launch(context, url, false);
    }

    public static void launch(Context context, String url, boolean isSchool) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_URL, url);
        intent.putExtra(INTENT_IS_SCHOOL, isSchool);
        BaseActivity.launch(context, intent, JSWebViewActivity.class);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        final TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.tvConfirm).setVisibility(View.GONE);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleBar.setTitleText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(INTENT_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
