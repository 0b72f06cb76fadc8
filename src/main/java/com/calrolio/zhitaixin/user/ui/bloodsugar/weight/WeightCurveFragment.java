/*
 * Draws a pregnancy weight chart: the user's weight per pregnancy week as a green line between
 * lower and upper reference lines, plus a text weight range set from outside. firstInit and
 * refresh both call requestUserWeight. Its success handler rebuilds the three shared point lists
 * and then calls initData to turn them into chart datasets. The range label follows its own path:
 * setIncreaseValue stores two strings, and refreshView writes them once the view exists.
 * onCreateView calls refreshView as well, to show values set earlier.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.weight;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Vector2;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

public class WeightCurveFragment extends BaseFragment{

    private TextView tvWeightRange;
    private TextView tvHowManageWeight;
    private LineChart chartWeight;

    /**
     * Held as strings and shown only when both are non-empty; they may arrive before the view is
     * created.
     */
    private String minIncrease;
    private String maxIncrease;

    /**
     * Points parsed from the last successful response. listMinModel and listMaxModel are cleared
     * and filled in pairs, so they always have equal length, which initData relies on.
     */
    private List<Vector2> listCurveModel = new ArrayList<>();
    private List<Vector2> listMinModel = new ArrayList<>();
    private List<Vector2> listMaxModel = new ArrayList<>();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning the cached view avoids re-inflating and reconfiguring the chart, and keeps its
        // current data.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_weight_curve, container, false);
        tvWeightRange = rootView.findViewById(R.id.tvWeightRange);
        tvHowManageWeight = rootView.findViewById(R.id.tvHowManageWeight);

        chartWeight = rootView.findViewById(R.id.chartWeight);

        tvHowManageWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.launch(getContext(), WeightHelpActivity.class);
            }
        });

        chartWeight.setDrawGridBackground(false);
        chartWeight.getDescription().setEnabled(false);

        chartWeight.setDrawBorders(false);


        chartWeight.getAxisLeft().setEnabled(true);

        chartWeight.getAxisRight().setEnabled(false);

        //x轴设置
        chartWeight.getXAxis().setDrawAxisLine(true);
        chartWeight.getXAxis().setDrawGridLines(true);
        chartWeight.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chartWeight.getXAxis().removeAllLimitLines();
        //X轴label文字颜色
        chartWeight.getXAxis().setTextColor(getResources().getColor(R.color.chart_label_color));
        //X轴刻度线颜色
        chartWeight.getXAxis().setAxisLineColor(getResources().getColor(R.color.monitor_hori_thin_line));

        chartWeight.getAxisLeft().setDrawGridLines(true);
        chartWeight.getAxisLeft().setDrawZeroLine(true);
        //todo 如果曲线在中间看起来不好看，或者异常点在底部，可以调这个值
        chartWeight.getAxisLeft().setAxisMinimum(35f);
        //todo 如果曲线在底部，或者异常点在顶部，可以调这个值
        chartWeight.getAxisLeft().setAxisMaximum(80f);
        // With 10 forced labels on the fixed 35–80 range, ticks fall every (80 - 35) / 9 = 5 kg:
        // 35, 40, ... 80.
        chartWeight.getAxisLeft().setLabelCount(10, true);

        chartWeight.getAxisLeft().setXOffset(16);
        chartWeight.getAxisLeft().removeAllLimitLines();
        //左Y轴label文字颜色
        chartWeight.getAxisLeft().setTextColor(getResources().getColor(R.color.chart_label_color));
        //左Y轴刻度线颜色
        chartWeight.getAxisLeft().setZeroLineColor(getResources().getColor(R.color.monitor_hori_thin_line));

        chartWeight.setTouchEnabled(true);
        //可拖动
        chartWeight.setDragEnabled(true);
        //禁止缩放
        chartWeight.setScaleEnabled(false);
        // Starts with x scaled by 2 and y unchanged, so about half of the 13–40 week range
        // (roughly 13.5 weeks) is visible and the rest is reached by dragging.
        chartWeight.zoom(2, 1, 0, 0);
        //双指缩放
        chartWeight.setPinchZoom(true);

        chartWeight.getLegend().setEnabled(false);

        // Shows a range already passed through setIncreaseValue before the view existed.
        refreshView();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void firstInit() {
        requestUserWeight();
    }

    /**
     * 请求用户孕妇体重曲线数据
     */
    private void requestUserWeight() {
        // Opened here and closed in onFailure or in the finally block of onSuccess, so every
        // outcome dismisses it.
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.request(ApiUrls.WEIGHT_CURVE, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable e, String responseString) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String result) {
                JSONObject resultJSONObject = null;
                try {
                    resultJSONObject = new SafeJSONObject(result);
                    if (resultJSONObject.optBoolean("success")) {


                        JSONObject dataObject = resultJSONObject.optJSONObject("data");
                        if (dataObject != null) {
                            // A missing dataList keeps the previous curve points; only an array
                            // that is present clears and refills them.
                            JSONArray dataJSONArray = dataObject.optJSONArray("dataList");
                            if (dataJSONArray != null) {
                                listCurveModel.clear();
                                for (int i = 0; i < dataJSONArray.length(); i++) {
                                    Vector2 pointObj = new Vector2();
                                    JSONObject obj = dataJSONArray.optJSONObject(i);
                                    pointObj.posX = (float) obj.optDouble("pregnant_week");
                                    pointObj.posY = (float) obj.optDouble("weight");
                                    listCurveModel.add(pointObj);
                                }
                            }
                            JSONArray standardListArray = dataObject.optJSONArray("standardList");
                            if (standardListArray != null) {
                                listMinModel.clear();
                                listMaxModel.clear();
                                // Each standard entry yields a min point and a max point at the
                                // same week, which keeps both bound lists the same length.
                                for (int i = 0; i < standardListArray.length(); i++) {
                                    Vector2 pointObj = new Vector2();
                                    JSONObject obj = standardListArray.optJSONObject(i);
                                    pointObj.posX = (float) obj.optDouble("pregnant_week");
                                    pointObj.posY = (float) obj.optDouble("min_weight");
                                    listMinModel.add(pointObj);
                                    pointObj = new Vector2();
                                    pointObj.posX = (float) obj.optDouble("pregnant_week");
                                    pointObj.posY = (float) obj.optDouble("max_weight");
                                    listMaxModel.add(pointObj);
                                }
                            }
                        }
                        // Runs on every successful response that finds the fragment attached, even
                        // without data, and redraws from whatever the lists hold.
                        if (isAdded()) initData();
                    } else {
                        // Prefers the server's msg text and falls back to the generic timeout
                        // string when it is empty.
                        if (!TextUtils.isEmpty(resultJSONObject.optString("msg")))
                            DialogUtils.showToast(getContext(), resultJSONObject.optString("msg"), Toast.LENGTH_SHORT);
                        else
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    // A parse failure gets the same timeout toast as a network failure.
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody().toString(), true);

    }

    private void initData() {
        // Passing false lets the chart place about six labels instead of forcing exactly six.
        chartWeight.getXAxis().setLabelCount(6, false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        ArrayList<Entry> minEntryList = new ArrayList<>();
        ArrayList<Entry> maxEntryList = new ArrayList<>();
        ArrayList<Entry> linesValues = new ArrayList<>();
        Vector2 pointObj;
        // Indexes listMaxModel with the min list's index, which relies on both lists being filled
        // in pairs.
        for (int i = 0;i<listMinModel.size();i++){
            pointObj = listMinModel.get(i);
            Vector2 maxModel = listMaxModel.get(i);
            minEntryList.add(new Entry(pointObj.posX, pointObj.posY));
            maxEntryList.add(new Entry(maxModel.posX,maxModel.posY));
        }



        for (int i = 0; i < listCurveModel.size(); i++) {
            pointObj = listCurveModel.get(i);
            linesValues.add(new Entry(pointObj.posX, pointObj.posY));
        }

        // The empty labels are never seen, because the legend is disabled in onCreateView.
        LineDataSet minSet = new LineDataSet(minEntryList, "");
        minSet.setMode(LineDataSet.Mode.LINEAR);
        minSet.disableDashedLine();
        minSet.setDrawCircles(false);
        minSet.setDrawCircleHole(false);
        // A text size of 0 hides the per-point value labels; the other two sets do the same.
        minSet.setValueTextSize(0f);
        minSet.setColor(getResources().getColor(R.color.color_exception));
        minSet.setCircleColor(getResources().getColor(R.color.color_exception));
        dataSets.add(minSet);

        LineDataSet maxSet = new LineDataSet(maxEntryList, "");
        maxSet.setMode(LineDataSet.Mode.LINEAR);
        maxSet.disableDashedLine();
        maxSet.setDrawCircles(false);
        maxSet.setDrawCircleHole(false);
        maxSet.setValueTextSize(0f);
        maxSet.setColor(getResources().getColor(R.color.color_exception));
        maxSet.setCircleColor(getResources().getColor(R.color.color_exception));
        dataSets.add(maxSet);

        LineDataSet set = new LineDataSet(linesValues, "");
        set.setMode(LineDataSet.Mode.LINEAR);
        set.disableDashedLine();
        set.setCircleRadius(4.5f);
        set.setDrawCircles(true);
        set.setDrawCircleHole(false);
        set.setValueTextSize(0f);
        set.setColor(getResources().getColor(R.color.color_green_ring));
        set.setCircleColor(getResources().getColor(R.color.color_green_ring));
        // The user's curve is added after the two bounds, so it sits on top of them.
        dataSets.add(set);

        LineData data = new LineData(dataSets);
        for (IDataSet dataSet : dataSets) {
            dataSet.calcMinMax();
        }
        chartWeight.resetTracking();
        chartWeight.setData(data);
        //x轴范围
        chartWeight.getXAxis().setAxisMinimum(13f);

        chartWeight.getXAxis().setAxisMaximum(40f);

        chartWeight.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Truncates toward zero, so a label at 13.7 shows as 13.
                return new StringBuilder().append((int) value).append("").toString();
            }
        });
        chartWeight.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return "" + CommonUtils.round(value);
            }
        });
        chartWeight.invalidate();
    }

    public void refresh(){
        // Does nothing while isFirst is set, which leaves the first load to firstInit.
        if (isFirst){
            return;
        }
        requestUserWeight();
    }

    public void setIncreaseValue(String minIncrease, String maxIncrease){
        this.minIncrease = minIncrease;
        this.maxIncrease = maxIncrease;

        // tvWeightRange is null until onCreateView runs, and the refreshView call there shows the
        // stored values.
        if (tvWeightRange != null){
            refreshView();
        }
    }

    private void refreshView() {
        if (CommonUtils.isEmpty(minIncrease) || CommonUtils.isEmpty(maxIncrease)){
            return;
        }
        // For example, 11.5 and 16 show as 11.5~16kg.
        tvWeightRange.setText(minIncrease + "~" + maxIncrease + "kg");
    }
}
