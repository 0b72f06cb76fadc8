/*
 * Collects a star rating, a required comment text and an anonymity choice for one inquiry, whose
 * id arrives as an intent extra set by launch. Tapping submit runs requestComment, which checks
 * the text, shows a loading dialog and posts all four values. The response handler closes the
 * dialog and then either finishes with RESULT_OK on success or keeps the screen open with a toast,
 * so the user can correct the input and submit again.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import api.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rates a finished inquiry: stars, text and whether to stay anonymous. Closes with RESULT_OK once
 * the server has the comment.
 */
public class CommentActivity extends BaseActivity {
    /**
     * Extra key shared by launch, which writes the inquiry id, and requestComment, which reads it
     * back when building the request body.
     */
    private static final String INTENT_INQUIRY_ID = "intent_inquiry_id";

    private RatingBar ratingBar;
    private EditText etContent;
    private CheckBox cbAnonymous;

    /**
     * The caller gets the outcome in its onActivityResult under requestCode, and RESULT_OK arrives
     * only after the server accepts the comment.
     */
    public static void launch(Activity activity, String inquiryId, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_INQUIRY_ID, inquiryId);
        launch(activity, intent, CommentActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ratingBar = findViewById(R.id.ratingBar);
        etContent = findViewById(R.id.etContent);
        cbAnonymous = findViewById(R.id.cbAnonymous);
        findViewById(R.id.tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestComment();
            }
        });
    }

    private void requestComment() {
        // Only the text is required, so a rating of zero stars passes and is sent as 0.0. Text
        // made only of spaces is not empty by this check and is accepted.
        if (TextUtils.isEmpty(etContent.getText().toString())) {
            // The field's hint doubles as the prompt, so changing the hint in the layout changes
            // this message too.
            DialogUtils.showToast(this, etContent.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        // Both response callbacks cancel this dialog before doing anything else, so it does not
        // outlive the request whatever the outcome.
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        // The body is built when this call runs, so the values reflect the screen at the moment of
        // the tap: score is the RatingBar float, such as 3.5, and anonymous goes as 1 or 0.
        HttpManager.request(ApiUrls.INQUIRY_COMMENT, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(CommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                DialogUtils.cancelLoadingDialog();
                try {
                    JSONObject object = new SafeJSONObject(content);
                    // A missing success flag counts as false, so such replies fall through to the
                    // server message or the generic time-out text.
                    if (object.optBoolean("success")) {
                        DialogUtils.showToast(CommentActivity.this, R.string.submit_success, Toast.LENGTH_SHORT);
                        // Set before finish so the launching screen sees RESULT_OK. On every other
                        // path the activity stays open and no result is set.
                        setResult(RESULT_OK);
                        finish();
                    } else if (!TextUtils.isEmpty(object.optString("msg"))) {
                        DialogUtils.showToast(CommentActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(CommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(CommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
            }
        }, new RequestBody(new RequestParam("inquiry_id", getIntent().getStringExtra(INTENT_INQUIRY_ID)),
                new RequestParam("score", ratingBar.getRating()),
                new RequestParam("content", etContent.getText().toString()),
                new RequestParam("anonymous", cbAnonymous.isChecked() ? 1 : 0)).toString(), true);
    }
}
