package com.calrolio.zhitaixin.user.ui.moment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.moment.category.MomentCategoryFragment;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.DynamicFragment;
import com.calrolio.zhitaixin.user.ui.moment.message.MessageFragment;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserCenterFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.ApiUrls;

/**
 * The community tab: followed posts, circles by category, private messages and the signed-in
 * user's own centre, one page each, with a dot on the centre's tab while interaction messages are
 * unread.
 */
public class MomentFragment extends BaseFragment {
    public static final int PAGE_DYNAMIC = 0;
    public static final int PAGE_USER_CENTER = 3;

    /**
     * What the pages ask of their host.
     */
    public interface OnFragmentSwitchListener {
        void setCurrentItem(int index);

        /**
         * Fetches the unread count of interaction messages from the server.
         */
        void refreshUnread();

        /**
         * Shows the unread count a page has worked out itself.
         */
        void refreshUnread(int count);
    }

    private View rootView;
    private ViewPager vpMoment;
    private RadioGroup rgMomentMenu;
    private ImageView ivUnreadTag;
    private DynamicFragment dynamicFragment;
    private MomentCategoryFragment momentCategoryFragment;
    private UserCenterFragment userCenterFragment;
    private List<BaseFragment> listFragment = new ArrayList<>();

    private OnFragmentSwitchListener onFragmentSwitchListener = new OnFragmentSwitchListener() {
        @Override
        public void setCurrentItem(int index) {
            vpMoment.setCurrentItem(index);
        }

        @Override
        public void refreshUnread() {
            requestUnread();
        }

        @Override
        public void refreshUnread(int count) {
            showUnread(count);
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_moment, container, false);
        vpMoment = rootView.findViewById(R.id.vpMoment);
        rgMomentMenu = rootView.findViewById(R.id.rgMomentMenu);
        ivUnreadTag = rootView.findViewById(R.id.ivUnreadTag);

        dynamicFragment = new DynamicFragment();
        dynamicFragment.setOnFragmentSwitchListener(onFragmentSwitchListener);
        momentCategoryFragment = new MomentCategoryFragment();
        userCenterFragment = new UserCenterFragment();
        // An empty id is the signed-in user's own centre.
        userCenterFragment.setUserId("");
        userCenterFragment.setOnFragmentSwitchListener(onFragmentSwitchListener);
        // The page order is the order of rgMomentMenu's buttons.
        listFragment.add(dynamicFragment);
        listFragment.add(momentCategoryFragment);
        listFragment.add(new MessageFragment());
        listFragment.add(userCenterFragment);

        vpMoment.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return listFragment.get(position);
            }

            @Override
            public int getCount() {
                return listFragment.size();
            }
        });
        vpMoment.setOffscreenPageLimit(listFragment.size() - 1);
        vpMoment.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rgMomentMenu.getChildAt(position)).setChecked(true);
                // Circles followed or unfollowed on the category page change the followed posts.
                if (position == PAGE_DYNAMIC && momentCategoryFragment.isChanged()) {
                    dynamicFragment.requestFollowMoment(false);
                } else if (position == PAGE_USER_CENTER) {
                    userCenterFragment.refresh();
                }
            }
        });
        rgMomentMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        vpMoment.setCurrentItem(i);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Called when the community tab becomes current: the followed-posts page decides whether to
     * ask for circles first or to refresh.
     */
    public void checkIsShowSelectMoment() {
        if (dynamicFragment != null && vpMoment.getCurrentItem() == PAGE_DYNAMIC) {
            dynamicFragment.checkIsShowSelectMoment();
        }
    }

    /**
     * The pages start their screens through the main activity, which hands every result to this
     * fragment; it hands them on to the pages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseFragment fragment : listFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The unread count is the total of the unread interaction messages.
     */
    private void requestUnread() {
        HttpManager.request(ApiUrls.DYNAMIC_MESSAGE_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new SafeJSONObject(content);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optBoolean("success") && data != null) {
                        int count = data.optInt("total");
                        userCenterFragment.setUnreadCount(count);
                        showUnread(count);
                    }
                } catch (JSONException e) {
                    // The dot keeps its state.
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        }, new RequestBody(new RequestParam("page", 1), new RequestParam("pageSize", 1),
                new RequestParam("read_status", 0)).toString(), true);
    }

    private void showUnread(int count) {
        if (ivUnreadTag != null) {
            ivUnreadTag.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
