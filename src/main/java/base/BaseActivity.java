package base;

import android.os.Bundle;

/**
 * An activity built in fixed steps: its layout, its settings, its views, their listeners, then
 * the permission check that starts its work. The app's own BaseActivity cannot hold these steps,
 * as most screens have a private initView of their own.
 */
public abstract class BaseActivity extends com.calrolio.zhitaixin.user.ui.base.BaseActivity {

    public abstract int getLayoutId();

    public abstract void initConfig();

    public abstract void initView();

    public abstract void bindListeners();

    public abstract void checkPermission();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initConfig();
        initView();
        bindListeners();
        checkPermission();
    }
}
