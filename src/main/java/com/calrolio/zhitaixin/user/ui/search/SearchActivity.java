/*
 * Runs a keyword search over eight swipeable result pages and keeps a tab strip, a pager and a
 * pull-to-refresh list on each page in step. initView inflates all eight pages up front. It stores
 * each page's view in listView and its adapter in listAdapter at the same index. It also wires the
 * keyboard search key and the refresh and load-more gestures to search, which sends page 0 to
 * requestAllSearch and every other index to requestSearch. One curPage counter is shared by all
 * pages, so page changes and fresh searches reset it to 1 and only the page on screen advances it.
 * Response handlers turn JSON records into model lists through the parse methods, and
 * onActivityResult carries follow and post changes made in other screens back into the adapters.
 */
package com.calrolio.zhitaixin.user.ui.search;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.ApiUrls;

import app.model.Lesson;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.accompany.AccompanyActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.hospital.SelectHospitalActivity;
import com.calrolio.zhitaixin.user.ui.host.MerchantModel;
import com.calrolio.zhitaixin.user.ui.host.ModuleModel;
import com.calrolio.zhitaixin.user.ui.merchant.MerchantAdapter;
import com.calrolio.zhitaixin.user.ui.moment.PostDetailActivity;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentDetailModel;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentModel;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.PostAdapter;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserCenterActivity;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserModel;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;

/**
 * The page index doubles as the search type everywhere: 0 combined, 1 module, 2 post, 3 circle, 4
 * merchant, 5 doctor, 6 user and 7 tool, as the endpoints chosen in requestSearch show. That same
 * index selects the view in listView, the adapter in listAdapter and the child of rgSearchType, so
 * all three must stay in the same order.
 */
public class SearchActivity extends BaseActivity {

    private EditText etSearch;
    private ViewPager vpSearch;
    private HorizontalScrollView hsvType;
    /**
     * Null until the first onPageSelected; after that it is the empty-text view of the page last
     * selected.
     */
    private TextView tvEmpty;
    /**
     * Reassigned for each page while the pages are built and again on every page change. Once
     * initView ends it points at page 0's layout.
     */
    private RefreshLayout refreshLayout;
    /**
     * Serves as the loop's working list while pages are built, so after initView it refers to the
     * last page's list until a page change rebinds it.
     */
    private RecyclerView rvSearch;
    private RadioGroup rgSearchType;

    private int curIndex;
    /**
     * Request code that matches a PostDetailActivity result in onActivityResult; nothing in this
     * class reassigns it.
     */
    private int REQUEST_CODE_POST_DETAIL = 6601;

    /**
     * Pre-inflated page views, one per tab, in page-index order; SearchPager hands these out and
     * never inflates views of its own.
     */
    private List<View> listView;
    /**
     * Raw list that holds page adapters of several types, indexed like listView. Callers cast by
     * index, so each index must keep the adapter class that initView built for it.
     */
    private List listAdapter;
    /**
     * Adapter position of the post opened in PostDetailActivity, used to find the row to replace
     * when the detail result comes back.
     */
    private int curPostDetailIndex;

    /**
     * Forces the next page change to run a search even when the keyword is empty. The combined
     * page's more links set it, and onPageSelected clears it once that search has started.
     */
    private boolean isNeedRefresh = false;

