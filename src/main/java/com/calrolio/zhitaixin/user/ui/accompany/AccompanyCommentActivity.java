/*
 * Collects a rating for one accompany order and posts it to the accompany-comment API. The order
 * arrives as an AccompanyModel extra set by launch and is read once in onCreate for its title and
 * order id. The four rating bars, the text and the anonymous box are read only when submit is
 * tapped. A loading dialog covers the request. Only a reply whose success flag is true sets
 * RESULT_OK and closes the screen, so the launching activity learns of a stored comment through
 * its request code.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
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
 * Rates a used accompany order: the whole service and the three scores the hospital's accompany
 * page averages (service attitude, response speed, conformity), with text. RESULT_OK once stored.
 */
public class AccompanyCommentActivity extends BaseActivity {

    /**
     * Set once in onCreate from the intent extra and needed again on submit for its order id, so
     * the screen must be opened through launch with the extra present.
     */
    private AccompanyModel mModel;
    private RatingBar rbWhole;
    private RatingBar rbServiceAttitude;
    private RatingBar rbResponseSpeed;
    private RatingBar rbConformity;
    private EditText etContent;
    private CheckBox cbAnonymous;

    /**
     * Starts the screen for a result, so the caller gets RESULT_OK back only after the comment has
     * been stored.
     */
    public static void launch(Activity activity, AccompanyModel model, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(AccompanyModel.INTENT_ACCOMPANY_MODEL, model);
        launch(activity, intent, AccompanyCommentActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = getIntent().getParcelableExtra(AccompanyModel.INTENT_ACCOMPANY_MODEL);
        setContentView(R.layout.activity_accompany_comment);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(mModel.getTitle());
        rbWhole = findViewById(R.id.rbWhole);
        rbServiceAttitude = findViewById(R.id.rbServiceAttitude);
        rbResponseSpeed = findViewById(R.id.rbResponseSpeed);
        rbConformity = findViewById(R.id.rbConformity);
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
        // Only the text is required; the ratings are sent at whatever value the bars hold. The
        // field's hint doubles as the warning, and on empty input neither the loading dialog nor
        // the request starts.
        if (TextUtils.isEmpty(etContent.getText().toString())) {
            DialogUtils.showToast(this, etContent.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        // The parameters are read when the call is built: the ratings go as the bars' float values
        // (four stars gives 4.0), fit_score carries the conformity bar, and anonymous is 1 when
        // the box is checked and 0 otherwise.
        HttpManager.request(ApiUrls.ACCOMPANY_COMMENT, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(AccompanyCommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                // The dialog is closed before parsing, so it goes away whatever the reply holds.
                DialogUtils.cancelLoadingDialog();
                try {
                    JSONObject object = new SafeJSONObject(content);
                    // A false or missing success flag keeps the screen open. The server's msg is
                    // shown when present, otherwise the generic time-out text, which is also used
                    // for network failures and unparseable replies.
                    if (object.optBoolean("success")) {
                        DialogUtils.showToast(AccompanyCommentActivity.this, R.string.submit_success, Toast.LENGTH_SHORT);
                        setResult(RESULT_OK);
                        finish();
                    } else if (!TextUtils.isEmpty(object.optString("msg"))) {
                        DialogUtils.showToast(AccompanyCommentActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(AccompanyCommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(AccompanyCommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
            }
        }, new RequestBody(new RequestParam("order_id", mModel.getOrderId()),
                new RequestParam("whole_score", rbWhole.getRating()),
                new RequestParam("service_attitude_score", rbServiceAttitude.getRating()),
                new RequestParam("response_speed_score", rbResponseSpeed.getRating()),
                new RequestParam("fit_score", rbConformity.getRating()),
                new RequestParam("content", etContent.getText().toString()),
                new RequestParam("anonymous", cbAnonymous.isChecked() ? 1 : 0)).toString(), true);
    }
}
