/*
 * Receives WeChat's reply to an authorization request and has no screen of its own. onCreate
 * passes the launching intent to the SDK, which calls back into onReq or onResp, then closes the
 * activity. Only a successful SendAuth reply is forwarded: its code goes out as an
 * ACTION_SEND_AUTH broadcast for the login screen to receive.
 */
package com.calrolio.zhitaixin.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrolio.zhitaixin.user.ui.login.LoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The entry WeChat opens with the answer to LoginActivity's authorization request. An accepted
 * authorization's code goes back to the login screen as an ACTION_SEND_AUTH broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is handed to handleIntent before finish, so the response is delivered before
        // the activity closes.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or denied authorizations send nothing, so the login screen gets no broadcast
        // for them.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(LoginActivity.ACTION_SEND_AUTH);
            // Limits the broadcast to this app's own package, so other apps do not receive the
            // code.
            intent.setPackage(getPackageName());
            intent.putExtra(LoginActivity.INTENT_WECHAT_LOGIN_CODE, ((SendAuth.Resp) resp).code);
            sendBroadcast(intent);
        }
    }
}
