/*
 * Shows the chat for one inquiry. onCreate takes an InquiryModel from the intent, builds the
 * views, then asks the server for the inquiry detail. The detail response fills the shared
 * inquiryModel and may pin the original question as the top message. refreshView then points the
 * embedded ChatFragment at the read, send and history endpoints for that inquiry and sets up the
 * bottom area by status. The finish button asks for confirmation before requestFinishInquiry runs,
 * and back presses, activity results and permission results go to the fragment first.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.ui.ChatFragment;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

import chat.ChatMessage;

import util.SpanUtils;

public class InquiryChatActivity extends BaseActivity {

    /**
     * Comes from the launching intent. When the activity is launched by id only, it holds just the
     * id until requestDetail fills in the type, name, bottom status, remaining count and phone.
     */
    private InquiryModel inquiryModel;

    private ChatFragment chatFragment;
    private TitleBar titleBar;
    private TextView tvTips;
    private ImageView ivFinishInquiry;

    /**
     * Request code for CommentActivity; onActivityResult matches it to close this screen after a
     * successful comment.
     */
    private int REQUEST_CODE_COMMENT  = 0X1005;

    private void initView() {
        setContentView(R.layout.activity_inquiry_chat);

        // The chat fragment is declared in the layout, so it can be found only after
        // setContentView; every later chatFragment call relies on this lookup.
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InquiryChatActivity.this.onBackPressed();
            }
        });

        tvTips = findViewById(R.id.tvTips);
        ivFinishInquiry = findViewById(R.id.ivFinishInquiry);

        ivFinishInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ending the inquiry needs confirmation: only the confirm button calls
                // requestFinishInquiry, and cancel closes the dialog without a request.
                DialogUtils.showAlertDialog(InquiryChatActivity.this,
                        InquiryChatActivity.this.getString(R.string.finish_inquiry_tips),
                        "",
                        InquiryChatActivity.this.getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestFinishInquiry();
                            }
                        },
                        InquiryChatActivity.this.getString(R.string.cancel));
            }
        });
    }

    /**
     * Starts the chat with a model that is already known, using a request code so the caller
     * receives this screen's result, such as RESULT_OK after a comment or
     * MyInquiryActivity.RESULT_GO_INQUIRY_HOME.
     */
    public static void launch(Activity activity, InquiryModel inquiryModel, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("intent_inquiry_model", inquiryModel);
        launch(activity, intent, InquiryChatActivity.class, requestCode);
    }

    /**
     * Runs after each successful send with the count already decremented. A count of exactly 1
     * only shows a warning dialog, while 0 or less hides the input and shows the used-up tip in
     * the exception color. For example, starting at 2, the first send leaves 1 and shows the
     * warning, and the second leaves 0 and locks the input.
     */
    private void refreshBottomMenu() {
        if (inquiryModel.getLastInquiryCount() == 1) {//还剩一次机会 弹窗
            DialogUtils.showAlertDialog(InquiryChatActivity.this, InquiryChatActivity.this.getString(R.string.inquiry_count_last_one));
        } else {
            if (inquiryModel.getLastInquiryCount() <= 0) {
                chatFragment.hideEdit();
                tvTips.setVisibility(View.VISIBLE);
                tvTips.setTextColor(getResources().getColor(R.color.color_exception));
                tvTips.setText(getString(R.string.your_inquiry_use_up));
            }
        }
    }

    private void refreshView() {
        // Only types 0 and 1 set a title; any other type keeps whatever title the layout gives.
        if (inquiryModel.getType() == 0) {
            titleBar.setTitleText(R.string.pic_inquiry);
        } else if (inquiryModel.getType() == 1) {
            titleBar.setTitleText(R.string.tel_inquiry);
        }
        // The same parameter list, carrying inquiry_id, is passed to all three endpoints, so each
        // fragment request is scoped to this inquiry.
        ArrayList<RequestParam> paramList = new ArrayList<>();
        paramList.add(new RequestParam("inquiry_id", inquiryModel.getId()));
        //设置已读接口地址
        chatFragment.setReadUrl(ApiUrls.URL_INQUIRY_READ, paramList);
        //设置发送消息接口地址
        chatFragment.setSendUrl(ApiUrls.URL_INQUIRY_SEND, paramList);
        //设置历史消息接口地址
        chatFragment.setHistoryUrl(ApiUrls.URL_INQUIRY_HISTORY, paramList);
        //设置输入框资料
        chatFragment.setId(inquiryModel.getId());

        chatFragment.setOnItemClickListener(new ChatFragment.OnItemClickListener() {
            @Override
            public void onSendSuccess() {
                // Stopping at zero keeps the count from going negative and keeps refreshBottomMenu
                // from running again once the input is already locked.
                if (inquiryModel.getLastInquiryCount() <= 0) {
                    return;
                }
                inquiryModel.setLastInquiryCount(inquiryModel.getLastInquiryCount() - 1);
                refreshBottomMenu();
            }

            @Override
            public void onAvatarClick() {

            }

            @Override
            public void onGuideClick() {

            }

            @Override
            public void onSendFailed() {

            }
        });
        // The topic is built from the inquiry id; for example, id 42 gives "/inquiry/42".
        String topic = "/inquiry/" + inquiryModel.getId();
        chatFragment.setTopic(topic);
        chatFragment.hideSendVoice();
        // Bottom status 0 hides the input with no tip, while 1, 3 and 4 hide it and show a tip.
        // Any other value, such as 2, leaves the input open.
        if (inquiryModel.getBottomShowStatus() == 0) {
            chatFragment.hideEdit();

        } else if (inquiryModel.getBottomShowStatus() == 1) {//本次问诊已结束
            chatFragment.hideEdit();
            tvTips.setVisibility(View.VISIBLE);
            // The tip is a fixed notice followed by a span in the main color that opens
            // CommentActivity with REQUEST_CODE_COMMENT.
            SpannableString spannableString = new SpannableString("\u672c\u6b21\u95ee\u8bca\u5df2\u7ed3\u675f\uff01");
            tvTips.setText(spannableString);
            SpannableString spannableString2 = new SpannableString("\u53bb\u8bc4\u4ef7");
            SpanUtils.setClickSpan(spannableString2,
                    InquiryChatActivity.this.getResources().getColor(R.color.main),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommentActivity.launch(InquiryChatActivity.this, inquiryModel.getId(), REQUEST_CODE_COMMENT);
                        }
                    });
            tvTips.append(spannableString2);
            // LinkMovementMethod lets clickable spans in a TextView react to taps; without it the
            // appended link text would do nothing.
            tvTips.setMovementMethod(LinkMovementMethod.getInstance());

        } else if (inquiryModel.getBottomShowStatus() == 3) {//可用次数为0
            chatFragment.hideEdit();
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setTextColor(getResources().getColor(R.color.color_exception));
            tvTips.setText(getString(R.string.your_inquiry_use_up));

        } else if (inquiryModel.getBottomShowStatus() == 4) {//本次问诊已取消
            chatFragment.hideEdit();
            tvTips.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString("\u672c\u6b21\u95ee\u8bca\u5df2\u53d6\u6d88\uff01");
            tvTips.setText(spannableString);
            SpannableString spannableString2 = new SpannableString("\u518d\u6b21\u63d0\u95ee");
            SpanUtils.setClickSpan(spannableString2,
                    InquiryChatActivity.this.getResources().getColor(R.color.main),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sets a result that sends the caller to the inquiry home, then leaves
                            // through onBackPressed so the fragment still decides whether to
                            // close.
                            setResult(MyInquiryActivity.RESULT_GO_INQUIRY_HOME);
                            onBackPressed();

                        }
                    });
            tvTips.append(spannableString2);

            tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void requestDetail() {
        // Sends the inquiry id to the detail endpoint; the callbacks update views and the shared
        // model directly.
        HttpManager.request(ApiUrls.URL_INQUIRY_DETAIL, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // Skips all work once the activity is finishing, so no view is touched after the
                // user has left.
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject data = new SafeJSONObject(responseString);

                    // A response without success true, or without a data object, leaves
                    // inquiryModel unchanged.
                    if (data.optBoolean("success")) {
                        JSONObject dataObject = data.optJSONObject("data");
                        if (dataObject != null) {
                            inquiryModel.setType(dataObject.optInt("inquiry_type"));
                            //  0 图文、1 电话
                            inquiryModel.setUserName(dataObject.optString("doctor_name"));
                            inquiryModel.setBottomShowStatus(dataObject.optInt("bottom_show_status"));
                            inquiryModel.setLastInquiryCount(dataObject.optInt("user_current_can_ask_count"));

                            inquiryModel.setPhoneNum(dataObject.optString("user_mobile"));
                            // The server decides through show_finish_btn whether the finish button
                            // shows.
                            if (dataObject.optBoolean("show_finish_btn")) {
                                ivFinishInquiry.setVisibility(View.VISIBLE);
                            } else {
                                ivFinishInquiry.setVisibility(View.GONE);
                            }
                            //显示提问内容
                            if (!CommonUtils.isEmpty(dataObject.optString("content"))
                                    || (dataObject.optJSONArray("imageList") != null && dataObject.optJSONArray("imageList").length() > 0)) {

                                // The original question is pinned only when it has text or at
                                // least one image; a detail with neither adds no top message.
                                ChatMessage request = new ChatMessage();
                                request.id = dataObject.optString("id");//提问ID
                                request.avatar = dataObject.optString("user_icon");
                                request.content = dataObject.optString("content");
                                request.createTime = dataObject.optLong("create_time");
                                request.sendState = 0;
                                // thumbs and originals are filled in parallel, so index i in each
                                // list refers to the same image. Then two images with text give
                                // widgetType 4 and subType 1, two images with empty text give 1,
                                // and no images give 0.
                                ArrayList<String> thumbs = new ArrayList<>();
                                ArrayList<String> originals = new ArrayList<>();
                                JSONArray imageList = dataObject.optJSONArray("imageList");
                                if (imageList != null) {
                                    for (int i = 0; i < imageList.length(); i++) {
                                        JSONObject obj = imageList.optJSONObject(i);
                                        thumbs.add(obj.optString("thumb_url"));
                                        originals.add(obj.optString("image_url"));
                                    }
                                }
                                // widgetType：0代表文字, 1 代表图片, 4代表图文
                                if (originals.size() > 0 && !TextUtils.isEmpty(request.content)) {
                                    //图文
                                    request.widgetType = 4;
                                    request.subType = 1;
                                } else if (originals.size() > 0){
                                    //图片
                                    request.widgetType = 1;
                                } else {
                                    //文字
                                    request.widgetType = 0;
                                }
                                request.imageUrls = originals;
                                request.thumbUrls = thumbs;

                                // The pinned message is marked as the user's own, already read,
                                // with sendState 0.
                                request.fromSelf = true;
                                request.read = true;
                                // telInquiry follows type 1, and phone and inquiryId come from the
                                // model that was just filled, so these lines must run after the
                                // setters above.
                                request.telInquiry = inquiryModel.getType() == 1;
                                request.phone = inquiryModel.getPhoneNum();
                                request.inquiryId = inquiryModel.getId();

                                chatFragment.setTopMessage(request);
                            }

                            chatFragment.setAvatar(dataObject.optString("user_icon"));
                            dataObject.optJSONObject("user_inquiry_info");

                        }

                        // Runs on every successful response, even one without a data object, so
                        // chat endpoints and the topic get set. An unsuccessful response leaves
                        // them unset.
                        refreshView();
                    }

                } catch (JSONException e) {
                    // Malformed JSON shows the time-out toast. refreshView is not reached on this
                    // path, and finally still dismisses the loading dialog.
                    DialogUtils.showToast(InquiryChatActivity.this, R.string.time_out, Toast.LENGTH_SHORT);

                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                // The dialog is dismissed before the isFinishing check, so it closes even when the
                // screen is already going away.
                DialogUtils.cancelLoadingDialog();
                if (isFinishing()) {
                    return;
                }
                DialogUtils.showToast(InquiryChatActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                // refreshView also runs after a network failure, so the fragment still gets its
                // endpoints and topic, using only the fields the model already had.
                refreshView();
            }
        }, new RequestBody(true, inquiryModel.getId()).toString(), true);
    }

    /**
     * Shows a waiting dialog, asks the server to end this inquiry, and closes the screen on
     * success; every callback path dismisses the dialog.
     */
    private void requestFinishInquiry() {
        DialogUtils.showLoadingDialog(InquiryChatActivity.this, R.string.waiting);
        HttpManager.request(ApiUrls.URL_FINISH_INQUIRY, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject data = new SafeJSONObject(responseString);

                    if (data.optBoolean("success")) {
                        DialogUtils.showToast(InquiryChatActivity.this, R.string.finish_inquiry_success, Toast.LENGTH_SHORT);
                        // Finishes without calling setResult here, unlike the comment path, which
                        // sets RESULT_OK.
                        InquiryChatActivity.this.finish();
                    } else {
                        // A failed response shows the server's msg when it has one, and otherwise
                        // the generic time-out text.
                        if (!TextUtils.isEmpty(data.optString("msg"))) {
                            DialogUtils.showToast(InquiryChatActivity.this, data.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(InquiryChatActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }

                } catch (JSONException e) {
                    DialogUtils.showToast(InquiryChatActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(InquiryChatActivity.this, R.string.time_out, Toast.LENGTH_SHORT);

            }
        }, new RequestBody(true, inquiryModel.getId()).toString(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment receives every result first, including results it did not start, before
        // this activity checks for REQUEST_CODE_COMMENT.
        chatFragment.onActivityResult(requestCode, resultCode, data);

        // After a successful comment, the screen closes and passes RESULT_OK back to whoever
        // launched it.
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            this.onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the fragment's onBackPressed returns true, and a false
        // return keeps the screen open. The title bar back button and the re-ask link both go
        // through this check.
        if (chatFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initView and requestDetail, because requestDetail builds its body
        // from the model's id.
        inquiryModel = getIntent().getParcelableExtra("intent_inquiry_model");
        initView();
        requestDetail();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results so that requests made by the fragment get their answers.
        chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the chat from only an inquiry id, and every other model field is left for
     * requestDetail to load. Outside the app, NEW_TASK is added, which Android requires when an
     * activity is started from a context that is not an Activity.
     */
    public static void launch(Context context, String inquiryId, boolean isInApp) {
        Intent intent = new Intent();
        InquiryModel inquiryModel = new InquiryModel();
        inquiryModel.setId(inquiryId);
        intent.putExtra("intent_inquiry_model", inquiryModel);
        if (!isInApp) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        launch(context, intent, InquiryChatActivity.class, isInApp);
    }
}
