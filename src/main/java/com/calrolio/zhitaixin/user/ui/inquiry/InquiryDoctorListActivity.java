/*
 * Shows doctor lists in a ViewPager, chosen by an int extra. The all-doctors mode gets one page
 * per hospital department, and the followed and fast-inquiry modes get a single page. initFragment
 * builds each page by appending a radio tab, a page view and an InquiryDoctorAdapter at the same
 * index, so listView, listAdapter, listCurPage and the radio group's children stay index-aligned.
 * The radio group, the ViewPager and the four-column department grid are kept on the same index by
 * their listeners. doDoctorListRequest sends one page index's page number and filters, parses the
 * JSON records into Lesson objects, replaces or appends them in that page's adapter, then advances
 * that page's counter.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.ApiUrls;

import app.model.Lesson;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.hospital.HospitalModel;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.ExtRadioButton;
import com.calrolio.zhitaixin.user.widget.TitleBar;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生列表：全部医生、关注的医生、快速问诊医生
 */
public class InquiryDoctorListActivity extends BaseActivity {
    /**
     * Mode values compared against the intent_doctor_type extra. A missing extra reads as 0, which
     * matches none of them, so no title is set, no page is built and no request is made.
     */
    public static int DOCTOR_TYPE_ALL = 1;
    public static int DOCTOR_TYPE_FOLLOW = 2;
    public static int DOCTOR_TYPE_FAST_INQUIRY = 3;

