/*
 * Lists articles of one category, health or education, in a RecyclerView with pull-to-refresh and
 * load-more. requestArticle posts the page number and page size to the category's endpoint. On
 * success parseArticle turns the "records" into Posts and either replaces or appends them in the
 * adapter. The page counter curPage is shared between the two methods: requestArticle resets it
 * for a fresh load and parseArticle advances it after each page. Tapping a row opens
 * ArticleDetailActivity with that Post.
 */
package com.calrolio.zhitaixin.user.ui.guard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Post;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

public class ArticleListActivity extends BaseActivity {

    public static final String EXTRA_ARTICLE_CATEGORY = "extra_article_category";

    private RecyclerView rvArticle;
    private ArticleAdapter articleAdapter;
    private RefreshLayout refreshLayout;

    /**
     * Comes from the intent extra, then from saved state, and otherwise defaults to EDUCATION. It
     * picks the endpoint, the title and the row layout.
     */
    private Post.Category articleCategory;

    /**
     * Maps each "records" entry into a Post: title, description, id→articleId,
     * time_text→timeText, and image_url list→imageUrls. With addFlag the entries are appended; otherwise
     * they replace the list. A null object or missing "records" leaves the list unchanged, but
     * load-more is still re-evaluated.
     */
    private void parseArticle(JSONObject jsonObject, Post.Category onlyCategory, boolean addFlag) {
        // A record or image entry that is not a JSON object throws here and aborts the whole
        // parse. The adapter is then not updated and load-more is not re-evaluated.
        try {
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("records");
                if (jsonArray != null) {
                    List<Post> models = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        Post article = new Post();
                        article.title = object.optString("title");
                        article.description = object.optString("description");
                        // readCount falls back to 0 when "read_count" is absent or not numeric.
                        article.readCount = object.optInt("read_count", 0);
                        article.updateTime = object.optLong("update_time");

                        // The category is taken from the caller, not from the JSON.
                        article.category = onlyCategory;
                        article.hot = object.optBoolean("hot_article");
                        article.articleId = object.optString("id");
                        article.timeText = object.optString("time_text");

                        // When "images" is absent, imageUrls is not assigned.
                        JSONArray coverArray = object.optJSONArray("images");
                        if (coverArray != null) {
                            List<String> urls = new ArrayList<>();
                            for (int j = 0; j < coverArray.length(); j++) {
                                urls.add(coverArray.getJSONObject(j).optString("image_url"));
                            }

                            article.imageUrls = urls;
                        }

                        models.add(article);
                    }

                    if (addFlag) {
                        this.articleAdapter.addAll(models);
                    } else {
                        this.articleAdapter.reset(models);
                    }

                    // curPage is the page just received, compared against the total in "pages".
                    // With pages 3 and curPage 3, load-more finishes with no more data. If "pages"
                    // is missing it reads as 0, so any page ends load-more.
                    if (curPage >= jsonObject.optInt("pages")) {
                        refreshLayout.finishLoadMore(0, true, true);
                    }
                    // Advancing after each parsed page makes the next load-more request the
                    // following page.
                    curPage++;
                }
            }

