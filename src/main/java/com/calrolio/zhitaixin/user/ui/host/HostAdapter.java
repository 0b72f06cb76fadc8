/*
 * Shows a home screen as a RecyclerView list of HostBaseModel sections, where each model's
 * component type selects both the layout created in onCreateViewHolder and the binding branch run
 * in onBindViewHolder. The grid-like sections split their ModuleModel list into fixed-size pages,
 * and each page is built as a view with its own inner RecyclerView. Those page views go to a
 * HostPagerAdapter that backs a ViewPager. Taps on grid cells and banners go through
 * onModuleClick, which maps a model's mark to an activity or builds an H5 page URL. Actions that
 * need the host screen (picking a city, choosing an accompany hospital, switching the bottom
 * fragment) go to the OnMoreItemClickedListener registered through setOnMoreItemClickedListener.
 */
package com.calrolio.zhitaixin.user.ui.host;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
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
import com.calrolio.zhitaixin.user.ui.inquiry.InquiryActivity;
import com.calrolio.zhitaixin.user.ui.merchant.MerchantActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.babyweight.BabyWeightActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.calendar.PregnantCalendarActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.growth.GrowthDiaryActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.knowledge.PregnantKnowledgeActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.music.MusicActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.recording.RecordingActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.vaccine.VaccineActivity;
import com.calrolio.zhitaixin.user.ui.search.SearchActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.ExViewPager;
import com.calrolio.zhitaixin.user.widget.NoScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import city.CityManager;
import session.UserSession;

import api.ApiUrls;

/**
 * The item list lives in BaseAdapter, and getItemViewType and onBindViewHolder cast every item to
 * HostBaseModel, so only that model type may be added.
 */
public class HostAdapter extends BaseAdapter {

    /**
     * Used for inflation, dp conversion and activity launches; the search, monitor and fetal-music
     * paths cast it to Activity or BaseActivity, so it must be an activity context there.
     */
    private Context                   mContext;
    /**
     * Null until setOnMoreItemClickedListener is called; the accompany and circle/health paths
     * check it for null before calling it.
     */
    private OnMoreItemClickedListener onMoreItemClickedListener;

    public HostAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the component type itself, so the numeric codes tested in
        // onCreateViewHolder and onBindViewHolder must match the codes the models carry.
        return ((HostBaseModel) getItem(position)).getComponentType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HostBaseModel bean = (HostBaseModel) getItem(position);
        // A hidden item still gets a holder, but it is collapsed to GONE and binding stops here.
        if (!bean.isShow()) {
            holder.itemView.setVisibility(View.GONE);
            return;
        } else {
            // Holders are recycled, so a holder last used for a hidden item would stay GONE
            // without this reset.
            holder.itemView.setVisibility(View.VISIBLE);
        }

