/*
 * Shows the result of a baby weight estimate. launch packs the JSON config text, the weight in
 * grams and the pregnancy week into an Intent. onCreate reads them back in initData, then builds
 * the screen in initView. initData fills a table of normal weight ranges for weeks 13 to 40, one
 * entry per week in order. initView picks the entry for the week, sets up the DoubleSeekbar around
 * it and chooses the low, high or normal advice texts from the config.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.babyweight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.DoubleSeekbar;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import util.SpanUtils;

public class BabyPredictResultActivity extends BaseActivity {

    /**
     * Extra keys shared by launch and initData; both sides must use the same names.
     */
    private static String INTENT_WEIGHT = "intent_weight";
    private static String INTENT_CONFIG = "intent_config";
    private static String INTENT_WEEK = "intent_week";

    private int weight;
    private String config;

    private int curWeek;

    private List<WeightStandardModel> listStandard = new ArrayList<>();

    //宝宝预测体重
    private TextView tvResultDesc;
    //专家建议
    private TextView tvExpertSuggest;
    private DoubleSeekbar dsbResult;
    //提示
    private TextView tvTips;

    private void initData() {
        // A missing weight reads as 0, which falls below every table minimum and so shows the
        // underweight result.
        weight = getIntent().getIntExtra(INTENT_WEIGHT, 0);
        config = getIntent().getStringExtra(INTENT_CONFIG);
        // The week defaults to 13, the first table entry, when no extra is given.
        curWeek = getIntent().getIntExtra(INTENT_WEEK, 13);

        //建立体重标准列表
        listStandard.add(new WeightStandardModel(13, 19, 55));
        // Entries must stay in ascending week order with no gaps, since initView finds one by the
        // index curWeek - 13 rather than by its week field.
        listStandard.add(new WeightStandardModel(14, 21, 93));
        listStandard.add(new WeightStandardModel(15, 41, 135));
        listStandard.add(new WeightStandardModel(16, 63, 196));
        listStandard.add(new WeightStandardModel(17, 107, 244));
        listStandard.add(new WeightStandardModel(18, 129, 311));
        listStandard.add(new WeightStandardModel(19, 164, 405));
        listStandard.add(new WeightStandardModel(20, 229, 493));
        listStandard.add(new WeightStandardModel(21, 302, 561));
        listStandard.add(new WeightStandardModel(22, 334, 694));
        listStandard.add(new WeightStandardModel(23, 458, 800));
        listStandard.add(new WeightStandardModel(24, 497, 943));
        listStandard.add(new WeightStandardModel(25, 583, 1106));
        listStandard.add(new WeightStandardModel(26, 738, 1320));
        listStandard.add(new WeightStandardModel(27, 827, 1407));
        listStandard.add(new WeightStandardModel(28, 908, 1655));
        listStandard.add(new WeightStandardModel(29, 1109, 1732));
        listStandard.add(new WeightStandardModel(30, 1231, 2001));
        listStandard.add(new WeightStandardModel(31, 1377, 2213));
        listStandard.add(new WeightStandardModel(32, 1470, 2323));
        listStandard.add(new WeightStandardModel(33, 1734, 2666));
        listStandard.add(new WeightStandardModel(34, 1745, 2816));
        listStandard.add(new WeightStandardModel(35, 1835, 2994));
        listStandard.add(new WeightStandardModel(36, 1975, 3201));
        listStandard.add(new WeightStandardModel(37, 2171, 3342));
        listStandard.add(new WeightStandardModel(38, 2224, 3530));
        listStandard.add(new WeightStandardModel(39, 2312, 3810));
        listStandard.add(new WeightStandardModel(40, 2421, 3796));
    }

    private void initView() {
        setContentView(R.layout.activity_baby_predict_result);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvExpertSuggest = findViewById(R.id.tvExpertSuggest);
        tvResultDesc = findViewById(R.id.tvResultDesc);
        dsbResult = findViewById(R.id.dsbResult);
        tvTips = findViewById(R.id.tvTips);

        // Only weeks 13 to 40 have an entry; for example, week 20 gives index 7, the entry with
        // min 229 and max 493.
        WeightStandardModel weightModel = listStandard.get(curWeek - 13);
        // The slider spans 20% beyond the normal range on each side; for week 20 that is 183.2 to
        // 591.6, with 229 to 493 marked as normal.
        dsbResult.setMin(weightModel.min - weightModel.min * 0.2f);
        dsbResult.setNormalMin(weightModel.min);
        dsbResult.setNormalMax(weightModel.max);
        dsbResult.setMax(weightModel.max + weightModel.max * 0.2f);
        dsbResult.setCurValue(weight);
        // The slider is set before parsing, so if config is not valid JSON the slider still shows
        // the weight while the advice and tips texts stay unset.
        try {
            JSONObject object = new JSONObject(config);
            SpannableString ss;
            // The comparisons are strict, so a weight exactly equal to min or max counts as
            // normal.
            if (weight < weightModel.min) {
                tvExpertSuggest.setText(object.optString("low_expert_advice"));
                tvResultDesc.setText("宝宝的体重 " + weight + "克，属于");
                ss = new SpannableString("偏轻");
                SpanUtils.setForegroundColor(ss, getResources().getColor(R.color.main));
            } else if (weight > weightModel.max) {
                tvExpertSuggest.setText(object.optString("high_expert_advice"));
                tvResultDesc.setText("宝宝的体重 " + weight + "克，属于");
                ss = new SpannableString("偏重");
                SpanUtils.setForegroundColor(ss, getResources().getColor(R.color.main));
            } else {
                tvExpertSuggest.setText(object.optString("normal_expert_advice"));
                tvResultDesc.setText("恭喜你，宝宝的体重 " + weight + "克，属于");
                ss = new SpannableString("正常体重范围");
                SpanUtils.setForegroundColor(ss, getResources().getColor(R.color.main));
            }
            // The colored label built in whichever branch ran is appended after the sentence set
            // there, so each branch must assign ss.
            tvResultDesc.append(ss);
            // optString returns an empty string for a missing key, so absent advice or tips leave
            // the text blank instead of throwing.
            tvTips.setText(object.optString("warm_prompt"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for callers; weight is in grams, and curWeek must be between 13 and 40 for
     * initView to find a table entry.
     */
    public static void launch(Context context, String config, int weight, int curWeek) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_CONFIG, config);
        intent.putExtra(INTENT_WEIGHT, weight);
        intent.putExtra(INTENT_WEEK, curWeek);
        BaseActivity.launch(context, intent, BabyPredictResultActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, which reads weight, config, curWeek and the filled
        // table.
        initData();
        initView();
    }

    /**
     * One row of the normal weight table; initView reads min and max directly rather than through
     * the getters.
     */
    public class WeightStandardModel {
        //min,max分别代表normal_min,normal_max
        private int week;
        private float min;
        private float max;

        public WeightStandardModel(int week, float min, float max) {
            this.week = week;
            this.min = min;
            this.max = max;
        }

        public float getMax() {
            return max;
        }

        public float getMin() {
            return min;
        }

        public int getWeek() {
            return week;
        }

        public void setMax(float max) {
            this.max = max;
        }

        public void setMin(float min) {
            this.min = min;
        }

        public void setWeek(int week) {
            this.week = week;
        }
    }
}
