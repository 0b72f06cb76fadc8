/*
 * Shows one article passed in through the launching intent and then loads its full body into a
 * WebView. onCreate reads the Post extra, and initView fills the cover, title, description and
 * count label from it, so initView needs a non-null model. requestArticleDetail then fetches the
 * detail URL. On success it posts MESSAGE_LOAD_SUCCESS to mHandler, which loads the same URL into
 * the WebView and reports the read. While the page scrolls, the title background fades in over the
 * cover.
 */
package com.calrolio.zhitaixin.user.ui.guard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.model.Post;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.CustomWebView;
import com.calrolio.zhitaixin.user.widget.ExScrollView;

import api.ApiUrls;

public class ArticleDetailActivity extends BaseActivity {

    private static final String INTENT_ARTICLE_MODEL = "intent_article_model";

    private Post articleModel;

    private ExScrollView svArticle;
    private SimpleDraweeView ivCover;
    private View viewTitleBg;
    private TextView tvTitle;
    private TextView tvDisplayDesc;
    private TextView tvDesc;
    private CustomWebView webView;

    /**
     * Message codes that mHandler tells apart through msg.what. Their values only need to differ
     * from each other.
     */
    private int MESSAGE_LOAD_SUCCESS = 201;
    private int MESSAGE_REFRESH_HEIGHT = 202;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, which
     * is the main thread. That lets handleMessage touch webView safely.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_LOAD_SUCCESS) {
                // Loads the same URL that requestArticleDetail fetched. It is formatted with
                // articleId, which ArticleListActivity fills from the record's "id".
                webView.loadUrl(String.format(ApiUrls.ARTICLE_DETAIL, articleModel.articleId));

                // The read report goes out only after a detail fetch succeeds, once for each
                // MESSAGE_LOAD_SUCCESS.
                requestRead();
            } else if (msg.what == MESSAGE_REFRESH_HEIGHT) {
                // msg.obj must be a boxed Integer, or the casts throw. The width becomes the
                // screen width and the height is first scaled by density, then overwritten with
                // the raw value below. With obj 500 and density 3 the height is briefly 1500 and
                // ends at 500.
                webView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels , (int) ((int) msg.obj * getResources().getDisplayMetrics().density)));
                ViewGroup.LayoutParams params = webView.getLayoutParams();
                params.height = (int)msg.obj;
                webView.setLayoutParams(params);
            }
        }
    };


    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        setContentView(R.layout.activity_article_detail);
        this.svArticle = findViewById(R.id.svArticle);
        this.viewTitleBg = findViewById(R.id.viewTitleBg);
        this.tvTitle = findViewById(R.id.tvTitle);
        this.tvTitle.getPaint().setFakeBoldText(true);
        this.tvDisplayDesc = findViewById(R.id.tvDisplayDesc);
        this.tvDesc = findViewById(R.id.tvDesc);
        this.webView = findViewById(R.id.webView);
        this.ivCover = findViewById(R.id.ivCover);
        // Page text renders at 85 percent of the WebView's default text size.
        webView.getSettings().setTextZoom(85);
        // Page scripts can reach HeightGetter.run through the global name "jo".
        this.webView.addJavascriptInterface(new HeightGetter(), "jo");

        // The first image URL is used as the cover, so a null or empty list means no cover.
        boolean hasBackground = articleModel.imageUrls != null && articleModel.imageUrls.size() != 0;

        // 文章封面
        if (hasBackground) {
            this.ivCover.setImageURI(articleModel.imageUrls.get(0));
        } else {
            // INVISIBLE keeps the cover's layout space, so the cover can be resized to match the
            // title bar instead of collapsing.
            this.ivCover.setVisibility(View.INVISIBLE);

            // The listener stays registered and runs on every global layout pass, so the cover
            // keeps tracking the title bar height.
            this.viewTitleBg.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)ivCover.getLayoutParams();
                params.height = viewTitleBg.getHeight();
                ivCover.setLayoutParams(params);
            });
        }

        this.tvTitle.setText(this.articleModel.title);
        this.tvDesc.setText(this.articleModel.description);
        this.tvDisplayDesc.setText(articleModel.getCountLabel());

        this.findViewById(R.id.tvBack).setOnClickListener((v) -> finish());
        this.findViewById(R.id.ivShare).setOnClickListener((v) -> DialogUtils.showShareDialog(ArticleDetailActivity.this));

        // The title background stays fully opaque when there is no visible cover.
        this.svArticle.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            if (this.ivCover.getVisibility() != View.VISIBLE) {
                this.viewTitleBg.setAlpha(1f);
            } else {
                // Alpha is scroll offset divided by how far the cover extends below the title bar.
                // With a cover of 600, a title bar of 150 and y of 225, alpha is 225/450 = 0.5.
                // Past y 450 the alpha goes above 1.
                this.viewTitleBg.setAlpha((float)y / (this.ivCover.getHeight() - this.viewTitleBg.getHeight()));
            }
        });
    }

    /**
     * The Post travels as a Parcelable extra, which onCreate reads back with getParcelableExtra.
     */
    public static void launch(Context context, Post article) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_ARTICLE_MODEL, article);
        launch(context, intent, ArticleDetailActivity.class);
    }

    private void requestArticleDetail() {
        if (this.articleModel == null) {
            return;
        }

        HttpManager.get(String.format(ApiUrls.ARTICLE_DETAIL, this.articleModel.articleId), new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable tr, String errMsg) {
                super.onFailure(tr, errMsg);
            }

            @Override
            public void onSuccess(String response) {
                // Once the activity is destroyed, onDestroy has already destroyed webView, so
                // nothing may be posted that would call loadUrl on it.
                if (ArticleDetailActivity.this.isDestroyed()) {
                    return;
                }
                Message message = new Message();
                message.what = MESSAGE_LOAD_SUCCESS;
                // The handler does not render this response; the WebView fetches the URL itself.
                message.obj = response;
                mHandler.sendMessage(message);
            }
        });
    }

    public class HeightGetter {
        private HeightGetter() {
        }

        @JavascriptInterface
        public void run(float height) {
        }
    }

    private void requestRead() {
        // The read report sends the article id in a RequestBody, and its success and failure
        // callbacks do nothing.
        HttpManager.request(ApiUrls.READ_ARTICLE, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable tr, String errMsg) {
            }

            @Override
            public void onSuccess(String response) {
            }
        }, new RequestBody(true, this.articleModel.articleId).toString(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans();
        setStatusBarDarkColor(true);
        // This is null when the extra is missing.
        articleModel = getIntent().getParcelableExtra(INTENT_ARTICLE_MODEL);
        initView();
        requestArticleDetail();
    }

    @Override
    public void onDestroy() {
        // Dropping a pending load message keeps handleMessage from using webView after it is
        // destroyed below.
        mHandler.removeMessages(MESSAGE_LOAD_SUCCESS);
        webView.destroy();
        super.onDestroy();
    }
}
