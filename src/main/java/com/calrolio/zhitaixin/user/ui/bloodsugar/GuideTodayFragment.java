/*
 * Shows a daily pregnancy blood-sugar guide made of two parts. One is a block of exercise,
 * monitoring and dining advice that onCreateView builds once. The other is a personal recipe, a
 * food-energy pie and a nutrient pie, filled in from the RECIPE response that firstInit requests.
 * Section headers open help dialogs, and a contents dialog scrolls the ScrollView to a chosen
 * section. The bottom buttons depend on isOrderValue and doctorModel, which the host sets through
 * setOrderValue before or after the view exists. When no model is passed, requestValidOrder
 * fetches one and calls setOrderValue again.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;


import app.model.Lesson;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.charts.PieChart;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.bloodsugar.disease.BloodManageActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.disease.DoctorListActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.BuyTestPaperActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.ConsultActivity;
import com.calrolio.zhitaixin.user.ui.dialog.CustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import util.SpanUtils;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import api.ApiUrls;

/**
 * Keeps the inflated tree in rootView across onCreateView calls, and every network callback that
 * touches views first checks that rootView is non-null.
 */
public class GuideTodayFragment extends BaseFragment {

    /**
     * Non-null once the view tree and the static advice text have been built, and never reset to
     * null in this class.
     */
    private View rootView;
    private ScrollView svGuideToday;
    private ConstraintLayout layoutNutritionTitle;
    private SimpleDraweeView ivAvatar;
    private TextView tvUserName, tvPregnantWeek, tvHeightValue, tvWeightValue, tvBMIValue, tvRecipeDesc;
    private TextView tvBreakfast, tvBreakfastValue, tvBreakfastAdd, tvBreakfastAddValue, tvLunch, tvLunchValue,
            tvLunchAdd, tvLunchAddValue, tvDinner, tvDinnerValue, tvDinnerAdd, tvDinnerAddValue, tvFullDayOil,
            tvFullDayOilValue, tvFullDaySalt, tvFullDaySaltValue, tvSportPrecautionContent, tvSportAvoidContentOne, tvSportAvoidContentTwo,
            tvGuideMonitorContentOne, tvGuideMonitorContentTwo, tvGuideAttentionContentOne, tvGuideAttentionContentTwo;
    /**
     * Seven food-group labels; initFoodRatio labels entry i of statisticsList with foodType[i], so
     * the server list order must follow this array order.
     */
    private final String[] foodType = {"谷物类", "肉蛋类", "大豆类", "奶类",
            "蔬菜类", "水果类", "油脂类"};
    /**
     * Slice colors in the same order as foodType, so slice i of the food pie is drawn with
     * foodRatioColor[i] for all seven groups.
     */
    private final int[] foodRatioColor = {Color.rgb(255, 132, 94), Color.rgb(240, 111, 160),
            Color.rgb(153, 136, 195), Color.rgb(174, 155, 220),
            Color.rgb(188, 219, 99), Color.rgb(255, 219, 88),
            Color.rgb(255, 174, 97)};
    private PieChart chartFoodRatio, chartMaterial;
    private TextView tvCarbohydratePercent, tvProteinPercent, tvFatPercent;
    private TextView tvCarbohydrateValue, tvProteinValue, tvFatValue, tvTotalHeat, tvTable, tvBuyTestPaper;
    private TextView tvOutpatient;
    /**
     * isOrderValue picks between the consult plus buy buttons and the single find-a-doctor button;
     * isFromConsult makes the consult button finish the host activity instead of launching
     * ConsultActivity.
     */
    private boolean isOrderValue, isFromConsult = false;//订单是否有效,是否来自咨询页
    /**
     * Set by setOrderValue or built by requestValidOrder; its level field chooses the test-paper
     * or blood-package action, and it must be non-null whenever isOrderValue is true because level
     * is read then.
     */
    private Lesson doctorModel;
    /**
     * Only passed through to ConsultActivity.launch when the consult button is tapped.
     */
    private boolean isFromBlood = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached tree skips re-inflation and also skips the append calls below,
        // which would otherwise add every advice paragraph a second time to the same TextViews.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_guide_today, container, false);
        // svGuideToday and layoutNutritionTitle are kept as fields because the contents dialog in
        // showTable scrolls and measures against them long after this method returns.
        svGuideToday = rootView.findViewById(R.id.svGuideToday);
        layoutNutritionTitle = rootView.findViewById(R.id.layoutNutritionTitle);
        ivAvatar = rootView.findViewById(R.id.ivAvatar);
        tvUserName = rootView.findViewById(R.id.tvUserName);
        tvPregnantWeek = rootView.findViewById(R.id.tvPregnantWeek);
        tvHeightValue = rootView.findViewById(R.id.tvHeightValue);
        tvWeightValue = rootView.findViewById(R.id.tvWeightValue);
        tvBMIValue = rootView.findViewById(R.id.tvBMIValue);
        tvRecipeDesc = rootView.findViewById(R.id.tvRecipeDesc);
        tvBreakfast = rootView.findViewById(R.id.tvBreakfast);
        tvBreakfastValue = rootView.findViewById(R.id.tvBreakfastValue);
        tvBreakfastAdd = rootView.findViewById(R.id.tvBreakfastAdd);
        tvBreakfastAddValue = rootView.findViewById(R.id.tvBreakfastAddValue);
        tvLunch = rootView.findViewById(R.id.tvLunch);
        tvLunchValue = rootView.findViewById(R.id.tvLunchValue);
        tvLunchAdd = rootView.findViewById(R.id.tvLunchAdd);
        tvLunchAddValue = rootView.findViewById(R.id.tvLunchAddValue);
        tvDinner = rootView.findViewById(R.id.tvDinner);
        tvDinnerValue = rootView.findViewById(R.id.tvDinnerValue);
        tvDinnerAdd = rootView.findViewById(R.id.tvDinnerAdd);
        tvDinnerAddValue = rootView.findViewById(R.id.tvDinnerAddValue);
        tvFullDayOil = rootView.findViewById(R.id.tvFullDayOil);
        tvFullDayOilValue = rootView.findViewById(R.id.tvFullDayOilValue);
        tvFullDaySalt = rootView.findViewById(R.id.tvFullDaySalt);
        tvFullDaySaltValue = rootView.findViewById(R.id.tvFullDaySaltValue);
        chartFoodRatio = rootView.findViewById(R.id.chartFoodRatio);
        chartMaterial = rootView.findViewById(R.id.chartMaterial);
        tvCarbohydratePercent = rootView.findViewById(R.id.tvCarbohydratePercent);
        tvProteinPercent = rootView.findViewById(R.id.tvProteinPercent);
        tvFatPercent = rootView.findViewById(R.id.tvFatPercent);
        tvCarbohydrateValue = rootView.findViewById(R.id.tvCarbohydrateValue);
        tvProteinValue = rootView.findViewById(R.id.tvProteinValue);
        tvFatValue = rootView.findViewById(R.id.tvFatValue);
        tvTotalHeat = rootView.findViewById(R.id.tvTotalHeat);
        tvTable = rootView.findViewById(R.id.tvTable);
        tvBuyTestPaper = rootView.findViewById(R.id.tvBuyTestPaper);
        // Headings are bolded through the paint's fake-bold flag, which thickens the glyphs of
        // whatever typeface the layout already sets.
        tvTable.getPaint().setFakeBoldText(true);
        tvOutpatient = rootView.findViewById(R.id.tvOutpatient);

