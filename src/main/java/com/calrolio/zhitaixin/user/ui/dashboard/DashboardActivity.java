package com.calrolio.zhitaixin.user.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;

import com.calrolio.zhitaixin.user.ui.base.BaseActivity;

/**
 * The device page: hosts DashboardFragment (started from the monitor tab with no extras). The
 * fragment asks for the location settings and permission through this activity, so their results
 * are handed on to it.
 */
public class DashboardActivity extends BaseActivity {

    private DashboardFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        if (fragment == null) {
            fragment = new DashboardFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
