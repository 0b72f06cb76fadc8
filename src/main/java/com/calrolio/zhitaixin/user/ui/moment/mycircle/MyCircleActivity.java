/*
 * Hosts four tabbed lists in a ViewPager: followed circles, followed users, fans and mutual
 * follows. The last three are UserListFragment instances that differ only in the URL set on them.
 * Two listeners keep a RadioGroup top menu and the pager on the same index, and launch passes the
 * page to open first through an Intent extra.
 */
package com.calrolio.zhitaixin.user.ui.moment.mycircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.ApiUrls;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCircleActivity extends BaseActivity{

    /**
     * Extra key for the index of the page to open first; launch writes it and initView reads it
     * with a default of 0.
     */
    private static String INTENT_MY_CIRCLE_INDEX = "intent_my_circle_index";

    private ImageView ivBack;
    private ViewPager vpFragment;
    private RadioGroup rgTopMenu;
    /**
     * The order of this list is the page order. It must match the order of rgTopMenu's children,
     * because both listeners map between them by index.
     */
    private List<BaseFragment> listFragment;

    private FragmentPager fragmentPager;
    private FollowCircleFragment followCircleFragment;

    private void initView() {
        setContentView(R.layout.activity_my_circle);

        ivBack = findViewById(R.id.ivBack);
        vpFragment = findViewById(R.id.vpFragment);
        rgTopMenu = findViewById(R.id.rgTopMenu);

        listFragment = new ArrayList<>();

        followCircleFragment = new FollowCircleFragment();

        UserListFragment followUserFragment = new UserListFragment();
        // setUrl has to run before the fragment's first request, because UserListFragment sends
        // every request to the URL stored here.
        followUserFragment.setUrl(ApiUrls.FOLLOW_USER_LIST);

        UserListFragment fansFragment = new UserListFragment();
        fansFragment.setUrl(ApiUrls.FANS_LIST);

        UserListFragment mutualFragment = new UserListFragment();
        mutualFragment.setUrl(ApiUrls.MUTUAL_FOLLOW_LIST);

        listFragment.add(followCircleFragment);
        listFragment.add(followUserFragment);
        listFragment.add(fansFragment);
        listFragment.add(mutualFragment);

        fragmentPager = new FragmentPager(getSupportFragmentManager());
        vpFragment.setAdapter(fragmentPager);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Keep the top menu in sync with the selected page
        vpFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Checks the radio button at the same index as the selected page; the cast assumes
            // each child of rgTopMenu at a page index is a RadioButton.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rgTopMenu.getChildAt(position)).toggle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rgTopMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the index of the checked child and shows that page. A checkedId that
                // matches no child, such as -1 when the group is cleared, leaves the page
                // unchanged.
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        vpFragment.setCurrentItem(i);
                    }
                }
            }
        });

        // ViewPager clamps an out-of-range index to the first or last page, so for example 9 opens
        // the mutual-follow tab.
        vpFragment.setCurrentItem(getIntent().getIntExtra(INTENT_MY_CIRCLE_INDEX, 0));
    }

    /**
     * startTag is the page index to open, from 0 to 3 in the order of listFragment.
     */
    public static void launch(Activity activity, int startTag, int requestTag) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_MY_CIRCLE_INDEX, startTag);
        BaseActivity.launch(activity, intent, MyCircleActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public class FragmentPager extends FragmentPagerAdapter {

        public FragmentPager(FragmentManager fm) {
            // Passing flag 1 makes FragmentPagerAdapter resume only the current page's fragment
            // and hold the other pages at a lower lifecycle state.
            super(fm, 1);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initView, so each page keeps the same fragment object
            // and the URL set on it.
            return listFragment.get(position);
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }
    }
}
