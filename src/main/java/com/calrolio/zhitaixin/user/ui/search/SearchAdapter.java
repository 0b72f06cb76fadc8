/*
 * Renders a mixed search result list in which each row is a SearchBaseModel whose component type
 * picks both the row layout and the binding branch. Module and tool rows are cut into ViewPager
 * pages, each a four-column grid. Doctor, merchant, post and user rows feed a nested adapter held
 * in a field, and that adapter is either refilled or appended to depending on isAdd. Taps on
 * module or tool entries go through onModuleClick, which maps a mark string to an activity, a
 * listener callback or a web page. Follow toggles from posts go to the server through
 * requestFollow, which then updates the cached post items.
 */
package com.calrolio.zhitaixin.user.ui.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.viewpager.widget.PagerAdapter;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.accompany.AccompanyActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.bloodsugar.BloodSugarActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.weight.WeightActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.weight.WeightRecordActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.guard.GuardActivity;
import com.calrolio.zhitaixin.user.ui.host.HostMerchantAdapter;
import com.calrolio.zhitaixin.user.ui.host.ModuleAdapter;
import com.calrolio.zhitaixin.user.ui.host.ModuleModel;
import com.calrolio.zhitaixin.user.ui.host.ToolAdapter;
import com.calrolio.zhitaixin.user.ui.inquiry.InquiryActivity;
import com.calrolio.zhitaixin.user.ui.merchant.MerchantActivity;
import com.calrolio.zhitaixin.user.ui.merchant.MerchantAdapter;
import com.calrolio.zhitaixin.user.ui.moment.PostDetailActivity;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentDetailModel;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.PostAdapter;
import com.calrolio.zhitaixin.user.ui.pregnanttools.babyweight.BabyWeightActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.calendar.PregnantCalendarActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.growth.GrowthDiaryActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.knowledge.PregnantKnowledgeActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.music.MusicActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.recording.RecordingActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.vaccine.VaccineActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.ExViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;

import api.ApiUrls;

/**
 * Outer adapter whose items are SearchBaseModel rows, one per result section; each section draws
 * its entries through its own inner RecyclerView or ViewPager.
 */
public class SearchAdapter extends BaseAdapter {
    /**
     * Used for inflating, dp conversion, dialogs and launching screens; the post detail and music
     * paths cast it to Activity or BaseActivity, so it must be one for those taps.
     */
    private Context mContext;
    /**
     * Created on the first bind of a post row and then reused; requestFollow reads its items to
     * update follow flags.
     */
    private PostAdapter postAdapter;
    /**
     * Doctor, merchant and host merchant adapters are created lazily on first use and kept, so
     * later binds update the same instance instead of replacing it.
     */
    private DoctorAdapter doctorAdapter;
    private MerchantAdapter merchantAdapter;
    private HostMerchantAdapter hostMerchantAdapter;

    /**
     * Receives "more" taps and the accompany and fragment-switch requests; it must be set before
     * any more link is tapped, because those click handlers call it directly.
     */
    private OnMoreItemClickListener onMoreItemClickListener;

    private UserAdapter userAdapter;

