/*
 * Shows the blood-sugar reminder switch and loads its state from GET_BLOOD_REMIND when the screen
 * is built. The loaded state is kept in isOpen. On back navigation the switch is compared with
 * that state, and a SET_BLOOD_REMIND request goes out only if the user changed it. If the load
 * fails or is unsuccessful, isOpen stays false and the switch keeps its layout state.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

/**
 * 血糖提醒
 */
public class BloodAlertActivity extends BaseActivity {

    private Switch swRemind;
    /**
     * State last reported by the server. It stays false until a load succeeds, and it is the
     * baseline that onBackPressed compares the switch with.
     */
    private boolean isOpen;

    private void initView() {
        setContentView(R.layout.activity_blood_alert);
        ((com.calrolio.zhitaixin.user.widget.TitleBar)findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        swRemind = (Switch) findViewById(R.id.swBloodRemind);
        swRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // Runs once per screen build. The switch is set only when the response has success true;
        // JSON errors and request failures leave both the switch and isOpen unchanged.
        HttpManager.request(ApiUrls.GET_BLOOD_REMIND, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new SafeJSONObject(response);
                    if(obj.optBoolean("success")) {
                        isOpen = obj.optBoolean("data");
                        swRemind.setChecked(isOpen);
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Throwable error, String strMsg) {

            }
        }, new RequestBody().toString(), true);
    }

    @Override
    public void onBackPressed() {
        // 提醒开关有变化时才提交
        if(isOpen != swRemind.isChecked()) {
            // The request is issued before the superclass handles back navigation, so leaving the
            // screen never waits for the reply.
            HttpManager.request(ApiUrls.SET_BLOOD_REMIND, new MainThreadResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject obj = new SafeJSONObject(response);
                        obj.optBoolean("success");

                    } catch (JSONException e) {

                    }
                }

                @Override
                public void onFailure(Throwable error, String strMsg) {

                }
            }, new RequestBody().toString(), true);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