        tvSportPrecautionContent = rootView.findViewById(R.id.tvSportPrecautionContent);
        tvSportAvoidContentOne = rootView.findViewById(R.id.tvSportAvoidContentOne);
        tvSportAvoidContentTwo = rootView.findViewById(R.id.tvSportAvoidContentTwo);
        tvGuideMonitorContentOne = rootView.findViewById(R.id.tvGuideMonitorContentOne);
        tvGuideMonitorContentTwo = rootView.findViewById(R.id.tvGuideMonitorContentTwo);
        tvGuideAttentionContentOne = rootView.findViewById(R.id.tvGuideAttentionContentOne);
        tvGuideAttentionContentTwo = rootView.findViewById(R.id.tvGuideAttentionContentTwo);

        tvUserName.getPaint().setFakeBoldText(true);
        tvHeightValue.getPaint().setFakeBoldText(true);
        tvWeightValue.getPaint().setFakeBoldText(true);
        tvBMIValue.getPaint().setFakeBoldText(true);
        rootView.<TextView>findViewById(R.id.tvRecipeToday).getPaint().setFakeBoldText(true);
        rootView.<TextView>findViewById(R.id.tvFoodRatioToday).getPaint().setFakeBoldText(true);

        rootView.<TextView>findViewById(R.id.tvPregnantSport).getPaint().setFakeBoldText(true);
        rootView.<TextView>findViewById(R.id.tvSportPrecaution).getPaint().setFakeBoldText(true);
        rootView.<TextView>findViewById(R.id.precautions).getPaint().setFakeBoldText(true);
        rootView.<TextView>findViewById(R.id.tvPregnantSportTime).getPaint().setFakeBoldText(true);
        rootView.<TextView>findViewById(R.id.tvSportAvoid).getPaint().setFakeBoldText(true);
        rootView.<TextView>findViewById(R.id.tvUnsuitableSport).getPaint().setFakeBoldText(true);
        rootView.<TextView>findViewById(R.id.tvStopSportSignal).getPaint().setFakeBoldText(true);
        rootView.<TextView>findViewById(R.id.tvMaterialRatio).getPaint().setFakeBoldText(true);

        // Each advice paragraph is built from alternating spans, a numbered heading in the main
        // color and a body in colorFirstTitle, with each later span starting with a newline so it
        // begins on its own line.
        Resources resources = getResources();
        //注意
        SpannableString strOne = new SpannableString("1、运动前中后三个阶段都要补充水分");
        SpanUtils.setForegroundColor(strOne, resources.getColor(R.color.main));
        // setText here replaces any layout text, so only this view is reset; the other advice
        // views below use append only, so any text from the layout stays in front.
        tvSportPrecautionContent.setText(strOne);
        strOne = new SpannableString("\n补充水分除了能避免脱水外，还可以控制体温上升的速度");
        SpanUtils.setForegroundColor(strOne, resources.getColor(R.color.colorFirstTitle));
        tvSportPrecautionContent.append(strOne);
        strOne = new SpannableString("\n2、避免跳跃或震动性的运动");
        SpanUtils.setForegroundColor(strOne, resources.getColor(R.color.main));
        tvSportPrecautionContent.append(strOne);
        strOne = new SpannableString("\n震荡或跳跃性的运动都容易使孕妇重心不稳，如滑倒或碰撞到物体，易造成宫缩或破水，甚至发生早产");
        SpanUtils.setForegroundColor(strOne, resources.getColor(R.color.colorFirstTitle));
        tvSportPrecautionContent.append(strOne);
        strOne = new SpannableString("\n3、避免在天气炎热和闷热时做运动");
        SpanUtils.setForegroundColor(strOne, resources.getColor(R.color.main));
        tvSportPrecautionContent.append(strOne);
        strOne = new SpannableString("\n在过分炎热的天气下做运动，可能使孕妇中暑，有文献指出，最适宜运动的温度为26~27°C");
        SpanUtils.setForegroundColor(strOne, resources.getColor(R.color.colorFirstTitle));
        tvSportPrecautionContent.append(strOne);
        strOne = new SpannableString("\n4、怀孕4个月后，禁止做仰卧运动");
        SpanUtils.setForegroundColor(strOne, resources.getColor(R.color.main));
        tvSportPrecautionContent.append(strOne);
        strOne = new SpannableString("\n4个月后腹部隆起明显，为避免压迫到胎儿，应禁止做仰卧运动。");
        SpanUtils.setForegroundColor(strOne, resources.getColor(R.color.colorFirstTitle));
        tvSportPrecautionContent.append(strOne);