    public SearchAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the component type, so the numbers here, in onCreateViewHolder and in
        // onBindViewHolder must stay in step; every item must be a SearchBaseModel or the cast
        // fails.
        return ((SearchBaseModel) getItem(position)).getComponentType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 0 modules, 1 posts, 2 moments, 3 merchants, 4 doctors, 5 users, 6 tools.
        if (viewType == 0) {
            return new ModuleHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_module, parent, false));
        } else if (viewType == 4) {
            return new DoctorHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_doctor, parent, false));
        } else if (viewType == 6) {
            return new ToolHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_search_tool, parent, false));
        } else if (viewType == 3) {
            return new MerchantHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_merchant, parent, false));
        } else if (viewType == 1) {
            return new PostHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_post, parent, false));
        } else if (viewType == 2) {
            return new MomentHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_search_moment, parent, false));
        } else if (viewType == 5) {
            return new UserHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_user, parent, false));
        } else {
            // Any other type gets an empty layout. ViewHolder is abstract, hence the anonymous
            // subclass, and onBindViewHolder has no branch for it.
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_empty, parent, false)) {
            };
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each branch below casts the holder to the class that onCreateViewHolder made for the
        // same type number.
        SearchBaseModel searchBaseModel = (SearchBaseModel) getItem(position);

        if (searchBaseModel.getComponentType() == 0) {
            ModuleHolder moduleHolder = (ModuleHolder) holder;

            // Pages are rebuilt from scratch on every bind and handed to a new HostPagerAdapter,
            // so nothing is carried over from a recycled holder.
            ArrayList<View> arrayList = new ArrayList<>();

            List<ModuleModel> list = searchBaseModel.getListData();

            // one pager page per 4 modules
            int x = (list.size() - 1) / 4;

            // With 9 modules x is 2, giving pages with items 0–3, 4–7 and 8. An empty list still
            // gives x = 0, because Java's -1 / 4 truncates to 0, so one empty page is built.
            for (int n = 0; n <= x; n++) {
                // Inflated with no parent because the view only becomes a child when
                // HostPagerAdapter.instantiateItem adds it to the pager.
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_module_view, null, false);
                RecyclerView rvModule = view.findViewById(R.id.rvModule);

                // Each page gets its own adapter, and click positions are local to that page, so
                // the model is read back from this adapter rather than from the full list.
                ModuleAdapter moduleAdapter = new ModuleAdapter(mContext);
                moduleAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void OnClick(int position) {
                        ModuleModel moduleModel = (ModuleModel) moduleAdapter.getItem(position);
                        onModuleClick(moduleModel);
                    }
                });

                // Only the last page may be short; it takes whatever remains after the full pages
                // of 4.
                if (n == x) {
                    moduleAdapter.addAll(list.subList(n * 4, list.size()));
                } else {
                    moduleAdapter.addAll(list.subList(n * 4, (n + 1) * 4));
                }

                rvModule.setAdapter(moduleAdapter);
                rvModule.setLayoutManager(new GridLayoutManager(mContext, 4));

                arrayList.add(view);

            }

            HostPagerAdapter adapter = new HostPagerAdapter(arrayList);
            moduleHolder.vpModule.setAdapter(adapter);
        } else if (searchBaseModel.getComponentType() == 4) {
            DoctorHolder doctorHolder = (DoctorHolder) holder;

            // The title and the more link are shown or hidden together; the same pattern repeats
            // in the tool, post, user and moment branches.
            if (searchBaseModel.isNeedTitle()) {
                doctorHolder.tvTitle.setVisibility(View.VISIBLE);
                doctorHolder.tvMore.setVisibility(View.VISIBLE);
            } else {
                doctorHolder.tvTitle.setVisibility(View.GONE);
                doctorHolder.tvMore.setVisibility(View.GONE);
            }

            // An empty title leaves whatever text the view already had, which for a recycled
            // holder is the previous row's title.
            if (!CommonUtils.isEmpty(searchBaseModel.getTitle())) {
                doctorHolder.tvTitle.setText(searchBaseModel.getTitle());
            }

            doctorHolder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes a section code, not a position: 5 stands for doctors here, with 7 for
                    // tools, 4 for merchants, 2 for posts, 6 for users and 3 for moments in the
                    // branches below.
                    onMoreItemClickListener.onMore(5);
                }
            });

            // The adapter is attached only when it is created; its layout manager was already set
            // in the DoctorHolder constructor.
            if (doctorAdapter == null) {
                doctorAdapter = new DoctorAdapter(mContext);
                doctorHolder.rvDoctor.setAdapter(doctorAdapter);
            }

            // isAdd false means a new result set, so old entries are dropped and the list scrolls
            // back to the top; isAdd true appends a further page after the current entries.
            if (!searchBaseModel.isAdd()) {
                doctorAdapter.clear();
            }
            doctorAdapter.addAll(searchBaseModel.getListData());
            if (!searchBaseModel.isAdd()) {
                doctorHolder.rvDoctor.scrollToPosition(0);
            }
        } else if (searchBaseModel.getComponentType() == 6) {

            ToolHolder toolHolder = (ToolHolder) holder;

            if (searchBaseModel.isNeedTitle()) {
                toolHolder.tvTitle.setVisibility(View.VISIBLE);
                toolHolder.tvMore.setVisibility(View.VISIBLE);
            } else {
                toolHolder.tvTitle.setVisibility(View.GONE);
                toolHolder.tvMore.setVisibility(View.GONE);
            }

            if (!CommonUtils.isEmpty(searchBaseModel.getTitle())) {
                toolHolder.tvTitle.setText(searchBaseModel.getTitle());
            }

            toolHolder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreItemClickListener.onMore(7);
                }
            });

            // As with modules, the pages are rebuilt on each bind; each page holds up to 8 tools
            // laid out as two rows of 4.
            ArrayList<View> arrayList = new ArrayList<>();

            List<ModuleModel> list = searchBaseModel.getListData();

            // one pager page per 8 tools (two rows of 4)
            int x = (list.size() - 1) / 8;

            // The height follows the whole list size, not the page: with 6 tools every page is
            // 182dp tall to fit two rows, while with 4 or fewer a single 102.5dp row is enough.
            if (list.size() > 4) {
                toolHolder.vpTool.getLayoutParams().height = CommonUtils.dp2px(mContext, 182F);
            } else {
                toolHolder.vpTool.getLayoutParams().height = CommonUtils.dp2px(mContext, 102.5F);
            }

            for (int n = 0; n <= x; n++) {
                // Reuses the layout_doctor_view page layout, whose inner list has the id rvDoctor,
                // as the container for each tool page.
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_doctor_view, null, false);
                RecyclerView rvDoctor = view.findViewById(R.id.rvDoctor);

                BaseAdapter<ToolAdapter.ModuleItemHolder> moduleAdapter = new ToolAdapter(mContext);
                // finalN captures this page's index so the click can map a page-local position
                // back into the full list: page 1, position 2 gives list index 10.
                int finalN = n;
                moduleAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void OnClick(int position) {
                        onModuleClick(list.get(8 * finalN + position));
                    }
                });

                if (n == x) {
                    moduleAdapter.addAll(list.subList(n * 8, list.size()));
                } else {
                    moduleAdapter.addAll(list.subList(n * 8, (n + 1) * 8));
                }

                rvDoctor.setAdapter(moduleAdapter);
                rvDoctor.setLayoutManager(new GridLayoutManager(mContext, 4));
                // Only the second row gets a 15dp top gap: adapter position 5 gives 5 / 4 = 1 and
                // is offset, while positions 0–3 give 0 and are not. Each page builds its own
                // RecyclerView, so the decoration is added once per view.
                rvDoctor.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        if (parent.getChildAdapterPosition(view) / 4 == 1) {
                            outRect.top = CommonUtils.dp2px(mContext, 15F);
                        }
                    }
                });

                arrayList.add(view);

            }

            HostPagerAdapter adapter = new HostPagerAdapter(arrayList);
            toolHolder.vpTool.setAdapter(adapter);
        } else if (searchBaseModel.getComponentType() == 3) {
            MerchantHolder merchantHolder = (MerchantHolder) holder;

            // Raw List, because the same data goes either to HostMerchantAdapter.reset or to
            // MerchantAdapter.addAll depending on the branch below.
            List list = searchBaseModel.getListData();

            merchantHolder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreItemClickListener.onMore(4);
                }
            });

            // With a title the merchants form a white horizontal strip drawn by
            // HostMerchantAdapter; without one they form a vertical list on the background color,
            // drawn by MerchantAdapter, in the same rvMerchant.
            if (searchBaseModel.isNeedTitle()) {
                merchantHolder.tvTitle.setVisibility(View.VISIBLE);
                merchantHolder.tvMore.setVisibility(View.VISIBLE);
                merchantHolder.rvMerchant.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                // The layout manager and decoration are added only when the adapter is first made,
                // so repeated binds do not stack further decorations on rvMerchant.
                if (hostMerchantAdapter == null) {
                    hostMerchantAdapter = new HostMerchantAdapter(mContext);
                    merchantHolder.rvMerchant.setAdapter(hostMerchantAdapter);
                    // Gives the first card a 16dp left margin and every card a 7.5dp right gap.
                    merchantHolder.rvMerchant.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            if (parent.getChildAdapterPosition(view) == 0) {
                                outRect.left = CommonUtils.dp2px(mContext, 16F);
                            }
                            outRect.right = CommonUtils.dp2px(mContext, 7.5F);
                        }
                    });
                    merchantHolder.rvMerchant.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
                }
                // The horizontal strip is always replaced in full, so isAdd has no effect in this
                // mode.
                hostMerchantAdapter.reset(list);
            } else {
                merchantHolder.tvTitle.setVisibility(View.GONE);
                merchantHolder.tvMore.setVisibility(View.GONE);
                merchantHolder.rvMerchant.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackground));
                if (merchantAdapter == null) {
                    merchantAdapter = new MerchantAdapter(mContext);
                    merchantHolder.rvMerchant.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                    merchantHolder.rvMerchant.setAdapter(merchantAdapter);
                    // Gives the first card a 10dp top margin and every card a 10dp bottom gap.
                    merchantHolder.rvMerchant.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            if (parent.getChildAdapterPosition(view) == 0) {
                                outRect.top = CommonUtils.dp2px(mContext, 10F);
                            }
                            outRect.bottom = CommonUtils.dp2px(mContext, 10F);
                        }
                    });
                }
                // Same replace-or-append rule as the doctor list: clear and scroll to the top only
                // for a new result set.
                if (!searchBaseModel.isAdd()) {
                    merchantAdapter.clear();
                }
                merchantAdapter.addAll(searchBaseModel.getListData());
                if (!searchBaseModel.isAdd()) {
                    merchantHolder.rvMerchant.scrollToPosition(0);
                }
            }
        } else if (searchBaseModel.getComponentType() == 1) {
            PostHolder postHolder = (PostHolder) holder;

            if (searchBaseModel.isNeedTitle()) {
                postHolder.tvTitle.setVisibility(View.VISIBLE);
                postHolder.tvMore.setVisibility(View.VISIBLE);
            } else {
                postHolder.tvTitle.setVisibility(View.GONE);
                postHolder.tvMore.setVisibility(View.GONE);
            }

            postHolder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreItemClickListener.onMore(2);
                }
            });

            if (postAdapter == null) {
                postAdapter = new PostAdapter(mContext);
                // Post callbacks: delete does nothing here, follow goes to the server, and opening
                // a post starts PostDetailActivity.
                postAdapter.setOnMoreItemClickListener(new PostAdapter.OnMoreItemClickListener() {
                    @Override
                    public void onDelete(int postPosition) {

                    }

                    @Override
                    public void onFollow(String userId, int userType, boolean followed) {
                        // The follow state is changed locally only after the server reports
                        // success, inside requestFollow.
                        requestFollow(userId, userType, followed);
                    }

                    @Override
                    public void onPostDetail(String postId, int loginOut) {

                        // The loginOut argument is ignored and 0 is always passed as the third
                        // argument.
                        PostDetailActivity.launch((Activity) mContext, postId, 0);
                    }
                });
                postHolder.rvPost.setAdapter(postAdapter);
            }

            // Replace-or-append as in the other list sections; the bottom gaps come from the
            // decoration added in PostHolder.
            if (!searchBaseModel.isAdd()) {
                postAdapter.clear();
            }
            postAdapter.addAll(searchBaseModel.getListData());
            if (!searchBaseModel.isAdd()) {
                postHolder.rvPost.scrollToPosition(0);
            }
        } else if (searchBaseModel.getComponentType() == 5) {
            UserHolder userHolder = (UserHolder) holder;

            if (searchBaseModel.isNeedTitle()) {
                userHolder.tvTitle.setVisibility(View.VISIBLE);
                userHolder.tvMore.setVisibility(View.VISIBLE);
            } else {
                userHolder.tvTitle.setVisibility(View.GONE);
                userHolder.tvMore.setVisibility(View.GONE);
            }

            userHolder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreItemClickListener.onMore(6);
                }
            });

            if (userAdapter == null) {
                userAdapter = new UserAdapter(mContext);
                // Registers an item click handler that takes no action.
                userAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void OnClick(int position) {

                    }
                });
                userHolder.rvUser.setAdapter(userAdapter);
            }

            // Replace-or-append, following the same isAdd rule as posts and doctors.
            if (!searchBaseModel.isAdd()) {
                userAdapter.clear();
            }
            userAdapter.addAll(searchBaseModel.getListData());
            if (!searchBaseModel.isAdd()) {
                userHolder.rvUser.scrollToPosition(0);
            }
        } else if (searchBaseModel.getComponentType() == 2) {
            MomentHolder momentHolder = (MomentHolder) holder;
            momentHolder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreItemClickListener.onMore(3);
                }
            });

            if (searchBaseModel.isNeedTitle()) {
                momentHolder.tvTitle.setVisibility(View.VISIBLE);
                momentHolder.tvMore.setVisibility(View.VISIBLE);
            } else {
                momentHolder.tvTitle.setVisibility(View.GONE);
                momentHolder.tvMore.setVisibility(View.GONE);
            }

            // Unlike the other list sections, a fresh SearchMomentAdapter is made on every bind
            // and reset with the full list, so moments are never appended.
            SearchMomentAdapter searchMomentAdapter = new SearchMomentAdapter(mContext);
            momentHolder.rvMoment.setAdapter(searchMomentAdapter);
            searchMomentAdapter.reset(searchBaseModel.getListData());
        }
    }

    /**
     * Dispatches on the module's mark string, and getMark must not be null since equals is called
     * on it. Known marks open native screens or call the listener; any other mark falls through to
     * a web page built from getUrl.
     */
    private void onModuleClick(ModuleModel moduleModel) {
        if (moduleModel.getMark().equals("bloodsugar")) {
            BaseActivity.launch(mContext, BloodSugarActivity.class);
        } else if (moduleModel.getMark().equals("monitor")) {
            BaseActivity.launch(mContext, GuardActivity.class);
        } else if (moduleModel.getMark().equals("accompany")) {

            // A hospitalId of -1 means none is chosen yet, so the listener is asked to pick one;
            // otherwise the stored id goes straight to AccompanyActivity.
            if (MainActivity.hospitalId == -1) {
                if (onMoreItemClickListener != null) {
                    onMoreItemClickListener.onSelectAccompanyHospital();
                }
            } else {
                AccompanyActivity.launch(mContext, MainActivity.hospitalId);
            }

        } else if (moduleModel.getMark().equals("weight-manager") || moduleModel.getMark().equals("weight-manage")) {
            if (UserSession.getInstance().hasWeightInfo) {
                BaseActivity.launch(mContext, WeightActivity.class);
            } else {
                BaseActivity.launch(mContext, WeightRecordActivity.class);
            }
        } else if (moduleModel.getMark().equals("fetal-music")) {

            // Uses the three-argument launch with 0x26, which needs mContext to be a BaseActivity.
            BaseActivity.launch((BaseActivity) mContext, MusicActivity.class, 0x26);

        } else if (moduleModel.getMark().equals("surround-shop")) {
            BaseActivity.launch(mContext, MerchantActivity.class);
        } else if (moduleModel.getMark().equals("circle") || moduleModel.getMark().equals("health")) {
            if (onMoreItemClickListener != null) {
                onMoreItemClickListener.onSwitchFragment(moduleModel.getMark());
            }
        } else if (moduleModel.getMark().equals("inquiry")) {
            BaseActivity.launch(mContext, InquiryActivity.class);
        } else if (moduleModel.getMark().equals("preg-calendar")) {
            BaseActivity.launch(mContext, PregnantCalendarActivity.class);
        } else if (moduleModel.getMark().equals("article?id=1")) {
            BaseActivity.launch(mContext, PregnantKnowledgeActivity.class);
        } else if (moduleModel.getMark().equals("baby-diary")) {
            BaseActivity.launch(mContext, GrowthDiaryActivity.class);
        } else if (moduleModel.getMark().equals("vaccine")) {
            BaseActivity.launch(mContext, VaccineActivity.class);
        } else if (moduleModel.getMark().equals("file-strategy")) {
            BaseActivity.launch(mContext, RecordingActivity.class);
        } else if (moduleModel.getMark().equals("weight-prediction")) {
            BaseActivity.launch(mContext, BabyWeightActivity.class);
        } else {
            // A URL containing "http" anywhere is opened as is. A relative one such as "/a?b=1"
            // becomes H5_PAGE_URL + "/a?b=1&closeWindow=true", while "/a" becomes H5_PAGE_URL +
            // "/a?closeWindow=true", so closeWindow is always joined with the right separator.
            if (moduleModel.getUrl().contains("http")) {
                JSWebViewActivity.launch(mContext, moduleModel.getUrl());
            } else if (moduleModel.getUrl().contains("?")) {
                JSWebViewActivity.launch(mContext, MainActivity.H5_PAGE_URL + moduleModel.getUrl() + "&closeWindow=true");
            } else {
                JSWebViewActivity.launch(mContext, MainActivity.H5_PAGE_URL + moduleModel.getUrl() + "?closeWindow=true");
            }
        }
    }

    /**
     * Shows a loading dialog and sends user_type and follow_user_id to the follow endpoint. On
     * success it sets the followed flag on every cached post whose author matches userId, so all
     * posts by that author change at once; otherwise it shows the server's msg or a timeout toast.
     */
    private void requestFollow(String userId, int userType, boolean followed) {
        DialogUtils.showLoadingDialog(mContext, R.string.waiting);
        HttpManager.request(ApiUrls.FOLLOW_USER, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // On network failure the dialog is closed and a generic timeout toast is shown.
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String response) {
                if (postAdapter == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new SafeJSONObject(response);
                    if (jsonObject.optBoolean("success")) {

                        // Unchecked cast; it relies on PostAdapter holding MomentDetailModel
                        // items, which is what getUserId and setFollow are called on.
                        List<MomentDetailModel> list = (List<MomentDetailModel>) postAdapter.getItems();
                        for (MomentDetailModel model : list) {
                            if (model.getUserId().equals(userId)) {
                                model.setFollow(followed);
                            }
                        }
                        // A full refresh, because any number of rows may have changed.
                        postAdapter.notifyDataSetChanged();
                    } else {
                        // A non-empty server message is shown in preference to the generic timeout
                        // text.
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(mContext, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed is reported the same way as a timeout.
                    DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // In the finally block so the dialog closes after every parsed-or-failed
                    // success response.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("user_type", userType),
                new RequestParam("follow_user_id", userId)
        ).toString(), true);
    }

    /**
     * Asks the server for the accompany hospital. On failure it opens the hospital selection web
     * page. On success with data it stores hospital_id and opens url with that id; url is joined
     * with "?", so it must not carry a query of its own.
     */
    private void requestHospitalId(String url) {
        DialogUtils.showLoadingDialog(mContext, R.string.waiting);
        HttpManager.request(ApiUrls.ACCOMPANY_HOSPITAL, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();

                // Falls back to letting the user choose a hospital on the web page.
                JSWebViewActivity.launch(mContext, MainActivity.H5_PAGE_URL + "/accompany/select-hospital?closeWindow=true");
            }

            @Override
            public void onSuccess(String response) {
                boolean opened = false;
                try {
                    JSONObject jsonObject = new SafeJSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 != null) {

                            // Written to the static field that onModuleClick reads for the
                            // accompany mark; optInt gives 0 if hospital_id is absent.
                            MainActivity.hospitalId = jsonObject1.optInt("hospital_id");

                            JSWebViewActivity.launch(mContext, MainActivity.H5_PAGE_URL + url + "?hospital_id=" + MainActivity.hospitalId + "&closeWindow=true");
                            opened = true;

                        }
                    }
                } catch (JSONException e) {
                    // handled by the finally block below
                } finally {

                    // This runs after parse errors too, so AccompanyActivity opens whenever
                    // hospitalId is not -1, unless the web page above was launched.
                    DialogUtils.cancelLoadingDialog();
                    if (!opened && MainActivity.hospitalId != -1) {
                        AccompanyActivity.launch(mContext, MainActivity.hospitalId);
                    }
                }
            }
        }, new RequestBody().toString(), true);
    }


    /**
     * Should be set before rows bind, so that the more links and module taps have somewhere to
     * report.
     */
    public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
        this.onMoreItemClickListener = onMoreItemClickListener;
    }


    /**
     * Callbacks for actions this adapter cannot handle itself, because they belong to the hosting
     * screen.
     */
    public interface OnMoreItemClickListener {
        /**
         * Receives a section code rather than a list position: 2 posts, 3 moments, 4 merchants, 5
         * doctors, 6 users, 7 tools.
         */
        void onMore(int position);

        /**
         * Called when the accompany module is tapped and MainActivity.hospitalId is still -1.
         */
        void onSelectAccompanyHospital();

        /**
         * Receives the module mark "circle" or "health" as the target id.
         */
        void onSwitchFragment(String targetId);

    }


    /**
     * The holders are inner classes so that their constructors can use mContext for layout
     * managers and dp values.
     */
    public class ModuleHolder extends ViewHolder {


        ExViewPager vpModule;

        public ModuleHolder(@NonNull View itemView) {
            super(itemView);
            vpModule = itemView.findViewById(R.id.vpModule);

        }
    }

    public class ToolHolder extends ViewHolder {

        TextView tvTitle;
        ExViewPager vpTool;
        TextView tvMore;

        public ToolHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            vpTool = itemView.findViewById(R.id.vpTool);
            tvMore = itemView.findViewById(R.id.tvMore);

            // Fake bold makes the section title bold without needing a bold typeface; every titled
            // holder does the same.
            tvTitle.getPaint().setFakeBoldText(true);

        }
    }

    public class DoctorHolder extends ViewHolder {

        TextView tvTitle;
        RecyclerView rvDoctor;
        TextView tvMore;

        public DoctorHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            rvDoctor = itemView.findViewById(R.id.rvDoctor);
            tvMore = itemView.findViewById(R.id.tvMore);

            tvTitle.getPaint().setFakeBoldText(true);
            // The vertical layout manager is set once per holder, so onBindViewHolder only has to
            // attach the adapter.
            rvDoctor.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        }
    }

    public class MerchantHolder extends ViewHolder {

        RecyclerView rvMerchant;
        TextView tvTitle;
        TextView tvMore;

        public MerchantHolder(@NonNull View itemView) {
            super(itemView);
            rvMerchant = itemView.findViewById(R.id.rvMerchant);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMore = itemView.findViewById(R.id.tvMore);
            tvTitle.getPaint().setFakeBoldText(true);
        }
    }

    public class PostHolder extends ViewHolder {

        RecyclerView rvPost;
        TextView tvTitle;
        TextView tvMore;

        public PostHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMore = itemView.findViewById(R.id.tvMore);
            rvPost = itemView.findViewById(R.id.rvPost);
            tvTitle.getPaint().setFakeBoldText(true);
            rvPost.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            rvPost.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every post except the last gets a 10dp bottom gap; the item count is read
                    // from the adapter at layout time, so appended pages move the gap along.
                    if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = CommonUtils.dp2px(mContext, 10F);
                    }
                }
            });
        }
    }

    public class MomentHolder extends ViewHolder {

        RecyclerView rvMoment;
        TextView tvTitle;
        TextView tvMore;

        public MomentHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMore = itemView.findViewById(R.id.tvMore);
            rvMoment = itemView.findViewById(R.id.rvMoment);
            tvTitle.getPaint().setFakeBoldText(true);
            rvMoment.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        }
    }

    public class UserHolder extends ViewHolder {

        RecyclerView rvUser;
        TextView tvTitle;
        TextView tvMore;

        public UserHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMore = itemView.findViewById(R.id.tvMore);
            rvUser = itemView.findViewById(R.id.rvUser);
            tvTitle.getPaint().setFakeBoldText(true);
            rvUser.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        }
    }

    /**
     * Serves a fixed list of prebuilt views. instantiateItem adds the view and returns it as its
     * own key, isViewFromObject compares by identity, and destroyItem removes it again. The views
     * must have no parent when they are handed in, which holds because they are inflated with a
     * null root.
     */
    public class HostPagerAdapter extends PagerAdapter {

        private List<View> listView;

        public HostPagerAdapter(List<View> listView) {
            this.listView = listView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(listView.get(position));
        }

        @Override
        public int getCount() {
            // The page count is fixed when the adapter is built, since the list is only set in the
            // constructor.
            return listView.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(listView.get(position));
            return listView.get(position);
        }
    }

}
