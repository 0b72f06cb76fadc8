/*
 * Hosts the weight record screen: a pager holds the list page and the curve page, and the activity
 * does the network work for both. On creation it fetches the user's summary values and passes them
 * to both fragments. createWeight and deleteRecord each send one record change and, on success,
 * tell both fragments to reload. requestWeightList fetches pages of records for the list fragment
 * and tracks the page to request in curPage, which advances only after a page is delivered.
 * tempDate is shared by the create dialog and its date picker.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.weight;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Stats;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.CustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DatePickerDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.NoScrollViewPager;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import store.UserInfoStore;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;

import util.DateUtils;

import api.ApiUrls;

public class WeightRecordActivity extends BaseActivity {

    private RadioGroup rgWeightData;
    private NoScrollViewPager vpWeightData;
    private WeightListFragment listFragment;
    private WeightCurveFragment curveFragment;
    private WeightDataPager weightDataAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        requestWeightInfo();
    }

    private void initView() {
        setContentView(R.layout.activity_weight_record);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weight 0 leaves the input empty, the current time is the starting date, and id
                // -1 makes the submit create a new record.
                createWeight(0, System.currentTimeMillis(), -1);
            }
        });
        rgWeightData = findViewById(R.id.rgWeightData);
        vpWeightData = findViewById(R.id.vpWeightData);
        // Swiping is turned off, so pages change only through the radio group listener below.
        vpWeightData.setNoScroll(true);
        listFragment = new WeightListFragment();
        curveFragment = new WeightCurveFragment();
        // Both fragments are built before the adapter is set, because getItem hands back these
        // fields.
        weightDataAdapter = new WeightDataPager(getSupportFragmentManager());
        vpWeightData.setAdapter(weightDataAdapter);
        ((RadioButton) findViewById(R.id.rbWeightList)).toggle();
        // Keeps the checked button in step with the page shown; the radio listener below drives
        // the other direction.
        vpWeightData.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0)
                    ((RadioButton) findViewById(R.id.rbWeightList)).toggle();
                else ((RadioButton) findViewById(R.id.rbWeightCurve)).toggle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rgWeightData.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any button other than the list button shows the curve page at position 1.
                if (checkedId == R.id.rbWeightList) {
                    vpWeightData.setCurrentItem(0);
                } else {
                    vpWeightData.setCurrentItem(1);
                }
            }
        });

        // Show the guide once, then remember that it was shown
        if (UserSession.getInstance().showIndexGuide) {
            UserSession.getInstance().showIndexGuide = false;
            // The flag is cleared before saving, so the stored session already holds false when
            // the guide appears.
            UserInfoStore.getInstance().save(UserSession.getInstance());
            showIndexDialog();
        }
    }

    private void requestWeightInfo() {
        // Runs once per onCreate. A failure is ignored and the summary keeps its layout text.
        HttpManager.request(ApiUrls.weightInfoUrl, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(data);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        if (dataJson != null) {
                            // optString gives "" for a missing key, so a missing weight makes the
                            // list fragment skip the summary, and a missing range end leaves out
                            // the range text.
                            String increaseMin = dataJson.optString("increase_min");
                            String increaseMax = dataJson.optString("increase_max");
                            listFragment.setUserWeightInfo(dataJson.optString("weight"), dataJson.optString("height"), dataJson.optString("bmi"),
                                    increaseMin, increaseMax);
                            // The curve fragment receives only the two range ends.
                            curveFragment.setIncreaseValue(increaseMin, increaseMax);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {

            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Serves the two fragments held by the activity: position 0 is the list and position 1 the
     * curve.
     */
    public class WeightDataPager extends FragmentPagerAdapter {

        public WeightDataPager(FragmentManager fm) {
            super(fm, 1);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) return listFragment;
            else {
                return curveFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the fragment manager may return fragments it restored instead of
            // calling getItem. The fields are therefore pointed at the instances actually
            // attached, so refresh calls and summary updates reach the fragments on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) listFragment = (WeightListFragment) fragment;
            else curveFragment = (WeightCurveFragment) fragment;
            return fragment;
        }
    }

    private void showIndexDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.index_record_weight, null, false);
        CustomDialog customDialog = new CustomDialog(this, dialogView);
        // The guide fills the window.
        customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customDialog.show();
        // Tapping tvKnow is the only way this code closes the guide.
        dialogView.findViewById(R.id.tvKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.cancel();
            }
        });
    }

    /**
     * Date chosen in the open create dialog. createWeight resets it, the date picker overwrites
     * it, and submit reads it at tap time.
     */
    private long tempDate;

    /**
     * Opens a dialog to add a record or, with an id other than -1, to edit that record. weight
     * fills the input unless it is 0; for example 52.5f shows "52.5". recordDate is the starting
     * date in milliseconds.
     */
    public void createWeight(float weight, long recordDate, int id) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_create_weight, null, false);
        TextView tvMeasureDate = dialogView.findViewById(R.id.tvMeasureDate);
        EditText etWeight = dialogView.findViewById(R.id.etWeight);
        if (weight != 0) etWeight.setText(weight + "");
        tempDate = recordDate;
        // The date text is set here and after each pick, so the dialog shows the value that will
        // be sent.
        tvMeasureDate.setText(DateUtils.format(tempDate, "yyyy年M月d日"));
        tvMeasureDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the date currently chosen, not at the original recordDate.
                new DatePickerDialog(WeightRecordActivity.this, new DatePickerDialog.OnSelectListener() {
                    @Override
                    public void onSelect(long time) {
                        tempDate = time;
                        tvMeasureDate.setText(DateUtils.format(tempDate, "yyyy年M月d日"));
                    }
                }, getString(R.string.select_date), tempDate).show();
            }
        });
        CustomDialog customDialog = new CustomDialog(this, dialogView);
        customDialog.show();
        dialogView.findViewById(R.id.tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showLoadingDialog(WeightRecordActivity.this, R.string.waiting);
                ArrayList<RequestParam> paramList = new ArrayList<>();
                // Read at submit time, so a date picked after the dialog opened is the one sent.
                paramList.add(new RequestParam("record_date", tempDate));
                // The text is sent as typed, with no check in this code; an empty input is sent as
                // an empty string.
                paramList.add(new RequestParam("weight", etWeight.getText().toString()));
                // Only an edit includes the id parameter.
                if (id != -1) paramList.add(new RequestParam("id", id));
                HttpManager.request(ApiUrls.createWeightUrl, new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            SafeJSONObject jsonObject = new SafeJSONObject(data);
                            if (jsonObject.optBoolean("success")) {
                                // The dialog closes only on success. On an error it stays open
                                // with the input kept, so the user can submit again.
                                customDialog.cancel();
                                // Both pages reload from their start, so the new or changed record
                                // shows in the list and in the curve.
                                listFragment.refresh();
                                curveFragment.refresh();
                            } else if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                DialogUtils.showToast(WeightRecordActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                            } else {
                                DialogUtils.showToast(WeightRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            DialogUtils.showToast(WeightRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        } finally {
                            // The loading dialog closes whatever the response holds, even when it
                            // cannot be parsed; onFailure below closes it for network failures.
                            DialogUtils.cancelLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorMsg) {
                        DialogUtils.showToast(WeightRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        DialogUtils.cancelLoadingDialog();
                    }
                }, new RequestBody(paramList).toString(), true);
            }
        });
    }
    /**
     * Deletes the record with the given id; the list dialog's delete tap is the only confirmation.
     * A toast reports success and both pages reload from the start; on any failure the pages are
     * left as they are.
     */
    public void deleteRecord(int id) {
        DialogUtils.showLoadingDialog(WeightRecordActivity.this, R.string.waiting);
        HttpManager.request(ApiUrls.deleteWeightUrl, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(data);
                    if (jsonObject.optBoolean("success")) {
                        DialogUtils.showToast(WeightRecordActivity.this, R.string.delete_success, Toast.LENGTH_SHORT);
                        listFragment.refresh();
                        curveFragment.refresh();
                    } else if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                        DialogUtils.showToast(WeightRecordActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(WeightRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(WeightRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                DialogUtils.showToast(WeightRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }
        }, new RequestBody(true, id).toString(), true);
    }

    /**
     * Loads one page of records. With isAdd false, paging restarts at page 1 and the result
     * replaces the list; with isAdd true, the page at curPage is appended. refreshLayout may be
     * null, in which case only the list is updated.
     */
    public void requestWeightList(RefreshLayout refreshLayout, final boolean isAdd) {
        // curPage is reset before the request body is built, so the body carries page 1.
        if (!isAdd) curPage = 1;
        HttpManager.request(ApiUrls.weightListUrl, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(data);
                    if (jsonObject.optBoolean("success")) {
                        // Both finish calls run, so whichever indicator started this request
                        // stops.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        if (dataJson != null) {
                            List<Stats> statsList = new ArrayList<>();
                            JSONArray recordArr = dataJson.optJSONArray("records");
                            if (recordArr != null) {
                                for (int i = 0; i < recordArr.length(); i++) {
                                    JSONObject item = recordArr.optJSONObject(i);
                                    Stats stats = new Stats();
                                    stats.id = item.optInt("id");
                                    // Missing fields get the org.json defaults: 0 from optInt and
                                    // optLong, NaN from optDouble.
                                    stats.recordDate = item.optLong("record_date");
                                    stats.increaseType = item.optInt("increase_type");
                                    stats.increaseValue = (float) item.optDouble("increase_value");
                                    stats.pregnantDays = item.optInt("pregnant_days");
                                    stats.weight = (float) item.optDouble("weight");
                                    statsList.add(stats);
                                }
                            }
                            if (refreshLayout != null) {
                                // A page with no records turns load-more off.
                                if (statsList.size() == 0)
                                    refreshLayout.setEnableLoadMore(false);
                                else
                                    refreshLayout.setEnableLoadMore(true);
                                // curPage is still the page just fetched, because it is
                                // incremented only below. For example, with pages 3 and curPage 3,
                                // setNoMoreData receives true; with curPage 2, it receives false.
                                if (curPage >= dataJson.optInt("pages")) {
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                            // The list fragment's view must exist, because reset and add use its
                            // adapter.
                            if (isAdd) listFragment.add(statsList);
                            else listFragment.reset(statsList);
                            // curPage advances only after a page is delivered, so a failed
                            // load-more asks for the same page again.
                            curPage++;
                        }
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(WeightRecordActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(WeightRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        // finishLoadMore(false) ends the load-more as failed; curPage is left
                        // unchanged.
                        if (refreshLayout != null)
                            refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    if (refreshLayout != null)
                        refreshLayout.finishLoadMore(false);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                // A network failure shows no message; only the load-more indicator stops, marked
                // as failed.
                if (refreshLayout != null)
                    refreshLayout.finishLoadMore(false);
            }
        }, new RequestBody(new RequestParam("page", curPage), new RequestParam("pageSize", pageSize)).toString(), true);
    }

}