        // Absolute contraindications go into tvSportAvoidContentOne and relative ones into
        // tvSportAvoidContentTwo, each as a heading span directly followed by its body span with
        // no newline between them.
        SpannableString strTwo = new SpannableString("绝对运动禁忌：");
        SpanUtils.setForegroundColor(strTwo, resources.getColor(R.color.main));
        tvSportAvoidContentOne.append(strTwo);
        strTwo = new SpannableString("血流动力学改变明显的心脏病、限制性肺病、宫颈功能不全或环扎术、有早孕风险的多胎妊娠、持续性孕中期或孕末期出血、孕26周后的前置胎盘、早产、胎膜早破、子痫前期或妊娠期高血压、严重贫血");
        SpanUtils.setForegroundColor(strTwo, resources.getColor(R.color.colorFirstTitle));
        tvSportAvoidContentOne.append(strTwo);
        strTwo = new SpannableString("相对运动禁忌：");
        SpanUtils.setForegroundColor(strTwo, resources.getColor(R.color.main));
        tvSportAvoidContentTwo.append(strTwo);
        strTwo = new SpannableString("贫血、未评估的母体心律失衡、慢性支气管炎、控制不佳的I型糖尿病、极度低体重患者（BMI≤12）、有极静态生活方式史、胎儿宫内生长受限、控制不佳的高血压、骨盆活动受限、控制不佳的癫痫发作、控制不佳的甲亢、严重吸烟者");
        SpanUtils.setForegroundColor(strTwo, resources.getColor(R.color.colorFirstTitle));
        tvSportAvoidContentTwo.append(strTwo);

        //糖尿病饮食营养指南
        strTwo = new SpannableString("血糖大轮廓检查方法：");
        // Blood-glucose monitoring advice: the first view gets the measuring method, the second
        // the measuring frequency, each as a heading span plus a body span.
        SpanUtils.setForegroundColor(strTwo, resources.getColor(R.color.main));
        tvGuideMonitorContentOne.append(strTwo);
        strTwo = new SpannableString("在进3餐前半小时、餐后2小时和零点进行血糖测量，一共需要查7次血糖，通过检测全天血糖的情况，了解是否有效控制好血糖。");
        SpanUtils.setForegroundColor(strTwo, resources.getColor(R.color.colorFirstTitle));
        tvGuideMonitorContentOne.append(strTwo);
        strTwo = new SpannableString("血糖大轮廓检查频次：");
        SpanUtils.setForegroundColor(strTwo, resources.getColor(R.color.main));
        tvGuideMonitorContentTwo.append(strTwo);
        strTwo = new SpannableString("诊断为妊娠期糖尿病的孕妇按照糖尿病食谱进行饮食控制后都需要做血糖大轮廓检\u67fb，孕期需要做几次血糖大轮廓检查并没有一个固定的数据，而是需要根据血糖控制情况决定。如果饮食控制得好血糖稳定在正常范围内的孕妇每2\u301c3周监测1次血糖大轮廓，有些饮食控制的不好血糖持续偏\u9ad9的孕妇需要每天都检查血糖大轮\u5eca，具体情况请根据医师指导。");
        SpanUtils.setForegroundColor(strTwo, resources.getColor(R.color.colorFirstTitle));
        tvGuideMonitorContentTwo.append(strTwo);
        // Dining-out advice goes to tvGuideAttentionContentOne, and the exercise and
        // low-blood-sugar advice further down goes to tvGuideAttentionContentTwo.
        strTwo = new SpannableString("外出就餐应注意：");
        SpanUtils.setForegroundColor(strTwo, resources.getColor(R.color.main));
        tvGuideAttentionContentOne.append(strTwo);
        strTwo = new SpannableString("外出就餐前应当事先做好准备，随身携些方便食品：糖尿病奶粉、高纤维饼干等，以便随时加餐。如果正在使用降糖药，外出时应当带药品，按要求服用。就餐时注意尽量避免选用含糖高或油煎炸等烹调方法制作的菜肴。主食尽量选择米饭；应选择矿泉水、苏打水，忌含糖饮料、浓汤和烈性酒。");
        SpanUtils.setForegroundColor(strTwo, resources.getColor(R.color.colorFirstTitle));
        tvGuideAttentionContentOne.append(strTwo);

        //运动注意
        strTwo = new SpannableString("运动注意：");
        SpanUtils.setForegroundColor(strTwo, resources.getColor(R.color.main));
        tvGuideAttentionContentTwo.append(strTwo);
        strTwo = new SpannableString("坚持每日运动，相当于中速步行每日6000到10000 步。(每餐后2000-3000 步)防止低血糖：建议：随身携带糖果、饼干，以预防出现低血糖时能及时补充能量。如果降糖药物过量，膳食过少或活动突然增多，糖尿病患者易出现低血糖。饮酒后也易出现低血糖，故糖尿病患者应戒酒。发生低血糖时，应及时抢救，症状较轻者，立即服用白糖或葡萄糖20～50g（用温开水冲服),几分钟后症状消失，如症状稍重，除饮糖水外，应进食糖果馒头、饼干或水果等，十几分钟后症状可消失；严重者或不能吞咽者，可静脉推注50%葡萄糖溶液20～40ml，并严密观察病情");
        SpanUtils.setForegroundColor(strTwo, resources.getColor(R.color.colorFirstTitle));
        tvGuideAttentionContentTwo.append(strTwo);
        // Applies order state that setOrderValue may have stored before the view existed;
        // setOrderValue only touches views when tvOutpatient is non-null, so both places are
        // needed to keep the buttons in step.
        if (isOrderValue) {
            tvOutpatient.setText(R.string.nutrition_clinic_consult);
            tvBuyTestPaper.setVisibility(View.VISIBLE);
            // level 0 shows the test-paper label, and any other level shows the blood-package
            // label; the click handler below uses the same split.
            if (doctorModel.level == 0) {
                tvBuyTestPaper.setText(getString(R.string.buy_test_paper));
            } else {
                tvBuyTestPaper.setText(getString(R.string.buy_blood_pkg));
            }
            // The consult button is 210dp wide when the buy button is visible beside it and 300dp
            // wide when it stands alone; the width is written straight into the existing layout
            // params.
            tvOutpatient.getLayoutParams().width = CommonUtils.dp2px(getContext(), 210);
        } else {
            tvOutpatient.setText(R.string.buy_nutrition_clinic);
            tvBuyTestPaper.setVisibility(View.GONE);
            tvOutpatient.getLayoutParams().width = CommonUtils.dp2px(getContext(), 300);
        }

