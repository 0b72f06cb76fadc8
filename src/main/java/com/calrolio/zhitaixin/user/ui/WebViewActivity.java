/*
 * Shows either an HTML string or a URL in a web view, with an optional title bar and an optional
 * confirm button. The launch overloads build the intent: isUrl chooses whether data goes under the
 * URL key or the HTML key, and only the request-code forms carry a button label. initView reads
 * those extras. HTML wins when present; otherwise the URL is loaded. When the confirm button has a
 * label, it returns RESULT_OK to the caller.
 */
package com.calrolio.zhitaixin.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.CustomWebView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

public class WebViewActivity extends BaseActivity {

    public static final String INTENT_WEB_URL = "intent_web_url";
    public static final String INTENT_WEB_TITLE = "intent_web_title";
    public static final String INTENT_WEB_DATA = "intent_web_data";
    public static final String INTENT_WEB_BUTTON = "intent_web_button";

    private CustomWebView webView;
    private TitleBar titleBar;
    private TextView tvConfirm;

    private void initView() {

        setContentView(R.layout.activity_webview);
        titleBar = findViewById(R.id.title_bar);

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String title = getIntent().getStringExtra(INTENT_WEB_TITLE);
        // A null title, as when launch is given null, hides the whole title bar; an empty string
        // still shows it.
        if(title == null) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setTitleText(title);
        }

        webView = findViewById(R.id.webView);
        String webData = getIntent().getStringExtra(INTENT_WEB_DATA);
        // Page text is drawn at 85 percent of its normal size.
        webView.getSettings().setTextZoom(85);

        if (!TextUtils.isEmpty(webData)) {
            // WebView加载web资源
            webView.loadHtml(webData);
        } else {
            webView.loadUrl(getIntent().getStringExtra(INTENT_WEB_URL));
            // Returning true stops the web view from following links clicked inside the loaded
            // page. This client is set only on the URL path.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            });
        }

        tvConfirm = findViewById(R.id.tvConfirm);

        String button = getIntent().getStringExtra(INTENT_WEB_BUTTON);

        if(!TextUtils.isEmpty(button)) {

            tvConfirm.setText(button);
            tvConfirm.setVisibility(View.VISIBLE);
        } else {
            tvConfirm.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden. Pressing it sets RESULT_OK and
        // closes, so a caller that started this screen for a result can tell that the user
        // confirmed.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Treats data as HTML and shows no confirm button.
     */
    public static void launch(Context mContext, String title, String data) {

        launch(mContext, title, data, false);
    }

    public static void launch(Context mContext, String title, String data, boolean isUrl) {

        Intent intent = new Intent();
        intent.putExtra(INTENT_WEB_TITLE, title);

        if (isUrl) {

            intent.putExtra(INTENT_WEB_URL, data);
        } else {
            intent.putExtra(INTENT_WEB_DATA, data);
        }

        BaseActivity.launch(mContext, intent, WebViewActivity.class);
    }

    /**
     * Treats data as HTML and starts the screen for a result under requestCode.
     */
    public static void launch(Activity cActivity, String title, String data, String button, int requestCode) {

        launch(cActivity, title, data, button, false, requestCode);
    }

    public static void launch(Activity cActivity, String title, String data, String button, boolean isUrl, int requestCode) {

        Intent intent = new Intent();
        intent.putExtra(INTENT_WEB_TITLE, title);

        if (isUrl) {

            intent.putExtra(INTENT_WEB_URL, data);
        } else {
            intent.putExtra(INTENT_WEB_DATA, data);
        }

        intent.putExtra(INTENT_WEB_BUTTON, button);
        BaseActivity.launch(cActivity, intent, WebViewActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