        if (bean.getComponentType() == 8) {
            //搜索框
            SearchHolder searchHolder = (SearchHolder) holder;
            // Setting a new listener on each bind replaces the one left by the previous item, so
            // no listener from an earlier bind stays attached.
            searchHolder.etSearch.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only the finger lift opens SearchActivity for a result, so a scroll gesture
                    // that starts on the field does not open it. Returning false still lets the
                    // EditText handle the touch normally.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        BaseActivity.launch((Activity) mContext, SearchActivity.class, MainActivity.REQUEST_CODE_SEARCH);
                        ((SearchHolder) holder).etSearch.clearFocus();
                    }
                    return false;
                }
            });
            // The city name is read from the CityManager singleton at bind time, so a new city
            // shows only after this item is bound again.
            searchHolder.tvCity.setText(CityManager.getInstance().cityName);
            searchHolder.tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreItemClickedListener.onSelectCity();
                }
            });
        } else if (bean.getComponentType() == 1) {
            ModuleHolder moduleHolder = (ModuleHolder) holder;
            List<View> listView = new ArrayList<>();
            final List<ModuleModel> listModule = bean.getListData();
            // size is the index of the last page of four. For example, 9 modules give (9-1)/4 = 2,
            // so pages 0..2 hold 4, 4 and 1 items. An empty list gives (0-1)/4 = 0 because Java
            // integer division truncates toward zero, which yields one empty page.
            int size = (listModule.size() - 1) / 4;
            for (int i = 0; i <= size; i++) {
                // n is captured so the click listener can turn a page-local position back into an
                // index in the full list.
                final int n = i;
                View view = LayoutInflater.from(mContext)
                                          .inflate(R.layout.layout_module_view, null, false);
                RecyclerView rvModule = view.findViewById(R.id.rvModule);
                BaseAdapter<ModuleAdapter.ModuleItemHolder> adapter = new ModuleAdapter(mContext);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void OnClick(int position) {
                        // With page n of four items, position p maps to list index n*4+p, so page
                        // 2, position 0 is module 8.
                        ModuleModel model = listModule.get(n * 4 + position);
                        onModuleClick(model);
                    }
                });
                // The last page takes whatever remains, because the end index (i+1)*4 could pass
                // the list size and make subList throw.
                if (i == size) {
                    adapter.addAll(listModule.subList(i * 4, listModule.size()));
                } else {
                    adapter.addAll(listModule.subList(i * 4, (i + 1) * 4));
                }
                rvModule.setAdapter(adapter);
                rvModule.setLayoutManager(new GridLayoutManager(mContext, 4));
                listView.add(view);
            }
            // A new pager adapter is built on every bind, so the pages always match the current
            // model.
            HostPagerAdapter pagerAdapter = new HostPagerAdapter(listView);
            moduleHolder.vpModule.setAdapter(pagerAdapter);
        } else if (bean.getComponentType() == 3) {
            final DoctorHolder doctorHolder = (DoctorHolder) holder;
            if (!CommonUtils.isEmpty(bean.getTitle())) {
                doctorHolder.tvTitle.setText(bean.getTitle());
            }
            doctorHolder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.launch(mContext, InquiryActivity.class);
                }
            });
            List<View> listView = new ArrayList<>();
            final List<ModuleModel> listModule = bean.getListData();
            // A section without a page size (0) shows one doctor per page.
            int pageSize = Math.max(1, bean.getPageSize());
            // For example, 5 doctors with pageSize 2 give size (5-1)/2 = 2, so pages 0..2 hold 2,
            // 2 and 1 doctor.
            int size = (listModule.size() - 1) / pageSize;
            for (int i = 0; i <= size; i++) {
                View view = LayoutInflater.from(mContext)
                                          .inflate(R.layout.layout_doctor_view, null, false);
                NoScrollRecyclerView rvModule = view.findViewById(R.id.rvDoctor);
                BaseAdapter<StarDoctorAdapter.DoctorHolder> adapter = new StarDoctorAdapter(
                        mContext);
                if (i == size) {
                    adapter.addAll(listModule.subList(i * pageSize, listModule.size()));
                } else {
                    adapter.addAll(listModule.subList(i * pageSize, (i + 1) * pageSize));
                }
                rvModule.setAdapter(adapter);
                rvModule.setLayoutManager(
                        new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                listView.add(view);
            }
            // The pager height is fixed for a full page of pageSize rows, so a shorter last page
            // keeps the same height.
            ViewGroup.LayoutParams layoutParams = doctorHolder.vpDoctor.getLayoutParams();
            //计算包含高度
            int h = CommonUtils.dp2px(mContext, 123.5f) * pageSize;
            layoutParams.height = CommonUtils.dp2px(mContext, 20f) + h;

            HostPagerAdapter pagerAdapter = new HostPagerAdapter(listView);
            doctorHolder.vpDoctor.setAdapter(pagerAdapter);
        } else if (bean.getComponentType() == 7) {
            final ToolHolder doctorHolder = (ToolHolder) holder;
            if (!CommonUtils.isEmpty(bean.getTitle())) {
                doctorHolder.tvTitle.setText(bean.getTitle());
            }
            List<View> listView = new ArrayList<>();
            final List<ModuleModel> listModule = bean.getListData();
            // Tool pages hold eight items laid out in a four-column grid, which makes two rows per
            // page.
            int size = (listModule.size() - 1) / 8;
            // The height depends on the total item count, not on a single page. More than 4 tools
            // reserve two rows (182dp) on every page, including a last page that holds one row.
            if(listModule.size()>4){
                doctorHolder.vpTool.getLayoutParams().height = CommonUtils.dp2px(mContext, 182f);
            }else{
                doctorHolder.vpTool.getLayoutParams().height = CommonUtils.dp2px(mContext, 102.5f);
            }

            for (int i = 0; i <= size; i++) {
                // n lets the listener below turn a page-local position into the list index
                // n*8+position; for example, page 1, position 3 is tool 11.
                final int n = i;
                View view = LayoutInflater.from(mContext)
                                          .inflate(R.layout.layout_doctor_view, null, false);
                RecyclerView rvModule = view.findViewById(R.id.rvDoctor);
                BaseAdapter<ToolAdapter.ModuleItemHolder> adapter = new ToolAdapter(mContext);
                if (i == size) {
                    adapter.addAll(listModule.subList(i * 8, listModule.size()));
                } else {
                    adapter.addAll(listModule.subList(i * 8, (i + 1) * 8));
                }

                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void OnClick(int position) {
                        ModuleModel model = listModule.get(n * 8 + position);
                        onModuleClick(model);
                    }
                });

                rvModule.setAdapter(adapter);
                rvModule.setLayoutManager(new GridLayoutManager(mContext, 4));
                // Each page has a new RecyclerView, so this decoration is added once per list and
                // does not stack across binds.
                rvModule.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                               RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Adapter positions 4 to 7 give 1 when divided by 4, so only the second
                        // row gets a 15dp top gap that separates the two rows.
                        if (parent.getChildAdapterPosition(view) / 4 == 1) {
                            outRect.top = CommonUtils.dp2px(mContext, 15f);
                        }
                    }
                });
                listView.add(view);
            }

            HostPagerAdapter pagerAdapter = new HostPagerAdapter(listView);
            doctorHolder.vpTool.setAdapter(pagerAdapter);
        } else if (bean.getComponentType() == 5) {
            // Banners are not grouped; each image becomes its own pager page.
            final BannerHolder bannerHolder = (BannerHolder) holder;
            List<View> listView = new ArrayList<>();
            List<ModuleModel> listImg = bean.getListData();
            for (int i = 0; i < listImg.size(); i++) {
                View view = LayoutInflater.from(mContext)
                                          .inflate(R.layout.layout_banner_view, null, false);
                SimpleDraweeView ivImage = view.findViewById(R.id.ivImage);
                final ModuleModel moduleModel = listImg.get(i);
                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each page captures its own moduleModel, so a tap on a banner opens that
                        // banner's target through onModuleClick.
                        onModuleClick(moduleModel);
                    }
                });
                ivImage.setImageURI(moduleModel.getImage());
                listView.add(view);
            }
            final HostPagerAdapter pagerAdapter = new HostPagerAdapter(listView);
            bannerHolder.vpBanner.setAdapter(pagerAdapter);
            // The runnable is created once per holder and is kept in the holder, so a later bind
            // does not start a second auto-scroll loop. Because the runnable reads the pager's
            // current adapter each time it runs, it follows the newest banner set.
            if (bannerHolder.runnable == null) {
                bannerHolder.runnable = new Runnable() {
                    @Override
                    public void run() {
                        //自动轮播
                        if (bannerHolder.vpBanner != null) {
                            int n = bannerHolder.vpBanner.getCurrentItem();
                            n++;
                            // The index wraps to the first page after the last one. For example,
                            // with 3 banners the order is 0, 1, 2, 0.
                            if (n >= bannerHolder.vpBanner.getAdapter().getCount()) {
                                n = 0;
                            }
                            bannerHolder.vpBanner.setCurrentItem(n);
                        }
                        // The runnable reposts itself every 5 seconds, so the loop keeps running
                        // for as long as the holder's pager exists.
                        bannerHolder.vpBanner.postDelayed(this, 5 * 1000);
                    }
                };
                bannerHolder.vpBanner.postDelayed(bannerHolder.runnable, 5 * 1000);
            }

        } else if (bean.getComponentType() == 9) {
            MerchantHolder merchantHolder = (MerchantHolder) holder;
            merchantHolder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "all stores" link opens a fixed H5 page, with closeWindow=true added to
                    // its query.
                    JSWebViewActivity.launch(mContext,
                            MainActivity.H5_PAGE_URL + "/surround-shop/all-store?closeWindow=true");
                }
            });
            List list = bean.getListData();
            BaseAdapter<HostMerchantAdapter.MerchantHolder> adapter = new HostMerchantAdapter(
                    mContext);
            // Merchants are shown in one horizontal list without paging; the gaps between items
            // come from the decoration added in MerchantHolder.
            adapter.addAll(list);
            merchantHolder.rvMerchant.setAdapter(adapter);
            merchantHolder.rvMerchant.setLayoutManager(new LinearLayoutManager(merchantHolder.rvMerchant.getContext(), LinearLayoutManager.HORIZONTAL, false));
        } else if (bean.getComponentType() == 10) {
            HospitalHolder hospitalHolder = (HospitalHolder) holder;
            // This section reads its single payload from getData() instead of getListData(), and
            // the payload must be a HostHospitalModel for this cast to succeed. Only the name is
            // bound here.
            HostHospitalModel hostHospitalModel = (HostHospitalModel) bean.getData();
            hospitalHolder.tvTitle.setText(hostHospitalModel.getName());
        } else if (bean.getComponentType() == 11) {
            PregnantSchoolHolder pregnantSchoolHolder = (PregnantSchoolHolder) holder;
            pregnantSchoolHolder.tvTitle.setText(bean.getTitle());
            BaseAdapter<PregnantSchoolAdapter.PregnantSchoolHolder> adapter = new PregnantSchoolAdapter(
                    mContext);
            // School entries are placed in a three-column grid in one RecyclerView, with no
            // paging.
            adapter.reset(bean.getListData());
            pregnantSchoolHolder.rvSchool.setAdapter(adapter);
            pregnantSchoolHolder.rvSchool.setLayoutManager(new GridLayoutManager(mContext, 3));
        } else if (bean.getComponentType() == 12) {
            // Pages work as in the module section (four items per page, index n*4+position), but
            // the cells use ToolAdapter and the page layout is shared with the doctor section.
            final LibraryHolder libraryHolder = (LibraryHolder) holder;
            if (!CommonUtils.isEmpty(bean.getTitle())) {
                libraryHolder.tvTitle.setText(bean.getTitle());
            }
            List<View> listView = new ArrayList<>();
            final List<ModuleModel> listModule = bean.getListData();
            int size = (listModule.size() - 1) / 4;
            for (int i = 0; i <= size; i++) {
                final int n = i;
                View view = LayoutInflater.from(mContext)
                                          .inflate(R.layout.layout_doctor_view, null, false);
                RecyclerView rvModule = view.findViewById(R.id.rvDoctor);
                BaseAdapter<ToolAdapter.ModuleItemHolder> adapter = new ToolAdapter(mContext);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void OnClick(int position) {
                        ModuleModel model = listModule.get(n * 4 + position);
                        onModuleClick(model);
                    }
                });
                // As in the module section, the last page takes the remainder so that subList does
                // not run past the end of the list.
                if (i == size) {
                    adapter.addAll(listModule.subList(i * 4, listModule.size()));
                } else {
                    adapter.addAll(listModule.subList(i * 4, (i + 1) * 4));
                }
                rvModule.setAdapter(adapter);
                rvModule.setLayoutManager(new GridLayoutManager(mContext, 4));
                rvModule.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                               RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                    }
                });
                listView.add(view);
            }
            HostPagerAdapter pagerAdapter = new HostPagerAdapter(listView);
            libraryHolder.vpModule.setAdapter(pagerAdapter);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Each code maps to one layout. Any code not listed here returns null, so the models may
        // only carry these codes.
        if (viewType == 8) {
            return new SearchHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.layout_title_search, parent,
                            false));
        } else if (viewType == 1) {
            return new ModuleHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.layout_module, parent, false));
        } else if (viewType == 3) {
            return new DoctorHolder(LayoutInflater.from(mContext)
                                                  .inflate(R.layout.layout_star_doctor, parent,
                                                          false));
        } else if (viewType == 7) {
            return new ToolHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_tool, parent,
                    false));
        } else if (viewType == 5) {
            return new BannerHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.layout_banner, parent, false));
        } else if (viewType == 6) {
            // Type 6 is a blank spacer with no binding branch, so onBindViewHolder only sets its
            // visibility.
            return new RecyclerView.ViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.layout_blank, parent, false)) {
            };
        } else if (viewType == 9) {
            return new MerchantHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.layout_merchant, parent, false));
        } else if (viewType == 10) {
            return new HospitalHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.layout_hospital, parent, false));
        } else if (viewType == 11) {
            return new PregnantSchoolHolder(LayoutInflater.from(mContext)
                                                          .inflate(R.layout.layout_pregnant_school,
                                                                  parent, false));
        } else if (viewType == 12) {
            return new LibraryHolder(LayoutInflater.from(mContext)
                                                   .inflate(R.layout.layout_module_library, parent,
                                                           false));
        }

        return null;
    }

    public class ModuleHolder extends RecyclerView.ViewHolder {
        /**
         * Receives a new HostPagerAdapter of module pages on each bind.
         */
        ExViewPager vpModule;

        public ModuleHolder(View itemView) {
            super(itemView);
            vpModule = itemView.findViewById(R.id.vpModule);
        }
    }

    public class SearchHolder extends RecyclerView.ViewHolder {
        TextView  tvCity;
        EditText etSearch;

        public SearchHolder(View itemView) {
            super(itemView);
            tvCity = itemView.findViewById(R.id.tvCity);
            etSearch = itemView.findViewById(R.id.etSearch);
        }
    }

    public class ToolHolder extends RecyclerView.ViewHolder {
        TextView     tvTitle;
        ExViewPager vpTool;

        public ToolHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            vpTool = itemView.findViewById(R.id.vpTool);
            // The title is drawn with fake bold on the paint, so it stays bold whatever typeface
            // the layout sets.
            tvTitle.getPaint().setFakeBoldText(true);
        }
    }

    public class LibraryHolder extends RecyclerView.ViewHolder {
        TextView     tvTitle;
        ExViewPager vpModule;

        public LibraryHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            vpModule = itemView.findViewById(R.id.vpModule);
            tvTitle.getPaint().setFakeBoldText(true);
        }
    }

    public class PregnantSchoolHolder extends RecyclerView.ViewHolder {
        TextView     tvTitle;
        RecyclerView rvSchool;

        public PregnantSchoolHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            rvSchool = itemView.findViewById(R.id.rvSchool);
            tvTitle.getPaint().setFakeBoldText(true);
        }
    }

    public class HospitalHolder extends RecyclerView.ViewHolder {
        TextView     tvTitle;
        /**
         * Looked up here, but the type 10 bind branch sets only tvTitle.
         */
        TextView     tvSwitch;
        RecyclerView rvModule;

        public HospitalHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSwitch = itemView.findViewById(R.id.tvSwitch);
            rvModule = itemView.findViewById(R.id.rvModule);
        }
    }

    public class MerchantHolder extends RecyclerView.ViewHolder {
        TextView     tvTitle;
        TextView     tvMore;
        RecyclerView rvMerchant;

        public MerchantHolder(View itemView) {
            super(itemView);
            rvMerchant = itemView.findViewById(R.id.rvMerchant);
            // Added once in the constructor, so the gaps do not stack when the holder is bound
            // again. The first merchant gets a 16dp left inset, and every merchant gets a 7.5dp
            // right gap.
            rvMerchant.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                           RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.left = CommonUtils.dp2px(mContext, 16f);
                    }
                    outRect.right = CommonUtils.dp2px(mContext, 7.5f);
                }
            });
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMore = itemView.findViewById(R.id.tvMore);
            tvTitle.getPaint().setFakeBoldText(true);
        }
    }

    public class BannerHolder extends RecyclerView.ViewHolder {
        ViewPager vpBanner;
        /**
         * Holds the auto-scroll task for the life of the holder; while it is non-null,
         * onBindViewHolder does not post a new task.
         */
        Runnable  runnable;

        public BannerHolder(View itemView) {
            super(itemView);
            vpBanner = itemView.findViewById(R.id.vpBanner);
        }
    }

    public class DoctorHolder extends RecyclerView.ViewHolder {
        TextView     tvTitle;
        TextView     tvMore;
        ExViewPager vpDoctor;

        public DoctorHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            vpDoctor = itemView.findViewById(R.id.vpDoctor);
            tvMore = itemView.findViewById(R.id.tvMore);
            tvTitle.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * Serves prebuilt page views. instantiateItem adds the view at that position and returns the
     * same view as the page key, which is why isViewFromObject can compare by identity.
     * destroyItem removes that view from the container.
     */
    public class HostPagerAdapter extends PagerAdapter {
        private List<View> listView;

        public HostPagerAdapter(List<View> listView) {
            this.listView = listView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept in listView after removal, so the same view object can be added again
            // when the user swipes back.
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
     * Checks the mark against known screens in order. The first test ignores case, and all later
     * tests match exactly. If no mark matches, the URL decides: a URL that contains "http" opens
     * as-is, and any other URL is appended to H5_PAGE_URL with closeWindow=true added.
     */
    private void onModuleClick(ModuleModel model) {
        if (model.getMark().equalsIgnoreCase("bloodsugar")) {
            //血糖
            BaseActivity.launch(mContext, BloodSugarActivity.class);
        } else if (model.getMark().equals("monitor")) {
            //监护
            BaseActivity.launch((BaseActivity) mContext, GuardActivity.class, MainActivity.REQUEST_CODE_GUARD);
        } else if (model.getMark().equals("accompany")) {
            // A hospitalId of -1 means no hospital is chosen yet, so the host is asked to pick
            // one; any other value opens AccompanyActivity for that hospital directly.
            if(MainActivity.hospitalId == -1){
                //陪诊
                if (onMoreItemClickedListener != null) {
                    onMoreItemClickedListener.onSelectAccompanyHospital();
                }
            }else{
                AccompanyActivity.launch(mContext,MainActivity.hospitalId );
            }
        } else if (model.getMark().equals("weight-manager") || model.getMark().equals("weight-manage")) {
            //体重管理
            if(UserSession.getInstance().hasWeightInfo){
                BaseActivity.launch(mContext, WeightActivity.class);
            }else{
                BaseActivity.launch(mContext, WeightRecordActivity.class);
            }

        } else if (model.getMark().equals("fetal-music")) {
            //胎教音乐
            BaseActivity.launch((BaseActivity) mContext, MusicActivity.class, MainActivity.REQUEST_CODE_MUSIC);
        } else if (model.getMark().equals("surround-shop")) {
            //周边商家
            BaseActivity.launch(mContext, MerchantActivity.class);
        } else if (model.getMark().equals("circle") || model.getMark().equals("health")) {
            //切换底部Fragment
            if (onMoreItemClickedListener != null) {
                // Circle and health are bottom tabs, so the mark is passed to the host, which
                // switches the fragment.
                onMoreItemClickedListener.onSwitchFragment(model.getMark());
            }
        } else if (model.getMark().equals("inquiry")) {
            //问诊
            BaseActivity.launch(mContext, InquiryActivity.class);
        } else if (model.getMark().equals("preg-calendar")) {
            //孕期日历
            BaseActivity.launch(mContext, PregnantCalendarActivity.class);
        } else if (model.getMark().equals("article?id=1")) {
            //孕期知识
            BaseActivity.launch(mContext, PregnantKnowledgeActivity.class);
        } else if (model.getMark().equals("baby-diary")) {
            //成长日记
            BaseActivity.launch(mContext, GrowthDiaryActivity.class);
        } else if (model.getMark().equals("vaccine")) {
            //疫苗
            BaseActivity.launch(mContext, VaccineActivity.class);
        } else if (model.getMark().equals("file-strategy")) {
            //录音档案
            BaseActivity.launch(mContext, RecordingActivity.class);
        } else if (model.getMark().equals("weight-prediction")) {
            //宝宝体重预测
            BaseActivity.launch(mContext, BabyWeightActivity.class);
        } else if(model.getUrl().contains("http") ) {
            //完整链接直接打开
            JSWebViewActivity.launch(mContext, model.getUrl());
        }else {
            // The separator depends on whether the URL already has a query. For example, "/a?id=3"
            // becomes H5_PAGE_URL + "/a?id=3&closeWindow=true", and "/a" becomes H5_PAGE_URL +
            // "/a?closeWindow=true".
            if(model.getUrl().contains("?")){
                JSWebViewActivity.launch(mContext, MainActivity.H5_PAGE_URL + model.getUrl() + "&closeWindow=true");
            }else{
                JSWebViewActivity.launch(mContext, MainActivity.H5_PAGE_URL + model.getUrl() + "?closeWindow=true");
            }

        }
    }

    /**
     * Shows a loading dialog while the user's hospital is fetched, then opens the H5 page at url
     * with hospital_id and closeWindow added. The "?" is appended directly, so url must not
     * already contain a query.
     */
    private void requestHospitalId(final String url){
        DialogUtils.showLoadingDialog(mContext, R.string.waiting);
        HttpManager.request(ApiUrls.USER_HOSPITAL, new MainThreadResponseHandler() {

                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        SafeJSONObject jsonObject = new SafeJSONObject(response);
                                        // The page opens only when the response has success true
                                        // and a data object; in all other cases hospitalId keeps
                                        // its prior value.
                                        if (jsonObject.optBoolean("success")) {
                                            JSONObject dataObject = jsonObject.optJSONObject("data");
                                            if (dataObject != null) {
                                                // If hospital_id is missing from data, optInt
                                                // returns 0, and that 0 is stored.
                                                MainActivity.hospitalId = dataObject.optInt("hospital_id");
                                                JSWebViewActivity.launch(mContext, MainActivity.H5_PAGE_URL +
                                                        url+"?" +
                                                        "hospital_id="+MainActivity.hospitalId+"&closeWindow=true");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // 解析失败时由finally处理
                                    }finally{
                                        // The finally block runs after success, after a parse
                                        // failure and after an unsuccessful response, so the
                                        // dialog is always dismissed on this callback. If
                                        // hospitalId is still -1, the hospital selection page
                                        // opens.
                                        DialogUtils.cancelLoadingDialog();
                                        if(MainActivity.hospitalId==-1){
                                            JSWebViewActivity.launch(mContext, MainActivity.H5_PAGE_URL + "/accompany/select-hospital?closeWindow=true");
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e, String errorResponse) {
                                    DialogUtils.cancelLoadingDialog();
                                    // On a network failure, hospitalId is left unchanged and the
                                    // user is sent straight to hospital selection.
                                    JSWebViewActivity.launch(mContext, MainActivity.H5_PAGE_URL + "/accompany/select-hospital?closeWindow=true");
                                }
                            },
                new RequestBody().toString(), true);
    }

    /**
     * Replaces any earlier listener; only one host receives these callbacks.
     */
    public void setOnMoreItemClickedListener(OnMoreItemClickedListener onMoreItemClickedListener) {
        this.onMoreItemClickedListener = onMoreItemClickedListener;
    }

    /**
     * Callbacks for actions the adapter passes to its host: picking a city from the search bar,
     * choosing a hospital before accompany, and switching the bottom tab for a circle or health
     * mark.
     */
    public interface OnMoreItemClickedListener {
        void onSelectCity();

        void onSelectAccompanyHospital();

        void onSwitchFragment(String mark);
    }
}
