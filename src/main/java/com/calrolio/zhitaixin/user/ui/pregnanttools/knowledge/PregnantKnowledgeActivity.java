/*
 * Screen that loads article categories, turns each one into a radio button, and gives each button
 * its own pull-to-refresh article list inside a ViewPager. Checking a button points the shared
 * fields mAdapter, refreshLayout and curClnId at that tab and loads its first page. Swiping the
 * pager toggles the matching button, so both kinds of tab change go through the same listener.
 * Refresh and load-more call requestArticleList, which sends curClnId and curPage and writes the
 * parsed posts into whichever adapter is current. Order matters: initView, then requestCategory,
 * whose success adds the buttons before initFragment builds one page per button.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.knowledge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.ApiUrls;

import app.model.Post;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.ExtRadioButton;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PregnantKnowledgeActivity extends BaseActivity {
    /**
     * Category id of the checked tab, read from the button's Integer tag; sent as cln_id and
     * compared against when a response arrives.
     */
    private int curClnId;
    /**
     * mAdapter and refreshLayout always refer to the checked tab's adapter and refresh layout;
     * they are set only by the checked-change listener and stay null until a tab is first checked.
     */
    private PregnantKnowledgeAdapter mAdapter;
    private RefreshLayout refreshLayout;
    private RadioGroup rgTopMenu;
    private ViewPager vpContent;
    /**
     * listAdapter and listView run in parallel: index i in each belongs to the i-th radio button
     * and the i-th pager page.
     */
    private List<PregnantKnowledgeAdapter> listAdapter = new ArrayList();
    private List<View> listView = new ArrayList();

    /**
     * Pages are the views already built in listView. instantiateItem attaches the view and returns
     * it as its own key, isViewFromObject matches by identity, and destroyItem only detaches it.
     * Views are never rebuilt, so each tab keeps its loaded list.
     */
    public class ArticlePager extends PagerAdapter {
        private ArticlePager() {
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView(PregnantKnowledgeActivity.this.listView.get(i));
        }

        @Override
        public int getCount() {
            return PregnantKnowledgeActivity.this.listView.size();
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            viewGroup.addView(PregnantKnowledgeActivity.this.listView.get(i));
            return PregnantKnowledgeActivity.this.listView.get(i);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    /**
     * Builds one page per radio button, so the buttons must exist before this runs. Each page's
     * listeners call requestArticleList, which works on the checked tab's fields, not on the page
     * whose listener fired.
     */
    private void initFragment() {
        for (int i = 0; i < this.rgTopMenu.getChildCount(); i++) {
            // Inflated with no parent because the pager attaches each view later in
            // instantiateItem.
            View inflate = LayoutInflater.from(this).inflate(R.layout.fragment_message, null, false);
            final RefreshLayout refreshLayout2 = (RefreshLayout) inflate.findViewById(R.id.refreshLayout);
            refreshLayout2.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    PregnantKnowledgeActivity.this.requestArticleList(true);
                }
            });
            refreshLayout2.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    PregnantKnowledgeActivity.this.requestArticleList(false);
                }
            });
            final RecyclerView rvMessage = (RecyclerView) inflate.findViewById(R.id.rvMessage);
            rvMessage.setBackgroundColor(getResources().getColor(R.color.white));
            PregnantKnowledgeAdapter adapter = new PregnantKnowledgeAdapter(this);
            rvMessage.setAdapter(adapter);
            rvMessage.setLayoutManager(new LinearLayoutManager(rvMessage.getContext(), LinearLayoutManager.VERTICAL, false));
            this.listAdapter.add(adapter);
            this.listView.add(inflate);
        }
        // The adapter is set only after both lists are full, since getCount reads listView's size.
        // Toggling the first button then fires the checked-change listener, which starts the first
        // tab's load.
        this.vpContent.setAdapter(new ArticlePager());
        ((ExtRadioButton) this.rgTopMenu.getChildAt(0)).toggle();
    }

    /**
     * Sets the layout, back button, and the two listeners that keep the radio group and the pager
     * in step.
     */
    private void initView() {
        setContentView(R.layout.activity_pregnant_knowledge);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PregnantKnowledgeActivity.this.onBackPressed();
            }
        });
        this.rgTopMenu = (RadioGroup) findViewById(R.id.rgTopMenu);
        this.vpContent = (ViewPager) findViewById(R.id.vpContent);
        // Rather than using the id argument, scans the children for the checked one.
        // setCurrentItem here makes onPageSelected toggle that same button again. This relies on
        // toggle leaving an already checked button checked; otherwise the two listeners would keep
        // firing each other.
        this.rgTopMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                for (int i2 = 0; i2 < PregnantKnowledgeActivity.this.rgTopMenu.getChildCount(); i2++) {
                    ExtRadioButton childAt = (ExtRadioButton) PregnantKnowledgeActivity.this.rgTopMenu.getChildAt(i2);
                    if (childAt.isChecked()) {
                        PregnantKnowledgeActivity.this.mAdapter = PregnantKnowledgeActivity.this.listAdapter.get(i2);
                        PregnantKnowledgeActivity.this.refreshLayout = (RefreshLayout) PregnantKnowledgeActivity.this.listView.get(i2).findViewById(R.id.refreshLayout);
                        // The tag is the category id stored with autoboxing when the buttons were
                        // made in requestCategory.
                        PregnantKnowledgeActivity.this.curClnId = ((Integer) childAt.getTag()).intValue();
                        // The dialog is closed by requestArticleList's failure handler or by the
                        // finally block of its success handler.
                        DialogUtils.showLoadingDialog(PregnantKnowledgeActivity.this, R.string.waiting);
                        PregnantKnowledgeActivity.this.requestArticleList(false);
                        PregnantKnowledgeActivity.this.vpContent.setCurrentItem(i2);
                    }
                }
            }
        });
        this.vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                ((ExtRadioButton) PregnantKnowledgeActivity.this.rgTopMenu.getChildAt(i)).toggle();
            }
        });
    }

    /**
     * With isAdd false, paging restarts at 1 and the list is replaced; with true, curPage is
     * fetched and appended. curPage grows after every successful response for the checked tab
     * that has a records array, so it always names the next page to ask for.
     */
    private void requestArticleList(final boolean isAdd) {
        // The tab and refresh layout are captured at call time so a late response can be
        // recognized and sent to its own tab's spinner.
        final int reqClnId = this.curClnId;
        final RefreshLayout reqRefreshLayout = this.refreshLayout;
        if (!isAdd) {
            this.curPage = 1;
        }
        // The request body captures cln_id, page, pageSize and a fixed parent_cln_id of 1 at call
        // time, so page is 1 after a reset or the current curPage for a load-more.
        HttpManager.request(ApiUrls.URL_ARTICLE_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable th, String str) {
                DialogUtils.showToast(PregnantKnowledgeActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                PregnantKnowledgeActivity.this.refreshLayout.finishRefresh(false);
                PregnantKnowledgeActivity.this.refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String str) {
                // A result for a tab that is no longer checked only ends that tab's spinner.
                if (reqClnId != PregnantKnowledgeActivity.this.curClnId) {
                    reqRefreshLayout.finishRefresh(false);
                    reqRefreshLayout.finishLoadMore(false);
                    return;
                }
                try {
                    // If the activity is finishing, nothing is parsed, but the finally block still
                    // closes the dialog.
                    if (!PregnantKnowledgeActivity.this.isFinishing()) {
                        SafeJSONObject safeJSONObject = new SafeJSONObject(str);
                        if (safeJSONObject.optBoolean("success")) {
                            PregnantKnowledgeActivity.this.refreshLayout.finishRefresh();
                            PregnantKnowledgeActivity.this.refreshLayout.finishLoadMore();
                            JSONObject optJSONObject = safeJSONObject.optJSONObject("data");
                            if (optJSONObject != null) {
                                JSONArray optJSONArray = optJSONObject.optJSONArray("records");
                                if (optJSONArray != null) {
                                    // Each record becomes a Post. Missing fields take org.json's
                                    // opt defaults: an empty string, 0 or false.
                                    List postArrayList = new ArrayList();
                                    for (int i = 0; i < optJSONArray.length(); i++) {
                                        Post post = new Post();
                                        JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
                                        post.articleId = optJSONObject2.optString("id");
                                        post.title = optJSONObject2.optString("title");
                                        post.description = optJSONObject2.optString("description");
                                        post.readCount = optJSONObject2.optInt("read_count");
                                        post.timeText = optJSONObject2.optString("time_text");
                                        post.hot = optJSONObject2.optBoolean("hot_article");
                                        // Only a top_status of exactly 1 marks the post as pinned.
                                        // Any other value, or none at all, gives false.
                                        final boolean pinned = (optJSONObject2.optInt("top_status") == 1);
                                        post.top = pinned;
                                        // Each images element must be an object, because
                                        // getJSONObject throws JSONException and sends the whole
                                        // response to the catch. Without an images array,
                                        // imageUrls is left as Post sets it.
                                        JSONArray optJSONArray2 = optJSONObject2.optJSONArray("images");
                                        if (optJSONArray2 != null) {
                                            List arrayList = new ArrayList();
                                            for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                                                arrayList.add(optJSONArray2.getJSONObject(i2).optString("image_url"));
                                            }
                                            post.imageUrls = arrayList;
                                        }
                                        postArrayList.add(post);
                                    }
                                    // Load-more appends the page to the adapter; refresh or a tab
                                    // change replaces the whole list.
                                    if (isAdd) {
                                        PregnantKnowledgeActivity.this.mAdapter.addAll(postArrayList);
                                    } else {
                                        PregnantKnowledgeActivity.this.mAdapter.reset(postArrayList);
                                    }
                                    // With pages = 3, loading page 3 leaves curPage at 3, so the
                                    // setNoMoreData(true) branch is taken before curPage moves on to 4.
                                    if (PregnantKnowledgeActivity.this.curPage >= optJSONObject.optInt("pages")) {
                                        PregnantKnowledgeActivity.this.refreshLayout.setNoMoreData(true);
                                    } else {
                                        PregnantKnowledgeActivity.this.refreshLayout.setNoMoreData(false);
                                    }
                                    // curPage only advances when a records array came back, so a
                                    // response without records leaves the next page number
                                    // unchanged.
                                    PregnantKnowledgeActivity.this.curPage++;
                                }
                                // The empty state depends on the adapter's total count, not on
                                // this page. An empty load-more page leaves an already filled list
                                // visible. The page is found through the pager's current item,
                                // which the checked-change listener keeps in step with the checked
                                // tab.
                                if (PregnantKnowledgeActivity.this.mAdapter.getItemCount() == 0) {
                                    PregnantKnowledgeActivity.this.refreshLayout.setEnableLoadMore(false);
                                    PregnantKnowledgeActivity.this.listView.get(PregnantKnowledgeActivity.this.vpContent.getCurrentItem()).findViewById(R.id.rvMessage).setVisibility(View.GONE);
                                    PregnantKnowledgeActivity.this.listView.get(PregnantKnowledgeActivity.this.vpContent.getCurrentItem()).findViewById(R.id.tvMessageNull).setVisibility(View.VISIBLE);
                                } else {
                                    PregnantKnowledgeActivity.this.refreshLayout.setEnableLoadMore(true);
                                    PregnantKnowledgeActivity.this.listView.get(PregnantKnowledgeActivity.this.vpContent.getCurrentItem()).findViewById(R.id.rvMessage).setVisibility(View.VISIBLE);
                                    PregnantKnowledgeActivity.this.listView.get(PregnantKnowledgeActivity.this.vpContent.getCurrentItem()).findViewById(R.id.tvMessageNull).setVisibility(View.GONE);
                                }
                            }
                            PregnantKnowledgeActivity.this.refreshLayout.finishRefresh();
                            PregnantKnowledgeActivity.this.refreshLayout.finishLoadMore();
                        } else {
                            // success is false: the message comes from msg when present, otherwise
                            // the generic time-out text is shown.
                            PregnantKnowledgeActivity.this.refreshLayout.finishRefresh(false);
                            PregnantKnowledgeActivity.this.refreshLayout.finishLoadMore(false);
                            if (!TextUtils.isEmpty(safeJSONObject.optString("msg"))) {
                                DialogUtils.showToast(PregnantKnowledgeActivity.this, safeJSONObject.optString("msg"), Toast.LENGTH_SHORT);
                            } else {
                                DialogUtils.showToast(PregnantKnowledgeActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                } catch (JSONException e) {
                    PregnantKnowledgeActivity.this.refreshLayout.finishRefresh(false);
                    PregnantKnowledgeActivity.this.refreshLayout.finishLoadMore(false);
                    DialogUtils.showToast(PregnantKnowledgeActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Covers every path inside the try, including the isFinishing skip. The
                    // stale-tab return above happens before the try, so it does not reach this.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("cln_id", this.curClnId), new RequestParam("page", this.curPage), new RequestParam("pageSize", this.pageSize), new RequestParam("parent_cln_id", 1)).toString(), true);
    }

    /**
     * Shows the loading dialog and fetches the categories. Each element of data.children becomes a
     * radio button with its name as text and its integer id as tag. On success the dialog is left
     * open, because the first tab's load, started through initFragment, shows it again and then
     * closes it.
     */
    private void requestCategory() {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.URL_ARTICLE_CATEGORY, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable th, String str) {
                if (PregnantKnowledgeActivity.this.isFinishing()) {
                    return;
                }
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(PregnantKnowledgeActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String str) {
                if (PregnantKnowledgeActivity.this.isFinishing()) {
                    return;
                }
                try {
                    SafeJSONObject safeJSONObject = new SafeJSONObject(str);
                    if (safeJSONObject.optBoolean("success")) {
                        JSONObject optJSONObject = safeJSONObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            JSONArray optJSONArray = optJSONObject.optJSONArray("children");
                            if (optJSONArray != null) {
                                for (int i = 0; i < optJSONArray.length(); i++) {
                                    JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
                                    ExtRadioButton extRadioButton = (ExtRadioButton) LayoutInflater.from(PregnantKnowledgeActivity.this).inflate(R.layout.rb_pregnant_knowledge, null, false);
                                    extRadioButton.setText(optJSONObject2.optString("name"));
                                    extRadioButton.setTag(optJSONObject2.optInt("id"));
                                    // Width 0 with weight 1 lets the buttons split the row evenly;
                                    // for example, four categories get a quarter each.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                    layoutParams.weight = 1.0f;
                                    extRadioButton.setLayoutParams(layoutParams);
                                    PregnantKnowledgeActivity.this.rgTopMenu.addView(extRadioButton);
                                }
                            }
                        }
                        PregnantKnowledgeActivity.this.initFragment();
                    } else {
                        if (!TextUtils.isEmpty(safeJSONObject.optString("msg"))) {
                            DialogUtils.showToast(PregnantKnowledgeActivity.this, safeJSONObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(PregnantKnowledgeActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        DialogUtils.cancelLoadingDialog();
                    }
                } catch (Exception e) {
                    DialogUtils.showToast(PregnantKnowledgeActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, 1).toString(), true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // pageSize must be set before any article request, since every request body reads it.
        // initView runs before requestCategory because the category handler adds buttons to
        // rgTopMenu.
        this.pageSize = 15;
        initView();
        requestCategory();
    }
}
