/*
 * Reads four numbers from the form, checks them, and computes the weight on the device. It then
 * opens the result screen with the week, the weight and whatever config text has arrived so far.
 * The config request is sent from onCreate and replaces config only when success is true and data
 * is an object. A tap before that answer, or after a failed one, passes the empty object.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.babyweight;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

/**
 * 宝宝体重预测: the gestation week and the ultrasound measures (cm) give the estimated fetal
 * weight (Hadlock: BPD, AC, FL), which BabyPredictResultActivity compares with the week's normal
 * range, with the advice texts of the server's config.
 */
public class BabyWeightActivity extends BaseActivity {

    private EditText etWeek;
    private EditText etBpd;
    private EditText etAc;
    private EditText etFl;
    /** The advice config; empty until the server answers. */
    private String config = "{}";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_weight);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        etWeek = findViewById(R.id.etWeek);
        etBpd = findViewById(R.id.etBpd);
        etAc = findViewById(R.id.etAc);
        etFl = findViewById(R.id.etFl);
        findViewById(R.id.tvPredict).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                predict();
            }
        });
        requestConfig();
    }

    private void predict() {
        try {
            // A blank or non-numeric field throws NumberFormatException, caught below, so every
            // tap ends in either the result screen or the hint.
            int week = Integer.parseInt(etWeek.getText().toString().trim());
            float bpd = Float.parseFloat(etBpd.getText().toString().trim());
            float ac = Float.parseFloat(etAc.getText().toString().trim());
            float fl = Float.parseFloat(etFl.getText().toString().trim());
            // Weeks 13 to 40 inclusive are accepted, and each measure must be above zero. For
            // example, week 12 or a BPD of 0 falls through to the toast.
            if (week >= 13 && week <= 40 && bpd > 0 && ac > 0 && fl > 0) {
                // Returning here skips the toast that follows the try block.
                BabyPredictResultActivity.launch(this, config, estimateWeight(bpd, ac, fl), week);
                return;
            }
        } catch (NumberFormatException e) {
            // falls through to the hint
        }
        // Reached for both parse failures and out-of-range values.
        DialogUtils.showToast(this, R.string.baby_weight_input_error, Toast.LENGTH_SHORT);
    }

    /** Estimated fetal weight in grams from BPD, AC and FL in cm (Hadlock 1985). */
    static int estimateWeight(float bpd, float ac, float fl) {
        // The sum is log10 of the weight. For bpd 9, ac 30, fl 7 it is 1.335 - 0.714 + 0.2844 +
        // 1.371 + 1.1361 = 3.4125, and 10^3.4125 gives about 2585 g.
        double log = 1.335 - 0.0034 * ac * fl + 0.0316 * bpd + 0.0457 * ac + 0.1623 * fl;
        // Math.round on a double returns a long, which is narrowed to int here.
        return (int) Math.round(Math.pow(10, log));
    }

    private void requestConfig() {
        // Sends an empty RequestBody to the config endpoint.
        HttpManager.request(ApiUrls.BABY_WEIGHT_CONFIG, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    // Malformed text throws JSONException, so config keeps its current value.
                    JSONObject json = new SafeJSONObject(content);
                    JSONObject data = json.optJSONObject("data");
                    // Needs both a true success flag and an object under data; otherwise the
                    // earlier config is kept.
                    if (json.optBoolean("success") && data != null) {
                        // Kept as text, the form in which predict passes it on.
                        config = data.toString();
                    }
                } catch (JSONException e) {
                    // keeps the empty config
                }
            }

            // A failed request leaves config unchanged and shows nothing to the user.
            @Override
            public void onFailure(Throwable error, String content) {
            }
        }, new RequestBody().toString(), true);
    }
}
