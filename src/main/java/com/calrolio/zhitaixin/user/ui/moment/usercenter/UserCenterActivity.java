package com.calrolio.zhitaixin.user.ui.moment.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.moment.MomentFragment;
import com.calrolio.zhitaixin.user.widget.TitleBar;

/**
 * A user's centre on its own screen, for the user id it is launched with. Going back returns that
 * id and whether the signed-in user now follows the user.
 */
public class UserCenterActivity extends BaseActivity {
    public static final String INTENT_USER_ID = "intent_user_id";
    public static final String INTENT_IS_FOLLOW = "intent_is_follow";

    private String userId;
    private UserCenterFragment userCenterFragment;

    public static void launch(Activity activity, String userId, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_USER_ID, userId);
        BaseActivity.launch(activity, intent, UserCenterActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        userId = getIntent().getStringExtra(INTENT_USER_ID);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        userCenterFragment = (UserCenterFragment) getSupportFragmentManager().findFragmentById(R.id.layoutContainer);
        if (userCenterFragment == null) {
            userCenterFragment = new UserCenterFragment();
        }
        userCenterFragment.setUserId(userId);
        // Standing alone, the centre has no tabs to switch and no badge to refresh.
        userCenterFragment.setOnFragmentSwitchListener(new MomentFragment.OnFragmentSwitchListener() {
            @Override
            public void setCurrentItem(int index) {
            }

            @Override
            public void refreshUnread() {
            }

            @Override
            public void refreshUnread(int count) {
            }
        });
        if (!userCenterFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.layoutContainer, userCenterFragment).commit();
        }
    }

    /**
     * The fragment starts its screens through this activity, so their results are handed on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        userCenterFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_USER_ID, userId);
        intent.putExtra(INTENT_IS_FOLLOW, userCenterFragment.isFollow());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
