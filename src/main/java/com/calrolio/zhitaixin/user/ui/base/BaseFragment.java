/*
 * Base fragment that calls firstInit on the first onResume after creation, or after setNeedRefresh
 * sets the flag again; firstInit does nothing here and subclasses override it.
 */
package com.calrolio.zhitaixin.user.ui.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    protected String TAG = getClass().getName();
    protected int curPage = 1;
    protected int pageSize = 10;
    protected boolean isFirst = true;//第一次进来的标记

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            firstInit();
            // Cleared after firstInit, so it runs once per reset.
            isFirst = false;
        }
    }

    public void firstInit() {
    }

    public void setNeedRefresh() {
        isFirst = true;
    }
}