    /**
     * Builds the whole screen and must run once before any search, since search, the response
     * handlers and onActivityResult all index into the listView and listAdapter lists filled here.
     */
    private void initView() {
        setContentView(R.layout.activity_search);
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button only closes the screen and sets no result.
                finish();
            }
        });
        rgSearchType = findViewById(R.id.rgSearchType);
        etSearch = findViewById(R.id.etSearch);
        vpSearch = findViewById(R.id.vpSearch);
        hsvType = findViewById(R.id.hsvType);
        // Focus goes to the search box at start, so the user can type without tapping it first.
        etSearch.setFocusable(true);
        etSearch.setFocusableInTouchMode(true);
        etSearch.requestFocus();
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query. It searches the page on screen
                // with the loading dialog and replaces that page's results.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = etSearch.getText().toString();
                    search(true, false, vpSearch.getCurrentItem(), keyword);

                    // The keyboard is hidden after the request is sent. Returning true consumes
                    // the action, while any other action returns false and gets the default
                    // handling.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        listView = new ArrayList<>();
        listAdapter = new ArrayList();
        // Builds the eight pages in index order, each from the same layout. The index picks the
        // adapter type: posts at 2, merchants at 4, doctors at 5 and users at 6, while pages 0, 1,
        // 3 and 7 each get a SearchAdapter.
        for (int i = 0; i < 8; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_search, null, false);
            // The list is looked up inside the freshly inflated page, so each page configures its
            // own RecyclerView.
            rvSearch = view.findViewById(R.id.rvSearch);
            if (i == 2) {
                PostAdapter adapter = new PostAdapter(this);
                adapter.setOnMoreItemClickListener(new PostAdapter.OnMoreItemClickListener() {
                    @Override
                    public void onFollow(String userId, int userType, boolean isFollow) {
                        // isFollow is the state to set. The post list changes only after the
                        // server confirms it in requestFollow.
                        requestFollow(userId, userType, isFollow);
                    }

                    @Override
                    public void onPostDetail(String postId, int position) {
                        // The position is kept because the result intent carries only the post,
                        // not where it sits in the list.
                        curPostDetailIndex = position;
                        PostDetailActivity.launch(SearchActivity.this, postId, REQUEST_CODE_POST_DETAIL);
                    }

                    // Deleting has no effect on this screen.
                    @Override
                    public void onDelete(int position) {

                    }
                });
                listAdapter.add(adapter);
                // Post and merchant lists get the background colour, which shows in the gaps their
                // item decorations add.
                rvSearch.setBackgroundColor(getResources().getColor(R.color.colorBackground));
                rvSearch.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // A 10dp gap below every post except when parent.getChildAdapterPosition(view) equals the
                        // last adapter index.
                        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                            outRect.bottom = CommonUtils.dp2px(SearchActivity.this, 10.0F);
                        }
                    }
                });
                rvSearch.setAdapter(adapter);
            } else if (i == 4) {
                // Merchant results go to a dedicated MerchantAdapter on page 4.
                MerchantAdapter adapter = new MerchantAdapter(this);
                listAdapter.add(adapter);
                rvSearch.setBackgroundColor(getResources().getColor(R.color.colorBackground));
                rvSearch.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                rvSearch.setAdapter(adapter);
                rvSearch.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // 10dp above the item for which parent.getChildAdapterPosition(view) is 0, and 10dp below
                        // every merchant item.
                        if (parent.getChildAdapterPosition(view) == 0) {
                            outRect.top = CommonUtils.dp2px(SearchActivity.this, 10.0F);
                        }
                        outRect.bottom = CommonUtils.dp2px(SearchActivity.this, 10.0F);
                    }
                });
            } else if (i == 5) {
                // Doctor and user lists get no item decoration, so their rows have no extra
                // spacing.
                DoctorAdapter adapter = new DoctorAdapter(this);
                listAdapter.add(adapter);
                rvSearch.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                rvSearch.setAdapter(adapter);
            } else if (i == 6) {
                UserAdapter adapter = new UserAdapter(this);
                listAdapter.add(adapter);
                rvSearch.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                rvSearch.setAdapter(adapter);
            } else {
                // Each of pages 0, 1, 3 and 7 gets its own SearchAdapter, and all of them share
                // the same callbacks.
                SearchAdapter adapter = new SearchAdapter(this);
                adapter.setOnMoreItemClickListener(new SearchAdapter.OnMoreItemClickListener() {
                    @Override
                    public void onMore(int index) {
                        isNeedRefresh = true;
                        vpSearch.setCurrentItem(index);
                        // For pages 0 to 3 the tab strip scrolls back to its start. For later
                        // pages it scrolls right by one screen width toward its end, and
                        // HorizontalScrollView clamps that position to its scroll range.
                        if (index < 4) {
                            hsvType.scrollTo(0, 0);
                        } else {
                            hsvType.scrollTo(getResources().getDisplayMetrics().widthPixels, 0);
                        }
                    }

                    @Override
                    public void onSwitchFragment(String mark) {
                        // Hands the mark back to the calling screen as an OK result and closes
                        // search, so the caller decides what to switch to.
                        Intent intent = new Intent();
                        intent.putExtra("intent_search_mark", mark);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onSelectAccompanyHospital() {
                        // Asks the server for the accompany hospital while a loading dialog is
                        // shown. A failed request only shows the timeout toast and opens neither
                        // the accompany screen nor the picker.
                        DialogUtils.showLoadingDialog(SearchActivity.this, R.string.waiting);
                        HttpManager.request(ApiUrls.ACCOMPANY_HOSPITAL,
                                new MainThreadResponseHandler() {
                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        DialogUtils.cancelLoadingDialog();
                                        DialogUtils.showToast(SearchActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void onSuccess(String content) {
                                        try {
                                            JSONObject object = new SafeJSONObject(content);
                                            // With success and a data object, hospital_id is
                                            // stored in the shared MainActivity.hospitalId and the
                                            // accompany screen opens for it. A missing hospital_id
                                            // reads as 0 through optInt.
                                            if (object.optBoolean("success")) {
                                                JSONObject obj = object.optJSONObject("data");
                                                if (obj != null) {
                                                    MainActivity.hospitalId = obj.optInt("hospital_id");
                                                    AccompanyActivity.launch(SearchActivity.this, MainActivity.hospitalId);
                                                }
                                            }
                                        } catch (JSONException e) {

                                        } finally {
                                            DialogUtils.cancelLoadingDialog();
                                            // Runs after every parsed or unparsable response. If no
                                            // hospital is known (still -1), the user is sent to
                                            // pick one with REQUEST_CODE_SELECT_ACCOMPANY_HOSPITAL.
                                            // For example, a success response without "data" leaves
                                            // the value as it was. If it was -1, the picker opens.
                                            if (MainActivity.hospitalId == -1) {
                                                SelectHospitalActivity.launch(SearchActivity.this, SelectHospitalActivity.HOSPITAL_TYPE_ACCOMPANY, MainActivity.REQUEST_CODE_SELECT_ACCOMPANY_HOSPITAL);
                                            }
                                        }
                                    }
                                },
                                new RequestBody().toString(), true);
                    }
                });
                listAdapter.add(adapter);
                rvSearch.setAdapter(adapter);
                // Every entry on these pages gets a 10dp gap below it, including the last.
                rvSearch.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        outRect.bottom = CommonUtils.dp2px(SearchActivity.this, 10.0F);
                    }
                });
            }
            // This runs for every page, so every list ends with a vertical linear layout manager.
            rvSearch.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            refreshLayout = view.findViewById(R.id.refreshLayout);
            // Refresh reloads from the first page and load-more appends the next one. Both act on
            // the page shown when the gesture fires and read the search box's current text.
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    search(false, false, vpSearch.getCurrentItem(), etSearch.getText().toString());
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    search(false, true, vpSearch.getCurrentItem(), etSearch.getText().toString());
                }
            });
            // Only the combined-results page has load-more switched off.
            if (i == 0) {
                refreshLayout.setEnableLoadMore(false);
            }
            // The view goes in at index i, next to the adapter added for the same i, which keeps
            // the two lists aligned.
            listView.add(view);
        }
        // SearchPager serves the stored views, and page 0 is the first one shown.
        vpSearch.setAdapter(new SearchPager());
        vpSearch.setCurrentItem(0);

        // The loop left refreshLayout pointing at page 7, so it is moved back to page 0 to match
        // the page on screen.
        refreshLayout = listView.get(0).findViewById(R.id.refreshLayout);
        vpSearch.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Points the shared refreshLayout, tvEmpty and rvSearch fields at the newly shown
                // page. Request callbacks act on the page that issued the request, not on these
                // fields.
                curIndex = position;
                // curPage is shared by all pages, so a page change restarts paging at 1. The radio
                // toggle that follows keeps the tab strip in step with swipes. RadioButton.toggle
                // only ever checks a button, and the checked listener then selects the same page,
                // so the two listeners do not loop.
                curPage = 1;
                ((RadioButton) rgSearchType.getChildAt(position)).toggle();
                String keyword = etSearch.getText().toString();
                refreshLayout = listView.get(position).findViewById(R.id.refreshLayout);
                tvEmpty = listView.get(position).findViewById(R.id.tvEmpty);
                rvSearch = listView.get(position).findViewById(R.id.rvSearch);
                // A page change searches only when there is a keyword or a more link asked for it.
                // With an empty box and no flag, the page keeps whatever it showed before.
                if (!CommonUtils.isEmpty(keyword) || isNeedRefresh) {
                    search(true, false, position, keyword);
                    isNeedRefresh = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        rgSearchType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked child's index is used as the page index, so the group must hold only
                // RadioButtons, in page order. Selecting the page already shown triggers no new
                // page change.
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rbtChild = (RadioButton) group.getChildAt(i);
                    if (rbtChild.isChecked()) {
                        vpSearch.setCurrentItem(i);
                    }
                }
            }
        });
    }

    /**
     * Pager adapter over the pre-built views in listView. Each view is its own page key, so a page
     * keeps its list contents and scroll position while it is detached.
     */
    public class SearchPager extends PagerAdapter {
        private SearchPager() {
        }

        @Override
        public int getCount() {
            return listView.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // A page's key is the view returned by instantiateItem, so an identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching only removes the view from the container. listView still holds it, so it
            // can be added back later with its state.
            container.removeView(listView.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Re-attaches the stored view instead of inflating a new one, and returns it as the
            // page key.
            container.addView(listView.get(position));
            return listView.get(position);
        }

    }

    /**
     * Routes by page index: 0 goes to the combined search and any other index to requestSearch.
     * showDialog shows the loading dialog, and isAdd appends the next page instead of starting
     * over.
     */
    private void search(boolean showDialog, boolean isAdd, int type, String keyword) {
        if (type == 0) {
            requestAllSearch(showDialog, isAdd, keyword);
        } else {
            requestSearch(showDialog, isAdd, type, keyword);
        }
    }

    /**
     * Fetches every kind of result at once for page 0 and shows each non-empty kind as one
     * SearchBaseModel section.
     */
    private void requestAllSearch(boolean showDialog, boolean isAdd, String keyword) {
        if (showDialog) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        SearchAdapter adapter = (SearchAdapter) listAdapter.get(0);
        // A fresh search empties the page and restarts at page 1 before sending. An append keeps
        // the items already shown.
        if (!isAdd) {
            adapter.clear();
            curPage = 1;
        }
        HttpManager.request(ApiUrls.SEARCH_ALL,
                new MainThreadResponseHandler() {
                    // Bound to page 0, which issued the request, not the one shown when it returns.
                    private final RefreshLayout refreshLayout = listView.get(0).findViewById(R.id.refreshLayout);
                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtils.cancelLoadingDialog();
                        DialogUtils.showToast(SearchActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        if (refreshLayout == null) {
                            return;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            List<SearchBaseModel> searchBaseModels;
                            JSONObject object = new SafeJSONObject(content);
                            if (object.optBoolean("success")) {
                                JSONObject obj = object.optJSONObject("data");
                                if (obj != null) {
                                    // Sections are added in a fixed order, and only when their
                                    // array is non-empty. The order is modules with no title as
                                    // componentType 0, then posts 1, circles 2, merchants 3, tools
                                    // 6, doctors 4 and users 5. The adapter reads each section's
                                    // componentType to know what it holds.
                                    searchBaseModels = new ArrayList<>();
                                    JSONArray arrModule = obj.optJSONArray("module_list");
                                    if (arrModule != null && arrModule.length() > 0) {
                                        SearchBaseModel searchBaseModel = new SearchBaseModel();
                                        searchBaseModel.setComponentType(0);
                                        searchBaseModel.setListData(parseModule(arrModule));
                                        searchBaseModels.add(searchBaseModel);
                                    }
                                    JSONArray arrPost = obj.optJSONArray("post_list");
                                    if (arrPost != null && arrPost.length() > 0) {
                                        SearchBaseModel searchBaseModel = new SearchBaseModel();
                                        searchBaseModel.setNeedTitle(true);
                                        searchBaseModel.setComponentType(1);
                                        searchBaseModel.setListData(parsePost(arrPost));
                                        searchBaseModels.add(searchBaseModel);
                                    }
                                    JSONArray arrMoment = obj.optJSONArray("circle_list");
                                    if (arrMoment != null && arrMoment.length() > 0) {
                                        SearchBaseModel searchBaseModel = new SearchBaseModel();
                                        searchBaseModel.setNeedTitle(true);
                                        searchBaseModel.setComponentType(2);
                                        searchBaseModel.setListData(parseMoment(arrMoment));
                                        searchBaseModels.add(searchBaseModel);
                                    }

                                    JSONArray arrProduct = obj.optJSONArray("merchant_list");
                                    if (arrProduct != null && arrProduct.length() > 0) {
                                        SearchBaseModel searchBaseModel = new SearchBaseModel();
                                        searchBaseModel.setNeedTitle(true);
                                        searchBaseModel.setComponentType(3);
                                        searchBaseModel.setListData(parseMerchant(arrProduct));
                                        searchBaseModels.add(searchBaseModel);
                                    }
                                    JSONArray arrTool = obj.optJSONArray("tools_list");
                                    if (arrTool != null && arrTool.length() > 0) {
                                        SearchBaseModel searchBaseModel = new SearchBaseModel();
                                        searchBaseModel.setNeedTitle(true);
                                        searchBaseModel.setComponentType(6);
                                        searchBaseModel.setListData(parseTool(arrTool));
                                        searchBaseModels.add(searchBaseModel);
                                    }
                                    JSONArray arrDoctor = obj.optJSONArray("doctor_list");
                                    if (arrDoctor != null && arrDoctor.length() > 0) {
                                        SearchBaseModel searchBaseModel = new SearchBaseModel();
                                        searchBaseModel.setNeedTitle(true);
                                        searchBaseModel.setComponentType(4);
                                        searchBaseModel.setListData(parseDoctor(arrDoctor));
                                        searchBaseModels.add(searchBaseModel);
                                    }
                                    JSONArray arrUser = obj.optJSONArray("user_list");
                                    if (arrUser != null && arrUser.length() > 0) {
                                        SearchBaseModel searchBaseModel = new SearchBaseModel();
                                        searchBaseModel.setNeedTitle(true);
                                        searchBaseModel.setComponentType(5);
                                        searchBaseModel.setListData(parseUser(arrUser));
                                        searchBaseModels.add(searchBaseModel);
                                    }
                                    // reset swaps in the new sections. A success without a data
                                    // object leaves the adapter as it was, which is empty after a
                                    // fresh search.
                                    adapter.reset(searchBaseModels);
                                }
                                // an empty model lets the adapter render its empty state
                                if (adapter.getItemCount() == 0) {
                                    adapter.add(new SearchBaseModel());
                                }

                                // Both finishes run so the refresh or load-more indicator stops,
                                // whichever gesture started the request.
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                            } else {
                                // A response that is not successful shows the server's msg when it
                                // has one and the timeout text otherwise, then ends the refresh or
                                // load-more as failed.
                                if (!TextUtils.isEmpty(object.optString("msg"))) {
                                    DialogUtils.showToast(SearchActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                                } else {
                                    DialogUtils.showToast(SearchActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                }

                                refreshLayout.finishRefresh(false);
                                refreshLayout.finishLoadMore(false);
                            }
                        } catch (JSONException e) {
                            // Unparsable content is handled like a failed request. The finally
                            // block closes the loading dialog on every path through onSuccess.
                            DialogUtils.showToast(SearchActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                        } finally {
                            DialogUtils.cancelLoadingDialog();
                        }
                    }
                },
                new RequestBody(new RequestParam("keyword", keyword),
                        new RequestParam("page", curPage),
                        new RequestParam("pageSize", pageSize)).toString(), true);
    }

    /**
     * Maps each record to a ModuleModel with id, name, image, mark and url. Each entry is read as
     * a JSON object, and missing fields take the opt defaults of 0 or empty text.
     */
    private List<ModuleModel> parseModule(JSONArray arrRecord) {
        List<ModuleModel> moduleModels = new ArrayList<>();
        for (int i = 0; i < arrRecord.length(); i++) {
            ModuleModel moduleModel = new ModuleModel();
            JSONObject record = arrRecord.optJSONObject(i);
            moduleModel.setId(record.optInt("id"));
            moduleModel.setName(record.optString("name"));
            moduleModel.setImage(record.optString("image"));
            moduleModel.setMark(record.optString("mark"));
            moduleModel.setUrl(record.optString("url"));
            moduleModels.add(moduleModel);
        }
        return moduleModels;
    }

    /**
     * Builds one MomentDetailModel per record, with the same field mapping as parseJson, and
     * passes any nested source post to parseJson.
     */
    private List<MomentDetailModel> parsePost(JSONArray arrRecord) {
        List<MomentDetailModel> postModels = new ArrayList<>();
        for (int i = 0; i < arrRecord.length(); i++) {
            JSONObject record = arrRecord.optJSONObject(i);
            MomentDetailModel postModel = new MomentDetailModel();
            postModel.setId(record.optString("post_id"));
            postModel.setUserId(record.optString("post_user_id"));
            postModel.setUserAvatar(record.optString("user_icon"));
            postModel.setUserName(record.optString("user_nick"));
            postModel.setCreateTime(record.optLong("post_create_time"));
            postModel.setTitle(record.optString("post_title"));
            postModel.setContent(record.optString("post_content"));
            // Follow and like are true whenever the field holds any integer other than -1,
            // including 0, and false when the field is missing.
            postModel.setFollow(record.optInt("is_Follow", -1) != -1);
            postModel.setLike(record.optInt("is_like", -1) != -1);
            postModel.setLikeCount(record.optInt("like_count"));
            postModel.setCategory(record.optString("circle_category_name"));
            postModel.setCommentCount(record.optInt("post_comment_count"));
            postModel.setBrowseCount(record.optInt("post_browse_count"));
            // Top, hot and self-view are true only for the value 1.
            postModel.setTop(record.optInt("top_status") == 1);
            postModel.setType(record.optInt("post_type"));
            postModel.setHot(record.optInt("hot_flag") == 1);
            postModel.setVideoUrl(record.optString("video_url"));
            postModel.setVideoDuration(record.optLong("video_duration"));
            postModel.setVideoImage(record.optString("video_cover_image"));
            postModel.setCircleName(record.optString("circle_name"));
            postModel.setCircleId(record.optInt("circle_id"));
            postModel.setArticleSummary(record.optString("article_summary"));
            postModel.setSelfView(record.optInt("is_myself") == 1);
            postModel.setTimeText(record.optString("time_text"));
            postModel.setUserType(record.optInt("user_type"));
            // A missing status counts as 1.
            postModel.setStatus(record.optInt("status", 1));
            // Marks posts written by the signed-in user by comparing the author id with the
            // session's user id.
            postModel.setSelf(postModel.getUserId().equals(UserSession.getInstance().userId));
            JSONArray arrImage = record.optJSONArray("pics");
            // Images are set only when a pics array is present; otherwise the model keeps its own
            // default.
            if (arrImage != null) {
                ArrayList<String> images = new ArrayList<>();
                for (int k = 0; k < arrImage.length(); k++) {
                    images.add(arrImage.optString(k));
                }
                postModel.setImages(images);
            }
            JSONObject object = record.optJSONObject("pregnantCircleSourcePostVO");
            if (object != null) {
                postModel.setOriginalModel(parseJson(object));
            }
            postModels.add(postModel);
        }
        return postModels;
    }

    /**
     * Parses one post object and calls itself for a nested source post, so the nesting of the JSON
     * decides how many levels of models are built.
     */
    private MomentDetailModel parseJson(JSONObject record) {
        MomentDetailModel postModel = new MomentDetailModel();
        postModel.setId(record.optString("post_id"));
        postModel.setUserId(record.optString("post_user_id"));
        postModel.setUserAvatar(record.optString("user_icon"));
        postModel.setUserName(record.optString("user_nick"));
        postModel.setCreateTime(record.optLong("post_create_time"));
        postModel.setTitle(record.optString("post_title"));
        postModel.setContent(record.optString("post_content"));
        postModel.setFollow(record.optInt("is_Follow", -1) != -1);
        postModel.setLike(record.optInt("is_like", -1) != -1);
        postModel.setLikeCount(record.optInt("like_count"));
        postModel.setCategory(record.optString("circle_category_name"));
        postModel.setCommentCount(record.optInt("post_comment_count"));
        postModel.setBrowseCount(record.optInt("post_browse_count"));
        postModel.setTop(record.optInt("top_status") == 1);
        postModel.setType(record.optInt("post_type"));
        postModel.setHot(record.optInt("hot_flag") == 1);
        postModel.setVideoUrl(record.optString("video_url"));
        postModel.setVideoDuration(record.optLong("video_duration"));
        postModel.setVideoImage(record.optString("video_cover_image"));
        postModel.setCircleName(record.optString("circle_name"));
        postModel.setCircleId(record.optInt("circle_id"));
        postModel.setArticleSummary(record.optString("article_summary"));
        postModel.setSelfView(record.optInt("is_myself") == 1);
        postModel.setTimeText(record.optString("time_text"));
        postModel.setUserType(record.optInt("user_type"));
        postModel.setStatus(record.optInt("status", 1));
        postModel.setSelf(postModel.getUserId().equals(UserSession.getInstance().userId));
        JSONArray arrImage = record.optJSONArray("pics");
        if (arrImage != null) {
            ArrayList<String> images = new ArrayList<>();
            for (int k = 0; k < arrImage.length(); k++) {
                images.add(arrImage.optString(k));
            }
            postModel.setImages(images);
        }
        // a shared post carries its source post
        JSONObject object = record.optJSONObject("pregnantCircleSourcePostVO");
        if (object != null) {
            postModel.setOriginalModel(parseJson(object));
        }
        return postModel;
    }

    /**
     * Maps circle records to MomentModel. Follow is true when user_circle_follow_id is present and
     * not -1.
     */
    private List<MomentModel> parseMoment(JSONArray arrRecord) {
        List<MomentModel> momentModels = new ArrayList<>();
        for (int i = 0; i < arrRecord.length(); i++) {
            JSONObject record = arrRecord.optJSONObject(i);
            MomentModel momentModel = new MomentModel();
            momentModel.setId(record.optInt("circle_id"));
            momentModel.setName(record.optString("circle_name"));
            momentModel.setImage(record.optString("pic_url"));
            momentModel.setFollow(record.optInt("user_circle_follow_id", -1) != -1);
            momentModel.setBrowseCount(record.optInt("browse_count"));
            momentModel.setPostCount(record.optInt("post_count"));
            momentModels.add(momentModel);
        }
        return momentModels;
    }

    private List<MerchantModel> parseMerchant(JSONArray arrRecord) {
        List<MerchantModel> merchantModels = new ArrayList<>();
        for (int i = 0; i < arrRecord.length(); i++) {
            JSONObject record = arrRecord.optJSONObject(i);
            MerchantModel merchantModel = new MerchantModel();
            merchantModel.setId(record.optInt("id"));
            merchantModel.setName(record.optString("name"));
            merchantModel.setAddress(record.optString("address"));
            merchantModel.setBrand(record.optInt("is_brand") == 1);
            // A missing comment_score becomes -1. Images and features are set only when their
            // arrays are present; otherwise the model keeps its own defaults.
            merchantModel.setScore((float) record.optDouble("comment_score", -1));
            JSONArray arrImage = record.optJSONArray("pic_list");
            if (arrImage != null) {
                List<String> images = new ArrayList<>();
                for (int k = 0; k < arrImage.length(); k++) {
                    images.add(arrImage.optString(k));
                }
                merchantModel.setImages(images);
            }
            JSONArray arrFeature = record.optJSONArray("features");
            if (arrFeature != null) {
                List<String> features = new ArrayList<>();
                for (int k = 0; k < arrFeature.length(); k++) {
                    features.add(arrFeature.optString(k));
                }
                merchantModel.setFeatures(features);
            }
            merchantModels.add(merchantModel);
        }
        return merchantModels;
    }

    /**
     * Tool records reuse ModuleModel, with title stored as name and image_url as image. No id is
     * read, so the id stays at the model's default.
     */
    private List<ModuleModel> parseTool(JSONArray arrRecord) {
        List<ModuleModel> toolModels = new ArrayList<>();
        for (int i = 0; i < arrRecord.length(); i++) {
            JSONObject record = arrRecord.optJSONObject(i);
            ModuleModel toolModel = new ModuleModel();
            toolModel.setName(record.optString("title"));
            toolModel.setImage(record.optString("image_url"));
            toolModel.setMark(record.optString("mark"));
            toolModel.setUrl(record.optString("url"));
            toolModels.add(toolModel);
        }
        return toolModels;
    }

    /**
     * Doctor records are stored in Lesson fields with other names: id in lessonId, user_name in
     * teacher, user_icon in subtitle, dept_name in title, hospital_name in room, label_names in
     * startTime, skills in weekday and comment_score in rating, which becomes -1 when missing.
     */
    private List<Lesson> parseDoctor(JSONArray arrRecord) {
        List<Lesson> doctorModels = new ArrayList<>();
        for (int i = 0; i < arrRecord.length(); i++) {
            JSONObject record = arrRecord.optJSONObject(i);
            Lesson doctorModel = new Lesson();
            doctorModel.lessonId = record.optInt("id");
            doctorModel.teacher = record.optString("user_name");
            doctorModel.subtitle = record.optString("user_icon");
            doctorModel.title = record.optString("dept_name");
            doctorModel.room = record.optString("hospital_name");
            doctorModel.startTime = record.optString("label_names");
            doctorModel.weekday = record.optString("skills");
            doctorModel.rating = (float) record.optDouble("comment_score", -1);
            // Each inquiry switch defaults to 1 when missing, so its flag is set only when the
            // server sends 0.
            doctorModel.locked = record.optInt("tel_inquiry_switch", 1) == 0;
            doctorModel.pinned = record.optInt("text_inquiry_switch", 1) == 0;
            doctorModel.hidden = record.optInt("video_inquiry_switch", 1) == 0;
            doctorModels.add(doctorModel);
        }
        return doctorModels;
    }

    /**
     * Follow comes from current_follow_this_id and fans from this_follow_current_id. Each is true
     * when the field is present and not -1.
     */
    private List<UserModel> parseUser(JSONArray arrRecord) {
        List<UserModel> userModels = new ArrayList<>();
        for (int i = 0; i < arrRecord.length(); i++) {
            JSONObject record = arrRecord.optJSONObject(i);
            UserModel userModel = new UserModel();
            userModel.setId(record.optString("user_id"));
            userModel.setName(record.optString("nick_name"));
            userModel.setAvatar(record.optString("user_icon"));
            userModel.setFollow(record.optInt("current_follow_this_id", -1) != -1);
            userModel.setFans(record.optInt("this_follow_current_id", -1) != -1);
            userModel.setType(record.optInt("user_type"));
            userModels.add(userModel);
        }
        return userModels;
    }

    /**
     * Searches one page's own endpoint and fills that page's adapter. type is both the page index
     * and the kind of search.
     */
    private void requestSearch(boolean showDialog,
                               final boolean isAdd,
                               final int type,
                               String keyword) {
        if (showDialog) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        // A fresh search restarts at page 1 and empties the page's adapter at once, before any
        // response arrives.
        if (!isAdd) {
            curPage = 1;
            ((BaseAdapter) listAdapter.get(type)).clear();
        }

        // endpoint and keyword parameter depend on the selected tab
        List<RequestParam> list = new ArrayList<>();
        String url = "";
        String keyName = "";
        // type picks the endpoint and the name of the keyword parameter, and the doctor search
        // also sends common_search. A type outside 1 to 7 leaves both as empty text.
        if (type == 1) {
            url = ApiUrls.SEARCH_MODULE;
            keyName = "name";
        } else if (type == 2) {
            url = ApiUrls.SEARCH_POST;
            keyName = "title";
        } else if (type == 3) {
            url = ApiUrls.SEARCH_CIRCLE;
            keyName = "name";
        } else if (type == 4) {
            url = ApiUrls.SEARCH_MERCHANT;
            keyName = "name";
        } else if (type == 5) {
            url = ApiUrls.SEARCH_DOCTOR;
            keyName = "keywords";
            list.add(new RequestParam("common_search", true));
        } else if (type == 6) {
            url = ApiUrls.SEARCH_USER;
            keyName = "user_nick";
        } else if (type == 7) {
            url = ApiUrls.SEARCH_TOOL;
            keyName = "name";
        }
        // page sends curPage as it stands now. It is advanced only after a successful paged
        // response for the page on screen.
        list.add(new RequestParam(keyName, keyword));
        list.add(new RequestParam("page", curPage));
        list.add(new RequestParam("pageSize", pageSize));

        HttpManager.request(url,
                new MainThreadResponseHandler() {
                    // Bound to the page that issued the request, not the one shown when it returns.
                    private final RefreshLayout refreshLayout = listView.get(type).findViewById(R.id.refreshLayout);
                    // The activity's tvEmpty field is null until the first page change, so the
                    // handler uses these views taken from the issuing page.
                    private final TextView tvEmpty = listView.get(type).findViewById(R.id.tvEmpty);
                    private final RecyclerView rvSearch = listView.get(type).findViewById(R.id.rvSearch);
                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtils.cancelLoadingDialog();
                        DialogUtils.showToast(SearchActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        if (refreshLayout == null) {
                            return;
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            // Parsing is skipped when the page has no refresh layout. The finally
                            // block still closes the dialog.
                            if (refreshLayout != null) {
                                SearchBaseModel searchBaseModel = null;
                                JSONObject object = new SafeJSONObject(content);
                                if (object.optBoolean("success")) {
                                    // The circle search returns its records as the data array
                                    // itself. Every other type returns them under data.records.
                                    if (type != 3) {
                                        JSONObject obj = object.optJSONObject("data");
                                        if (obj != null) {
                                            JSONArray arrRecord = obj.optJSONArray("records");
                                            // An empty or missing records array leaves
                                            // searchBaseModel null. The adapter then keeps what it
                                            // has, and only the empty view and the refresh state
                                            // are updated.
                                            if (arrRecord != null && arrRecord.length() > 0) {
                                                searchBaseModel = new SearchBaseModel();
                                                if (type == 1) {
                                                    searchBaseModel.setNeedTitle(false);
                                                    searchBaseModel.setComponentType(0);
                                                    searchBaseModel.setListData(parseModule(arrRecord));
                                                    // The module, circle and tool tabs always call
                                                    // setNoMoreData(true) and never advance curPage, so they are
                                                    // handled as a single page.
                                                    refreshLayout.setNoMoreData(true);
                                                } else if (type == 2) {
                                                    searchBaseModel.setNeedTitle(false);
                                                    searchBaseModel.setComponentType(1);
                                                    searchBaseModel.setListData(parsePost(arrRecord));
                                                    // Paged tabs (2, 4, 5, 6) call setNoMoreData(true) once curPage
                                                    // reaches the server's page count, and setNoMoreData(false)
                                                    // otherwise. For example, with pages = 3, loads 1
                                                    // and 2 call setNoMoreData(false) and load 3 calls setNoMoreData(true). A
                                                    // missing "pages" reads as 0, so the first load
                                                    // already counts as the last.
                                                    if (curPage >= obj.optInt("pages")) {
                                                        refreshLayout.setNoMoreData(true);
                                                    } else {
                                                        refreshLayout.setNoMoreData(false);
                                                    }
                                                    // curPage is shared, so it advances only when the
                                                    // page that answered is still on screen. A late
                                                    // response from a page the user has left must not
                                                    // move the paging of the page now shown.
                                                    if (type == vpSearch.getCurrentItem()) {
                                                        curPage++;
                                                    }
                                                } else if (type == 4) {
                                                    searchBaseModel.setNeedTitle(false);
                                                    searchBaseModel.setComponentType(3);
                                                    searchBaseModel.setListData(parseMerchant(arrRecord));
                                                    // Merchants page the same way as posts. The same
                                                    // page-count check and visible-page guard follow for
                                                    // doctors and users.
                                                    if (curPage >= obj.optInt("pages")) {
                                                        refreshLayout.setNoMoreData(true);
                                                    } else {
                                                        refreshLayout.setNoMoreData(false);
                                                    }
                                                    if (type == vpSearch.getCurrentItem()) {
                                                        curPage++;
                                                    }
                                                } else if (type == 5) {
                                                    searchBaseModel.setNeedTitle(false);
                                                    searchBaseModel.setComponentType(4);
                                                    searchBaseModel.setListData(parseDoctor(arrRecord));
                                                    if (curPage >= obj.optInt("pages")) {
                                                        refreshLayout.setNoMoreData(true);
                                                    } else {
                                                        refreshLayout.setNoMoreData(false);
                                                    }
                                                    if (type == vpSearch.getCurrentItem()) {
                                                        curPage++;
                                                    }
                                                } else if (type == 6) {
                                                    searchBaseModel.setNeedTitle(false);
                                                    searchBaseModel.setComponentType(5);
                                                    searchBaseModel.setListData(parseUser(arrRecord));
                                                    if (curPage >= obj.optInt("pages")) {
                                                        refreshLayout.setNoMoreData(true);
                                                    } else {
                                                        refreshLayout.setNoMoreData(false);
                                                    }
                                                    if (type == vpSearch.getCurrentItem()) {
                                                        curPage++;
                                                    }
                                                } else if (type == 7) {
                                                    searchBaseModel.setNeedTitle(false);
                                                    searchBaseModel.setComponentType(6);
                                                    searchBaseModel.setListData(parseTool(arrRecord));
                                                    // Tools are treated as a single page, like modules
                                                    // and circles.
                                                    refreshLayout.setNoMoreData(true);
                                                }
                                            }
                                        }
                                    } else {
                                        JSONArray arrRecord = object.optJSONArray("data");
                                        if (arrRecord != null && arrRecord.length() > 0) {
                                            searchBaseModel = new SearchBaseModel();
                                            searchBaseModel.setNeedTitle(false);
                                            searchBaseModel.setComponentType(2);
                                            searchBaseModel.setListData(parseMoment(arrRecord));
                                            // Circles are always a single page, so no more data is
                                            // marked as soon as any records arrive.
                                            refreshLayout.setNoMoreData(true);
                                        }
                                    }
                                    if (searchBaseModel != null) {
                                        // Paged tabs append the parsed records to their own typed
                                        // adapter. A fresh search also scrolls the list back to
                                        // the top.
                                        if (type == 2) {
                                            PostAdapter adapter = (PostAdapter) listAdapter.get(type);
                                            // Only a fresh search scrolls to the top. Appended pages keep
                                            // the list where it is.
                                            if (!isAdd) {
                                                rvSearch.scrollToPosition(0);
                                            }
                                            adapter.addAll(searchBaseModel.getListData());
                                        } else if (type == 4) {
                                            MerchantAdapter adapter = (MerchantAdapter) listAdapter.get(type);
                                            if (!isAdd) {
                                                rvSearch.scrollToPosition(0);
                                            }
                                            adapter.addAll(searchBaseModel.getListData());
                                        } else if (type == 5) {
                                            DoctorAdapter adapter = (DoctorAdapter) listAdapter.get(type);
                                            if (adapter != null) {
                                                if (!isAdd) {
                                                    rvSearch.scrollToPosition(0);
                                                }
                                                adapter.addAll(searchBaseModel.getListData());
                                            }
                                        } else if (type == 6) {
                                            UserAdapter adapter = (UserAdapter) listAdapter.get(type);
                                            if (adapter != null) {
                                                if (!isAdd) {
                                                    rvSearch.scrollToPosition(0);
                                                }
                                                adapter.addAll(searchBaseModel.getListData());
                                            }
                                        } else {
                                            // SearchAdapter tabs hold the whole result as one
                                            // section. A fresh search replaces it, while an append
                                            // only redraws, because these tabs mark no more data
                                            // whenever they receive records.
                                            SearchAdapter adapter = (SearchAdapter) listAdapter.get(type);
                                            if (isAdd) {
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                adapter.clear();
                                                adapter.add(searchBaseModel);
                                                rvSearch.scrollToPosition(0);
                                            }
                                        }
                                    }
                                    // Swaps between list and empty text for the page that issued
                                    // the request, after every successful response.
                                    if (((BaseAdapter) listAdapter.get(type)).getItemCount() == 0) {
                                        rvSearch.setVisibility(View.GONE);
                                        tvEmpty.setVisibility(View.VISIBLE);
                                    } else {
                                        rvSearch.setVisibility(View.VISIBLE);
                                        tvEmpty.setVisibility(View.GONE);
                                    }
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                } else {
                                    // As in the combined search, the server's msg is preferred
                                    // over the timeout text, and both indicators end as failed.
                                    if (!TextUtils.isEmpty(object.optString("msg"))) {
                                        DialogUtils.showToast(SearchActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                                    } else {
                                        DialogUtils.showToast(SearchActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                    }

                                    refreshLayout.finishRefresh(false);
                                    refreshLayout.finishLoadMore(false);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error is reported like a timeout and ends both indicators as
                            // failed.
                            DialogUtils.showToast(SearchActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                        } finally {
                            DialogUtils.cancelLoadingDialog();
                        }
                    }
                },
                new RequestBody(list).toString(), true);
    }

    /**
     * Follows or unfollows a post author from the post tab. On success every post in that tab by
     * the same user gets the new state, not just the tapped one.
     */
    private void requestFollow(final String userId, int userType, final boolean isFollow) {
        final PostAdapter adapter = (PostAdapter) listAdapter.get(2);

        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.FOLLOW_USER,
                new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtils.cancelLoadingDialog();
                        DialogUtils.showToast(SearchActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(String content) {
                        if (adapter == null) {
                            return;
                        }
                        try {
                            JSONObject object = new SafeJSONObject(content);
                            if (object.optBoolean("success")) {
                                List<MomentDetailModel> models = adapter.getItems();
                                for (MomentDetailModel model : models) {
                                    if (model.getUserId().equals(userId)) {
                                        model.setFollow(isFollow);
                                    }
                                }
                                // One redraw covers all the posts changed by the loop.
                                adapter.notifyDataSetChanged();
                            } else {
                                if (!TextUtils.isEmpty(object.optString("msg"))) {
                                    DialogUtils.showToast(SearchActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                                } else {
                                    DialogUtils.showToast(SearchActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            DialogUtils.showToast(SearchActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        } finally {
                            DialogUtils.cancelLoadingDialog();
                        }
                    }
                },
                new RequestBody(new RequestParam("user_type", userType),
                        new RequestParam("follow_user_id", userId)).toString(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_USER_CENTER: follow state returned from the user center
        if (requestCode == MainActivity.REQUEST_CODE_USER_CENTER) {
            // Only an OK result carries a user id and follow state to apply.
            if (resultCode == RESULT_OK) {
                String userId = data.getStringExtra(UserCenterActivity.INTENT_USER_ID);
                boolean newFollowState = data.getBooleanExtra(UserCenterActivity.INTENT_IS_FOLLOW, false);
                // On the combined page only post sections, componentType 1, hold MomentDetailModel
                // lists, so only those sections are scanned.
                SearchAdapter adapter = (SearchAdapter) listAdapter.get(0);
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    SearchBaseModel baseModel = (SearchBaseModel) adapter.getItem(i);
                    if (baseModel.getComponentType() == 1) {
                        List<MomentDetailModel> models = baseModel.getListData();
                        boolean isChanged = false;
                        for (int j = 0; j < models.size(); j++) {
                            MomentDetailModel model = models.get(j);
                            if (model.getUserId().equals(userId)) {
                                // Posts that already have the new state are skipped; the scan
                                // goes on through the rest by that author.
                                if (model.isFollow() == newFollowState) {
                                    continue;
                                }
                                model.setFollow(newFollowState);
                                isChanged = true;
                            }
                        }
                        // The adapter is redrawn once for each section that changed, not once per
                        // post.
                        if (isChanged) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                // The post tab is updated the same way, so both places show the follow state set
                // in the user center.
                PostAdapter adapter2 = (PostAdapter) listAdapter.get(2);
                boolean isChanged = false;
                for (int j = 0; j < adapter2.getItemCount(); j++) {
                    MomentDetailModel model = (MomentDetailModel) adapter2.getItem(j);
                    if (model.getUserId().equals(userId)) {
                        if (model.isFollow() == newFollowState) {
                            continue;
                        }
                        model.setFollow(newFollowState);
                        isChanged = true;
                    }
                }
                if (isChanged) {
                    adapter2.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CODE_POST_DETAIL && resultCode == RESULT_OK) {
            // The returned post is compared with the row at curPostDetailIndex in the adapter of
            // the page now shown, and replaces that row when the ids match.
            MomentDetailModel momentDetailModel = data.getParcelableExtra(MomentDetailModel.INTENT_MOMENT_DETAIL);
            PostAdapter adapter = (PostAdapter) listAdapter.get(vpSearch.getCurrentItem());
            // A forward's source opens from the forward's row; only the row's own post replaces it.
            if (momentDetailModel.getId().equals(((MomentDetailModel) adapter.getItem(curPostDetailIndex)).getId()))
            adapter.set(curPostDetailIndex, momentDetailModel);
        }
    }
}
