/*
 * Shows the merchant home page: a five-column grid of categories and a list of recommended
 * merchants, both fetched over HTTP on first load when a user session exists, after a city is
 * picked, and on pull-to-refresh. requestMerchantCategory and doRequestMerchant run as a pair that
 * shares loadCount and errorMsg. requestMerchantCategory zeroes both, so it is called first.
 * Whichever response arrives second (loadCount == 2) closes the loading dialog, ends the refresh
 * and toasts any error. Category taps open MerchantSearchActivity, while merchant, settle-in and
 * "more" taps open H5 pages in JSWebViewActivity. The view tree is built once and cached in
 * rootView.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.host.MerchantModel;
import com.calrolio.zhitaixin.user.ui.search.SearchActivity;
import com.calrolio.zhitaixin.user.ui.search.SelectCityActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.NoScrollRecyclerView;
import com.calrolio.zhitaixin.user.widget.TitleBar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import api.ApiUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import city.CityManager;
import session.UserSession;

/**
 * Uses isFirst, curPage and pageSize without declaring them, so these come from BaseFragment and
 * feed the first-load check and the paging parameters.
 */
public class MerchantFragment extends BaseFragment {

    private ImageView ivback;
    private TextView tvCity;
    private TitleBar titleBar;
    private EditText etSearch;
    private ImageView ivEmpty;
    private MerchantCategoryAdapter categoryAdapter;
    private MerchantAdapter merchantAdapter;
    private View rootView;
    private ConstraintLayout layoutSearch;
    private NoScrollRecyclerView rvMerchantCategory;
    private NoScrollRecyclerView rvMerchant;
    /**
     * Request code that onRequestPermissionsResult compares against to pick out the location
     * permission result.
     */
    private int PERMISSION_CODE_LOCATION = 5501;
    private RefreshLayout refreshLayout;
    /**
     * Counts finished responses of the current category/merchant pair, successes and failures
     * alike. Only requestMerchantCategory sets it back to 0, and the value 2 triggers the
     * completion handling.
     */
    private int loadCount = 0;
    /**
     * Holds the latest error from either response of the pair. The second response to finish shows
     * it once, so an earlier error is kept unless a later one overwrites it.
     */
    private String errorMsg;
    //当前点击的商户
    private int curMerchantId;

    /**
     * Written by setShowBack, which also applies it to ivback when that view already exists.
     */
    private boolean showBack = false;

    @Override
    public void firstInit() {

        if (UserSession.isLoggedIn()) {
            // requestMerchantCategory resets loadCount and errorMsg before either response can
            // arrive, and passing true shows the loading dialog that the pair's completion later
            // cancels.
            requestMerchantCategory(true);
            requestMerchant();
        } else {
            isFirst = false;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_SELECT_CITY matches the launch of SelectCityActivity from tvCity. The city
        // name is re-read from CityManager rather than taken from data.
        if (requestCode == MainActivity.REQUEST_CODE_SELECT_CITY && resultCode == Activity.RESULT_OK && !isFirst) {
            //选择完城市，刷新页面
            tvCity.setText(CityManager.getInstance().cityName);
            // Passes false because a city change reloads without the loading dialog; the pair
            // still counts to 2 and toasts any error.
            requestMerchantCategory(false);
            requestMerchant();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited page size before the view exists; doRequestMerchant sends it as the
        // pageSize parameter.
        pageSize = 15;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a later onCreateView, for example after the fragment is re-attached, the cached tree
        // is returned so listeners, adapters and loaded rows are not rebuilt.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_merchant, container, false);
        tvCity = rootView.findViewById(R.id.tvCity);
        titleBar = rootView.findViewById(R.id.title_bar);
        etSearch = rootView.findViewById(R.id.etSearch);
        layoutSearch = (ConstraintLayout) rootView.findViewById(R.id.layoutSearch);
        ivEmpty = rootView.findViewById(R.id.ivEmpty);
        ivback = rootView.findViewById(R.id.ivBack);
        // Gives focus to the search container so etSearch does not start focused; onResume repeats
        // this.
        layoutSearch.requestFocus();
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The search field acts as a button: on finger-up it opens SearchActivity.
                // Returning false leaves the touch unconsumed, so the EditText still gets it, and
                // clearFocus drops the focus it may take.
                if (event.getAction() == MotionEvent.ACTION_UP){
                    BaseActivity.launch(getActivity(), SearchActivity.class,MainActivity.REQUEST_CODE_SEARCH);
                    etSearch.clearFocus();
                    return false;
                }
                return false;
            }
        });
        ivback.setOnClickListener((View v) ->{
            // The back arrow closes the whole host activity; setShowBack controls whether the
            // arrow is visible.
            getActivity().finish();
        });

