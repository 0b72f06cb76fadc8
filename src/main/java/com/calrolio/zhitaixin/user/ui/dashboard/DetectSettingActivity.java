package com.calrolio.zhitaixin.user.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.TitleBar;

/**
 * The monitoring settings, opened from MonitorActivity's title bar with the current values: toco
 * reset value (0, 10, 15 or 20), record time in minutes, FHR alarm on/off and contraction curve
 * on/off. Save returns them, as changed, with RESULT_OK under the same extras.
 */
public class DetectSettingActivity extends BaseActivity {

    private static final int[] RESET_VALUES = {0, 10, 15, 20};
    private static final int[] RESET_IDS = {R.id.rbReset0, R.id.rbReset10, R.id.rbReset15, R.id.rbReset20};
    private static final int[] DETECT_TIMES = {20, 30, 40, 60};
    private static final int[] DETECT_IDS = {R.id.rbTime20, R.id.rbTime30, R.id.rbTime40, R.id.rbTime60};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_setting);
        Intent in = getIntent();
        RadioGroup rgReset = findViewById(R.id.rgContReset);
        RadioGroup rgTime = findViewById(R.id.rgDetectTime);
        CheckBox cbAlert = findViewById(R.id.cbAlert);
        CheckBox cbCurve = findViewById(R.id.cbContCurve);
        int resetValue = in.getIntExtra("intent_cont_reset_value", 0);
        int detectTime = in.getIntExtra("intent_detect_time", 20);
        for (int i = 0; i < RESET_VALUES.length; i++) {
            if (RESET_VALUES[i] == resetValue) {
                rgReset.check(RESET_IDS[i]);
            }
            if (DETECT_TIMES[i] == detectTime) {
                rgTime.check(DETECT_IDS[i]);
            }
        }
        cbAlert.setChecked(in.getBooleanExtra("intent_is_alert", true));
        cbCurve.setChecked(in.getBooleanExtra("intent_cont_curve", true));

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(v -> finish());
        titleBar.setRightClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("intent_cont_reset_value", valueOf(rgReset.getCheckedRadioButtonId(), RESET_IDS, RESET_VALUES, resetValue));
            data.putExtra("intent_detect_time", valueOf(rgTime.getCheckedRadioButtonId(), DETECT_IDS, DETECT_TIMES, detectTime));
            data.putExtra("intent_is_alert", cbAlert.isChecked());
            data.putExtra("intent_cont_curve", cbCurve.isChecked());
            setResult(RESULT_OK, data);
            finish();
        });
    }

    /** The value of the checked button, or the value handed in when none of them is checked. */
    private static int valueOf(int checkedId, int[] ids, int[] values, int current) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == checkedId) {
                return values[i];
            }
        }
        return current;
    }
}
