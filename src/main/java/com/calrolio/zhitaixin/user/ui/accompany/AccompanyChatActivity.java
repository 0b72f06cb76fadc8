/*
 * Hosts a ChatFragment for one accompany appointment, whose id arrives as a string intent extra.
 * onCreate reads the id, binds the fragment from the layout, then configures it with the chat
 * endpoints, the id, a topic built from that id, and no voice sending. Back presses and permission
 * results are routed through the fragment first.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.ui.ChatFragment;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import api.ApiUrls;

import java.util.ArrayList;

public class AccompanyChatActivity extends BaseActivity {
    private static String INTENT_ACCOMPANY_ID = "intent_accompany_id";
    private ChatFragment chatFragment;
    private String mId;
    private TitleBar titleBar;

    private void initView() {
        setContentView(R.layout.activity_accompany_chat);
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Without animation FLAG_ACTIVITY_NEW_TASK is added, the flag Android requires when starting
     * an activity from a non-Activity context.
     */
    public static void launch(Context context, String accompanyId, boolean needAnim) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_ACCOMPANY_ID, accompanyId);
        if (!needAnim) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        launch(context, intent, AccompanyChatActivity.class, needAnim);
    }

    private void refreshView() {
        // One list instance is passed to all three URL setters and filled after setReadUrl, so
        // what the read request sends depends on whether ChatFragment keeps this reference or
        // copies it.
        ArrayList<RequestParam> paramList = new ArrayList<>();
        chatFragment.setReadUrl(ApiUrls.CHAT_READ, paramList);

        paramList.add(new RequestParam("subject_id", mId));
        // chat_type 1 together with subject_id identifies this appointment's chat for the send and
        // history calls.
        paramList.add(new RequestParam("chat_type", 1));
        chatFragment.setSendUrl(ApiUrls.CHAT_SEND, paramList);
        chatFragment.setHistoryUrl(ApiUrls.CHAT_HISTORY, paramList);

        chatFragment.setId(mId);
        chatFragment.setOnItemClickListener(new ChatFragment.OnItemClickListener() {
            @Override
            public void onAvatarClick() {

            }

            @Override
            public void onGuideClick() {

            }

            @Override
            public void onSendFailed() {

            }

            @Override
            public void onSendSuccess() {

            }
        });
        // Topic path built from the appointment id, so each appointment has its own channel.
        chatFragment.setTopic("/accompanyAppoint_prod/" + mId);
        chatFragment.hideSendVoice();
    }

    /********************************************************/
    /***************************生命周期**********************/
    /********************************************************/
    @Override
    public void onBackPressed() {
        // The activity closes only when the fragment returns true; otherwise the fragment has
        // consumed the back press.
        if (chatFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        mId = intent.getStringExtra(INTENT_ACCOMPANY_ID);
        initView();
        // refreshView needs both mId and chatFragment, so it must follow the intent read and
        // initView.
        refreshView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the fragment can react to permission requests it started through this
        // activity.
        chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