    private TitleBar titleBar;
    private RadioGroup rgDepartment;
    private ViewPager vpDoctor;
    private HorizontalScrollView hsvDepartment;
    private ImageView ivMoreDepartment;
    private LinearLayout layoutMore;
    private RecyclerView rvDept;
    private EditText etSearch;
    private TextView tvSearch;
    private ConstraintLayout layoutSearch;
    private List<View> listView;
    /**
     * Next page number for each page, indexed like listView. It starts empty and must be
     * reallocated to the page count before initFragment writes into it.
     */
    private int[] listCurPage = {};
    private List<InquiryDoctorAdapter> listAdapter;
    private DeptAdapter deptAdapter;
    private HospitalModel mHospitalModel;
    private int doctorType;
    /**
     * These stay 0 unless set elsewhere. A latitude of 0 means neither coordinate is sent with the
     * request.
     */
    private double latitude = 0;
    private double longitude = 0;
    private static String INTENT_DOCTOR_TYPE = "intent_doctor_type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.doctorType = getIntent().getIntExtra(INTENT_DOCTOR_TYPE, 0);
        this.mHospitalModel = getIntent().getParcelableExtra("intent_hospital_model");
        // Load flags are cleared on the department objects carried in the extra, so each
        // department page fetches on its first selection instead of being skipped by
        // onPageSelected.
        if (mHospitalModel.getListDept() != null && !mHospitalModel.getListDept().isEmpty()) {
            for (HospitalModel.Department item : mHospitalModel.getListDept()) {
                item.setLoad(false);
            }
        }
        // Views and per-page state must exist before the first request, because
        // doDoctorListRequest reads listView, listAdapter and listCurPage at the given index. The
        // all and fast-inquiry modes start at index 0 with no keyword, and the follow mode's
        // two-argument overload also uses index 0.
        initView();
        if (doctorType == DOCTOR_TYPE_ALL) {
            requestDoctorList(0, "", true, false);
        } else if (doctorType == DOCTOR_TYPE_FOLLOW) {
            doDoctorListRequest(true, false);
        } else if (doctorType == DOCTOR_TYPE_FAST_INQUIRY) {
            requestDoctorList(0, "", true, false);
        }
    }

    /**
     * 跳转到InquiryDoctorListActivity
     */
    public static void launch(Context context, int doctorType, HospitalModel hospitalModel) {
        // The hospital model travels as a parcelable extra, which onCreate reads back under the
        // same key.
        Intent intent = new Intent();
        intent.putExtra(INTENT_DOCTOR_TYPE, doctorType);
        intent.putExtra("intent_hospital_model", hospitalModel);
        BaseActivity.launch(context, intent, InquiryDoctorListActivity.class);
    }

    private void initView() {
        setContentView(R.layout.activity_inquiry_doctor_list);
        layoutSearch = findViewById(R.id.layoutSearch);
        etSearch = findViewById(R.id.etSearch);
        tvSearch = findViewById(R.id.tvSearch);
        rgDepartment = findViewById(R.id.rgDepartment);
        vpDoctor = findViewById(R.id.vpDoctor);
        hsvDepartment = findViewById(R.id.hsvDepartment);
        ivMoreDepartment = findViewById(R.id.ivMoreDepartment);
        layoutMore = findViewById(R.id.layoutMore);
        rvDept = findViewById(R.id.rvDept);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InquiryDoctorListActivity.this.onBackPressed();
            }
        });
        rgDepartment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //设置更多为掩藏
                layoutMore.setVisibility(View.GONE);
                //设置切换
                for (int i = 0; i < rgDepartment.getChildCount(); i++) {
                    // Child index i equals the pager index because initFragment adds one radio
                    // button per page in the same order. Only the checked one moves the pager.
                    RadioButton rd = (RadioButton) rgDepartment.getChildAt(i);
                    if (rd.isChecked()) {
                        vpDoctor.setCurrentItem(i);
                    }
                }
            }
        });
        vpDoctor.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the tab strip and the department grid on the selected page, and fetches a page
            // with the current search text the first time it is shown. The load flag is set only
            // after a successful response, so a failed page is fetched again when it is
            // reselected.
            @Override
            public void onPageSelected(int position) {
                //切换radioGroup
                ((RadioButton) rgDepartment.getChildAt(position)).toggle();
                //切换rvDept
                deptAdapter.setCurIndex(position);
                //如果未加载过 默认加载
                if (!mHospitalModel.getListDept().get(position).isLoad()) {
                    requestDoctorList(position, etSearch.getText().toString(), true, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        deptAdapter = new DeptAdapter();
        rvDept.setAdapter(deptAdapter);
        // Shows four department names per row, each cell offset 16dp from the one above.
        rvDept.setLayoutManager(new GridLayoutManager(this, 4));
        rvDept.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = CommonUtils.dp2px(InquiryDoctorListActivity.this, 16);
            }
        });
        ivMoreDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ivMoreDepartment button toggles the full department grid panel open and
                // closed.
                if (layoutMore.getVisibility() == View.VISIBLE) {
                    layoutMore.setVisibility(View.GONE);
                } else {
                    layoutMore.setVisibility(View.VISIBLE);
                }
            }
        });
        // A press that reaches the panel itself hides it. Returning false leaves the event to the
        // view's own handling.
        layoutMore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    //当手指按下的时候
                    case MotionEvent.ACTION_DOWN:
                        layoutMore.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
        // An empty click listener still makes the panel clickable, so it consumes the touches it
        // receives instead of passing them to the views under it.
        layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search re-requests only the page currently shown, from page 1 with a loading
                // dialog. Other pages that were already loaded keep their earlier results until
                // refreshed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String strSearch = etSearch.getText().toString();
                    requestDoctorList(vpDoctor.getCurrentItem(), strSearch, true, false);
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        // Sends the same request as the keyboard search action, but the keyboard is left open.
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strSearch = etSearch.getText().toString();
                requestDoctorList(vpDoctor.getCurrentItem(), strSearch, true, false);
            }
        });

        //配置标题
        if (this.doctorType == DOCTOR_TYPE_ALL) {
            // Only the all-doctors mode builds one page per department and shows the department
            // strip, grid button and search bar. The other two modes build a single page at index
            // 0, with arrays sized to 1.
            titleBar.setTitleText(getString(R.string.all_doctor));
            hsvDepartment.setVisibility(View.VISIBLE);
            ivMoreDepartment.setVisibility(View.VISIBLE);
            layoutSearch.setVisibility(View.VISIBLE);
            refreshDepart();
        } else if (this.doctorType == DOCTOR_TYPE_FOLLOW) {
            titleBar.setTitleText(getString(R.string.follow_doctor));
            listView = new ArrayList<>();
            listAdapter = new ArrayList<>();
            listCurPage = new int[1];
            initFragment(0);
            vpDoctor.setAdapter(new DoctorPager());
        } else if (this.doctorType == DOCTOR_TYPE_FAST_INQUIRY) {
            titleBar.setTitleText(getString(R.string.fast_inquiry));
            listView = new ArrayList<>();
            listAdapter = new ArrayList<>();
            listCurPage = new int[1];
            initFragment(0);
            vpDoctor.setAdapter(new DoctorPager());
        }
    }

    /**
     * Grid of department names whose items come from refreshDepart. curIndex marks the highlighted
     * name and follows the pager through onPageSelected.
     */
    public class DeptAdapter extends BaseAdapter<DeptHolder> {

        private int curIndex;

        private DeptAdapter() {}

        /**
         * Rebinds every cell so the old highlight is cleared and the new one is drawn.
         */
        public void setCurIndex(int curIndex) {
            this.curIndex = curIndex;
            notifyDataSetChanged();
        }

        @Override
        public DeptHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeptHolder(LayoutInflater.from(InquiryDoctorListActivity.this).inflate(R.layout.item_dept, parent, false));
        }

        @Override
        public void onBindViewHolder(DeptHolder holder, final int position) {
            holder.tvName.setText((String) getItem(position));
            if (position == curIndex) {
                holder.tvName.setTextColor(getResources().getColor(R.color.main));
                holder.tvName.setBackgroundResource(R.drawable.shape_pink_trans_corner);
            } else {
                holder.tvName.setTextColor(getResources().getColor(R.color.colorFirstTitleTrans80));
                holder.tvName.setBackgroundResource(R.drawable.shape_edit_bg_corner);
            }
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving the pager makes onPageSelected re-check the matching tab and update
                    // curIndex.
                    vpDoctor.setCurrentItem(position);
                    layoutMore.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Serves the prebuilt page views held in listView, only attaching and detaching them. The view
     * itself is the key object that isViewFromObject matches.
     */
    public class DoctorPager extends PagerAdapter {

        private DoctorPager() {}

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

    public class DeptHolder extends RecyclerView.ViewHolder {

        TextView tvName;

        public DeptHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Appends the page for index position. Its tab, view and adapter go at the end of the radio
     * group, listView and listAdapter, so position must equal the current size of those lists for
     * the indexes to line up.
     */
    private void initFragment(final int position) {
        //addredio
        ExtRadioButton rb_department = (ExtRadioButton) (LayoutInflater.from(this).inflate(R.layout.rb_department, rgDepartment, false));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = CommonUtils.dp2px(this, 27);
        rb_department.setLayoutParams(lp);
        // The page counter starts at 1, the first page the server is asked for.
        listCurPage[position] = 1;
        // In the single-page modes the tab takes the first department's name when there is one.
        // Otherwise the tab stays unlabelled.
        if (mHospitalModel.getListDept() != null && !mHospitalModel.getListDept().isEmpty()) {
            rb_department.setText(mHospitalModel.getListDept().get(position).getName());
        }
        rgDepartment.addView(rb_department);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_message, null, false);
        final InquiryDoctorAdapter adapter = new InquiryDoctorAdapter(this);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // The position here is the row in this page's adapter, and its lessonId holds the
                // doctor id parsed from the response.
                Lesson bean = (Lesson) adapter.getItem(position);
                ExpertDetailActivity.launch(InquiryDoctorListActivity.this, bean.lessonId);
            }
        });
        listAdapter.add(adapter);
        RecyclerView rvMessage = view.findViewById(R.id.rvMessage);
        final RefreshLayout refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads page 1 without a dialog. The all-doctors mode reuses the current
        // page index and search text, while the fast-inquiry mode always targets index 0 with no
        // keyword.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (doctorType == DOCTOR_TYPE_ALL) {
                    requestDoctorList(vpDoctor.getCurrentItem(), etSearch.getText().toString(), false, false);
                } else if (doctorType == DOCTOR_TYPE_FOLLOW) {
                    doDoctorListRequest(false, false);
                } else if (doctorType == DOCTOR_TYPE_FAST_INQUIRY) {
                    requestDoctorList(0, "", false, false);
                }
            }
        });
        // Load more passes isAdd as true, so the counter is not reset and the next page is
        // appended.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (doctorType == DOCTOR_TYPE_ALL) {
                    requestDoctorList(vpDoctor.getCurrentItem(), etSearch.getText().toString(), false, true);
                } else if (doctorType == DOCTOR_TYPE_FOLLOW) {
                    doDoctorListRequest(false, true);
                } else if (doctorType == DOCTOR_TYPE_FAST_INQUIRY) {
                    requestDoctorList(0, "", false, true);
                }
            }
        });
        rvMessage.setAdapter(adapter);
        rvMessage.setLayoutManager(new LinearLayoutManager(rvMessage.getContext(), LinearLayoutManager.VERTICAL, false));
        listView.add(view);
    }

    /**
     * Used by the follow mode, which works on index 0 with no keyword. It shows a dialog only
     * through the flag it passes on.
     */
    private void doDoctorListRequest(boolean isShowDialog, boolean isAdd) {
        doDoctorListRequest(0, "", isShowDialog, isAdd);
    }

    /**
     * 刷新科室
     */
    private void refreshDepart() {
        // The lists and the page array are recreated and the radio group is emptied before
        // initFragment runs, because initFragment appends and writes listCurPage by index. With
        // three departments, listCurPage becomes three 1s, and three tabs and pages are added at
        // indexes 0 to 2.
        listView = new ArrayList<>();
        listAdapter = new ArrayList<>();
        List<HospitalModel.Department> list = this.mHospitalModel.getListDept();
        listCurPage = new int[list.size()];
        rgDepartment.removeAllViews();
        List<String> listDepart = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            initFragment(i);
            listDepart.add(list.get(i).getName());
        }
        vpDoctor.setAdapter(new DoctorPager());
        vpDoctor.setCurrentItem(0);
        // The grid gets the same names in the same order as the tabs, so a grid index is also a
        // pager index.
        deptAdapter.reset(listDepart);
        deptAdapter.setCurIndex(0);
        //默认加载
        ((RadioButton) rgDepartment.getChildAt(0)).toggle();
    }

    /**
     * 按需显示加载框后请求医生列表
     */
    private void requestDoctorList(int position, String keyword, boolean isOpenDialog, boolean isAdd) {
        // The dialog flag is passed on as well, so doDoctorListRequest also shows the loading
        // dialog when the flag is set.
        if (isOpenDialog) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        doDoctorListRequest(position, keyword, isOpenDialog, isAdd);
    }

    /**
     * 请求医生列表：
     * 所有医生
     * 关注的医生
     * 快速问诊医生
     */
    private void doDoctorListRequest(final int corresPond, String keyword, boolean isShowDialog, final boolean isAdd) {
        if (isShowDialog) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        // A refresh or new search starts from page 1. Load more keeps the counter that the last
        // success already advanced.
        if (!isAdd) {
            listCurPage[corresPond] = 1;
        }
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("page", listCurPage[corresPond]));
        params.add(new RequestParam("pageSize", pageSize));
        // url stays empty for any other doctorType.
        String url = "";
        if (doctorType == DOCTOR_TYPE_ALL) {
            url = ApiUrls.ALL_DOCTOR_LIST;
            if (!CommonUtils.isEmpty(keyword)) {
                params.add(new RequestParam("keywords", keyword));
            }
            if (latitude != 0) {
                //设置经纬度
                params.add(new RequestParam("latitude", latitude));//纬度
                params.add(new RequestParam("longitude", longitude));//经度
            }
            if (mHospitalModel != null && mHospitalModel.getId() != 0) {
                params.add(new RequestParam("hospital_id", mHospitalModel.getId()));
            }
            // Index 0 sends no inquiry_cln_id, only the keyword, location and hospital filters.
            // Any other index adds the id of the department at that index; for example, index 2
            // sends the third department's id.
            if (corresPond != 0) {
                params.add(new RequestParam("inquiry_cln_id", mHospitalModel.getListDept().get(corresPond).getId()));
            }
        } else if (doctorType == DOCTOR_TYPE_FOLLOW) {
            url = ApiUrls.FOLLOW_DOCTOR_LIST;
        } else if (doctorType == DOCTOR_TYPE_FAST_INQUIRY) {
            url = ApiUrls.FAST_INQUIRY_DOCTOR_LIST;
            if (latitude != 0) {
                //设置经纬度
                params.add(new RequestParam("latitude", latitude));//纬度
                params.add(new RequestParam("longitude", longitude));//经度
            }
            if (mHospitalModel != null && mHospitalModel.getId() != 0) {
                params.add(new RequestParam("hospital_id", mHospitalModel.getId()));
            }
        }

        // The page's views and adapter are captured now, so the response updates the page that
        // made the request even if the user switches pages meanwhile.
        View view = listView.get(corresPond);
        final RecyclerView rvList = (RecyclerView) view.findViewById(R.id.rvMessage);
        final TextView tvDataNull = (TextView) view.findViewById(R.id.tvMessageNull);
        final RefreshLayout refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        final InquiryDoctorAdapter adapter = listAdapter.get(corresPond);
        HttpManager.request(url, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // A response that arrives while the activity is finishing is dropped before any
                // view is touched.
                if (isFinishing()) {
                    return;
                }
                try {
                    SafeJSONObject result = new SafeJSONObject(response);
                    if (result.optBoolean("success")) {
                        JSONObject dataObj = result.optJSONObject("data");
                        if (dataObj != null) {
                            JSONArray recordArr = dataObj.optJSONArray("records");
                            List<Lesson> listData = new ArrayList<>();
                            for (int i = 0; i < recordArr.length(); i++) {
                                JSONObject doctorObj = recordArr.optJSONObject(i);
                                Lesson bean = new Lesson();
                                // Doctor fields are stored in Lesson's fields: id in lessonId,
                                // icon in subtitle, name in teacher, department in title, skills
                                // in weekday, hospital in room, label names in startTime and
                                // comment score in rating.
                                bean.lessonId = doctorObj.optInt("id");
                                bean.subtitle = doctorObj.optString("user_icon");//headImg
                                bean.teacher = doctorObj.optString("user_name");
                                bean.title = doctorObj.optString("dept_name");//科室
                                bean.weekday = doctorObj.optString("skills");
                                bean.room = doctorObj.optString("hospital_name");
                                bean.startTime = doctorObj.optString("label_names");
                                bean.rating = (float) doctorObj.optDouble("comment_score");
                                // Each of these switch fields uses 0 for on, so its flag is true
                                // only when the field is 0. The default of 1 makes a missing field
                                // read as off.
                                bean.locked = doctorObj.optInt("tel_inquiry_switch", 1) == 0;//电话问诊，0开，1关
                                bean.pinned = doctorObj.optInt("text_inquiry_switch", 1) == 0;//文字问诊，0开，1关
                                bean.hidden = doctorObj.optInt("video_inquiry_switch", 1) == 0;//视频问诊，0开，1关
                                bean.trial = doctorObj.optInt("online_switch", 1) == 0;//开诊状态，0开，1关
                                bean.liked = doctorObj.optBoolean("rest", false);//是否在休息时间
                                // The start and end times come from the data object, not the
                                // record, so every doctor in one response gets the same pair.
                                bean.notes = dataObj.optString("inquiry_start_time");//问诊开始时间
                                bean.link = dataObj.optString("inquiry_end_time");//问诊结束时间
                                // With no default given, optInt returns 0 for a missing field, so
                                // a missing doctor_rest_time_can_inquiry_switch reads as on,
                                // unlike the switches above.
                                bean.shared = doctorObj.optInt("doctor_rest_time_can_inquiry_switch") == 0;//休息时间可问诊，0开
                                listData.add(bean);
                            }
                            // When isAdd is set, the page is appended to what is shown; otherwise
                            // the list is replaced.
                            if (isAdd) {
                                adapter.addAll(listData);
                            } else {
                                adapter.reset(listData);
                            }
                        }
                        // listCurPage still holds the page just loaded here. true is passed only
                        // when there is no data object or that page is at or past the server's
                        // total page count.
                        if (dataObj == null || listCurPage[corresPond] >= dataObj.optInt("pages")) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            refreshLayout.setNoMoreData(false);
                        }
                        //下一页
                        listCurPage[corresPond] += 1;
                        // The load flag is set for the index just served, so onPageSelected will
                        // not fetch that page again.
                        if (mHospitalModel.getListDept() != null && !mHospitalModel.getListDept().isEmpty()) {
                            mHospitalModel.getListDept().get(corresPond).setLoad(true);
                        }
                        // Emptiness is judged on the adapter's total after the replace or append,
                        // so an empty later page does not hide rows already shown.
                        if (adapter.getItemCount() == 0) {
                            rvList.setVisibility(View.GONE);
                            tvDataNull.setVisibility(View.VISIBLE);
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            rvList.setVisibility(View.VISIBLE);
                            tvDataNull.setVisibility(View.GONE);
                            refreshLayout.setEnableLoadMore(true);
                        }
                        // Both indicators are finished because the same handler serves refresh and
                        // load more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        // When the result is unsuccessful, the server message is shown if present,
                        // otherwise the time_out string, and both indicators are finished with
                        // false.
                        if (!TextUtils.isEmpty(result.optString("msg"))) {
                            DialogUtils.showToast(InquiryDoctorListActivity.this, result.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(InquiryDoctorListActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    // A JSON parse error is reported with the time_out string.
                    DialogUtils.showToast(InquiryDoctorListActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
                // The dialog is dismissed at the end of each path through the success handler,
                // including a parse error or an unsuccessful result.
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onFailure(Throwable error, String errorInfo) {
                if (isFinishing()) {
                    return;
                }
                // A network failure leaves the page's list and counter unchanged, so a retry asks
                // for the same page again.
                DialogUtils.showToast(InquiryDoctorListActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        }, new RequestBody(params).toString(), true);
    }
}
