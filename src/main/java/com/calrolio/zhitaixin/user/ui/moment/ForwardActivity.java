/*
 * Shows a post passed in through the intent as a preview card, then sends it to the server as a
 * forward together with whatever the user typed. launch puts the post into the intent, and
 * onCreate reads it back into model and fills the card once. The release button calls
 * requestForward, which reads the text field at that moment. A successful forward returns
 * RESULT_OK and closes the screen.
 */
package com.calrolio.zhitaixin.user.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentDetailModel;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

/**
 * Forwards a post with the user's own words: the post is shown as a card under the text field.
 */
public class ForwardActivity extends BaseActivity {
    /**
     * Extra key shared by launch and onCreate. The post must arrive under this key as a
     * parcelable, because onCreate uses model straight away.
     */
    private static final String INTENT_POST = "intent_post";

    private MomentDetailModel model;
    private EditText etContent;

    public static void launch(Activity activity, MomentDetailModel model) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_POST, model);
        BaseActivity.launch(activity, intent, ForwardActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        model = getIntent().getParcelableExtra(INTENT_POST);
        etContent = findViewById(R.id.etContent);
        SimpleDraweeView ivImage = findViewById(R.id.ivImage);
        TextView tvOriginalAuthor = findViewById(R.id.tvOriginalAuthor);
        TextView tvContent = findViewById(R.id.tvContent);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The card: the post's first image or video cover, its author, and its title or text.
        String cover = model.getImages() != null && model.getImages().size() > 0 ? model.getImages().get(0) : model.getVideoImage();
        // With neither an image nor a video cover the image is hidden, so a text-only post gets a
        // card with no picture.
        ivImage.setVisibility(TextUtils.isEmpty(cover) ? View.GONE : View.VISIBLE);
        ivImage.setImageURI(cover);
        // A user name "abc" shows as "@abc".
        tvOriginalAuthor.setText("@" + model.getUserName());
        tvContent.setText(TextUtils.isEmpty(model.getTitle()) ? model.getContent() : model.getTitle());

        findViewById(R.id.tvRelease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a request built from the text at that moment; an empty field is
                // sent as an empty content string.
                requestForward();
            }
        });
    }

    /**
     * The loading dialog opened here is closed on every outcome, either in the finally block of
     * onSuccess or in onFailure. A rejected reply shows the server's msg if it is non-empty, else
     * the generic time_out text, and the screen stays open so the user can try again.
     */
    private void requestForward() {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.FORWARD_POST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        DialogUtils.showToast(ForwardActivity.this, R.string.forward_success, Toast.LENGTH_SHORT);
                        // Reports success to a caller that started this screen for a result.
                        setResult(RESULT_OK);
                        finish();
                    } else if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                        DialogUtils.showToast(ForwardActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(ForwardActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(ForwardActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(ForwardActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(new RequestParam("post_id", model.getId()),
                new RequestParam("content", etContent.getText().toString())).toString(), true);
    }
}
