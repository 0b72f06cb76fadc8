/*
 * Runs a hospital inquiry screen: it loads one hospital and its departments, shows one tab and one
 * pager page per department, and fetches a paged doctor list for each department the first time it
 * is shown. onCreate builds the views, then requestHospital posts HOSPITAL_INFO; its success
 * handler fills mHospitalModel, rebuilds the department tabs, pages and grid through refreshDepart
 * and initFragment, and requests page 1 for index 0. listView, listAdapter, listCurPage and the
 * model's department list are parallel lists indexed by department position, so refreshDepart must
 * rebuild all of them together before any doctor-list request. Doctor-list outcomes pass through
 * the shared errorMsg to requestFinish, which closes the loading dialog and the refresh or
 * load-more state. Picking another hospital comes back through onActivityResult and repeats the
 * hospital request.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Lesson;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.hospital.HospitalModel;
import com.calrolio.zhitaixin.user.ui.hospital.SelectHospitalActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.CustomHeightViewPager;
import com.calrolio.zhitaixin.user.widget.ExtRadioButton;
import com.calrolio.zhitaixin.user.widget.NoScrollRecyclerView;

import api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tab strip, pager, grid panel and doctor-list callbacks all address a department by its
 * position in mHospitalModel's department list, never by its id.
 */
public class InquiryActivity extends BaseActivity {

