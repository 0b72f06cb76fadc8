/*
 * Shows the user's current weight, height, BMI and suggested gain range above a paged list of
 * weight records, and lets a tapped record be edited or deleted from a bottom dialog. The host
 * WeightRecordActivity does all the network work. It hands record pages back through reset and
 * add, and pushes summary values through setUserWeightInfo, which can arrive before or after the
 * views exist. Those values are kept in fields so refreshView can draw them once the views are
 * ready.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.weight;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.model.Stats;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dialog.BottomCustomDialog;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.NoScrollRecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import util.SpanUtils;

public class WeightListFragment extends BaseFragment {
    private View rootView;

    private WeightRecordActivity activity;
    private NoScrollRecyclerView rvWeight;
    private WeightAdapter weightAdapter;

    private TextView tvWeight, tvHeight, tvBMI, tvIncreaseRange;
    private RefreshLayout refreshLayout;


    private String weight = "", height = "", bmi = "", increaseMin = "", increaseMax = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a WeightRecordActivity, or this cast fails; every request and record
        // change below goes through this reference.
        activity = (WeightRecordActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the adapter, listeners and loaded records when the pager
        // asks for the view again, and avoids a second first-page request.
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_weight_record, container, false);
        tvWeight = rootView.findViewById(R.id.tvWeight);
        tvHeight = rootView.findViewById(R.id.tvHeight);
        tvBMI = rootView.findViewById(R.id.tvBMI);
        rvWeight = rootView.findViewById(R.id.rvWeight);
        tvIncreaseRange = rootView.findViewById(R.id.tvIncreaseRange);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Only load-more paging is used; the first page comes from the request below, and
        // refresh() reloads it.
        refreshLayout.setEnableRefresh(false);
        tvHeight.getPaint().setFakeBoldText(true);
        tvBMI.getPaint().setFakeBoldText(true);
        weightAdapter = new WeightAdapter(getContext());
        rvWeight.setAdapter(weightAdapter);
        rvWeight.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // With isAdd false the activity restarts at page 1 and answers by calling reset.
        activity.requestWeightList(refreshLayout, false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // isAdd true asks for the next page, which the activity appends through add.
                activity.requestWeightList(refreshLayout, true);
            }
        });
        weightAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_weight_more, null, false);
                BottomCustomDialog customDialog = new BottomCustomDialog(getContext(), dialogView);
                dialogView.findViewById(R.id.tvModify).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The record is looked up when the button is tapped, using the position
                        // captured when the dialog opened.
                        Stats item = (Stats) weightAdapter.getItem(position);
                        // Passing the record id makes the submit edit this record.
                        activity.createWeight(item.weight, item.recordDate, item.id);
                        customDialog.cancel();
                    }
                });
                dialogView.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Stats item = (Stats) weightAdapter.getItem(position);
                        // The dialog closes before the request starts; the list reloads only if
                        // the server reports success.
                        customDialog.cancel();
                        activity.deleteRecord(item.id);
                    }
                });
                dialogView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.cancel();
                    }
                });

                customDialog.show();
            }
        });
        // Draws any summary values that setUserWeightInfo stored before the views existed.
        refreshView();
        return rootView;
    }

    private void refreshView() {
        // Until weight is non-empty nothing is drawn, so height, BMI and range also keep their
        // layout text.
        if (CommonUtils.isEmpty(weight)) return;
        SpannableString spanWeight = new SpannableString(weight);
        SpanUtils.setForegroundColor(spanWeight, getResources().getColor(R.color.colorFirstTitle));
        tvWeight.setText(spanWeight);

        // The unit is a separate span so it can take its own size (17) apart from the number.
        SpannableString spanKg = new SpannableString("kg");
        SpanUtils.setColorAndSize(spanKg, getResources().getColor(R.color.colorFirstTitle), getContext(), 17, null);
        tvWeight.append(spanKg);

        tvHeight.setText(height);
        tvBMI.setText(bmi);

        tvIncreaseRange.setText(R.string.suggest_increase_range);
        // The range is added only when both ends are present; for example min "11.5" and max "16"
        // append " 11.5~16kg" after the label, while a missing end leaves only the label.
        if (!CommonUtils.isEmpty(increaseMin) && !CommonUtils.isEmpty(increaseMax)) {
            SpannableString spanRange = new SpannableString(" " + increaseMin + "~" + increaseMax + "kg");
            SpanUtils.setForegroundColor(spanRange, getResources().getColor(R.color.main));
            tvIncreaseRange.append(spanRange);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setUserWeightInfo(String weight, String height, String bmi, String increaseMin, String increaseMax) {
        this.weight = weight;
        this.height = height;
        this.bmi = bmi;
        this.increaseMin = increaseMin;
        this.increaseMax = increaseMax;
        // tvIncreaseRange is set only in onCreateView, so null means the views are not built yet
        // and onCreateView will draw the stored values.
        if (tvIncreaseRange != null)
            refreshView();
    }

    /**
     * Replaces the whole list after a first-page load. The adapter exists only after onCreateView,
     * so this and add need the view to have been created.
     */
    public void reset(List<Stats> statsList) {
        weightAdapter.reset(statsList);
    }

    public void add(List<Stats> statsList) {
        weightAdapter.addAll(statsList);
    }

    public void refresh() {
        // Restarts paging at page 1; the list is replaced when the response arrives.
        activity.requestWeightList(refreshLayout, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
