package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that shows HTML given as a string: loadHtml takes a whole page, loadContent a body
 * fragment, whose images are fitted to the width.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadHtml(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void loadContent(String content) {
        loadHtml("<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>img{max-width:100%;height:auto;}</style></head>"
                + "<body style='margin:0;padding:0'>" + content + "</body></html>");
    }
}