        rvMerchantCategory = rootView.findViewById(R.id.rvMerchantCategory);
        rvMerchant = rootView.findViewById(R.id.rvMerchant);

        categoryAdapter = new MerchantCategoryAdapter(getContext());
        merchantAdapter = new MerchantAdapter(getContext());
        rvMerchantCategory.setAdapter(categoryAdapter);

        categoryAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                //点击了类别
                ArrayList<MerchantCategoryModel> list = new ArrayList<>();
                // The whole category list is handed over with only the tapped entry marked checked.
                // setChecked changes the adapter's own model objects.
                for (int i = 0; i < categoryAdapter.getItemCount(); i++) {
                    MerchantCategoryModel merchantCategoryModel = (MerchantCategoryModel) categoryAdapter.getItem(i);
                    merchantCategoryModel.setChecked(i == position);
                    list.add(merchantCategoryModel);
                }
                MerchantSearchActivity.launch(getContext(), list);
            }
        });
        // Five categories per row; the offset decoration below relies on the same count of 5.
        rvMerchantCategory.setLayoutManager(new GridLayoutManager(getContext(), 5));
        rvMerchantCategory.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Integer division picks out the first row. Positions 0 to 4 give 0 and get 20 dp
                // on top, while position 7 gives 1 and gets none. Every cell gets 20 dp below.
                if (position / 5 == 0) {
                    outRect.top = CommonUtils.dp2px(getContext(), 20);
                }
                outRect.bottom = CommonUtils.dp2px(getContext(), 20);
            }
        });

        rvMerchant.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvMerchant.setAdapter(merchantAdapter);
        rvMerchant.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Only the first merchant gets a 10 dp top margin. Every row gets 10 dp below,
                // which makes the gaps between rows.
                if (position == 0) {
                    outRect.top = CommonUtils.dp2px(getContext(), 10);
                }
                outRect.bottom = CommonUtils.dp2px(getContext(), 10);
            }
        });

        merchantAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                MerchantModel merchantModel = (MerchantModel) merchantAdapter.getItem(position);
                // Stores the tapped merchant's id in a field before opening its store page.
                curMerchantId = merchantModel.getId();
                goMerchant(curMerchantId);
            }
        });

        ((TextView) rootView.findViewById(R.id.tvRecommendMerchant)).getPaint().setFakeBoldText(true);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh reloads both lists without the dialog. The refresh indicator
                // is stopped by the pair's completion handling, with finishRefresh(false) when
                // either request failed.
                requestMerchantCategory(false);
                requestMerchant();
            }
        });

        rootView.findViewById(R.id.tvMerchantSettleIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settle-in text and the title bar's right button open the same H5 page.
                // closeWindow=true is appended to each URL opened from this fragment.
                JSWebViewActivity.launch(getContext(), MainActivity.H5_PAGE_URL + "/surround-shop/settled?closeWindow=true");
            }
        });

        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSWebViewActivity.launch(getContext(), MainActivity.H5_PAGE_URL + "/surround-shop/settled?closeWindow=true");
            }
        });

        rootView.findViewById(R.id.tvMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the H5 list of all stores rather than a native list.
                JSWebViewActivity.launch(getContext(), MainActivity.H5_PAGE_URL + "/surround-shop/all-store?closeWindow=true");
            }
        });

        tvCity.setOnClickListener((View v) ->{
            // The result comes back in onActivityResult, which reloads both lists for the new
            // city.
            BaseActivity.launch(getActivity(),SelectCityActivity.class,MainActivity.REQUEST_CODE_SELECT_CITY);
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a city changed elsewhere through CityManager shows up. The null
        // checks cover a resume before onCreateView has set the views.
        if (tvCity != null) {
            tvCity.setText(CityManager.getInstance().cityName);
        }
        if (layoutSearch != null) {
            layoutSearch.requestFocus();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant result counts only if every entry is granted, and an empty grantResults counts
        // as all granted. Both branches send the same request, because requestMerchant also passes
        // 0, 0, so no coordinates are added.
        if (requestCode == PERMISSION_CODE_LOCATION) {
            boolean isAllGranted = true;
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
            if (isAllGranted) {
                requestMerchant();
            } else {
                doRequestMerchant(0, 0);
            }
        }
    }

    /**
     * Opens a merchant's H5 store page; merchantId 42 gives H5_PAGE_URL +
     * "/surround-shop/store?merchant_id=42&closeWindow=true".
     */
    private void goMerchant(int merchantId) {
        JSWebViewActivity.launch(getContext(), MainActivity.H5_PAGE_URL + "/surround-shop/store?merchant_id=" + merchantId + "&closeWindow=true");
    }

    /**
     * Requests recommended merchants with lat and lon of 0, which doRequestMerchant treats as no
     * location.
     */
    private void requestMerchant() {
        doRequestMerchant(0, 0);
    }

    /**
     * Builds the recommended-merchant list request for page curPage and replaces the adapter's
     * rows on success. It only counts toward loadCount and never resets it, so it relies on
     * requestMerchantCategory to start the pair.
     */
    private void doRequestMerchant(double lat, double lon) {
        ArrayList<RequestParam> list = new ArrayList<>();
        list.add(new RequestParam("sort_type", 0));
        list.add(new RequestParam("is_recommend", 1));
        list.add(new RequestParam("page", curPage));
        list.add(new RequestParam("pageSize", pageSize));
        CityManager cityManager = CityManager.getInstance();
        // Sends the city code as province_code when CityManager has no province code.
        list.add(new RequestParam("province_code", CommonUtils.isEmpty(cityManager.provinceCode) ? cityManager.cityCode : cityManager.provinceCode));
        list.add(new RequestParam("city_code", CityManager.getInstance().cityCode));
        // A latitude of exactly 0 means no location, so both coordinates are sent only when lat is
        // non-zero; lon is not checked.
        if (lat != 0) {
            list.add(new RequestParam("user_latitude", lat));
            list.add(new RequestParam("user_longitude", lon));
        }
        HttpManager.request(ApiUrls.MERCHANT_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String msg) {
                // The time_out text is kept in errorMsg, so the other request's completion also
                // reports it. When this path finishes the pair, it shows the time_out text directly.
                loadCount++;
                errorMsg = getString(R.string.time_out);
                if (loadCount == 2) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    DialogUtils.cancelLoadingDialog();
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh(false);
                    }
                }
            }

            @Override
            public void onSuccess(String content) {
                try {
                    loadCount++;
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    // When the server reports failure, its msg is used as errorMsg if it is
                    // non-empty, otherwise the time_out text.
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        JSONArray jsonArray = dataJson.optJSONArray("records");
                        if (jsonArray != null) {
                            ArrayList<MerchantModel> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);
                                MerchantModel model = new MerchantModel();
                                model.setId(item.optInt("id"));
                                model.setName(item.optString("name"));
                                model.setAddress(item.optString("address"));
                                model.setBrand(item.optInt("is_brand") == 1);
                                // A missing comment_score becomes -1, the value that
                                // MerchantSearchAdapter shows as "no score".
                                model.setScore((float) item.optDouble("comment_score", -1));
                                model.setDistance(item.optLong("distance"));
                                JSONArray images = item.optJSONArray("pic_list");
                                if (images != null) {
                                    ArrayList<String> images_str = new ArrayList<>();
                                    for (int j = 0; j < images.length(); j++) {
                                        images_str.add(images.optString(j));
                                    }
                                    model.setImages(images_str);
                                }
                                JSONArray features = item.optJSONArray("features");
                                if (features != null) {
                                    ArrayList<String> strings = new ArrayList<>();
                                    for (int j = 0; j < features.length(); j++) {
                                        strings.add(features.optString(j));
                                    }
                                    model.setFeatures(strings);
                                }
                                list.add(model);
                            }
                            // Replaces all rows with this page. If records is absent, the existing
                            // rows stay as they are.
                            merchantAdapter.reset(list);
                        }
                    } else {
                        if (!CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            errorMsg = jsonObject.optString("msg");
                        } else {
                            errorMsg = getString(R.string.time_out);
                        }
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed is reported with the same time_out text as a
                    // network failure.
                    errorMsg = getString(R.string.time_out);
                } finally {
                    // Whichever of the two requests finishes second runs this block. With errorMsg
                    // set it shows a toast and calls finishRefresh(false); otherwise it calls finishRefresh(). Either way
                    // the loading dialog is closed.
                    if (loadCount == 2) {
                        if (!CommonUtils.isEmpty(errorMsg)) {
                            DialogUtils.showToast(getContext(), errorMsg, Toast.LENGTH_SHORT);
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh(false);
                            }
                        } else {
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                            }
                        }
                        DialogUtils.cancelLoadingDialog();
                    }
                }
            }
        }, new RequestBody(list).toString(), true);
    }

    /**
     * Fetches the category grid and starts a new request pair by zeroing loadCount and errorMsg.
     * It must run before requestMerchant in each load, or the counter would not start from 0 and
     * the completion block could be skipped or run early.
     */
    private void requestMerchantCategory(boolean loading) {
        loadCount = 0;
        // clear the error of the previous load so a successful retry is not reported as failed
        errorMsg = null;
        if (loading) {
            // Only the first load shows the dialog. Both completion paths cancel it even when it
            // was never shown.
            DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        }
        HttpManager.request(ApiUrls.MERCHANT_CATEGORY, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String msg) {
                loadCount++;
                errorMsg = getString(R.string.time_out);
                if (loadCount == 2) {
                    DialogUtils.showToast(getContext(), errorMsg, Toast.LENGTH_SHORT);
                    DialogUtils.cancelLoadingDialog();
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh(false);
                    }
                }
            }

            @Override
            public void onSuccess(String content) {
                try {
                    loadCount++;
                    SafeJSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        // Here data is itself the array of categories, unlike the merchant
                        // response where the rows sit under data.records.
                        JSONArray dataJson = jsonObject.optJSONArray("data");
                        if (dataJson != null) {
                            ArrayList<MerchantCategoryModel> list = new ArrayList<>();
                            for (int i = 0; i < dataJson.length(); i++) {
                                JSONObject item = dataJson.optJSONObject(i);
                                MerchantCategoryModel model = new MerchantCategoryModel();
                                model.setId(item.optInt("id"));
                                model.setImage(item.optString("image_url"));
                                model.setName(item.optString("name"));
                                list.add(model);
                            }
                            // Replaces the grid's items with fresh models, so any checked state
                            // set by a category tap is dropped.
                            categoryAdapter.reset(list);
                        }
                    } else {
                        if (!CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            errorMsg = jsonObject.optString("msg");
                        } else {
                            errorMsg = getString(R.string.time_out);
                        }
                    }
                } catch (JSONException e) {
                    errorMsg = getString(R.string.time_out);
                } finally {
                    // Same completion rule as the merchant request: the second finisher shows
                    // errorMsg if one is set, ends the refresh and closes the dialog.
                    if (loadCount == 2) {
                        if (!CommonUtils.isEmpty(errorMsg)) {
                            DialogUtils.showToast(getContext(), errorMsg, Toast.LENGTH_SHORT);
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh(false);
                            }
                        } else {
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                            }
                        }
                        DialogUtils.cancelLoadingDialog();
                    }
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Before onCreateView has run, ivback is null and only the field is stored; onCreateView does
     * not read showBack.
     */
    public void setShowBack(boolean showBack){
        this.showBack = showBack;
        if (ivback != null){
            ivback.setVisibility(showBack ? View.VISIBLE : View.GONE);
        }
    }

}
