/*
 * Shows three notification switches and keeps them in step with the server and the user session.
 * initView first shows the values cached in UserSession. requestSetting then asks the server for
 * the stored switches and overwrites both the session and the checkboxes. Leaving the screen calls
 * requestUpdate, which sends the current checkbox states to the server. Only after the server
 * confirms does it copy those states into the session and persist them.
 */
package com.calrolio.zhitaixin.user.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import store.UserInfoStore;

import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;
import api.ApiUrls;

public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These three switches are read by requestUpdate when it builds its body, and both response
     * handlers write to them.
     */
    private CheckBox cbNoDisturbMode;
    private CheckBox cbArticleNotification;
    private CheckBox cbInterpretNotification;

    private void initView(){
        setContentView(R.layout.activity_notification_setting);
        ((TitleBar)findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });

        cbNoDisturbMode = findViewById(R.id.cbNoDisturbMode);
        cbArticleNotification = findViewById(R.id.cbArticleNotification);
        cbInterpretNotification = findViewById(R.id.cbInterpretNotification);

        // Cached session values fill the screen before the server answers; requestSetting may
        // replace them.
        UserSession userSession = UserSession.getInstance();
        cbArticleNotification.setChecked(userSession.articleNotify);
        cbInterpretNotification.setChecked(userSession.interpretNotify);
        cbNoDisturbMode.setChecked(userSession.noDisturbMode);
    }

    /**
     * On success, the session and the checkboxes take the server values, where 1 means on for the
     * no-disturb and article switches.
     */
    private void requestSetting(){
        HttpManager.request(ApiUrls.NOTIFY_SETTING, new MainThreadResponseHandler(){

            @Override
            public void onSuccess(String response){
                try{
                    // Returns early while the views are unset, so no checkbox is dereferenced as
                    // null.
                    if (cbArticleNotification == null){
                        return;
                    }

                    JSONObject resultObj = new SafeJSONObject(response);
                    // A response without success set to true leaves both the session and the
                    // screen on the cached values.
                    if (resultObj.optBoolean("success")){
                        JSONObject dataObj = resultObj.optJSONObject("data");
                        if (dataObj != null){
                            UserSession userSession = UserSession.getInstance();
                            userSession.noDisturbMode = dataObj.optInt("no_disturb_mode_switch") == 1;
                            userSession.articleNotify = dataObj.optInt("article_new_msg_notify_switch") == 1;
                            // The server keeps the interpret switch inverted: 0 means enabled
                            userSession.interpretNotify = dataObj.optInt("doctor_interpret_notify_switch") == 0;
                            cbArticleNotification.setChecked(userSession.articleNotify);
                            cbInterpretNotification.setChecked(userSession.interpretNotify);
                            cbNoDisturbMode.setChecked(userSession.noDisturbMode);
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strErrMsg){
                // If the fetch fails, the switches on screen (the cached session values) are sent
                // to the server instead.
                requestUpdate();
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * The body is built when requestUpdate is called, so it carries the boxes as they are at that
     * moment. A checked box sends 1 for the article and no-disturb switches but 0 for the
     * interpret switch, matching the inverted reading in requestSetting.
     */
    private void requestUpdate(){
        HttpManager.request(ApiUrls.UPDATE_NOTIFY_SETTING, new MainThreadResponseHandler(){

            @Override
            public void onSuccess(String response){
                try{
                    if (cbNoDisturbMode == null){
                        return;
                    }

                    JSONObject resultObj = new SafeJSONObject(response);
                    if (resultObj.optBoolean("success")){
                        UserSession userSession = UserSession.getInstance();
                        // The session follows the checkboxes only after the server reports
                        // success, and UserInfoStore then persists it. A failed or unsuccessful
                        // update leaves the session unchanged.
                        userSession.noDisturbMode = cbNoDisturbMode.isChecked();
                        userSession.articleNotify = cbArticleNotification.isChecked();
                        userSession.interpretNotify = cbInterpretNotification.isChecked();
                        UserInfoStore.getInstance().save(userSession);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strErrMsg){
            }
        }, new RequestBody(new RequestParam("article_new_msg_notify_switch", cbArticleNotification.isChecked() ? 1 : 0),
                new RequestParam("doctor_interpret_notify_switch", cbInterpretNotification.isChecked() ? 0 : 1), new RequestParam("no_disturb_mode_switch", cbNoDisturbMode.isChecked() ? 1 : 0)).toString(), true);
    }

    @Override
    public void onBackPressed(){
        // The update is sent before super.onBackPressed, so the final switch states go out as the
        // screen closes. The title bar's back arrow also routes here.
        requestUpdate();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // initView must run first because requestSetting's handler writes to the checkbox fields.
        initView();
        requestSetting();
    }


}
