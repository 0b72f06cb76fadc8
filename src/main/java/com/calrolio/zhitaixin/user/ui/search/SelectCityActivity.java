/*
 * Builds a city picker from two server requests started in onCreate. Hot cities fill a
 * three-column grid. The full list is flattened into one adapter: each letter header is followed
 * by that letter's cities. The same pass collects the letters into listLetter, which backs a side
 * index; tapping a letter finds its header row in the flat list and scrolls the outer
 * FlickScrollView to it. The located-city row is shown or hidden from curCityCode and is refreshed
 * again after a location permission grant, and any pick ends the activity with RESULT_OK.
 */
package com.calrolio.zhitaixin.user.ui.search;

import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.FlickScrollView;
import com.calrolio.zhitaixin.user.widget.TitleBar;
import city.CityManager;
import api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * City picker screen: a located-city entry, a three-column grid of hot cities, and the full list
 * grouped by first letter, with a letter index that scrolls the outer FlickScrollView. Every pick
 * closes the screen with RESULT_OK, once CityManager holds the city: the adapters store a tapped
 * hot or listed city, and the located-city entry stores its own.
 */
public class SelectCityActivity extends BaseActivity {

    /**
     * Request code matched in onRequestPermissionsResult; only a result carrying this code leads
     * to a refresh of the located-city row.
     */
    private static int PERMISSION_CODE_LOCATION = 3301;

    private TextView tvLocalCity;
    private TextView tvLocalCityName;
    private RecyclerView rvLetter;

    private RecyclerView rvHotCity;
    private RecyclerView rvAllCity;

    private HotCityAdapter hotCityAdapter;
    private CityAdapter cityAdapter;

    private FlickScrollView svCity;

    /**
     * Letters in server order, one per group; each entry equals a header string added to
     * cityAdapter in the same pass, which the index click relies on to find the header row.
     * Entries are appended on every successful response and never cleared here.
     */
    private List<String> listLetter = new ArrayList<>();

    /** 当前定位城市编码 */
    private String curCityCode = null;

