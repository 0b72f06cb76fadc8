/*
 * Hosts the merchant list fragment declared in the layout, turns on its back button and passes
 * activity results on to it. onCreate sets the transparent status bar and then calls initView,
 * which inflates the layout before the fragment is looked up, since the fragment exists only once
 * setContentView has run.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import android.content.Intent;
import android.os.Bundle;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;

public class MerchantActivity extends BaseActivity {

    private void initView() {
        setContentView(R.layout.activity_merchant);
        // The cast expects the view with id fragment to be a MerchantFragment; that fragment is
        // also the one that receives results in onActivityResult.
        MerchantFragment merchantFragment = (MerchantFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        merchantFragment.setShowBack(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans();
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment starts the city picker through this activity, so its result is passed on.
        getSupportFragmentManager().findFragmentById(R.id.fragment).onActivityResult(requestCode, resultCode, data);
    }
}
