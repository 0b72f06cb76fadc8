/*
 * Shows one release's version name, update date and description. The release arrives as a
 * parcelable VersionInfo extra that onCreate reads before building the views.
 */
package com.calrolio.zhitaixin.user.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import app.model.VersionInfo;

import util.DateUtils;

public class VersionDetailActivity extends BaseActivity {

    private TextView tvVersionName;
    private TextView tvUpdateTime;
    private TextView tvUpdateContent;

    private VersionInfo versionModel;

    private void initView() {
        setContentView(R.layout.activity_version_detail);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        tvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
        tvUpdateContent = (TextView) findViewById(R.id.tvUpdateContent);

        tvVersionName.setText("V" + versionModel.versionName);
        tvUpdateTime.setText("更新时间 " + DateUtils.format(versionModel.updateTime, "yyyy-MM-dd"));
        tvUpdateContent.setText(versionModel.updateDesc);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, which dereferences versionModel. VersionHistoryActivity fills this
        // key with the tapped item.
        versionModel = getIntent().getParcelableExtra(VersionHistoryActivity.INTENT_VERSION_MODEL);
        initView();
    }
}
