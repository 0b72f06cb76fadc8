/*
 * Shows the weight management intro screen: the title bar's left button goes back, and the start
 * button opens WeightRecordActivity.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.weight;

import android.os.Bundle;
import android.view.View;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.TitleBar;

public class WeightActivity extends BaseActivity {

    /**
     * Must run after super.onCreate, as onCreate does, because it sets the content view and then
     * finds views inside it.
     */
    private void initView() {
        this.setContentView(R.layout.activity_weight);

        TitleBar titleBar = this.findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //点击跳转到体重记录
        this.findViewById(R.id.tvStartManage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.launch(WeightActivity.this, WeightRecordActivity.class, false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
