/*
 * Shows a static weight-gain help screen: the title bar's left button goes back, and five headings
 * are drawn in bold.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.weight;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.TitleBar;

public class WeightHelpActivity extends BaseActivity {

    /**
     * Sets the content view first, since each following findViewById searches inside it. Bold is
     * then faked on each heading's paint rather than taken from the layout.
     */
    private void initView() {
        this.setContentView(R.layout.activity_weight_help);

        TitleBar titleBar = this.findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView tvHowMuchWeightTitleOne = this.findViewById(R.id.tvHowMuchWeightTitleOne);
        tvHowMuchWeightTitleOne.getPaint().setFakeBoldText(true);
        TextView tvHowMuchWeightTitleTwo = this.findViewById(R.id.tvHowMuchWeightTitleTwo);
        tvHowMuchWeightTitleTwo.getPaint().setFakeBoldText(true);

        TextView tvWeightIncreaseNormal = this.findViewById(R.id.tvWeightIncreaseNormal);
        tvWeightIncreaseNormal.getPaint().setFakeBoldText(true);

        TextView tvWeightIncreaseFast = this.findViewById(R.id.tvWeightIncreaseFast);
        tvWeightIncreaseFast.getPaint().setFakeBoldText(true);

        TextView tvWeightIncreaseSlow = this.findViewById(R.id.tvWeightIncreaseSlow);
        tvWeightIncreaseSlow.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