            // An empty list turns load-more off so that no footer shows with no rows.
            if (this.articleAdapter.getItemCount() == 0) {
                refreshLayout.setEnableLoadMore(false);
            } else {
                refreshLayout.setEnableLoadMore(true);
            }
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }
    }

    private void requestArticle(boolean isRefresh, boolean addFlag) {
        // The blocking dialog is shown only for the first load; pull-to-refresh and load-more rely
        // on the layout's own indicators.
        if (isRefresh) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }

        // Any request that does not append starts again from page 1.
        if (!addFlag) {
            curPage = 1;
        }

        // HEALTH uses the health endpoint; every other category uses the education endpoint.
        HttpManager.request(articleCategory.equals(Post.Category.HEALTH) ? ApiUrls.HEALTH_ARTICLE_LIST : ApiUrls.EDUCATION_ARTICLE_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable tr, String errMsg) {
                DialogUtils.cancelLoadingDialog();
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(response);
                    // Only a true "success" flag passes "data" to parseArticle. Otherwise a
                    // non-empty "msg" is toasted, and refresh and load-more finish as failed.
                    if (jsonObject.optBoolean("success")) {

                    parseArticle(jsonObject.optJSONObject("data"), articleCategory, addFlag);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                    } else if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                        DialogUtils.showToast(ArticleListActivity.this, "", jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                        }
                  } else {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                        }
                  }
                } catch (JSONException jsonEx) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } finally {
                    // Runs on every onSuccess path, including the JSON error path, so the dialog
                    // never stays up after a response.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam[]{new RequestParam("page", curPage), new RequestParam("pageSize", pageSize)}).toString(), true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        // The intent extra takes priority; saved state is consulted only when the extra is
        // missing.
        articleCategory = (Post.Category) getIntent().getSerializableExtra(EXTRA_ARTICLE_CATEGORY);
        if (articleCategory == null && savedInstanceState != null) {
            // Any saved name other than EDUCATION's maps to HEALTH.
            articleCategory = savedInstanceState.getString("category").equals(Post.Category.EDUCATION.name()) ? Post.Category.EDUCATION : Post.Category.HEALTH;
        }
        if (articleCategory  == null) {
            articleCategory = Post.Category.EDUCATION;
        }

        TitleBar titleBar = findViewById(R.id.title_bar);
        if (articleCategory.equals(Post.Category.HEALTH)){
            titleBar.setTitleText("今日健康");
        } else {
            titleBar.setTitleText("宣教文章");
        }

        // The response callbacks use refreshLayout and articleAdapter, which are assigned below.
        // This relies on the response being handled after onCreate returns.
        this.requestArticle(true, false);

        titleBar.setLeftClickListener((view) -> finish());
        this.refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads page 1 and replaces the list; load-more appends the next page.
        this.refreshLayout.setOnRefreshListener(refreshLayout -> requestArticle(false, false));
        this.refreshLayout.setOnLoadMoreListener(refreshLayout -> requestArticle(false, true));
        this.articleAdapter = new ArticleAdapter(articleCategory);
        this.rvArticle = findViewById(R.id.article_list);
        this.rvArticle.setLayoutManager(new LinearLayoutManager(this));
        this.rvArticle.setAdapter(articleAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the name lets onCreate restore the category when the recreated intent lacks the
        // extra.
        outState.putString("category", articleCategory.name());
    }

    /**
     * The row layout depends on the adapter's category rather than the position, so every row in
     * one list uses the same layout.
     */
    public class ArticleAdapter extends BaseAdapter {
        private Post.Category category;
        public ArticleAdapter(Post.Category c) {
            this.category = c;
        }

        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            if (category.equals(Post.Category.EDUCATION)){
                return new ArticleHolder(LayoutInflater.from(ArticleListActivity.this).inflate(R.layout.item_article_education, parent, false));
            }else if (category.equals(Post.Category.HEALTH)){
                return new ArticleHolder(LayoutInflater.from(ArticleListActivity.this).inflate(R.layout.item_article_health, parent, false));
            }else {
                return new FooterHolder(LayoutInflater.from(ArticleListActivity.this).inflate(R.layout.item_list_footer, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            // Every holder is cast to ArticleHolder, so rows must come from the education or
            // health layouts.
            ArticleHolder articleHolder = (ArticleHolder)holder;
            Post article = (Post)this.getItem(position);

            articleHolder.tvTitle.setText(article.title);
            articleHolder.tvContent.setText(article.description);
            articleHolder.tvDescribe.setText(article.getCountLabel());
            // The hot badge is hidden on every row regardless of the hot flag.
            articleHolder.tvHot.setVisibility(View.GONE);
            // articles without images have no cover to show
            if (article.imageUrls != null && !article.imageUrls.isEmpty()) {
                articleHolder.image.setImageURI(article.imageUrls.get(0));
            } else {
                // Passing null clears a recycled row, so a previous cover does not stay on an
                // article without images.
                articleHolder.image.setImageURI((String) null);
            }
            // The lambda captures this row's Post, and that Post is handed to the detail screen.
            articleHolder.itemView.setOnClickListener(v -> ArticleDetailActivity.launch(ArticleListActivity.this, article));
        }

        /**
         * Looks up the row's views once when the holder is created, so binding only sets their
         * content.
         */
        public class ArticleHolder extends RecyclerView.ViewHolder {
            private TextView tvTitle;
            private TextView tvContent;
            private TextView tvDescribe;
            private TextView tvHot;
            private SimpleDraweeView image;
            public ArticleHolder(View view) {
                super(view);
                this.tvTitle = view.findViewById(R.id.tv_title);
                this.tvContent = view.findViewById(R.id.tv_content);
                this.tvDescribe = view.findViewById(R.id.tv_describe);
                this.tvHot = view.findViewById(R.id.hot);
                this.image = view.findViewById(R.id.iv_image);
            }
        }

        public class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(View view) {
                super(view);
            }
        }
    }

}
