/*
 * Shows a searchable, filterable two-column list of merchants, loaded page by page from the
 * merchant search endpoint. The category chips, the sort, distance and rating panels, the search
 * box and the pull-to-refresh and load-more gestures each update shared filter fields
 * (listCategoryId, sortType, distance, minScore and maxScore) and then call requestMerchant, which
 * always goes on to doRequestMerchant. Before each call the caller sets isAdd: false restarts at
 * page 1 and replaces the list, true appends the next page. The success handler builds
 * MerchantModel items from the JSON records, advances curPage and switches between the list and
 * the empty image. requestSeq lets it drop successful replies that a newer request has superseded.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiUrls;
import city.CityManager;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.host.MerchantModel;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantSearchActivity extends BaseActivity {
    /**
     * Extra key under which launch stores the category list and onCreate reads it back.
     */
    private static String INTENT_CATEGORY_LIST = "intent_category_list";

    /**
     * 视图
     */
    private EditText etContent;
    private ImageView ivEmpty;
    private RecyclerView rvMerchant;
    private RecyclerView rvCategory;
    private TextView tvCommentRating, tvComplexScore, tvDistance;
    private LinearLayout layoutDialog;
    private RefreshLayout refreshLayout;
    private RadioGroup rgDistance, rgCommentRating, rgComplexSort;
    private RadioButton rbHotFirst, rbDistanceFirst, rbScoreFirst;
    private RadioButton rb500m, rb1km, rb5km;
    private RadioButton rbScore5, rbScore4, rbScore3;


    /**
     * 适配器
     */
    private MerchantSearchAdapter merchantAdapter;
    private CategoryAdapter categoryAdapter;

    /**
     * 数据
     */
    private ArrayList<MerchantCategoryModel> listCategory;

    /**
     * 变量
     */
    private boolean isAdd;
    /**
     * Request code compared in onRequestPermissionsResult to pick out the location permission
     * result.
     */
    private int PERMISSION_CODE_LOCATION = 7501;
    /**
     * Open filter panel: 0 sort, 1 distance, 2 rating, -1 none. Together with the panel's
     * visibility it decides whether a header tap closes the panel or switches it.
     */
    private int curFilterTag = -1;
    /**
     * Incremented by every doRequestMerchant call; a successful reply is applied only if the
     * number it captured still equals this field.
     */
    private int requestSeq = 0;
    /**
     * Sent as sort_type: 1 distance first (the initial value), 2 hot first, 3 score first, as set
     * by the sort panel.
     */
    private int sortType = 1;
    /**
     * Radius sent as distance: 500, 1000 or 5000 for rb500m, rb1km and rb5km. 0 means no filter,
     * and then no distance parameter is sent.
     */
    private int distance = 0;
    /**
     * Rating range sent as comment_score_min and comment_score_max. maxScore 0 means no rating
     * filter, which is what a cleared rating group leaves behind.
     */
    private float maxScore = 0;
    private float minScore = 0;
    /**
     * IDs of the checked categories, sent as merchant_category_id_list. onCreate fills it, and
     * CategoryAdapter keeps it in step with the chips on every bind and click.
     */
    private List<Integer> listCategoryId=new ArrayList<>();

    /**
     * Starts this screen with the categories to show as chips; items already marked checked become
     * the first search's category filter.
     */
    public static void launch(Context context, ArrayList<MerchantCategoryModel> listCategory) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(INTENT_CATEGORY_LIST, listCategory);
        BaseActivity.launch(context, intent, MerchantSearchActivity.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Twenty merchants per page, sent as pageSize; it is set here so the first request below
        // already uses it.
        pageSize = 20;
        // The list must not be null: initView passes it to the chip adapter, and the loop below
        // iterates it.
        listCategory = getIntent().getParcelableArrayListExtra(INTENT_CATEGORY_LIST);
        initView();
        // The first search filters by the categories handed over checked.
        for (MerchantCategoryModel model : listCategory) {
            if (model.isChecked()) {
                listCategoryId.add(model.getId());
            }
        }

        // The first load replaces the list from page 1 behind a loading dialog, which the response
        // handler cancels.
        isAdd = false;
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        requestMerchant(true);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches end in the same request without coordinates, because requestMerchant
        // ignores its argument and passes 0, 0. An empty grantResults array leaves isOK true.
        if (requestCode == PERMISSION_CODE_LOCATION) {
            boolean isOK = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    isOK = false;
                }
            }
            if (isOK) {
                requestMerchant(false);
            }else{
                doRequestMerchant(0, 0);
            }
        }
    }

    /**
     * Inflates the layout, finds every view and wires all listeners. It runs before onCreate's
     * loop fills listCategoryId; the contains check in onBindViewHolder stops a later chip bind
     * from adding a second copy of an ID that loop added.
     */
    private void initView() {
        setContentView(R.layout.activity_merchant_search);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        etContent = findViewById(R.id.etContent);
        ivEmpty = findViewById(R.id.ivEmpty);
        rvMerchant = findViewById(R.id.rvMerchant);
        rbDistanceFirst = findViewById(R.id.rbDistanceFirst);
        rbHotFirst = findViewById(R.id.rbHotFirst);
        rbScoreFirst = findViewById(R.id.rbScoreFirst);
        rb5km = findViewById(R.id.rb5km);
        rb1km = findViewById(R.id.rb1km);
        rb500m = findViewById(R.id.rb500m);
        rbScore5 = findViewById(R.id.rbScore5);
        rbScore4 = findViewById(R.id.rbScore4);
        rbScore3 = findViewById(R.id.rbScore3);
        rgComplexSort = findViewById(R.id.rgComplexSort);
        rgDistance = findViewById(R.id.rgDistance);
        rgCommentRating = findViewById(R.id.rgCommentRating);
        rvCategory = findViewById(R.id.rvCategory);
        tvComplexScore = findViewById(R.id.tvComplexScore);
        tvDistance = findViewById(R.id.tvDistance);
        tvCommentRating = findViewById(R.id.tvCommentRating);
        layoutDialog = findViewById(R.id.layoutDialog);
        refreshLayout = findViewById(R.id.refreshLayout);

        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action runs a search. Returning false lets the editor's
                // default handling of the action go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DialogUtils.showLoadingDialog(MerchantSearchActivity.this, R.string.waiting);
                    isAdd = false;
                    requestMerchant(false);
                }
                return false;
            }
        });

        //类别
        categoryAdapter = new CategoryAdapter();
        rvCategory.setAdapter(categoryAdapter);
        rvCategory.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvCategory.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every chip gets 10dp on its right and only the first chip also 10dp on its left,
                // so both ends of the row get the same margin as the gaps.
                outRect.right = CommonUtils.dp2px(MerchantSearchActivity.this, 10);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = CommonUtils.dp2px(MerchantSearchActivity.this, 10);
                }
            }
        });
        categoryAdapter.addAll(listCategory);
        // This listener does nothing; chips are toggled by the click listener each one receives in
        // onBindViewHolder.
        categoryAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
            }
        });

        //筛选
        tvComplexScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each header passes the panel index used by showFilterDialog: 0 sort, 1 distance,
                // 2 rating.
                showFilterDialog(0);
            }
        });
        tvDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(1);
            }
        });
        tvCommentRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(2);
            }
        });
        layoutDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the backdrop hides the panel but leaves curFilterTag and the bold header
                // unchanged. The next header tap still opens a panel, because showFilterDialog's
                // visibility test fails.
                layoutDialog.setVisibility(View.GONE);
            }
        });

        //复合排序
        rgComplexSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // All three check marks are cleared first, so only the chosen option shows one.
                rbDistanceFirst.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rbHotFirst.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rbScoreFirst.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // An unmatched ID keeps the previous sortType, though a request is still sent.
                // checkClick is not attached to these buttons, so tapping the checked sort option
                // again does not clear it.
                if (checkedId == R.id.rbDistanceFirst) {
                    rbDistanceFirst.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_right, 0);
                    sortType = 1;

                } else if (checkedId == R.id.rbHotFirst) {
                    rbHotFirst.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_right, 0);
                    sortType = 2;

                } else if (checkedId == R.id.rbScoreFirst) {
                    rbScoreFirst.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_right, 0);
                    sortType = 3;
                }
                // Any sort change restarts at page 1. The panel is hidden directly rather than
                // through hideDialog, so the header stays bold and curFilterTag keeps its value.
                DialogUtils.showLoadingDialog(MerchantSearchActivity.this, R.string.waiting);
                isAdd = false;
                requestMerchant(false);
                layoutDialog.setVisibility(View.GONE);
            }
        });

        //距离
        rgDistance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rb500m.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rb5km.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rb1km.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Reset first so that clearing the group (checkedId -1, through checkClick) drops
                // the distance filter in the request that follows.
                distance = 0;
                if (checkedId == R.id.rb5km) {
                    rb5km.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_right, 0);
                    distance = 5000;

                } else if (checkedId == R.id.rb1km) {
                    rb1km.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_right, 0);
                    distance = 1000;

                } else if (checkedId == R.id.rb500m) {
                    rb500m.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_right, 0);
                    distance = 500;
                }

                DialogUtils.showLoadingDialog(MerchantSearchActivity.this, R.string.waiting);
                isAdd = false;
                requestMerchant(false);
                layoutDialog.setVisibility(View.GONE);
            }
        });

        //评分
        rgCommentRating.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rbScore5.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rbScore4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rbScore3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Reset first so a cleared group sends no rating filter. Example: rbScore4 sends
                // min 3 and max 4, and rbScore3 sends min 0 and max 3.
                maxScore = 0;
                minScore = 0;
                if (checkedId == R.id.rbScore5) {
                    maxScore = 5;
                    minScore = 4;
                    rbScore5.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_right, 0);

                } else if (checkedId == R.id.rbScore4) {
                    maxScore = 4;
                    minScore = 3;
                    rbScore4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_right, 0);

                } else if (checkedId == R.id.rbScore3) {
                    maxScore = 3;
                    minScore = 0;
                    rbScore3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_right, 0);
                }

                isAdd = false;
                DialogUtils.showLoadingDialog(MerchantSearchActivity.this, R.string.waiting);
                requestMerchant(false);
                layoutDialog.setVisibility(View.GONE);
            }
        });

        //清除选择
        checkClick(rb5km, rgDistance);
        checkClick(rb1km, rgDistance);
        checkClick(rb500m, rgDistance);
        checkClick(rbScore5, rgCommentRating);
        checkClick(rbScore4, rgCommentRating);
        checkClick(rbScore3, rgCommentRating);

        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down reloads from page 1 and replaces the list.
                isAdd = false;
                requestMerchant(false);
            }
        });

        //加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more appends. doRequestMerchant keeps curPage, which the last successful
                // reply already moved to the next page.
                isAdd = true;
                requestMerchant(false);
            }
        });

        //商家列表
        int diff = getResources().getDisplayMetrics().widthPixels - (CommonUtils.dp2px(this, 45));
        int width = diff / 2;
        merchantAdapter = new MerchantSearchAdapter(this);
        merchantAdapter.setImageSize(width, width);
        rvMerchant.setAdapter(merchantAdapter);
        rvMerchant.setLayoutManager(new GridLayoutManager(this, 2));
        rvMerchant.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Position / 2 is the row index in the two-column grid, so only positions 0 and 1
                // get top spacing; every item gets 15dp below.
                if (parent.getChildAdapterPosition(view) / 2 == 0) {
                    outRect.top = CommonUtils.dp2px(MerchantSearchActivity.this, 15);
                }
                outRect.bottom = CommonUtils.dp2px(MerchantSearchActivity.this, 15);
            }
        });
    }

    /**
     * The listener returns true for every event, so the button's own click handling never runs and
     * this code decides instead. On a release inside the button (getDrawingRect and the event
     * coordinates are both view-local), a checked button clears its whole group. An unchecked one
     * is checked through toggle, and the RadioGroup then unchecks its siblings and fires its
     * listener as for a normal check.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void checkClick(final RadioButton radio, final RadioGroup rg) {
        radio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Rect rect = new Rect();
                    radio.getDrawingRect(rect);
                    if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        if (radio.isChecked()) {
                            rg.clearCheck();
                        } else {
                            radio.toggle();
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * isLoading is not read; every call goes on to a request without the user's location.
     */
    private void requestMerchant(boolean isLoading) {
        doRequestMerchant(0, 0);
    }

    //搜索商家
    private void doRequestMerchant(double latitude, double longitude) {
        if (!isAdd) {
            curPage = 1;
        }
        // Captured for this request only. Example: a tap sends seq 4 and a quick second tap sends
        // seq 5; when seq 4's reply arrives requestSeq is already 5, so that reply is dropped and
        // only seq 5's list is shown.
        final int seq = ++requestSeq;
        ArrayList<RequestParam> listParams = new ArrayList<>();
        listParams.add(new RequestParam("sort_type", sortType));
        listParams.add(new RequestParam("page", curPage));
        listParams.add(new RequestParam("pageSize", pageSize));
        // An empty province code falls back to the city code.
        listParams.add(new RequestParam("province_code", com.calrolio.zhitaixin.user.utils.CommonUtils.isEmpty(CityManager.getInstance().provinceCode)?CityManager.getInstance().cityCode:CityManager.getInstance().provinceCode));
        listParams.add(new RequestParam("city_code",CityManager.getInstance().cityCode));
        // Sent even when no category is checked.
        listParams.add(new RequestParam("merchant_category_id_list", listCategoryId));
        if (!TextUtils.isEmpty(etContent.getText().toString())) {
            listParams.add(new RequestParam("name", etContent.getText().toString()));
        }
        // Only maxScore is tested, so the 3-star option still sends a minimum of 0 together with
        // its maximum of 3.
        if (maxScore != 0) {
            listParams.add(new RequestParam("comment_score_min", minScore));
            listParams.add(new RequestParam("comment_score_max", maxScore));
        }
        if (distance != 0) {
            listParams.add(new RequestParam("distance", distance));
        }
        // Only latitude is tested; longitude is sent with it.
        if (latitude != 0) {
            listParams.add(new RequestParam("user_latitude", latitude));
            listParams.add(new RequestParam("user_longitude", longitude));
        }

        HttpManager.request(ApiUrls.MERCHANT_SEARCH, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.showToast(MerchantSearchActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String arg0) {
                // A stale reply returns before the finally block, so the loading dialog stays open
                // until the newer request's handler cancels it.
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONObject object = new SafeJSONObject(arg0);
                    if (object.optBoolean("success")) {
                        object = object.optJSONObject("data");
                        // If records is missing, the list stays as it was, but the paging and
                        // empty-state updates below still run.
                        JSONArray jsonArray = object.optJSONArray("records");
                        if (jsonArray != null) {
                            MerchantModel merchant;
                            JSONObject obj2;
                            List<MerchantModel> listData = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                obj2 = jsonArray.optJSONObject(i);
                                merchant = new MerchantModel();
                                merchant.setId(obj2.optInt("id"));
                                merchant.setName(obj2.optString("name"));
                                merchant.setAddress(obj2.optString("address"));
                                // Only the value 1 marks a brand merchant; a missing field reads
                                // as 0.
                                merchant.setBrand(obj2.optInt("is_brand") == 1);
                                // A missing comment_score becomes -1, so it is not confused with a
                                // real score of 0.
                                merchant.setScore((float) obj2.optDouble("comment_score", -1.0));
                                merchant.setDistance(obj2.optLong("distance"));
                                JSONArray array1 = obj2.optJSONArray("pic_list");
                                if (array1 != null) {
                                    List<String> listImg = new ArrayList<>();
                                    for (int j = 0; j < array1.length(); j++) {
                                        listImg.add(array1.optString(j));
                                    }
                                    merchant.setImages(listImg);
                                }
                                JSONArray array2 = obj2.optJSONArray("features");
                                if (array2 != null) {
                                    List<String> listImg = new ArrayList<>();
                                    for (int j = 0; j < array2.length(); j++) {
                                        listImg.add(array2.optString(j));
                                    }
                                    merchant.setFeatures(listImg);
                                }
                                listData.add(merchant);
                            }
                            // isAdd is read when the reply arrives, not when the request was sent.
                            // A gesture that changes it while this request is running decides how
                            // this page is merged.
                            if (isAdd) {
                                merchantAdapter.addAll(listData);
                            } else {
                                merchantAdapter.reset(listData);
                            }
                        }
                        // Example: with pages = 3, the first refresh has curPage 1, so more data
                        // is allowed and curPage becomes 2. After page 3 loads, 3 >= 3 stops
                        // further load-more and curPage becomes 4.
                        if (curPage >= object.optInt("pages")) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            refreshLayout.setNoMoreData(false);
                        }
                        // Advanced only after a successful reply, so a failed load-more asks for
                        // the same page again.
                        curPage++;
                        // An empty list shows the empty image and turns load-more off, so the user
                        // cannot page through nothing.
                        if (merchantAdapter.getItemCount() == 0) {
                            rvMerchant.setVisibility(View.GONE);
                            ivEmpty.setVisibility(View.VISIBLE);
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            rvMerchant.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.GONE);
                            refreshLayout.setEnableLoadMore(true);
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        // The server's msg is shown when present; otherwise the generic timeout
                        // text is shown.
                        if (!CommonUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(MerchantSearchActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(MerchantSearchActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT);
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    // Unparseable JSON is reported with the same timeout text as a network
                    // failure.
                    DialogUtils.showToast(MerchantSearchActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                } finally {
                    // Runs for every reply that passed the requestSeq check, whatever its outcome.
                    DialogUtils.cancelLoadingDialog();
                }

            }
        }, new RequestBody(listParams).toString(), true);
    }

    //筛选弹窗
    private void showFilterDialog(int tag) {
        // Tapping the header of the panel that is already open closes it. Any other tap opens that
        // panel, bolds its header and shows only its radio group.
        if (layoutDialog.getVisibility() == View.VISIBLE && curFilterTag == tag) {
            hideDialog();
        } else {
            curFilterTag = tag;
            layoutDialog.setVisibility(View.VISIBLE);
            if (tag == 0) {
                tvComplexScore.getPaint().setFakeBoldText(true);
                tvDistance.getPaint().setFakeBoldText(false);
                tvCommentRating.getPaint().setFakeBoldText(false);
                rgComplexSort.setVisibility(View.VISIBLE);
                rgDistance.setVisibility(View.GONE);
                rgCommentRating.setVisibility(View.GONE);

            } else if (tag == 1) {
                tvComplexScore.getPaint().setFakeBoldText(false);
                tvDistance.getPaint().setFakeBoldText(true);
                tvCommentRating.getPaint().setFakeBoldText(false);
                rgComplexSort.setVisibility(View.GONE);
                rgDistance.setVisibility(View.VISIBLE);
                rgCommentRating.setVisibility(View.GONE);

            } else if (tag == 2) {
                tvComplexScore.getPaint().setFakeBoldText(false);
                tvDistance.getPaint().setFakeBoldText(false);
                tvCommentRating.getPaint().setFakeBoldText(true);
                rgComplexSort.setVisibility(View.GONE);
                rgDistance.setVisibility(View.GONE);
                rgCommentRating.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes the panel and resets curFilterTag and the bold headers, so the next header tap opens
     * a panel instead of closing it.
     */
    private void hideDialog() {
        curFilterTag = -1;
        layoutDialog.setVisibility(View.GONE);
        tvComplexScore.getPaint().setFakeBoldText(false);
        tvDistance.getPaint().setFakeBoldText(false);
        tvCommentRating.getPaint().setFakeBoldText(false);
    }

    //类别筛选
    public class CategoryAdapter extends BaseAdapter<CategoryHolder> {

        /**
         * Only this activity creates it. As an inner class it reads and updates the activity's
         * listCategoryId and uses its resources.
         */
        private CategoryAdapter() {
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
            // Binding also brings listCategoryId in line with the model's checked flag: a checked
            // chip adds its ID if absent, and an unchecked chip removes every copy.
            MerchantCategoryModel model = (MerchantCategoryModel) getItem(position);
            holder.tvName.setText(model.getName());
            if (model.isChecked()) {
                if (!listCategoryId.contains(model.getId())) {
                    listCategoryId.add(model.getId());
                }
                holder.tvName.setTextColor(getResources().getColor(R.color.main));
                holder.tvName.setBackgroundResource(R.drawable.shape_lite_pink_corner);
            } else {
                holder.tvName.setTextColor(getResources().getColor(R.color.colorFirstTitle));
                holder.tvName.setBackgroundResource(0);
                // Removing at i shifts the next element into slot i, so i-- makes the loop check
                // that slot again instead of skipping it.
                for (int i = 0; i < listCategoryId.size(); i++) {
                    if (listCategoryId.get(i) == model.getId()) {
                        listCategoryId.remove(i);
                        i--;
                    }
                }
            }
            // Set on every bind so the listener acts on the model now shown at this position. It
            // flips the model's flag, which later binds also follow, and restyles the chip in
            // place without rebinding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    model.setChecked(!model.isChecked());
                    if (model.isChecked()) {
                        // Added without a contains check; the unchecked branch removes every copy,
                        // so a later uncheck still clears the ID fully.
                        listCategoryId.add(model.getId());
                        holder.tvName.setTextColor(getResources().getColor(R.color.main));
                        holder.tvName.setBackgroundResource(R.drawable.shape_lite_pink_corner);
                    } else {
                        holder.tvName.setTextColor(getResources().getColor(R.color.colorFirstTitle));
                        holder.tvName.setBackgroundResource(0);
                        for (int i = 0; i < listCategoryId.size(); i++) {
                            if (listCategoryId.get(i) == model.getId()) {
                                listCategoryId.remove(i);
                                i--;
                            }
                        }
                    }
                    // Any chip change restarts the search from page 1 behind the loading dialog.
                    DialogUtils.showLoadingDialog(MerchantSearchActivity.this, R.string.waiting);
                    isAdd = false;
                    requestMerchant(false);
                }
            });
        }

        @NonNull
        @Override
        public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each chip is inflated from item_merchant_checkbox with the parent passed for layout
            // params but not attached, as RecyclerView requires.
            return new CategoryHolder(LayoutInflater.from(MerchantSearchActivity.this).inflate(R.layout.item_merchant_checkbox, parent, false));
        }
    }

    /**
     * Holds the chip's name view, found once when the holder is created so binding does not look
     * it up again.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }


}
