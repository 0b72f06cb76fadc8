/*
 * Shows the fetal movement records of one day as a paged, pull-to-refresh list. The user can move
 * that day with previous/next buttons or pick it from a month calendar dialog. The chosen day
 * lives in curDate, and every way of changing it updates the date label and calls requestPage.
 * requestPage asks the server for records between that day's local midnight and the millisecond
 * before the next. queryScheduleInfo fetches a month's per-day summary and hands it to
 * showCalendar, whose month arrows call it again. requestSeq ties each list reply to the latest
 * request, so older replies are dropped.
 */
package com.calrolio.zhitaixin.user.ui.countfetal;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.BottomCustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.CalendarView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import api.ApiUrls;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.model.CalendarDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import util.DateUtils;

/**
 * 数胎动记录界面
 */
public class FetalRecordActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private RecyclerView rvList;
    private FetalRecordAdapter mAdapter;
    /**
     * Selected day as epoch milliseconds. It keeps whatever time of day it was set with;
     * requestPage derives the day's bounds from it, so the time part does not matter.
     */
    private long curDate;
    private TextView tvDatePicker;
    private TextView tvMessageNull;
    private TextView tvLastDay;
    private TextView tvNextDay;
    /**
     * Kept so that a month change while the dialog is open redraws the same dialog instead of
     * creating a second one.
     */
    private BottomCustomDialog pickDateDialog;
    /**
     * Counts list requests. Each reply compares the number it captured with this field to tell
     * whether it is still the latest.
     */
    private int requestSeq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts on today. initView loads this day with the loading dialog, and onResume, which
        // runs after onCreate, loads it again.
        curDate = System.currentTimeMillis();
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_fetal_record);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvLastDay = findViewById(R.id.tvLastDay);
        tvNextDay = findViewById(R.id.tvNextDay);
        tvLastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date(curDate));
                // Calendar.add rolls across month and year ends, so stepping back from 1 March
                // lands on the last day of February; the time of day is kept.
                c.add(Calendar.DATE, -1);
                curDate = c.getTimeInMillis();
                tvDatePicker.setText(DateUtils.format(curDate, "yyyy-MM-dd"));
                requestPage(curDate, true, false);
            }
        });
        tvNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date(curDate));
                // Same step forward; from 31 December it moves to 1 January of the next year.
                c.add(Calendar.DATE, 1);
                curDate = c.getTimeInMillis();
                tvDatePicker.setText(DateUtils.format(curDate, "yyyy-MM-dd"));
                requestPage(curDate, true, false);
            }
        });
        tvDatePicker = findViewById(R.id.tvDatePicker);
        tvDatePicker.setText(DateUtils.format(curDate, "yyyy-MM-dd"));
        tvDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar opens only after the month summary arrives. Passing isTemp false
                // marks this first opening from the label, as opposed to the month arrows.
                queryScheduleInfo(curDate, false);
            }
        });

        mAdapter = new FetalRecordAdapter(this);
        rvList = findViewById(R.id.rvList);
        tvMessageNull = findViewById(R.id.tvMessageNull);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads page 1 without the blocking dialog, since the layout shows its
        // own indicator.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestPage(curDate, false, false);
            }
        });
        // Load-more keeps curPage, which the last successful reply already advanced to the next
        // page, and appends.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestPage(curDate, false, true);
            }
        });
        rvList.setAdapter(mAdapter);
        rvList.setLayoutManager(new LinearLayoutManager(rvList.getContext(), RecyclerView.VERTICAL, false));
        // Adds 15 dp above the first item only and 10 dp below every item.
        rvList.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (rvList.getChildAdapterPosition(view) == 0) {
                    outRect.top = CommonUtils.dp2px(FetalRecordActivity.this, 15.0F);
                }
                outRect.bottom = CommonUtils.dp2px(FetalRecordActivity.this, 10.0F);
            }
        });

        requestPage(curDate, true, false);
    }

    /**
     * Fetches the month containing date and turns its entries into CalendarDate cells for
     * showCalendar. The loading dialog is closed by finally on success, server error and parse
     * error, and by onFailure on network failure. A reply arriving while the activity is finishing
     * returns before any of that.
     */
    private void queryScheduleInfo(final long date, final boolean isTemp) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.FETAL_MONTH_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String s) {
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject result = new SafeJSONObject(s);
                    if (result.optBoolean("success")) {
                        JSONArray jsonArray = result.optJSONArray("data");
                        if (jsonArray != null) {
                            List<CalendarDate> dateDatas = new ArrayList<>();
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(date);
                            // Calendar.MONTH is zero-based, hence +1 before comparing with each
                            // entry's month.
                            int month = c.get(Calendar.MONTH) + 1;
                            // Day numbers come from counting, in array order, the entries that
                            // fall in this month. The first matching entry becomes day 1, the
                            // second day 2, and so on; an entry's own day of month is not read.
                            int day = 1;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                Calendar dc = Calendar.getInstance();
                                dc.setTimeInMillis(jsonObject.optLong("timestamp"));
                                int itemMonth = dc.get(Calendar.MONTH) + 1;
                                if (itemMonth == month) {
                                    CalendarDate d = new CalendarDate(c.get(Calendar.YEAR), month, day);
                                    // An entry with data_count 0 gets status 4; any other count
                                    // gets status 1.
                                    d.status = (jsonObject.optInt("data_count") == 0) ? 4 : 1;
                                    day++;
                                    dateDatas.add(d);
                                }
                            }
                            // Reached only when data is an array; a success reply without one
                            // opens no calendar but still closes the dialog.
                            showCalendar(dateDatas, date, isTemp);
                        }
                    } else {
                        // Shows the server's msg when present, otherwise the generic time-out
                        // text.
                        if (!TextUtils.isEmpty(result.optString("msg"))) {
                            DialogUtils.showToast(FetalRecordActivity.this, result.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(FetalRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(FetalRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String result) {
                if (isFinishing()) {
                    return;
                }
                DialogUtils.showToast(FetalRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }
        }, new RequestBody(
                new RequestParam("yearMonth", DateUtils.format(date, "yyyyMM"))
        ).toString(), true);
    }

    /**
     * Loads one page of records for the day containing date. showDialog adds the blocking loading
     * dialog. isAdd false restarts at page 1 and replaces the list; isAdd true requests the
     * current curPage and appends.
     */
    private void requestPage(long date, boolean showDialog, final boolean isAdd) {
        if (showDialog) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        if (!isAdd) {
            curPage = 1;
        }
        // Captured before sending, so any later call (another day, a refresh, onResume) bumps
        // requestSeq and makes this reply stale.
        final int seq = ++requestSeq;

        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("page", curPage));
        params.add(new RequestParam("pageSize", pageSize));
        // Local midnight of the given day
        long rawOffset = TimeZone.getDefault().getOffset(date);
        // Shift to local time, truncate to whole days, then shift back. With offset 28,800,000 and
        // date 100,000,000: 128,800,000 / 86,400,000 = 1, so dayStart = 86,400,000 − 28,800,000 =
        // 57,600,000. The offset in effect at date includes daylight saving.
        long dayStart = (date + rawOffset) / 86400000L * 86400000L - rawOffset;
        params.add(new RequestParam("start_time_start", dayStart));
        // The end is inclusive: the last millisecond before the next midnight. For example,
        // 57,600,000 + 86,400,000 − 1 = 143,999,999.
        params.add(new RequestParam("start_time_end", dayStart + 86400000L - 1L));

        HttpManager.request(ApiUrls.FETAL_RECORD_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String s) {
                // A superseded reply is ignored entirely, including closing the dialog and the
                // refresh indicators, which the latest reply handles.
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONObject obj = new SafeJSONObject(s);
                    if (obj.optBoolean("success")) {
                        if (mAdapter != null) {
                            JSONObject dataObj = obj.optJSONObject("data");
                            if (dataObj != null) {
                                JSONArray array = dataObj.optJSONArray("records");
                                if (array != null) {
                                    // Record fields are read with opt getters, so a missing key
                                    // becomes 0 rather than throwing.
                                    List items = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.optJSONObject(i);
                                        FetalModel certificateModel = new FetalModel();
                                        certificateModel.setDuration(item.optLong("duration"));
                                        certificateModel.setStartTime(item.optLong("start_time"));
                                        certificateModel.setEndTime(item.optLong("end_time"));
                                        certificateModel.setActualCount(item.optInt("click_count"));
                                        certificateModel.setValidCount(item.optInt("valid_count"));
                                        items.add(certificateModel);
                                    }
                                    if (isAdd) {
                                        mAdapter.addAll(items);
                                    } else {
                                        mAdapter.reset(items);
                                    }
                                }
                                // At this point curPage still names the page just loaded. With
                                // pages = 3, loading page 3 sets no-more-data. A missing pages
                                // field reads as 0, which also ends paging.
                                if (curPage >= dataObj.optInt("pages")) {
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    refreshLayout.setNoMoreData(false);
                                }
                                // Advanced only when data is present, so the next load-more asks
                                // for the following page.
                                curPage++;
                            }

                            // Decided from the adapter's total after reset or append. An empty
                            // first page therefore shows the empty message and turns load-more
                            // off.
                            if (mAdapter.getItemCount() == 0) {
                                rvList.setVisibility(View.GONE);
                                tvMessageNull.setVisibility(View.VISIBLE);
                                refreshLayout.setEnableLoadMore(false);
                            } else {
                                rvList.setVisibility(View.VISIBLE);
                                tvMessageNull.setVisibility(View.GONE);
                                refreshLayout.setEnableLoadMore(true);
                            }
                            // Both indicators are finished because the reply may belong to either
                            // a refresh or a load-more.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    } else {
                        if (!TextUtils.isEmpty(obj.optString("msg"))) {
                            DialogUtils.showToast(FetalRecordActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(FetalRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        // Passing false reports the refresh or load-more as failed to the layout.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(FetalRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                } finally {
                    // Runs on every path of this handler past the staleness check, including the
                    // JSON error, so a dialog opened by showDialog is closed.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String result) {
                if (seq != requestSeq) {
                    return;
                }
                DialogUtils.showToast(FetalRecordActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        }, new RequestBody(params).toString(), true);
    }

    /**
     * Fills the calendar dialog with data for the month of date and shows it. If the dialog is
     * already open, its view is reused, so the month arrows redraw in place; otherwise a new view
     * and dialog are made. Click listeners are set again on each call, replacing those on a reused
     * view.
     */
    private void showCalendar(final List<CalendarDate> data, final long date, boolean notGotoTop) {
        View dialogView;
        if (pickDateDialog != null && pickDateDialog.isShowing()) {
            dialogView = pickDateDialog.getWindow().getDecorView();
        } else {
            dialogView = LayoutInflater.from(FetalRecordActivity.this).inflate(R.layout.dialog_accompany_date_picker, null, false);
            pickDateDialog = new BottomCustomDialog(FetalRecordActivity.this, dialogView);
        }
        TextView tvCurMonth = dialogView.findViewById(R.id.tvCurMonth);
        tvCurMonth.setText(DateUtils.format(date, "yyyy-MM"));
        final CalendarView calendarView = dialogView.findViewById(R.id.calenderView);
        calendarView.setShowCheckablePoint(true);
        calendarView.showMonth(data, date, notGotoTop);
        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onSelected(CalendarDate date) {
                // Takes the time from calendarView.getTime() rather than the CalendarDate
                // argument, then reloads page 1 of that day with the loading dialog.
                curDate = calendarView.getTime();
                tvDatePicker.setText(DateUtils.format(curDate, "yyyy-MM-dd"));
                requestPage(curDate, true, false);
            }
        });
        TextView tvComplete = dialogView.findViewById(R.id.tvComplete);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDateDialog.cancel();
            }
        });
        dialogView.findViewById(R.id.ivLastMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from calendarView.getTempTime() rather than curDate. Calendar is lenient
                // by default, so month −1 from January becomes December of the previous year.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(calendarView.getTempTime());
                c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
                // The reply goes through showCalendar, which reuses this dialog if it is still
                // showing.
                queryScheduleInfo(c.getTimeInMillis(), true);
            }
        });
        dialogView.findViewById(R.id.ivNextMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(calendarView.getTempTime());
                // Lenient Calendar carries December +1 into January of the next year.
                c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
                queryScheduleInfo(c.getTimeInMillis(), true);
            }
        });
        pickDateDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 of the current day each time the screen resumes, without the loading
        // dialog.
        requestPage(curDate, false, false);
    }
}