    /**
     * initView must run before the requests, because their callbacks and refreshLocalCity write
     * into the views and adapters it creates; the two network responses may arrive in either
     * order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        requestCurCity();
        requestHotCity();
        requestAllCity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSION_CODE_LOCATION) {
            // Starts true, so an empty grantResults array also counts as all granted and leads to
            // a refresh.
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
            if (isAllGranted) {
              requestCurCity();
            }
        }
    }

    private void initView() {
        setContentView(R.layout.activity_select_city);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rvHotCity = (RecyclerView) findViewById(R.id.rvHotCity);
        tvLocalCity = (TextView) findViewById(R.id.tvLocalCity);
        tvLocalCityName = (TextView) findViewById(R.id.tvLocalCityName);

        rvAllCity = (RecyclerView) findViewById(R.id.rvAllCity);
        rvLetter = (RecyclerView) findViewById(R.id.rvLetter);

        svCity = (FlickScrollView) findViewById(R.id.svCity);
        // Every index item except the one at position 0 gets a 6dp top offset, so the gaps fall
        // only between letters.
        rvLetter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvLetter.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = CommonUtils.dp2px(SelectCityActivity.this, 6);
                }
            }
        });

        hotCityAdapter = new HotCityAdapter(this);
        cityAdapter = new CityAdapter(this);

        rvHotCity.setAdapter(hotCityAdapter);
        // Span count 3 lays hot cities out in rows of three, in list order.
        rvHotCity.setLayoutManager(new GridLayoutManager(this, 3));
        rvHotCity.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every hot-city cell gets 10dp on its left and top, including cells in the first
                // column and first row.
                outRect.left = CommonUtils.dp2px(SelectCityActivity.this, 10);
                outRect.top = CommonUtils.dp2px(SelectCityActivity.this, 10);
            }
        });

        hotCityAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int pos) {
                // The tapped position is not read here; the listener only closes the screen with
                // RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });

        cityAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int pos) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // Copies the shown name and curCityCode into the CityManager singleton, skipping each
        // value that is empty so the value already stored there is kept, then finishes with
        // RESULT_OK.
        tvLocalCityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityManager cityManager = CityManager.getInstance();
                String cityName = tvLocalCityName.getText().toString();
                if (!CommonUtils.isEmpty(cityName)) {
                    cityManager.cityName = cityName;
                }
                String cityCode = curCityCode;
                if (!CommonUtils.isEmpty(cityCode)) {
                    cityManager.cityCode = cityCode;
                }
                setResult(RESULT_OK);
                finish();
            }
        });

        rvAllCity.setAdapter(cityAdapter);
        // cityAdapter holds both letter strings and CityModel items in one flat list, shown by
        // this single vertical list inside svCity.
        rvAllCity.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void refreshLocalCity() {
        // Label and name row are always shown or hidden together, driven only by curCityCode and
        // not by the text in tvLocalCityName.
        if (CommonUtils.isEmpty(curCityCode)) { // 本地没有上一次选择的城市,隐藏定位Item
            tvLocalCity.setVisibility(View.GONE);
            tvLocalCityName.setVisibility(View.GONE);
        }else{
            tvLocalCity.setVisibility(View.VISIBLE);
            tvLocalCityName.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 请求全部城市
     */
    private void requestAllCity() {
        // Expects a success flag and a data array of groups, each with first_letter and city_list.
        // For groups A:[X,Y] and B:[Z] the flat adapter list becomes "A", X, Y, "B", Z and
        // listLetter becomes A, B.
        HttpManager.request(ApiUrls.ALL_CITY, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject jsTop = new SafeJSONObject(content);
                    // A false or missing success flag, or a missing data array, leaves both lists
                    // and the index unchanged.
                    if (jsTop.optBoolean("success")) {
                        JSONArray jsArray = jsTop.optJSONArray("data");
                        if (jsArray != null) {
                            for (int i = 0; i < jsArray.length(); ++i) {
                                JSONObject jsItem = jsArray.optJSONObject(i);
                                // The letter is added as a plain string item; the index click
                                // later tells it apart from cities through getItemViewType
                                // returning TYPE_LETTER.
                                cityAdapter.add(jsItem.optString("first_letter")); // 城市首字母
                                listLetter.add(jsItem.optString("first_letter"));
                                JSONArray jsonArray = jsItem.optJSONArray("city_list"); // 城市列表
                                // A group without city_list still contributes its header and its
                                // index letter, with no city rows under it.
                                if (jsonArray != null) {
                                    List<CityModel> list = new ArrayList<>();
                                    for (int j = 0; j < jsonArray.length(); ++j) {
                                        JSONObject jsCity = jsonArray.optJSONObject(j);
                                        CityModel cityModel = new CityModel();
                                        cityModel.setName(jsCity.optString("full_name"));
                                        cityModel.setCode(jsCity.optString("code"));
                                        cityModel.setPinyin(jsCity.optString("pinyin"));
                                        // j is the city index within the group, so the first city
                                        // of every letter group gets hasDivider false. Other
                                        // cities are left untouched.
                                        if (j == 0) {
                                            cityModel.setHasDivider(false);
                                        }
                                        list.add(cityModel);
                                    }
                                    // A group's cities are added in one call after the header,
                                    // keeping each group's header directly before its cities.
                                    cityAdapter.addAll(list);
                                }
                            }
                            // The index adapter is created only after every group has been added,
                            // so its item count and letters match the headers already in
                            // cityAdapter.
                            rvLetter.setAdapter(new RecyclerView.Adapter() {
                                @Override
                                public int getItemCount() {
                                    return listLetter.size();
                                }

                                @Override
                                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                                    TextView textView = new TextView(SelectCityActivity.this);
                                    // The size is set on the paint in pixels converted from 12dp.
                                    textView.getPaint().setTextSize(CommonUtils.dp2px(SelectCityActivity.this, 12));
                                    return new RecyclerView.ViewHolder(textView) {
                                    };
                                }

                                @Override
                                public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                                    ((TextView) holder.itemView).setText(listLetter.get(position));
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Scans the whole flat list for letter items equal to
                                            // the tapped letter. It scrolls the outer view to the
                                            // list's top plus that row's top inside the list. The
                                            // row offset comes from the row's laid-out view, so
                                            // the position is read from the inner list's layout
                                            // rather than computed from item heights.
                                            for (int i = 0; i < cityAdapter.getItemCount(); i++) {
                                                if (cityAdapter.getItemViewType(i) == cityAdapter.TYPE_LETTER && cityAdapter.getItem(i).equals(listLetter.get(position))) {
                                                    View view = rvAllCity.getLayoutManager().findViewByPosition(i);
                                                    svCity.scrollTo(0, rvAllCity.getTop() + view.getTop());
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                } finally {

                }
            }

            @Override
            public void onFailure(Throwable t, String content) {

            }
        }, new RequestBody().toString(), true);
    }

    /**
     * 请求当前城市
     */
    private void requestCurCity() {
        // Only re-applies the located-city row visibility from the current curCityCode.
        refreshLocalCity();
    }

    /**
     * 请求热门城市
     */
    private void requestHotCity() {
        // Expects a success flag and a data array of city objects. Unlike the full list, each
        // model here also keeps parent_code, and the complete list is handed to
        // hotCityAdapter.reset in one call.
        HttpManager.request(ApiUrls.HOT_CITY, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject jsTop = new SafeJSONObject(content);
                    if (jsTop.optBoolean("success")) {
                        JSONArray jsArray = jsTop.optJSONArray("data");
                        if (jsArray != null) {
                            List<CityModel> list = new ArrayList<>();
                            for (int i = 0; i < jsArray.length(); ++i) {
                                JSONObject jsItem = jsArray.optJSONObject(i);
                                CityModel cityModel = new CityModel();
                                cityModel.setName(jsItem.optString("full_name"));
                                cityModel.setCode(jsItem.optString("code"));
                                cityModel.setParentCode(jsItem.optString("parent_code"));
                                cityModel.setPinyin(jsItem.optString("pinyin"));
                                list.add(cityModel);
                            }
                            hotCityAdapter.reset(list);
                        }
                    }
                } catch (JSONException e) {
                } finally {

                }
            }

            @Override
            public void onFailure(Throwable t, String content) {

            }
        }, new RequestBody().toString(), true);
    }
}
