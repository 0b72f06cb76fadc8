package com.calrolio.zhitaixin.user.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.KyyApplication;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.TitleBar;

/**
 * About screen: the app's name and version, and the entry to the version history.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.about_us);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvVersionName)).setText("V" + KyyApplication.versionCodename);
        findViewById(R.id.tvVersionHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launch(AboutUsActivity.this, VersionHistoryActivity.class);
            }
        });
    }
}