    private ConstraintLayout layoutFastInquiry;
    private ConstraintLayout layoutMyInquiry;
    private ConstraintLayout layoutFollowDoctor;
    private CustomHeightViewPager vpDoctor;
    private ImageView ivBack;
    private TextView tvTitle;
    private RadioGroup rgDepartment;
    private RefreshLayout refreshLayout;
    private LinearLayout layoutMore;
    private ImageView ivMoreDepartment;
    private RecyclerView rvDept;
    private HorizontalScrollView hsvDepartment;
    private DeptAdapter deptAdapter;
    private SimpleDraweeView ivBanner;
    /**
     * Starts empty in onCreate, has fields written into it by the hospital response, and is
     * replaced whole when a hospital is picked; its department list defines the indices used by
     * every per-department list here.
     */
    private HospitalModel mHospitalModel;
    private ImageView ivSelectHospital;
    /**
     * Passed to SelectHospitalActivity from both the title click and ivSelectHospital, and matched
     * in onActivityResult to read the chosen hospital back.
     */
    private int REQUEST_CODE_SELECT_HOSPITAL = 4001;
    /**
     * 科室View
     */
    private List<View> listView;
    /**
     * 医生适配器
     */
    private List<InquiryDoctorAdapter> listAdapter;
    /**
     * Set by the doctor-list callbacks just before requestFinish; a non-empty value makes
     * requestFinish show it as a toast, mark refresh and load-more as failed, and reset it to
     * empty.
     */
    private String errorMsg = "";
    /**
     * 医生列表当前页数
     */
    private int[] listCurPage = new int[]{};
    /**
     * Zero-length until refreshDepart replaces it with one slot per department; each slot holds
     * the next page number to request for that department.
     */
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Appends hospital, page and department parameters to listParam, posts DOCTOR_LIST, and on the
     * main thread maps the records into the department's adapter, updates the page counter and
     * load-more state, then calls requestFinish. Example for a department whose response reports
     * pages = 3: a first load asks for page 1 and leaves the counter at 2; two load-mores fetch
     * pages 2 and 3, and after page 3 no more data is flagged because 3 >= 3.
     */
    private void doDoctorListRequest(final int index, List<RequestParam> listParam, final boolean more) {
        // A refresh or first load restarts at page 1, so its result replaces the list rather than
        // appending to it.
        if (!more) {
            listCurPage[index] = 1;
        }
        // An id of 0 means no hospital is known yet, and then no hospital filter is sent.
        if (mHospitalModel != null && mHospitalModel.getId() != 0) {
            listParam.add(new RequestParam("hospital_id", mHospitalModel.getId()));
        }
        listParam.add(new RequestParam("page", listCurPage[index]));
        listParam.add(new RequestParam("pageSize", pageSize));
        // Index 0 is the catch-all department with id 0 added in doHospitalRequest, so it sends no
        // department filter; any other index sends the id of the department at that position.
        if (index != 0) {
            listParam.add(new RequestParam("inquiry_cln_id", mHospitalModel.getListDept().get(index).getId()));
        }
        // The page views and adapter are captured before the asynchronous call, so the response
        // updates the department it was requested for even if the user has swiped to another page
        // meanwhile.
        final View layout = listView.get(index);
        final RecyclerView rvData = layout.findViewById(R.id.rvData);
        final TextView tvDataNull = layout.findViewById(R.id.tvDataNull);
        final InquiryDoctorAdapter adapter = listAdapter.get(index);
        HttpManager.request(
                ApiUrls.DOCTOR_LIST,
                new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        // The response can arrive after the activity started finishing; touching
                        // views then is skipped.
                        if (isFinishing()) return;
                        // A transport failure is reported as a timeout, and requestFinish then
                        // ends refresh and load-more as failed.
                        errorMsg = getString(R.string.time_out);
                        requestFinish();
                    }

                    @Override
                    public void onSuccess(String content) {
                        if (isFinishing()) return;
                        try {
                            JSONObject object = new SafeJSONObject(content);
                            // A response without a true success flag falls to the message branch
                            // below and leaves the list and page counter as they were.
                            if (object.optBoolean("success")) {
                                JSONObject jsonData = object.optJSONObject("data");
                                if (jsonData != null) {
                                    JSONArray data = jsonData.optJSONArray("records");
                                    List<Lesson> listAll = new ArrayList<>();
                                    // Doctor data is carried in Lesson fields under unrelated
                                    // names (for example teacher holds user_name and lessonId
                                    // holds the doctor id), so any code reading these items must
                                    // use the same mapping.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject temp = data.optJSONObject(i);
                                        Lesson item = new Lesson();
                                        item.lessonId = temp.optInt("id");
                                        item.subtitle = temp.optString("user_icon");
                                        item.teacher = temp.optString("user_name");
                                        item.title = temp.optString("dept_name");
                                        item.startTime = temp.optString("label_names");
                                        item.room = temp.optString("hospital_name");
                                        item.weekday = temp.optString("skills");
                                        item.rating = (float) temp.optDouble("comment_score");
                                        //电话问诊开关
                                        item.locked = temp.optInt("tel_inquiry_switch", 1) == 0;
                                        //图文问诊开关
                                        item.pinned = temp.optInt("text_inquiry_switch", 1) == 0;
                                        //视频问诊开关
                                        item.hidden = temp.optInt("video_inquiry_switch", 1) == 0;
                                        // Like the three inquiry switches above, a missing field
                                        // defaults to 1, so only an explicit 0 sets the flag.
                                        item.trial = temp.optInt("online_switch", 1) == 0;
                                        item.liked = temp.optBoolean("rest");
                                        // No default is given here, so optInt returns 0 for a
                                        // missing field and the flag becomes true; a value of 1
                                        // makes it false.
                                        item.shared = temp.optInt("doctor_rest_time_can_inquiry_switch")
                                                == 0;
                                        // Both times come from the page-level data object rather
                                        // than from the record, so every item in one response gets
                                        // the same start and end time.
                                        item.notes = jsonData.optString("inquiry_start_time");
                                        item.link = jsonData.optString("inquiry_end_time");
                                        listAll.add(item);
                                    }
                                    // Load-more appends to what is shown; a refresh or first load
                                    // replaces it.
                                    if (more) {
                                        adapter.addAll(listAll);
                                    } else {
                                        adapter.reset(listAll);
                                    }
                                }
                                //判断是否全部加载完毕
                                if (jsonData == null || listCurPage[index] >= jsonData.optInt("pages")) {
                                    // Reached when data is missing or the page just loaded is the
                                    // last one reported by pages, e.g. page 3 of 3.
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    refreshLayout.setNoMoreData(false);
                                }
                                // The counter moves past the page just loaded only after the check
                                // above; a first load of page 1 leaves it at 2 for the next
                                // load-more.
                                listCurPage[index] += 1;
                                // Marking the department loaded makes onPageSelected reuse this
                                // list instead of requesting it again on later visits.
                                mHospitalModel.getListDept().get(index).setLoad(true);
                                // An empty result shows the placeholder text and disables pulling
                                // up, since there is nothing to append to.
                                if (adapter.getItemCount() == 0) {
                                    rvData.setVisibility(View.GONE);
                                    tvDataNull.setVisibility(View.VISIBLE);
                                    //什么都没有的时候不能上拉
                                    refreshLayout.setEnableLoadMore(false);
                                } else {
                                    rvData.setVisibility(View.VISIBLE);
                                    tvDataNull.setVisibility(View.GONE);
                                    //有数据的时候正常上拉
                                    refreshLayout.setEnableLoadMore(true);
                                }

                            } else {
                                // A message from the server is preferred; without one, the generic
                                // timeout text is used.
                                if (!TextUtils.isEmpty(object.optString("msg"))) {
                                    errorMsg = object.optString("msg");
                                } else {
                                    errorMsg = getString(R.string.time_out);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error is reported the same way as a timeout.
                            errorMsg = getString(R.string.time_out);
                        }
                        requestFinish();
                        // Hands the finished page to vpDoctor.setCurView, the same call
                        // onPageSelected makes when it reuses an already loaded department.
                        vpDoctor.setCurView(listView.get(index));
                    }
                },
                new RequestBody(listParam).toString(),
                true
        );
    }

    /**
     * Loads the hospital, its inquiry settings and its departments, rebuilds the department UI and
     * starts the first doctor-list request. On success the loading dialog shown here stays up
     * because requestDoctorList shows it again and requestFinish closes it; every other path
     * closes it here.
     */
    private void doHospitalRequest(List<RequestParam> listParam) {
        // On the first call from onCreate the model's id is 0, so no hospital_id is sent.
        if (mHospitalModel != null && mHospitalModel.getId() != 0) {
            listParam.add(new RequestParam("hospital_id", mHospitalModel.getId()));
        }
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(
                ApiUrls.HOSPITAL_INFO,
                new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (isFinishing()) return;
                        DialogUtils.cancelLoadingDialog();
                        DialogUtils.showToast(InquiryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(String content) {
                        if (isFinishing()) return;
                        try {
                            JSONObject object = new SafeJSONObject(content);
                            if (object.optBoolean("success")) {
                                JSONObject jsonDataObject = object.optJSONObject("data");
                                if (jsonDataObject != null) {
                                    JSONObject data = jsonDataObject.optJSONObject("hospital");
                                    if (data != null) {
                                        //医院信息
                                        mHospitalModel.setId(data.optInt("id"));
                                        mHospitalModel.setHospitalName(data.optString("name"));
                                        mHospitalModel.setAddress(data.optString("address"));
                                        mHospitalModel.setHospitalLogo(data.optString("logo"));
                                        mHospitalModel.setHospitalLevel(data.optInt("level"));
                                        tvTitle.setText(mHospitalModel.getHospitalName());
                                    }
                                    JSONObject jsonObject = jsonDataObject.optJSONObject("hospitalInquiryInfo");
                                    if (jsonObject!=null){
                                        // A value of 0 allows switching, and a missing field also
                                        // reads as 0; when allowed, both the title and the icon
                                        // open the hospital picker.
                                        mHospitalModel.setCanSwitch(jsonObject.optInt("can_switch_hospital_switch")==0);
                                        if (mHospitalModel.isCanSwitch()){
                                            ivSelectHospital.setVisibility(View.VISIBLE);
                                            tvTitle.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    SelectHospitalActivity.launch(
                                                            InquiryActivity.this,
                                                            SelectHospitalActivity.HOSPITAL_TYPE_INQUIRY,
                                                            REQUEST_CODE_SELECT_HOSPITAL
                                                    );
                                                }
                                            });
                                        }else{
                                            ivSelectHospital.setVisibility(View.GONE);
                                            // Clearing the title listener keeps a permission
                                            // granted for an earlier hospital from lingering after
                                            // the setting turns it off.
                                            tvTitle.setOnClickListener(null);
                                        }
                                    }
                                    // The synthetic department with id 0 always takes index 0,
                                    // which is why doDoctorListRequest skips the department filter
                                    // for that index.
                                    List<HospitalModel.Department> listDept = new ArrayList<>();
                                    HospitalModel.Department department = new HospitalModel.Department();
                                    department.setId(0);
                                    department.setName("全部");
                                    department.setShow(true);
                                    listDept.add(department);
                                    final JSONArray listCln = jsonDataObject.optJSONArray("clnList");
                                    //科室信息
                                    if (listCln != null) {
                                        for (int i = 0; i < listCln.length(); i++) {
                                            JSONObject clnObject = listCln.optJSONObject(i);
                                            HospitalModel.Department dept = new HospitalModel.Department();
                                            dept.setId(clnObject.optInt("id"));
                                            dept.setName(clnObject.optString("name"));
                                            // show_status 0 means shown, while fast_inquiry must
                                            // be exactly 1 to count; missing fields read as 0,
                                            // giving shown and not fast.
                                            dept.setShow(clnObject.optInt("show_status") == 0);
                                            dept.setFastInquiry(clnObject.optInt("fast_inquiry") == 1);
                                            listDept.add(dept);
                                        }
                                    }
                                    mHospitalModel.setListDept(listDept);
                                    // Tabs, pages, adapters and page counters must exist for index
                                    // 0 before the doctor request below reads them.
                                    refreshDepart();
                                    // showLoad re-shows the loading dialog, which stays up until
                                    // requestFinish runs for this request.
                                    requestDoctorList(0, true, false);
                                } else {
                                    // Without a data object the department UI is left as it was
                                    // and only a no-data toast is shown.
                                    DialogUtils.showToast(InquiryActivity.this, R.string.no_data, Toast.LENGTH_SHORT);
                                    DialogUtils.cancelLoadingDialog();
                                }
                            } else {
                                if (!TextUtils.isEmpty(object.optString("msg"))) {
                                    DialogUtils.showToast(InquiryActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                                } else {
                                    DialogUtils.showToast(InquiryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                }
                                DialogUtils.cancelLoadingDialog();
                            }
                        } catch (JSONException e) {
                            DialogUtils.showToast(InquiryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                            DialogUtils.cancelLoadingDialog();
                        }
                    }
                },
                new RequestBody(listParam).toString(),
                true
        );
    }

    /**
     * Builds department i: adds its radio tab to rgDepartment and appends its page view and doctor
     * adapter to listView and listAdapter. Because it appends, it must be called for i = 0, 1, 2
     * in order after refreshDepart has sized listCurPage, so that tab, page and adapter positions
     * line up.
     */
    private void initFragment(int i) {
        //indicator bar
        LayoutInflater m = LayoutInflater.from(this);
        final ExtRadioButton indicator = (ExtRadioButton) m.inflate(R.layout.rb_department, rgDepartment, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same 27dp margin is subtracted in the check listener when scrolling a hidden tab
        // back into view.
        lp.leftMargin = CommonUtils.dp2px(this, 27.0F);
        indicator.setLayoutParams(lp);
        listCurPage[i] = 1;
        indicator.setText(mHospitalModel.getListDept().get(i).getName());
        rgDepartment.addView(indicator);
        //create view pager data
        LayoutInflater f = LayoutInflater.from(this);
        // Inflated without a parent; DoctorPager attaches it to the pager when the page is
        // instantiated.
        View fragment = f.inflate(R.layout.fragment_no_refresh_data, null, false);
        final InquiryDoctorAdapter adapter = new InquiryDoctorAdapter(this);
        // Opens the doctor's detail using lessonId, which holds the record's id.
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                Lesson temp = (Lesson) adapter.getItem(position);
                ExpertDetailActivity.launch(InquiryActivity.this, temp.lessonId);
            }
        });
        listAdapter.add(adapter);
        NoScrollRecyclerView rvDept = fragment.findViewById(R.id.rvData);
        rvDept.setAdapter(adapter);
        rvDept.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.add(fragment);
    }

    /**
     * Inflates the layout, looks up the views and attaches all listeners. The listeners read
     * mHospitalModel and the per-department lists only when fired, so they act on whatever
     * refreshDepart last built.
     */
    private void initView() {
        setContentView(R.layout.activity_inquiry);
        layoutFastInquiry = findViewById(R.id.layoutFastInquiry);
        layoutMyInquiry = findViewById(R.id.layoutMyInquiry);
        layoutFollowDoctor = findViewById(R.id.layoutFollowDoctor);
        vpDoctor = findViewById(R.id.vpDoctor);
        ivBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);
        rgDepartment = findViewById(R.id.rgDepartment);
        refreshLayout = findViewById(R.id.refreshLayout);
        layoutMore = findViewById(R.id.layoutMore);
        ivMoreDepartment = findViewById(R.id.ivMoreDepartment);
        rvDept = findViewById(R.id.rvDept);
        hsvDepartment = findViewById(R.id.hsvDepartment);
        ivSelectHospital = findViewById(R.id.ivSelectHospital);
        ivBanner = findViewById(R.id.ivBanner);
        deptAdapter = new DeptAdapter();
        rvDept.setAdapter(deptAdapter);
        // The more panel lays out department names four to a row.
        rvDept.setLayoutManager(new GridLayoutManager(this, 4));
        rvDept.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every grid item, including those in the first row, gets 16dp above it.
                outRect.top = CommonUtils.dp2px(InquiryActivity.this, 16.0F);
            }
        });
        layoutFastInquiry.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current model so the next screen sees the same hospital and
                        // departments.
                        InquiryDoctorListActivity.launch(InquiryActivity.this, InquiryDoctorListActivity.DOCTOR_TYPE_FAST_INQUIRY, mHospitalModel);
                    }
                }
        );
        layoutMyInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.launch(InquiryActivity.this, MyInquiryActivity.class);
            }
        });
        layoutFollowDoctor.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InquiryDoctorListActivity.launch(InquiryActivity.this, InquiryDoctorListActivity.DOCTOR_TYPE_FOLLOW, mHospitalModel);
                    }
                }
        );
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Keeps the pager on the checked tab and scrolls the tab strip so the checked tab is fully
        // visible. Example: a tab whose window x is -40 scrolls the strip to its left edge minus
        // the 27dp margin; a tab at x 300 with width 100 in a 360-wide strip scrolls right by 300
        // + 100 - 360 = 40.
        rgDepartment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checked) {
                // Any tab change also closes the more panel.
                layoutMore.setVisibility(View.GONE);
                for (int i = 0; i < rgDepartment.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) rgDepartment.getChildAt(i);
                    if (rb.isChecked()) {
                        int[] x = new int[2];
                        rb.getLocationInWindow(x);
                        if (x[0] < 0) {
                            //左侧隐藏，文本左侧外边距27dp
                            hsvDepartment.scrollTo(rb.getLeft() - CommonUtils.dp2px(InquiryActivity.this, 27.0F), 0);
                        } else if (x[0] + rb.getWidth() > hsvDepartment.getWidth()) {
                            //右侧隐藏
                            hsvDepartment.scrollBy(x[0] + rb.getWidth() - hsvDepartment.getWidth(), 0);
                        }
                        // This fires onPageSelected, which toggles the same tab again;
                        // RadioButton.toggle leaves an already checked button checked, so the
                        // round trip ends there.
                        vpDoctor.setCurrentItem(i);
                    }
                }
            }
        });
        vpDoctor.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        ((RadioButton) rgDepartment.getChildAt(position)).toggle();
                        // Keeps the grid's highlighted name on the same index as the pager and tab
                        // strip.
                        deptAdapter.setCurIndex(position);
                        //未加载过的科室才请求
                        if (!mHospitalModel.getListDept().get(position).isLoad()) {
                            // The first visit to a department shows the loading dialog and fetches
                            // page 1.
                            requestDoctorList(position, true, false);
                        } else {
                            // An already loaded department keeps its list and page counter;
                            // no-more is reset and load-more is allowed only when the list has
                            // items, so the next pull-up continues from the stored page.
                            vpDoctor.setCurView(listView.get(position));
                            refreshLayout.setNoMoreData(false);
                            refreshLayout.setEnableLoadMore(listAdapter.get(position).getItemCount() != 0);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }
        );
        refreshLayout.setOnRefreshListener(
                new OnRefreshListener() {
                    @Override
                    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                        // Pull-to-refresh reloads the visible department from page 1 without the
                        // loading dialog.
                        requestDoctorList(vpDoctor.getCurrentItem(), false, false);
                    }
                }
        );
        refreshLayout.setOnLoadMoreListener(
                new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                        // Load-more requests the visible department's stored next page and appends
                        // the result.
                        requestDoctorList(vpDoctor.getCurrentItem(), false, true);
                    }
                }
        );
        ivMoreDepartment.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The more button opens and closes the department grid panel.
                        if (layoutMore.getVisibility() == View.VISIBLE) {
                            layoutMore.setVisibility(View.GONE);
                        } else {
                            layoutMore.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );

        layoutMore.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A press anywhere on the panel that reaches this listener closes it;
                        // returning false lets the touch continue to normal click handling.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            layoutMore.setVisibility(View.GONE);
                        }
                        return false;
                    }
                }
        );
        // Having a click listener, even an empty one, makes the panel clickable, so touches on it
        // are handled here and do not reach the views beneath it.
        layoutMore.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
        );
        ivSelectHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectHospitalActivity.launch(
                        InquiryActivity.this,
                        SelectHospitalActivity.HOSPITAL_TYPE_INQUIRY,
                        REQUEST_CODE_SELECT_HOSPITAL
                );
            }
        });
    }

    /**
     * 初始化科室信息
     */
    private void refreshDepart() {
        // Resets every per-department structure and rebuilds them from the model's department
        // list: tabs and pages via initFragment, a fresh DoctorPager, and grid names with one
        // extra trailing entry. With 5 departments the pager gets 5 pages and the grid 6 names,
        // the last one opening the full doctor list. Checking tab 0 at the end fires the check
        // listener, which selects page 0.
        listView = new ArrayList<>();
        listAdapter = new ArrayList<>();
        deptAdapter.clear();
        List<HospitalModel.Department> listDept = mHospitalModel.getListDept();
        // Sized before the loop because initFragment writes listCurPage[i] for each department.
        listCurPage = new int[listDept.size()];
        rgDepartment.removeAllViews();
        List<String> deptName = new ArrayList<>();
        for (int i = 0; i < listDept.size(); i++) {
            initFragment(i);
            deptName.add(listDept.get(i).getName());
        }
        deptName.add("更多...");
        vpDoctor.setAdapter(new DoctorPager(listView));
        vpDoctor.setCurrentItem(0);
        deptAdapter.reset(deptName);
        deptAdapter.setCurIndex(0);
        ((RadioButton) rgDepartment.getChildAt(0)).toggle();
    }

    /**
     * Fetches banner data for the inquiry page; for each array element it builds an image
     * controller and sets it, along with that element's link, on the single ivBanner, so the view
     * ends up showing the last element.
     */
    private void requestBanner() {
        HttpManager.request(
                ApiUrls.BANNER,
                new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {

                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject object = new SafeJSONObject(content);
                            if (object.optBoolean("success")) {
                                JSONArray listData = object.optJSONArray("data");
                                if (listData != null) {
                                    for (int i = 0; i < listData.length(); i++) {
                                        JSONObject temp = listData.optJSONObject(i);
                                        PipelineDraweeControllerBuilder ctr = Fresco.newDraweeControllerBuilder().setUri(temp.optString("img_url"));
                                        ctr.setControllerListener(new ControllerListener<ImageInfo>() {
                                            @Override
                                            public void onSubmit(String id, Object callerContext) {

                                            }

                                            @Override
                                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                                // Scales the banner's height to fill the screen
                                                // width at the image's aspect ratio, e.g. a 750×300
                                                // image on a 1080-pixel-wide screen gives 1080 * 300
                                                // / 750 = 432.
                                                ViewGroup.LayoutParams lp = ivBanner.getLayoutParams();
                                                int w = getResources().getDisplayMetrics().widthPixels;
                                                //按图片比例铺满屏宽
                                                lp.height = w * imageInfo.getHeight() / imageInfo.getWidth();
                                                ivBanner.setLayoutParams(lp);
                                            }

                                            @Override
                                            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

                                            }

                                            @Override
                                            public void onIntermediateImageFailed(String id, Throwable throwable) {

                                            }

                                            @Override
                                            public void onFailure(String id, Throwable throwable) {

                                            }

                                            @Override
                                            public void onRelease(String id) {

                                            }
                                        });
                                        DraweeController draweeController = ctr.build();
                                        ivBanner.setController(draweeController);
                                        ivBanner.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                JSWebViewActivity.launch(InquiryActivity.this, temp.optString("link_url"));
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors are only logged, and a failed request does nothing, so
                            // the banner keeps whatever it showed before.
                            e.printStackTrace();
                        }
                    }
                },
                new RequestBody(true, "user_wechat_inquiry_page").toString(),
                true
        );
    }

    /**
     * 请求医生列表
     *
     * @param index 与科室index相对应，第一页为0
     */
    private void requestDoctorList(int index, boolean showLoad, boolean more) {
        // showLoad is true only for first visits and hospital reloads; refresh and load-more rely
        // on the refresh layout's own indicator.
        if (showLoad) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        // A new parameter list is needed on each call because doDoctorListRequest appends to the
        // list it is given.
        List<RequestParam> requestParams = new ArrayList<>();
        doDoctorListRequest(index, requestParams, more);
    }

    /**
     * Closes the loading dialog and ends refresh and load-more, marking them failed and showing
     * errorMsg when it is set; clearing errorMsg makes the next call count as a success unless a
     * callback sets it again.
     */
    private void requestFinish() {
        DialogUtils.cancelLoadingDialog();
        if (!CommonUtils.isEmpty(errorMsg)) {
            DialogUtils.showToast(InquiryActivity.this, errorMsg, Toast.LENGTH_SHORT);
            errorMsg = "";
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    }

    private void requestHospital() {
        // The list starts empty; doHospitalRequest adds the hospital id when the model has one.
        List<RequestParam> list = new ArrayList<>();
        doHospitalRequest(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_HOSPITAL && resultCode == RESULT_OK) {
            // The picked hospital replaces the model, and its id is then sent by requestHospital,
            // whose response rebuilds the departments and reloads doctors.
            mHospitalModel = data.getParcelableExtra("intent_hospital_model");
            tvTitle.setText(mHospitalModel.getHospitalName());
            requestHospital();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView runs first because the network callbacks write to its views, and the model is
        // created before the request because the response writes into it.
        super.onCreate(savedInstanceState);
        initView();
        mHospitalModel = new HospitalModel();
        requestHospital();
        requestBanner();
    }

    /**
     * Serves the prebuilt department views as pager pages without recreating them: instantiateItem
     * adds the stored view and returns it as the page key, destroyItem removes it again, and
     * isViewFromObject compares by identity because the key is the view itself.
     */
    public class DoctorPager extends PagerAdapter {

        private List<View> listView;

        public DoctorPager(List<View> listView) {
            this.listView = listView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(listView.get(position));
        }

        @Override
        public int getCount() {
            return listView.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listView.get(position));
            return listView.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Holds the name label of one grid item in the more panel.
     */
    public class DeptHolder extends RecyclerView.ViewHolder {

        TextView tvName;

        public DeptHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Shows the department names in the more panel grid and highlights the entry at curIndex; the
     * last entry opens the full doctor list instead of selecting a page.
     */
    public class DeptAdapter extends BaseAdapter<DeptHolder> {

        private int curIndex;

        private DeptAdapter() {
        }

        public void setCurIndex(int curIndex) {
            this.curIndex = curIndex;
            // Rebinds every item so the old highlight clears and the new one appears.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull DeptHolder holder, final int position) {
            holder.tvName.setText((String) getItem(position));
            if (position == curIndex) {
                holder.tvName.setTextColor(getResources().getColor(R.color.main));
                holder.tvName.setBackgroundResource(R.drawable.shape_pink_trans_corner);
            } else {
                holder.tvName.setTextColor(getResources().getColor(R.color.colorFirstTitleTrans80));
                holder.tvName.setBackgroundResource(R.drawable.shape_edit_bg_corner);
            }
            holder.tvName.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The last position is the extra trailing entry added by
                            // refreshDepart, so with 5 departments position 5 opens the
                            // DOCTOR_TYPE_ALL list; other positions select the matching page, and
                            // onPageSelected then syncs the tab and loads the department if
                            // needed.
                            if (position == getItemCount() - 1) {
                                InquiryDoctorListActivity.launch(InquiryActivity.this, InquiryDoctorListActivity.DOCTOR_TYPE_ALL, mHospitalModel);
                            } else {
                                vpDoctor.setCurrentItem(position);
                            }
                            // The panel closes after either choice.
                            layoutMore.setVisibility(View.GONE);
                        }
                    }
            );
        }

        @NonNull
        @Override
        public DeptHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(InquiryActivity.this);
            View item = inflater.inflate(R.layout.item_dept, parent, false);
            return new DeptHolder(item);
        }
    }
}
