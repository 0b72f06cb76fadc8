package com.calrolio.zhitaixin.user.ui.guard;

import android.os.Bundle;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;

/**
 * The fetal monitor page (module mark "monitor") on its own screen: GuardFragment, the main
 * screen's monitor tab, with its back button shown.
 */
public class GuardActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guard);
        if (savedInstanceState == null) {
            GuardFragment fragment = new GuardFragment();
            fragment.setShowBack(true);
            getSupportFragmentManager().beginTransaction().add(R.id.layoutContainer, fragment).commit();
        }
    }
}
