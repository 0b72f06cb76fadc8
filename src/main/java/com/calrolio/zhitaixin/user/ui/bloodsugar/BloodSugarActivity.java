/*
 * Hosts the blood sugar tabs and keeps them in step with server state. initView must run first,
 * because the startup response handlers write into the title, the guide tab button and the
 * fragments it creates. The startup handlers share requestCount and errMessage. requestFinish acts
 * only once the count reaches zero, then chooses between the hospital picker and the data
 * fragment's user info load based on isBindHospital. Order validity comes from requestValidOrder
 * or a doctor-list result and is passed to the guide button and the first two fragments. A lazily
 * built reminder dialog and a step-by-step highlight overlay driven by indexStep complete the
 * screen.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Lesson;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.bloodsugar.disease.DoctorListActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.knowledge.KnowledgeClassFragment;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.ServiceCenterFragment;
import com.calrolio.zhitaixin.user.ui.dialog.CustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.hospital.HospitalModel;
import com.calrolio.zhitaixin.user.ui.hospital.SelectHospitalActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.ExtRadioButton;
import com.calrolio.zhitaixin.user.widget.IndexBackgroundView;
import com.calrolio.zhitaixin.user.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

/**
 * Blood sugar screen with four tabs (data, today's guide, knowledge class, service center) in a
 * non-swipeable pager. On creation it fires three requests and, once all have answered, either forces the user
 * to pick a hospital or loads the user's info.
 */
public class BloodSugarActivity extends BaseActivity {

    /**
     * Request code for DoctorListActivity; a RESULT_OK reply carrying a Lesson under
     * INTENT_DOCTOR_MODEL marks the order valid in onActivityResult.
     */
    public static final int REQUEST_CODE_DOCTOR_LIST = 2701;
    /**
     * Request code whose RESULT_OK reply returns the pager to the first tab.
     */
    public static final int REQUEST_CODE_CONSULT = 2702;
    /**
     * Extra key for the flag written by launch and read in initView, where it is handed to both
     * the data fragment and the guide fragment.
     */
    private static final String INTENT_IS_FROM_CONSULT = "intent_is_from_consult";
    /**
     * Extra key under which the doctor list result carries its Lesson.
     */
    public static final String INTENT_DOCTOR_MODEL = "intent_doctor_model";

    /**
     * Request code for SelectHospitalActivity, used both by requestFinish and by the title click
     * listener; its result decides whether this screen stays open.
     */
    private final int REQUEST_CODE_SELECT_HOSPITAL = 2703;

    private RadioGroup rgBloodSugarMenu;
    private ExtRadioButton rbTodayGuide;
    private NoScrollViewPager vpBloodService;

    private BloodFragmentAdapter mAdapter;

    private List<BaseFragment> mFragments;

    private BloodDataFragment bloodDataFragment;
    private GuideTodayFragment guideTodayFragment;
    private KnowledgeClassFragment knowledgeClassFragment;

    private ServiceCenterFragment serviceCenterFragment;

    /**
     * True once a valid order is known; it gates the today-guide button and is passed with a
     * Lesson to the data and guide fragments.
     */
    private boolean isOrderValue = false;

    /**
     * Current step of the highlight overlay, 0 to 5; as a field it keeps its value after the
     * overlay closes, so a later showIndexDialog resumes at that step.
     */
    private int indexStep = 0;

    /**
     * Startup responses still awaited; set to 3 in onCreate and decremented by each handler before
     * it calls requestFinish.
     */
    private int requestCount;
    /**
     * Last error text from the startup requests; a later error overwrites an earlier one, so at
     * most one toast is shown.
     */
    private String errMessage = "";

    private CustomDialog remindDialog;

    /**
     * Reminder switch state as last confirmed by the server; the checkbox is compared against it
     * to decide whether a switch request is needed.
     */
    private boolean remindDefaultSwitch;

    /**
     * Inflated once together with the reminder dialog and kept so later openings can reach the
     * checkbox again.
     */
    private View dialogRootView;

