/*
 * Loads and shows a paged list of knowledge articles with banners above them, inside a
 * pull-to-refresh layout. On first init it fetches a config that supplies the column id, and only
 * after that requests page one of the article list filtered by that id. Every list request that is
 * not a load-more clears the adapter and fetches the banners again. Pull-to-refresh starts over
 * from page one, load-more asks for the next page, and each response sets the refresh layout's
 * finished and no-more-data states. Tapping an article opens its detail screen.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.knowledge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Post;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.guard.ArticleDetailActivity;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

public class KnowledgeClassFragment extends BaseFragment {
    private View rootView;
    private RecyclerView rvArticle;
    private RefreshLayout refreshLayout;
    private KnowledgeArticleAdapter articleAdapter;
    /**
     * Holds the URL of the last banner parsed; the banners themselves are kept as items in the
     * adapter.
     */
    private String bannerImage;
    /**
     * Column id taken from the config response and sent as parent_cln_id in each list request.
     */
    private String clnId;

    @Override
    public void firstInit() {
        requestConfig();
    }

    /**
     * showLoading shows the blocking dialog and is used only for the first load. When isLoadMore
     * is false the list starts over: the page resets to 1, the list is cleared and banners are
     * requested again. When it is true, the page held in curPage is fetched and appended.
     */
    private void requestArticleList(boolean showLoading, boolean isLoadMore) {
        if (showLoading) {
            DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        }
        if (!isLoadMore) {
            curPage = 1;
            // The banner request runs alongside the article request, so banners may arrive before
            // or after the new articles are appended; either way they are inserted at index 0.
            articleAdapter.clear();
            requestBanner();
        }
        // The request body below reads curPage at this point, so the reset above must come first.
        HttpManager.request(ApiUrls.KNOWLEDGE_ARTICLE_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                // Both finish calls run because this one handler serves refresh and load-more
                // alike.
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // 显示界面时才返回数据
                    if (rootView != null) {
                        SafeJSONObject result = new SafeJSONObject(response);
                        if (result.optBoolean("success")) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            JSONObject data = result.optJSONObject("data");
                            if (data != null) {
                                JSONArray records = data.optJSONArray("records");
                                if (records != null) {
                                    List<Post> list = new ArrayList<>();
                                    for (int i = 0; i < records.length(); i++) {
                                        Post post = new Post();
                                        JSONObject record = records.optJSONObject(i);
                                        // Missing keys fall back to the opt defaults instead of
                                        // throwing, so a partial record still yields a Post.
                                        post.articleId = record.optString("id");
                                        post.title = record.optString("title");
                                        post.description = record.optString("description");
                                        post.readCount = record.optInt("read_count");
                                        post.timeText = record.optString("time_text");
                                        post.hot = record.optBoolean("hot_article");
                                        JSONArray images = record.optJSONArray("images");
                                        if (images != null) {
                                            List<String> tags = new ArrayList<>();
                                            for (int j = 0; j < images.length(); j++) {
                                                // Unlike the opt calls, getJSONObject throws
                                                // JSONException on an entry that is not an object.
                                                // That lands in the catch below and drops the whole
                                                // page.
                                                tags.add(images.getJSONObject(j).optString("image_url"));
                                            }
                                            post.imageUrls = tags;
                                        }
                                        list.add(post);
                                    }


                                    articleAdapter.addAll(list);
                                    // 如果是最后一页
                                    if (curPage >= data.optInt("pages")) {
                                        refreshLayout.finishLoadMore(0, true, true);
                                    }
                                    // curPage advances only after a page has been added, so a
                                    // failed load-more retries the same page.
                                    curPage++;
                                }
                                // Load-more is turned off while the adapter is empty, and banners
                                // count toward that total.
                                if (articleAdapter.getItemCount() == 0) {
                                    refreshLayout.setEnableLoadMore(false);
                                } else {
                                    refreshLayout.setEnableLoadMore(true);
                                }
                            }
                        } else {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            if (!TextUtils.isEmpty(result.optString("msg"))) {
                                DialogUtils.showToast(getContext(),
                                        result.optString("msg"),
                                        Toast.LENGTH_SHORT);
                            } else {
                                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                } catch (JSONException e) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(
                new RequestParam("page", curPage),
                new RequestParam("pageSize", pageSize),
                new RequestParam("parent_cln_id", clnId)
        ).toString(), true);
    }

    /**
     * Fetches banners under the blood_sugar_lesson_banner code and inserts each URL at the top of
     * the list. Failures and bad JSON are ignored, which leaves the list without banners.
     */
    private void requestBanner() {
        HttpManager.request(ApiUrls.KNOWLEDGE_BANNER, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    if (rootView == null) {
                        return;
                    }
                    SafeJSONObject result = new SafeJSONObject(response);
                    if (result.optBoolean("success")) {
                        JSONArray array = result.optJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.optJSONObject(i);
                                bannerImage = data.optString("img_url");
                                // Inserting each banner at index 0 reverses the response order:
                                // banners A, B and C are shown as C, B, A.
                                articleAdapter.add(0, bannerImage);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, new RequestBody(true, "blood_sugar_lesson_banner").toString(), true);
    }

    /**
     * Must succeed before the article list is loaded, because it supplies clnId. On success the
     * list request is started with showLoading true, and that request's finally block closes the
     * dialog.
     */
    private void requestConfig() {
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.request(ApiUrls.KNOWLEDGE_CONFIG, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    if (rootView == null) {
                        return;
                    }
                    SafeJSONObject result = new SafeJSONObject(response);
                    if (result.optBoolean("success")) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            clnId = data.optString("article_cln_id");
                            requestArticleList(true, false);
                        }
                    } else {
                        if (!TextUtils.isEmpty(result.optString("msg"))) {
                            DialogUtils.showToast(getContext(),
                                    result.optString("msg"),
                                    Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        DialogUtils.cancelLoadingDialog();
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody().toString(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the view built earlier keeps the adapter, its items and the listeners when the
        // fragment's view is created again, so the setup below runs only once.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_knowledge_class, container, false);
        rvArticle = rootView.findViewById(R.id.rvArticle);
        // The request methods and their callbacks use the articleAdapter and refreshLayout created
        // in this method.
        articleAdapter = new KnowledgeArticleAdapter(getContext());
        rvArticle.setAdapter(articleAdapter);
        rvArticle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts from page one without the blocking dialog.
                requestArticleList(false, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more keeps the current items and asks for the page held in curPage.
                requestArticleList(false, true);
            }
        });

        articleAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // Banner rows are String items and are skipped; only Post rows open the detail
                // screen.
                if (articleAdapter.getItem(position) instanceof Post) {
                    ArticleDetailActivity.launch(getContext(), (Post) articleAdapter.getItem(position));
                }
            }
        });
        return rootView;
    }
}
