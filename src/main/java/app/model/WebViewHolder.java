/*
 * Holds a custom web view together with its id, an index and a pixel height.
 */
package app.model;

import com.calrolio.zhitaixin.user.widget.CustomWebView;

public final class WebViewHolder {

    public int id;
    public CustomWebView webView;
    public int index;
    public int heightPx;
}