        // Valid order and opened from the consult page: finish the host activity. Valid order
        // otherwise: open ConsultActivity with REQUEST_CODE_CONSULT. No valid order: open
        // DoctorListActivity with REQUEST_CODE_DOCTOR_LIST.
        tvOutpatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOrderValue) {
                    if (isFromConsult) {
                        getActivity().finish();
                    } else {
                        ConsultActivity.launch(getActivity(), doctorModel, false, true, isFromBlood, BloodSugarActivity.REQUEST_CODE_CONSULT);
                    }
                } else {
                    BaseActivity.launch(getActivity(), DoctorListActivity.class, BloodSugarActivity.REQUEST_CODE_DOCTOR_LIST);
                }
            }
        });
        // Reads doctorModel.level at tap time rather than at bind time, so a model delivered later
        // by requestValidOrder decides the target: level 0 opens BuyTestPaperActivity, any other
        // level opens BloodManageActivity with 0.
        tvBuyTestPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doctorModel.level == 0) {
                    BaseActivity.launch(getContext(), BuyTestPaperActivity.class);
                } else {
                    BloodManageActivity.launch(getActivity(), doctorModel, 0);
                }
            }
        });
        // Opens the contents dialog, whose entries scroll this fragment to a section.
        tvTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTable();
            }
        });
        // Each tap inflates a new help layout and a new CustomDialog, so nothing is shared between
        // taps; the close icon cancels only the dialog it was wired to.
        rootView.findViewById(R.id.tvOverview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View overviewView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_nutrition_guide_help, null, false);
                CustomDialog dialogOverview = new CustomDialog(getContext(), overviewView);
                dialogOverview.show();
                overviewView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogOverview.cancel();
                    }
                });
                TextView tvRecentImpactOne = overviewView.findViewById(R.id.tvRecentImpactOne);
                TextView tvRecentImpactTwo = overviewView.findViewById(R.id.tvRecentImpactTwo);
                // The same heading span object is set on both paragraphs, and each one then gets
                // its plain body text appended after it.
                SpannableString str = new SpannableString("近期影响：");
                SpanUtils.setForegroundColor(str, getResources().getColor(R.color.main));
                tvRecentImpactOne.setText(str);
                tvRecentImpactOne.append("孕妇：可出现妊娠高血压、酮症酸中毒、羊水过多、感染等严重并发症，因巨大胎儿发发生率增加，使难产、剖宫产率、产后出血增加，再次妊娠时，复发率高达33-69 ％；胎儿：可出现巨大儿、胎儿生长受限、高血糖可使胚胎发育异常甚至死亡；新生儿：新生儿呼吸窘迫综合症、新生儿低血糖等。");
                tvRecentImpactTwo.setText(str);
                tvRecentImpactTwo.append("母亲糖尿病和代谢综合征风险增加；子代肥胖和代谢综合征：儿童期肥胖、糖耐量受损或糖尿病、代谢综合征、成人期肥胖、2 型糖尿病。建议每次产检都监测微量血糖，监测血糖越频繁，并发症越少！多数妊娠期糖尿病患者经合理饮食控制和适当运动治疗，均能控制血糖在满意范围。");
                overviewView.<TextView>findViewById(R.id.tvNutritionGuideHelpTitle).getPaint().setFakeBoldText(true);
                // The size is set after show, making the dialog the screen width minus 50dp with
                // height wrapping its content; for example, on a 1080px-wide screen where dp2px
                // returns 150, the dialog is 930px wide.
                dialogOverview.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels - CommonUtils.dp2px(getContext(), 50), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        // Diet-guide help dialog: it follows the same inflate, show, wire-close and resize steps
        // as the overview help above, with only its title bolded.
        rootView.findViewById(R.id.tvDietGuideHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View overviewView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_nutrition_overview, null, false);
                CustomDialog dialogOverview = new CustomDialog(getContext(), overviewView);
                dialogOverview.show();
                overviewView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogOverview.cancel();
                    }
                });
                ((TextView) overviewView.findViewById(R.id.tvNutritionCtrlTitle)).getPaint().setFakeBoldText(true);
                dialogOverview.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels - CommonUtils.dp2px(getContext(), 50), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        // Nutrient help dialog: the protein, fat and carbohydrate headings are bolded before the
        // width is set the same way as the other help dialogs.
        rootView.findViewById(R.id.tvMaterialHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View materialView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_material_help, null, false);
                CustomDialog dialogMaterial = new CustomDialog(getContext(), materialView);
                dialogMaterial.show();
                materialView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMaterial.cancel();
                    }
                });
                materialView.<TextView>findViewById(R.id.tvMaterialProtein).getPaint().setFakeBoldText(true);
                materialView.<TextView>findViewById(R.id.tvMaterialFat).getPaint().setFakeBoldText(true);
                materialView.<TextView>findViewById(R.id.tvMaterialCarbohydrate).getPaint().setFakeBoldText(true);
                dialogMaterial.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels - CommonUtils.dp2px(getContext(), 50), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        return rootView;
    }

    /**
     * Builds a full-screen contents dialog in which every entry and the close area share one
     * listener, so adding an entry needs both a branch in that listener and a setOnClickListener
     * call.
     */
    private void showTable() {
        //孕期血糖大轮廓检查频次表格布局
        View tableView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_guide_table, null, false);
        CustomDialog dialogTable = new CustomDialog(getContext(), tableView);
        // Here the size is set before show, filling the screen in both directions, unlike the help
        // dialogs, which resize after showing.
        dialogTable.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogTable.show();
        tableView.<TextView>findViewById(R.id.tvNutritionGuide).getPaint().setFakeBoldText(true);
        tableView.<TextView>findViewById(R.id.tvPregnantSportTherapy).getPaint().setFakeBoldText(true);
        tableView.<TextView>findViewById(R.id.tvPregnantSportTime).getPaint().setFakeBoldText(true);
        tableView.<TextView>findViewById(R.id.tvPregnantSportPrecaution).getPaint().setFakeBoldText(true);
        tableView.<TextView>findViewById(R.id.tvPregnantSportAvoid).getPaint().setFakeBoldText(true);
        tableView.<TextView>findViewById(R.id.tvStopSportSignal).getPaint().setFakeBoldText(true);
        tableView.<TextView>findViewById(R.id.tvUnsuitableSport).getPaint().setFakeBoldText(true);
        tableView.<TextView>findViewById(R.id.tvGuideMonitor).getPaint().setFakeBoldText(true);
        tableView.<TextView>findViewById(R.id.tvAttention).getPaint().setFakeBoldText(true);
        // Branches on the id of the tapped view, scrolls the guide ScrollView to the matching
        // section, and then always cancels the dialog.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tvNutritionGuide) {//矩阵营养指南
                    // The nutrition title's top is used as-is, since this branch adds no parent
                    // offset.
                    svGuideToday.scrollTo(0, layoutNutritionTitle.getTop());
                } else if (v.getId() == R.id.tvRecipeToday) {//今日食谱
                    svGuideToday.scrollTo(0, rootView.<TextView>findViewById(R.id.tvRecipeToday).getTop());
                } else if (v.getId() == R.id.tvFoodRatio) {//食物比例
                    svGuideToday.scrollTo(0, rootView.<TextView>findViewById(R.id.tvFoodRatioToday).getTop());
                } else if (v.getId() == R.id.tvMaterialRatio) {//物质比例
                    svGuideToday.scrollTo(0, rootView.findViewById(R.id.layoutMaterialRatio).getTop());
                } else if (v.getId() == R.id.tvPregnantSportTherapy) {//孕期运动治疗
                    // getTop of the heading is relative to its LinearLayout parent, so the
                    // parent's top is added to get an offset inside the scroll content; for
                    // example, a heading at 40 inside a parent at 1200 scrolls to 1240. Only one
                    // level of nesting is added in.
                    svGuideToday.scrollTo(0, rootView.<TextView>findViewById(R.id.tvPregnantSport).getTop() +
                            ((LinearLayout) rootView.<TextView>findViewById(R.id.tvPregnantSport).getParent()).getTop());
                } else if (v.getId() == R.id.tvPregnantSportTime) {//孕期运动应坚持的时间和强度
                    svGuideToday.scrollTo(0, rootView.<TextView>findViewById(R.id.tvPregnantSportTime).getTop() +
                            ((LinearLayout) rootView.<TextView>findViewById(R.id.tvPregnantSportTime).getParent()).getTop());
                } else if (v.getId() == R.id.tvPregnantSportPrecaution) {//孕期运动注意事项
                    svGuideToday.scrollTo(0, rootView.<TextView>findViewById(R.id.tvSportPrecaution).getTop() +
                            ((LinearLayout) rootView.<TextView>findViewById(R.id.tvSportPrecaution).getParent()).getTop());
                } else if (v.getId() == R.id.tvPregnantSportAvoid) {//孕期运动避免不适宜运动指征
                    svGuideToday.scrollTo(0, rootView.<TextView>findViewById(R.id.tvSportAvoid).getTop() +
                            ((LinearLayout) rootView.<TextView>findViewById(R.id.tvSportAvoid).getParent()).getTop());
                } else if (v.getId() == R.id.tvStopSportSignal) {//孕期运动指南停止运动的信号
                    svGuideToday.scrollTo(0, rootView.<TextView>findViewById(R.id.tvStopSportSignal).getTop() +
                            ((LinearLayout) rootView.<TextView>findViewById(R.id.tvStopSportSignal).getParent()).getTop());
                } else if (v.getId() == R.id.tvUnsuitableSport) {//孕期运动指南不适宜的运动类型
                    svGuideToday.scrollTo(0, rootView.<TextView>findViewById(R.id.tvUnsuitableSport).getTop() +
                            ((LinearLayout) rootView.<TextView>findViewById(R.id.tvUnsuitableSport).getParent()).getTop());
                } else if (v.getId() == R.id.tvGuideMonitor) {//糖尿病饮食营养指南自我监测
                    // The monitoring and attention sections are located through their icon views
                    // and the icons' LinearLayout parents, using the same two-level sum as the
                    // exercise sections.
                    svGuideToday.scrollTo(0, rootView.findViewById(R.id.ivGuideMonitor).getTop() +
                            ((LinearLayout) rootView.findViewById(R.id.ivGuideMonitor).getParent()).getTop());
                } else if (v.getId() == R.id.tvAttention) {//糖尿病饮食营养指南注意事项
                    svGuideToday.scrollTo(0, rootView.findViewById(R.id.ivGuideAttention).getTop() +
                            ((LinearLayout) rootView.findViewById(R.id.ivGuideAttention).getParent()).getTop());
                }
                // Reached for every id, including layoutClose, which matches no branch above, so
                // tapping the close area only dismisses the dialog.
                dialogTable.cancel();
            }
        };
        // Listeners go on the dialog's views; several of these ids also exist in rootView, where
        // the branches above look up the scroll targets, so the two trees are searched separately.
        tableView.findViewById(R.id.tvNutritionGuide).setOnClickListener(onClickListener);
        tableView.findViewById(R.id.tvPregnantSportTherapy).setOnClickListener(onClickListener);
        tableView.findViewById(R.id.tvPregnantSportTime).setOnClickListener(onClickListener);
        tableView.findViewById(R.id.tvPregnantSportPrecaution).setOnClickListener(onClickListener);
        tableView.findViewById(R.id.tvPregnantSportAvoid).setOnClickListener(onClickListener);
        tableView.findViewById(R.id.tvStopSportSignal).setOnClickListener(onClickListener);
        tableView.findViewById(R.id.tvUnsuitableSport).setOnClickListener(onClickListener);
        tableView.findViewById(R.id.tvGuideMonitor).setOnClickListener(onClickListener);
        tableView.findViewById(R.id.tvAttention).setOnClickListener(onClickListener);
        tableView.findViewById(R.id.tvRecipeToday).setOnClickListener(onClickListener);
        tableView.findViewById(R.id.tvFoodRatio).setOnClickListener(onClickListener);
        tableView.findViewById(R.id.tvMaterialRatio).setOnClickListener(onClickListener);
        tableView.findViewById(R.id.layoutClose).setOnClickListener(onClickListener);
    }

    /**
     * Starts the recipe request; this is the only caller of requestRecipe in this class.
     */
    @Override
    public void firstInit() {
        requestRecipe();
    }

    /**
     * Fills the food-energy pie with one slice per element of statisticsList, sized by its
     * heat_quantity and labelled with the group name and the energy in Kcal.
     */
    private void initFoodRatio(JSONArray statisticsList) {
        // Percent mode only changes the value text, and that text is sized to 0 further down, so
        // the visible labels are the Kcal entry labels built in the loop.
        chartFoodRatio.setUsePercentValues(true);
        chartFoodRatio.getDescription().setEnabled(false);
        //设置拖拽的摩擦系数(值越大,摩擦越大)
        chartFoodRatio.setDragDecelerationFrictionCoef(0.95f);  //值0为立即停止,1无效(一直旋转)
        //饼图距离上下左右的偏移量
        chartFoodRatio.setExtraLeftOffset(20f);
        chartFoodRatio.setExtraTopOffset(0f);
        chartFoodRatio.setExtraRightOffset(20f);
        chartFoodRatio.setExtraBottomOffset(0f);
        //设置圆环(实际效果是透明的圆)
        chartFoodRatio.setTransparentCircleColor(Color.BLUE);
        chartFoodRatio.setTransparentCircleAlpha(110);
        chartFoodRatio.setHoleRadius(58f);  //半径
        chartFoodRatio.setTransparentCircleRadius(61f);  //实际圆(透明)的半径

        //设置pieChart图表上文件
        chartFoodRatio.setEntryLabelColor(getResources().getColor(R.color.colorSecondTitle));
        chartFoodRatio.setEntryLabelTextSize(11f);
        //设置旋转角度和手动旋转
        chartFoodRatio.setRotationAngle(-90);  //初始旋转角度
        chartFoodRatio.setRotationEnabled(true);  //设置可旋转
        chartFoodRatio.setHighlightPerTapEnabled(true); //设置点击操作
        chartFoodRatio.setDrawHoleEnabled(false);
        chartFoodRatio.getLegend().setEnabled(false);

        ArrayList<PieEntry> entries = new ArrayList<>();
        // Example: heat_quantity 523.456 at index 0 formats through "0.##" as 523.46, giving the
        // label "谷物类 523.46Kcal" on a slice of value 523.456; a missing key makes optDouble return
        // NaN.
        for (int i = 0; i < statisticsList.length(); i++) {
            float heat = (float) statisticsList.optJSONObject(i).optDouble("heat_quantity");
            NumberFormat format = new DecimalFormat("0.##");
            String percentage = format.format(heat);
            entries.add(new PieEntry(heat, foodType[i] + " " + percentage + "Kcal"));
        }
        PieDataSet pieDataSet = new PieDataSet(entries, "");
        // The seven colors are copied into a list in foodType order; the library reuses the list
        // by index modulo its size.
        ArrayList<Integer> colors = new ArrayList<>();
        for (int color : foodRatioColor) {
            colors.add(color);
        }
        pieDataSet.setColors(colors);
        pieDataSet.setSliceSpace(0f);
        // These lines, together with OUTSIDE_SLICE, draw each entry label outside its slice,
        // joined to it by a two-part line in colorSecondTitle.
        pieDataSet.setValueLinePart1OffsetPercentage(100f);
        pieDataSet.setValueLinePart1Length(1f);
        pieDataSet.setValueLinePart2Length(1.5f);
        pieDataSet.setValueLineColor(getResources().getColor(R.color.colorSecondTitle));
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        PieData data = new PieData(pieDataSet);
        // Sets the value text size of every data set to 0, hiding the numeric slice values while
        // keeping the entry labels.
        for (Iterator it = data.getDataSets().iterator(); it.hasNext(); ) {
            ((IDataSet) it.next()).setValueTextSize(0.0f);
        }
        chartFoodRatio.setData(data);
        //清除选中的高亮
        chartFoodRatio.highlightValues(null);
        chartFoodRatio.setLastHighlighted(null);
        chartFoodRatio.invalidate();
        chartFoodRatio.invalidate();
    }

    /**
     * Draws the nutrient pie from values in the order carbohydrate, protein, fat, matching the
     * three colors built below; no labels or values are drawn, so only the slice sizes carry the
     * data.
     */
    private void initMaterial(float[] values) {
        chartMaterial.setUsePercentValues(true);
        chartMaterial.getDescription().setEnabled(false);
        //设置拖拽的摩擦系数(值越大,摩擦越大)
        chartMaterial.setDragDecelerationFrictionCoef(0.95f);  //值0为立即停止,1无效(一直旋转)

        //设置pieChart图表上文件
        chartMaterial.setDrawEntryLabels(false);  //不绘制labels
        //设置旋转角度和手动旋转
        chartMaterial.setRotationAngle(-90);  //初始旋转角度
        chartMaterial.setRotationEnabled(true);  //设置可旋转
        chartMaterial.setHighlightPerTapEnabled(true); //设置点击操作
        chartMaterial.setDrawHoleEnabled(false);
        chartMaterial.getLegend().setEnabled(false);

        ArrayList<PieEntry> entries = new ArrayList<>();
        // Each value becomes an unlabelled entry; the slices are proportional to the values, so
        // fractions 0.5, 0.2 and 0.3 give half, a fifth and three tenths of the circle.
        for (int i = 0; i < values.length; i++) {
            entries.add(new PieEntry(values[i]));
        }
        PieDataSet pieDataSet = new PieDataSet(entries, "");

        // Index order must match the order requestRecipe fills materials in: 0 carbohydrate, 1
        // protein, 2 fat.
        int[] colors = new int[3];
        colors[0] = getResources().getColor(R.color.color_carbohydrate);
        colors[1] = getResources().getColor(R.color.color_protein);
        colors[2] = getResources().getColor(R.color.color_fat);

        ArrayList<Integer> colorList = new ArrayList<>();
        for (int color : colors) {
            colorList.add(color);
        }
        pieDataSet.setColors(colorList);
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setValueLinePart1OffsetPercentage(100f);
        pieDataSet.setValueLinePart1Length(1f);
        pieDataSet.setValueLinePart2Length(1.5f);
        pieDataSet.setValueLineColor(getResources().getColor(R.color.colorSecondTitle));
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        PieData data = new PieData(pieDataSet);
        // As in the food pie, value text is sized to 0, so no numbers are drawn on the slices.
        for (Iterator it = data.getDataSets().iterator(); it.hasNext(); ) {
            ((IDataSet) it.next()).setValueTextSize(0.0f);
        }
        chartMaterial.setData(data);
        //清除选中的高亮
        chartMaterial.highlightValues(null);
        chartMaterial.setLastHighlighted(null);
        chartMaterial.invalidate();
        chartMaterial.invalidate();
    }

    /**
     * Shows a loading dialog, posts to RECIPE, and on the main-thread callback fills the profile,
     * recipe, both pies and meal times from the data object; the dialog is cancelled in onFailure
     * and in the finally block of onSuccess.
     */
    private void requestRecipe() {
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.request(ApiUrls.RECIPE, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String result) {
                // Ignores the callback when the view tree was never built, since every step below
                // writes into views.
                if (rootView == null) return;
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String result) {
                if (rootView == null) return;
                try {
                    // Expected shape: a success flag, a msg used on failure, and a data object
                    // holding personalInfo, recipe, statisticsList, the nutrient percent and
                    // weight fields, and sd_config.
                    JSONObject jsonObject = new SafeJSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        jsonObject = jsonObject.optJSONObject("data");
                        if (jsonObject != null) {
                            JSONObject personalInfo = jsonObject.optJSONObject("personalInfo");
                            if (personalInfo != null) {
                                // Profile values are shown with unit suffixes appended; a missing
                                // key makes optString return an empty string, so only the suffix
                                // appears, such as "cm".
                                ivAvatar.setImageURI(personalInfo.optString("user_icon"));
                                tvUserName.setText(personalInfo.optString("name"));
                                tvPregnantWeek.setText(personalInfo.optString("week") + "天");
                                tvHeightValue.setText(personalInfo.optString("height") + "cm");
                                tvWeightValue.setText(personalInfo.optString("weight") + "kg");
                                tvBMIValue.setText(personalInfo.optString("bmi"));
                            }
                            JSONObject recipe = jsonObject.optJSONObject("recipe");
                            Resources resources = getResources();
                            if (recipe != null) {
                                tvRecipeDesc.setText(recipe.optString("description"));
                                // Each meal title is rebuilt from its string resource with
                                // setText, so a repeated response does not stack the meal times
                                // that sd_config appends below.
                                SpannableString str = new SpannableString(getString(R.string.breakfast));
                                SpanUtils.applyStyle(str, resources.getColor(R.color.colorFirstTitle), getContext(), 13, true, null);
                                tvBreakfast.setText(str);
                                tvBreakfastValue.setText(recipe.optString("breakfast"));
                                str = new SpannableString(getString(R.string.breakfast_add));
                                SpanUtils.applyStyle(str, resources.getColor(R.color.colorFirstTitle), getContext(), 13, true, null);
                                tvBreakfastAdd.setText(str);
                                tvBreakfastAddValue.setText(recipe.optString("breakfast_add"));
                                str = new SpannableString(getString(R.string.lunch));
                                SpanUtils.applyStyle(str, resources.getColor(R.color.colorFirstTitle), getContext(), 13, true, null);
                                tvLunch.setText(str);
                                tvLunchValue.setText(recipe.optString("lunch"));
                                str = new SpannableString(getString(R.string.lunch_add));
                                SpanUtils.applyStyle(str, resources.getColor(R.color.colorFirstTitle), getContext(), 13, true, null);
                                tvLunchAdd.setText(str);
                                tvLunchAddValue.setText(recipe.optString("lunch_add"));
                                str = new SpannableString(getString(R.string.dinner));
                                SpanUtils.applyStyle(str, resources.getColor(R.color.colorFirstTitle), getContext(), 13, true, null);
                                tvDinner.setText(str);
                                tvDinnerValue.setText(recipe.optString("dinner"));
                                str = new SpannableString(getString(R.string.dinner_add));
                                SpanUtils.applyStyle(str, resources.getColor(R.color.colorFirstTitle), getContext(), 13, true, null);
                                tvDinnerAdd.setText(str);
                                tvDinnerAddValue.setText(recipe.optString("dinner_add"));

                                str = new SpannableString(getString(R.string.full_day_oil));
                                SpanUtils.applyStyle(str, resources.getColor(R.color.colorFirstTitle), getContext(), 13, true, null);
                                tvFullDayOil.setText(str);
                                tvFullDayOilValue.setText(recipe.optString("full_day_oil"));

                                // The salt title is styled through SpanUtils.applyStyle like the
                                // others, but with size argument 12 instead of 13.
                                str = new SpannableString(getString(R.string.full_day_salt));
                                SpanUtils.applyStyle(str, resources.getColor(R.color.colorFirstTitle), getContext(), 12, true, null);
                                tvFullDaySalt.setText(str);
                                tvFullDaySaltValue.setText(recipe.optString("full_day_salt"));
                            }
                            // The food pie is filled only when the array is present; otherwise the
                            // chart keeps whatever it showed before.
                            JSONArray statisticsList = jsonObject.optJSONArray("statisticsList");
                            if (statisticsList != null) {
                                initFoodRatio(statisticsList);
                            }

                            // The percent fields arrive as fractions and are multiplied by 100:
                            // 0.5512 shows as "55.12%" and 0.55 as "55%", because "0.##" drops
                            // trailing zeros.
                            NumberFormat percentFormat = new DecimalFormat("0.##");
                            //碳水化合物百分比
                            float carbohydrateValue = (float) jsonObject.optDouble("carbohydrate_heat_percent");
                            //蛋白质百分比
                            float proteinValue = (float) jsonObject.optDouble("protein_percent");
                            //脂肪百分比
                            float fatValue = (float) jsonObject.optDouble("fat_percent");
                            tvCarbohydratePercent.setText(percentFormat.format(carbohydrateValue * 100) + "%");
                            // Weight fields default to 0 when absent and are formatted by
                            // CommonUtils.formatWeight before the gram suffix is added; the total
                            // heat gets no unit.
                            tvCarbohydrateValue.setText(CommonUtils.formatWeight((float) jsonObject.optDouble("carbohydrate_weight", 0)) + "克");
                            tvProteinPercent.setText(percentFormat.format(proteinValue * 100) + "%");
                            tvProteinValue.setText(CommonUtils.formatWeight((float) jsonObject.optDouble("protein_heat_weight", 0)) + "克");
                            tvFatPercent.setText(percentFormat.format(fatValue * 100) + "%");
                            tvFatValue.setText(CommonUtils.formatWeight((float) jsonObject.optDouble("fat_weight", 0)) + "克");
                            tvTotalHeat.setText(CommonUtils.formatWeight((float) jsonObject.optDouble("total_heat_quantity", 0)) + "");

                            // The same three percent keys are read again in carbohydrate, protein,
                            // fat order to match initMaterial's colors; unlike the weights they
                            // have no default, so a missing key gives NaN.
                            float[] materials = new float[3];
                            materials[0] = (float) jsonObject.optDouble("carbohydrate_heat_percent");
                            materials[1] = (float) jsonObject.optDouble("protein_percent");
                            materials[2] = (float) jsonObject.optDouble("fat_percent");
                            initMaterial(materials);
                            // Each meal time is appended on a new line under its meal title; this
                            // must run after the recipe block's setText calls, or those calls
                            // would wipe out the appended times.
                            JSONObject sdConfig = jsonObject.optJSONObject("sd_config");
                            if (sdConfig != null) {
                                SpannableString desc = new SpannableString("\n" + sdConfig.optString("breakfast_time"));
                                SpanUtils.setColorAndSize(desc, resources.getColor(R.color.colorFirstTitle), getContext(), 11, null);
                                tvBreakfast.append(desc);
                                desc = new SpannableString("\n" + sdConfig.optString("breakfast_add_time"));
                                SpanUtils.setColorAndSize(desc, resources.getColor(R.color.colorFirstTitle), getContext(), 11, null);
                                tvBreakfastAdd.append(desc);
                                desc = new SpannableString("\n" + sdConfig.optString("lunch_time"));
                                SpanUtils.setColorAndSize(desc, resources.getColor(R.color.colorFirstTitle), getContext(), 11, null);
                                tvLunch.append(desc);
                                desc = new SpannableString("\n" + sdConfig.optString("lunch_add_time"));
                                SpanUtils.setColorAndSize(desc, resources.getColor(R.color.colorFirstTitle), getContext(), 11, null);
                                tvLunchAdd.append(desc);
                                desc = new SpannableString("\n" + sdConfig.optString("dinner_time"));
                                SpanUtils.setColorAndSize(desc, resources.getColor(R.color.colorFirstTitle), getContext(), 11, null);
                                tvDinner.append(desc);
                                desc = new SpannableString("\n" + sdConfig.optString("dinner_add_time"));
                                SpanUtils.setColorAndSize(desc, resources.getColor(R.color.colorFirstTitle), getContext(), 11, null);
                                tvDinnerAdd.append(desc);
                            }
                        }

                    } else {
                        // A failed response shows its msg when it is non-empty and the generic
                        // timeout string otherwise.
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed shows the same timeout message as a network
                    // failure.
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Runs on success, on a server-reported failure and on a parse error, so the
                    // loading dialog is always closed once onSuccess passes the rootView check.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, System.currentTimeMillis()).toString(), true);
    }

    /**
     * Only read when the consult button is tapped, so it can be set at any time before that.
     */
    public void setFromConsult(boolean fromConsult) {
        isFromConsult = fromConsult;
    }

    public void setFromBlood(boolean fromBlood) {
        isFromBlood = fromBlood;
    }

    /**
     * Stores both values first so onCreateView can apply them later; with a null model it asks the
     * server for a valid order, otherwise it updates the buttons immediately if the view already
     * exists.
     */
    public void setOrderValue(boolean orderValue, Lesson doctorModel) {
        this.isOrderValue = orderValue;
        this.doctorModel = doctorModel;
        if (doctorModel == null) {
            // requestValidOrder calls back into this method with a non-null model, so this branch
            // runs at most once per chain and cannot loop.
            requestValidOrder();
        } else if (tvOutpatient != null) {
            if (orderValue) {
                tvOutpatient.setText(R.string.nutrition_clinic_consult);
                tvBuyTestPaper.setVisibility(View.VISIBLE);
                if (doctorModel.level == 0) {
                    tvBuyTestPaper.setText(getString(R.string.buy_test_paper));
                } else {
                    tvBuyTestPaper.setText(getString(R.string.buy_blood_pkg));
                }
                tvOutpatient.getLayoutParams().width = CommonUtils.dp2px(getContext(), 210);
            } else {
                // Mirrors the no-order branch in onCreateView: a wide consult button and a hidden
                // buy button.
                tvOutpatient.getLayoutParams().width = CommonUtils.dp2px(getContext(), 300);
                tvOutpatient.setText(R.string.buy_nutrition_clinic);
                tvBuyTestPaper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts to GET_VALID_ORDER with an empty RequestBody; on success it builds a Lesson from data
     * and passes it to setOrderValue, and on failure nothing changes.
     */
    private void requestValidOrder() {
        //无参数
        HttpManager.request(ApiUrls.GET_VALID_ORDER, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String result) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(result);
                    // When the success flag is false, neither the model nor the order flag
                    // changes.
                    if (jsonObject.optBoolean("success")) {
                        jsonObject = jsonObject.optJSONObject("data");
                        // The Lesson is created before the data check, so doctorModel becomes
                        // non-null even when data is absent; in that case isOrderValue is set to
                        // false and the buttons are not touched.
                        doctorModel = new Lesson();
                        if (jsonObject != null) {
                            // Server fields are copied into Lesson members as named: dietitian_id
                            // into language, pkg_show_type into level, doctor_id into lessonId,
                            // doctor_name into teacher, and id into endTime; click handlers read
                            // level from here.
                            doctorModel.language = jsonObject.optString("dietitian_id");
                            doctorModel.level = jsonObject.optInt("pkg_show_type");
                            doctorModel.lessonId = jsonObject.optInt("doctor_id");
                            doctorModel.teacher = jsonObject.optString("doctor_name");
                            doctorModel.endTime = jsonObject.optString("id");
                            isOrderValue = true;
                            // Passing a non-null model makes setOrderValue refresh the buttons if
                            // the view exists, rather than starting another request.
                            setOrderValue(true, doctorModel);
                        } else {
                            isOrderValue = false;
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, new RequestBody().toString(), true);
    }
}