    /**
     * pkg_show_type from the valid order response, also copied into the Lesson's level.
     */
    private int pkgShowType;

    private boolean canSelectHospital = false;

    /**
     * Whether the user has a hospital; false sends requestFinish to the hospital picker, and
     * staying false after that picker returns closes this screen.
     */
    private boolean isBindHospital = false;

    /**
     * Times from the notice time response, one entry per array element, empty when the response
     * has no array.
     */
    private String[] remindTime;

    private TextView tvTitle;

    /**
     * Starts the screen with the consult flag stored as an extra for initView to read.
     */
    public static void launch(Context context, boolean isFromConsult) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_IS_FROM_CONSULT, isFromConsult);
        BaseActivity.launch(context, intent, BloodSugarActivity.class);
    }

    /**
     * Positions the overlay for the current indexStep. The target view's window location becomes a
     * highlight rectangle on layoutIndexBg, and the hint layout layoutIndex is placed at a fixed
     * dp offset from it. Steps 1 to 5 read their targets from bloodDataFragment, whose views must
     * already be laid out; otherwise getLocationInWindow gives zeros and the highlight lands at
     * the top left. A step above 5 matches no branch and leaves the overlay as it was.
     */
    private void nextStep(View rootView) {
        IndexBackgroundView layoutIndexBg = rootView.findViewById(R.id.layoutIndexBg);
        ConstraintLayout layoutIndex = rootView.findViewById(R.id.layoutIndex);
        ImageView ivIndex = rootView.findViewById(R.id.ivIndex);
        TextView tvComplete = rootView.findViewById(R.id.tvComplete);
        ViewGroup layoutBottomMenu = rootView.findViewById(R.id.layoutBottomMenu);

        Resources resources = getResources();
        // The status bar height comes from the platform dimen resource; if the lookup fails it
        // stays 0 and no vertical shift is applied.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        // Filled by getLocationInWindow with x at index 0 and y at index 1.
        int[] location = new int[2];
        if (indexStep == 0) {
            rbTodayGuide.getLocationInWindow(location);
            // Window y includes the status bar, so it is subtracted to match the overlay. For
            // example, a button at (100, 300) sized 200 by 80 with a 60 px status bar gives the
            // rectangle (100, 240, 300, 320).
            Rect temp = new Rect(location[0], location[1] - statusBarHeight, location[0] + rbTodayGuide.getWidth(), location[1] + rbTodayGuide.getHeight() - statusBarHeight);
            layoutIndexBg.setRect(temp);

            // The cast requires layoutIndex to sit inside an AbsoluteLayout in dialog_blood_index;
            // x and y are absolute pixel positions within it.
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) layoutIndex.getLayoutParams();
            // The hint goes 22.5 dp left of the button's left edge and 10.5 dp below its bottom
            // edge in overlay coordinates.
            layoutParams.x = location[0] - CommonUtils.dp2px(this, 22.5f);
            layoutParams.y = location[1] + rbTodayGuide.getHeight() - statusBarHeight + CommonUtils.dp2px(this, 10.5f);
            layoutIndex.setLayoutParams(layoutParams);
        } else if (indexStep == 1) {//绑定血糖仪
            ivIndex.setImageResource(R.mipmap.index_bind_meter);
            View bindBloodView = bloodDataFragment.getBindBloodView();
            bindBloodView.getLocationInWindow(location);
            Rect temp = new Rect(location[0], location[1] - statusBarHeight, location[0] + bindBloodView.getWidth(), location[1] + bindBloodView.getHeight() - statusBarHeight);
            // Steps 1 to 4 use a rounded highlight with a 5 dp corner radius, while steps 0 and 5
            // use a plain rectangle.
            layoutIndexBg.setRoundRect(CommonUtils.dp2px(this, 5f), temp);

            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) layoutIndex.getLayoutParams();
            layoutParams.x = location[0] + CommonUtils.dp2px(this, 30f);
            layoutParams.y = location[1] + bindBloodView.getHeight() - statusBarHeight;
            layoutIndex.setLayoutParams(layoutParams);
        } else if (indexStep == 2) {//添加血糖记录
            ivIndex.setImageResource(R.mipmap.index_blood_record);
            View bloodRecordView = bloodDataFragment.getBloodRecordView();
            bloodRecordView.getLocationInWindow(location);
            Rect temp = new Rect(location[0], location[1] - statusBarHeight, location[0] + bloodRecordView.getWidth(), location[1] + bloodRecordView.getHeight() - statusBarHeight);
            layoutIndexBg.setRoundRect(CommonUtils.dp2px(this, 5f), temp);

            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) layoutIndex.getLayoutParams();
            layoutParams.x = location[0] + CommonUtils.dp2px(this, 24f);
            layoutParams.y = location[1] + bloodRecordView.getHeight() - statusBarHeight - CommonUtils.dp2px(this, 12.5f);
            layoutIndex.setLayoutParams(layoutParams);
        } else if (indexStep == 3) {//今日指导
            ivIndex.setImageResource(R.mipmap.index_guide_today_2);
            View guideTodayView = bloodDataFragment.getGuideTodayView();
            guideTodayView.getLocationInWindow(location);
            Rect temp = new Rect(location[0], location[1] - statusBarHeight, location[0] + guideTodayView.getWidth(), location[1] + guideTodayView.getHeight() - statusBarHeight);
            layoutIndexBg.setRoundRect(CommonUtils.dp2px(this, 5f), temp);

            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) layoutIndex.getLayoutParams();
            layoutParams.x = location[0] - CommonUtils.dp2px(this, 207.5f);
            layoutParams.y = location[1] + guideTodayView.getHeight() - statusBarHeight - CommonUtils.dp2px(this, 10f);
            layoutIndex.setLayoutParams(layoutParams);
        } else if (indexStep == 4) {//体重管理
            ivIndex.setImageResource(R.mipmap.index_weight_manage);
            View weightManageView = bloodDataFragment.getWeightManageView();
            weightManageView.getLocationInWindow(location);
            Rect temp = new Rect(location[0], location[1] - statusBarHeight, location[0] + weightManageView.getWidth(), location[1] + weightManageView.getHeight() - statusBarHeight);
            layoutIndexBg.setRoundRect(CommonUtils.dp2px(this, 5f), temp);

            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) layoutIndex.getLayoutParams();
            layoutParams.x = location[0] - CommonUtils.dp2px(this, 204f);
            layoutParams.y = location[1] + weightManageView.getHeight() - statusBarHeight;
            layoutIndex.setLayoutParams(layoutParams);
        } else if (indexStep == 5) {//添加第一个血糖记录
            // On the last step the bottom menu is hidden and the complete button shown in its
            // place.
            layoutBottomMenu.setVisibility(View.GONE);
            tvComplete.setVisibility(View.VISIBLE);

            ivIndex.setImageResource(R.mipmap.index_blood_record_2);
            View firstAddItem = bloodDataFragment.getFirstAddItem();
            firstAddItem.getLocationInWindow(location);
            Rect temp = new Rect(location[0], location[1] - statusBarHeight, location[0] + firstAddItem.getWidth(), location[1] + firstAddItem.getHeight() - statusBarHeight);
            layoutIndexBg.setRect(temp);

            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) layoutIndex.getLayoutParams();
            layoutParams.x = location[0] + CommonUtils.dp2px(this, 34f);
            // Unlike the other steps, the hint sits 168 dp above the target's top edge instead of
            // below it.
            layoutParams.y = location[1] - statusBarHeight - CommonUtils.dp2px(this, 168f);
            layoutIndex.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views and fragments are built before the requests start, since the response handlers
        // write to tvTitle, rbTodayGuide and the fragments.
        initView();

        // three requests run at once; requestFinish acts when all of them have returned
        requestCount = 3;
        requestUserDefaultHospital();
        requestValidOrder();
        requestNoticeTime();
    }

    /**
     * Every result is first forwarded to bloodDataFragment whatever its request code, and only
     * then are this screen's three codes handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bloodDataFragment.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_DOCTOR_LIST) {
            if (resultCode == RESULT_OK && data != null) {
                Lesson doctorModel = data.getParcelableExtra(INTENT_DOCTOR_MODEL);
                // A returned doctor means a valid order now exists, so the guide button is
                // enabled, both fragments get the Lesson and the pager goes back to the first tab.
                isOrderValue = true;
                rbTodayGuide.setToggleEnable(isOrderValue);
                bloodDataFragment.setOrderValue(isOrderValue, doctorModel);
                guideTodayFragment.setOrderValue(isOrderValue, doctorModel);
                vpBloodService.setCurrentItem(0);
            }
        } else if (requestCode == REQUEST_CODE_CONSULT) {
            if (resultCode == RESULT_OK) {
                vpBloodService.setCurrentItem(0);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_HOSPITAL) {
            if (resultCode == RESULT_OK) {
                // Expects a HospitalModel under this key; the arrow and the title click listener
                // are set only when it can be switched, mirroring the startup handling.
                HospitalModel hospitalModel = data.getParcelableExtra("intent_hospital_model");

                if (hospitalModel.isCanSwitch()) {
                    tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_arrow_bottom, 0);
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseActivity.launch(BloodSugarActivity.this, SelectHospitalActivity.class, REQUEST_CODE_SELECT_HOSPITAL);
                        }
                    });
                }else{
                    tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                tvTitle.setText(hospitalModel.getHospitalName());

                // The user info load runs only on the first successful binding here; later
                // hospital switches just update the title.
                if (!isBindHospital) {
                    isBindHospital = true;
                    bloodDataFragment.requestUserInfo();
                }
            }

            // Runs for any result, including a cancel; if no hospital was ever bound, the screen
            // is left because its data depends on one.
            if (!isBindHospital) {
                onBackPressed();
            }
        }
    }

    /**
     * Builds the toolbar, the reminder dialog trigger, the four fragments and the tab wiring; the
     * radio buttons and pager pages must be in the same order because they share indexes.
     */
    private void initView() {
        setContentView(R.layout.activity_blood_sugar);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ivMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On later taps the existing dialog is reshown and the checkbox is reset to the
                // last confirmed state, discarding any unsaved change.
                if (remindDialog != null) {
                    remindDialog.show();
                    CheckBox cbRemind = dialogRootView.findViewById(R.id.cbRemind);
                    cbRemind.setChecked(remindDefaultSwitch);
                    return;
                }

                // On the first tap the dialog is built and shown at once, and the current switch
                // is then fetched from the server to fill the checkbox.
                dialogRootView = LayoutInflater.from(BloodSugarActivity.this).inflate(R.layout.dialog_blood_alert, null, false);
                remindDialog = new CustomDialog(BloodSugarActivity.this, dialogRootView);
                final TextView tvTips = dialogRootView.findViewById(R.id.tvTips);
                TextView tvPositive = dialogRootView.findViewById(R.id.tvPositive);
                final CheckBox cbRemind = dialogRootView.findViewById(R.id.cbRemind);

                tvTips.getPaint().setFakeBoldText(true);
                remindDialog.show();

                tvPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a changed checkbox triggers a request; an unchanged one just closes
                        // the dialog.
                        if (remindDefaultSwitch != cbRemind.isChecked()) {

                            DialogUtils.showLoadingDialog(BloodSugarActivity.this, R.string.waiting);
                            // The request body carries no target state. On success the local flag
                            // is flipped, which then equals the checkbox because the two differed.
                            // On failure the dialog stays open with the checkbox as the user left
                            // it.
                            HttpManager.request(ApiUrls.SWITCH_BLOOD_REMIND, new MainThreadResponseHandler() {
                                @Override
                                public void onFailure(Throwable error, String content) {
                                    DialogUtils.showToast(BloodSugarActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                    DialogUtils.cancelLoadingDialog();
                                }

                                @Override
                                public void onSuccess(String content) {
                                    try {
                                        JSONObject obj = new SafeJSONObject(content);

                                        if (obj.optBoolean("success")) {
                                            remindDefaultSwitch = !remindDefaultSwitch;
                                            remindDialog.cancel();
                                        } else if (!TextUtils.isEmpty(obj.optString("msg"))) {
                                            DialogUtils.showToast(BloodSugarActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT);
                                        } else {
                                            DialogUtils.showToast(BloodSugarActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                        }
                                    } catch (JSONException e) {
                                        DialogUtils.showToast(BloodSugarActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                    } finally {
                                        DialogUtils.cancelLoadingDialog();
                                    }
                                }
                            }, new RequestBody().toString(), true);
                        } else {
                            remindDialog.cancel();
                        }
                    }
                });

                DialogUtils.showLoadingDialog(BloodSugarActivity.this, R.string.waiting);
                // Fetches the stored switch; until it answers, the checkbox keeps its layout
                // default and remindDefaultSwitch stays false.
                HttpManager.request(ApiUrls.GET_BLOOD_REMIND_SWITCH, new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtils.showToast(BloodSugarActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        DialogUtils.cancelLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject obj = new SafeJSONObject(content);

                            if (obj.optBoolean("success")) {
                                // The checkbox and remindDefaultSwitch are set together so they
                                // start out equal.
                                cbRemind.setChecked(obj.optBoolean("data"));
                                remindDefaultSwitch = cbRemind.isChecked();
                            } else if (!TextUtils.isEmpty(obj.optString("msg"))) {
                                DialogUtils.showToast(BloodSugarActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT);
                            } else {
                                DialogUtils.showToast(BloodSugarActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            DialogUtils.showToast(BloodSugarActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        } finally {
                            DialogUtils.cancelLoadingDialog();
                        }
                    }
                }, new RequestBody().toString(), true);
            }
        });

        tvTitle = findViewById(R.id.tvTitle);
        vpBloodService = findViewById(R.id.vpBloodService);
        rgBloodSugarMenu = findViewById(R.id.rgBloodSugarMenu);
        rbTodayGuide = findViewById(R.id.rbTodayGuide);

        bloodDataFragment = new BloodDataFragment();
        guideTodayFragment = new GuideTodayFragment();
        knowledgeClassFragment = new KnowledgeClassFragment();
        serviceCenterFragment = new ServiceCenterFragment();
        // Both fragments read the same extra, which defaults to false when the screen was started
        // without launch.
        bloodDataFragment.setFromConsult(getIntent().getBooleanExtra(INTENT_IS_FROM_CONSULT, false));
        guideTodayFragment.setFromConsult(getIntent().getBooleanExtra(INTENT_IS_FROM_CONSULT, false));
        guideTodayFragment.setFromBlood(true);

        mFragments = new ArrayList<BaseFragment>();
        mFragments.add(bloodDataFragment);
        mFragments.add(guideTodayFragment);
        mFragments.add(knowledgeClassFragment);
        mFragments.add(serviceCenterFragment);

        // The adapter serves the prebuilt fragments in mFragments, so page index i is the fragment
        // added i-th above.
        mAdapter = new BloodFragmentAdapter(getSupportFragmentManager());
        vpBloodService.setAdapter(mAdapter);
        vpBloodService.setNoScroll(true);
        // The first tab is checked before the listener is attached, so no page change fires here.
        rgBloodSugarMenu.check(R.id.rbBloodSugarData);
        rbTodayGuide.setToggleEnable(isOrderValue);
        rgBloodSugarMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a page by its child position; every child of the
                // group must be a RadioButton or the cast fails.
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    if (rb.isChecked()) {
                        vpBloodService.setCurrentItem(i);
                    }
                }
            }
        });

        // A tap on the guide button opens the purchase prompt while no valid order exists; once an
        // order is valid the click adds nothing.
        rbTodayGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOrderValue) {
                    showBuyClinicDialog();
                }
            }
        });

        vpBloodService.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the radio buttons in step with the pager. toggle does nothing on an already
            // checked RadioButton, so the echo from onCheckedChanged calling setCurrentItem ends
            // here.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rgBloodSugarMenu.getChildAt(position)).toggle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * First startup request; it fills the title and decides isBindHospital. It clears errMessage
     * and shows the shared loading dialog that requestFinish closes.
     */
    private void requestUserDefaultHospital() {
        errMessage = "";
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.GET_USER_DEFAULT_HOSPITAL, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // Once the activity is finishing, the handler returns without counting down, so
                // requestFinish does not act.
                if (isFinishing()) return;

                requestCount--;
                errMessage = getString(R.string.time_out);
                requestFinish();
            }

            @Override
            public void onSuccess(String content) {
                if (isFinishing()) return;

                requestCount--;
                try {
                    JSONObject obj = new SafeJSONObject(content);

                    if (obj.optBoolean("success")) {
                        JSONObject data = obj.optJSONObject("data");
                        if (data != null) {
                            isBindHospital = true;

                            // A can_switch_hospital_switch of 0 turns the title into a picker
                            // trigger with a down arrow; any other value removes the arrow.
                            if (data.optInt("can_switch_hospital_switch") == 0) {
                                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_arrow_bottom, 0);
                                tvTitle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BaseActivity.launch(BloodSugarActivity.this, SelectHospitalActivity.class, REQUEST_CODE_SELECT_HOSPITAL);
                                    }
                                });
                            }else{
                                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                            tvTitle.setText(data.optString("hospital_name"));
                        } else {
                            // A success with no data object means no hospital is bound, so
                            // requestFinish will open the picker.
                            isBindHospital = false;
                        }
                    } else if (!TextUtils.isEmpty(obj.optString("msg"))) {
                        errMessage = obj.optString("msg");
                    } else {
                        errMessage = getString(R.string.time_out);
                    }
                } catch (JSONException e) {
                    errMessage = getString(R.string.time_out);
                } finally {
                    requestFinish();
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Second startup request; it decides whether an order is valid and passes the result to the
     * guide button and both fragments.
     */
    private void requestValidOrder() {
        errMessage = "";
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.GET_VALID_ORDER, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing()) return;
                requestCount--;
                errMessage = getString(R.string.time_out);
                requestFinish();
            }

            @Override
            public void onSuccess(String content) {
                if (isFinishing()) return;
                requestCount--;
                try {
                    JSONObject obj = new SafeJSONObject(content);
                    if (obj.optBoolean("success")) {
                        JSONObject data = obj.optJSONObject("data");
                        // A Lesson carries the order to the fragments: dietitian_id into language,
                        // pkg_show_type into level, doctor_id into lessonId, doctor_name into
                        // teacher and id into endTime. With no data object it stays empty and
                        // isOrderValue becomes false.
                        Lesson lesson = new Lesson();
                        if (data != null) {
                            lesson.language = data.optString("dietitian_id");
                            pkgShowType = data.optInt("pkg_show_type");
                            lesson.level = pkgShowType;
                            lesson.lessonId = data.optInt("doctor_id");
                            lesson.teacher = data.optString("doctor_name");
                            lesson.endTime = data.optString("id");
                            isOrderValue = true;
                        } else {
                            isOrderValue = false;
                        }

                        // Reached only on success; a failed or unparsable response leaves
                        // isOrderValue and the fragments untouched.
                        rbTodayGuide.setToggleEnable(isOrderValue);
                        bloodDataFragment.setOrderValue(isOrderValue, lesson);
                        guideTodayFragment.setOrderValue(isOrderValue, lesson);
                    } else if (!TextUtils.isEmpty(obj.optString("msg"))) {
                        errMessage = obj.optString("msg");
                    } else {
                        errMessage = getString(R.string.time_out);
                    }
                } catch (JSONException e) {
                    errMessage = getString(R.string.time_out);
                }
                // Placed after the catch rather than in a finally, so requestFinish still runs
                // both for success and for JSON errors.
                requestFinish();
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Third startup request; unlike the other two, it neither clears errMessage nor shows the
     * loading dialog.
     */
    private void requestNoticeTime() {
        HttpManager.request(ApiUrls.GET_NOTICE_TIME, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing()) return;
                requestCount--;
                errMessage = getString(R.string.time_out);
                requestFinish();
            }

            @Override
            public void onSuccess(String content) {
                if (isFinishing()) return;
                requestCount--;
                try {
                    JSONObject obj = new SafeJSONObject(content);
                    if (obj.optBoolean("success")) {
                        JSONArray data = obj.optJSONArray("data");
                        // A missing array is treated as empty, which gives a zero-length
                        // remindTime.
                        if (data == null) {
                            data = new JSONArray();
                        }
                        remindTime = new String[data.length()];

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.optJSONObject(i);
                            remindTime[i] = object.optString("time");
                        }

                    } else if (!TextUtils.isEmpty(obj.optString("msg"))) {
                        errMessage = obj.optString("msg");
                    } else {
                        errMessage = getString(R.string.time_out);
                    }
                } catch (JSONException e) {
                    errMessage = getString(R.string.time_out);
                } finally {
                    requestFinish();
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Acts only on the last response. For example, with three pending requests and the second one
     * failing, the count goes 3, 2, 1, 0. At 0 the loading dialog closes, the timeout text is
     * toasted and the hospital check runs once.
     */
    private void requestFinish() {
        if (requestCount == 0) {
            DialogUtils.cancelLoadingDialog();

            if (!CommonUtils.isEmpty(errMessage)) {
                DialogUtils.showToast(BloodSugarActivity.this, errMessage, Toast.LENGTH_SHORT);
            }

            if (!isBindHospital) {
                // With no bound hospital the picker opens; its result, handled in
                // onActivityResult, either binds one or closes this screen.
                BaseActivity.launch(this, SelectHospitalActivity.class, REQUEST_CODE_SELECT_HOSPITAL, false);
            } else {
                bloodDataFragment.requestUserInfo();
            }
        }
    }

    /**
     * Offers to open the doctor list; choosing it starts DoctorListActivity for a result, which
     * marks the order valid on return.
     */
    public void showBuyClinicDialog() {
        DialogUtils.showAlertDialog(this, getString(R.string.not_buy_clinic_tips), "", getString(R.string.go_buy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.launch(BloodSugarActivity.this, DoctorListActivity.class, REQUEST_CODE_DOCTOR_LIST);
                dialog.cancel();
            }
        }, getString(R.string.cancel));
    }

    /**
     * Shows the highlight overlay at the current indexStep. Next advances the step, while skip and
     * complete only close the dialog and keep indexStep where it is.
     */
    public void showIndexDialog() {
        final View rootView = LayoutInflater.from(BloodSugarActivity.this).inflate(R.layout.dialog_blood_index, null, false);
        TextView tvSkip = rootView.findViewById(R.id.tvSkip);
        TextView tvNext = rootView.findViewById(R.id.tvNext);
        TextView tvComplete = rootView.findViewById(R.id.tvComplete);

        // Positioned before the dialog shows, since the targets are views of the activity, not of
        // the overlay.
        nextStep(rootView);
        final CustomDialog dialog = new CustomDialog(BloodSugarActivity.this, rootView);
        dialog.show();
        // Window dimming is turned off and the window is stretched to full screen, so the overlay
        // covers the whole screen and matches the coordinates computed in nextStep.
        dialog.getWindow().setDimAmount(0.0f);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves one step; after step 5 further taps leave the overlay unchanged.
                indexStep++;
                nextStep(rootView);
            }
        });

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Pager adapter over mFragments; the fragments are created once in initView and returned as
     * they are.
     */
    public class BloodFragmentAdapter extends FragmentPagerAdapter {

        public BloodFragmentAdapter(FragmentManager fm) {
            // behavior 1: only the current fragment is resumed
            super(fm, 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are the fragments' simple class names.
            return mFragments.get(position).getClass().getSimpleName();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
