/*
 * Shows the intro screen of the recording tool: a header image sized to the screen width, text
 * content in a CustomWebView, and a button that opens SelectHospitalActivity in recording mode.
 * onCreate builds the views first and then sends one RECORDING_CONFIG request, whose success
 * handler needs ivImage and wvContent to exist. The same response fills the public static arrays
 * recordingCondition, recordingCycle and hospitalRoom. Other classes can still read them after
 * this screen closes, and they stay null until a response succeeds. Each failure path shows a
 * toast and closes the loading dialog.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.recording;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import api.ApiUrls;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.hospital.SelectHospitalActivity;
import com.calrolio.zhitaixin.user.widget.CustomWebView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordingActivity extends BaseActivity {
    /**
     * Written only by requestConfig and never cleared here; a later successful request assigns a
     * new array rather than editing the old one.
     */
    public static String[] recordingCondition = null;
    public static String[] recordingCycle = null;
    public static String[] hospitalRoom = null;
    private SimpleDraweeView ivImage;
    private CustomWebView wvContent;
    private TextView tvEnter;

    /**
     * Must run before requestConfig, since the response handler uses ivImage and wvContent.
     */
    private void initView() {
        setContentView(R.layout.activity_recording);
        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivImage = (SimpleDraweeView) findViewById(R.id.ivImage);
        wvContent = (CustomWebView) findViewById(R.id.wvContent);
        tvEnter = (TextView) findViewById(R.id.tvEnter);
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectHospitalActivity.launch(RecordingActivity.this, SelectHospitalActivity.HOSPITAL_TYPE_RECORDING, 0);
            }
        });
    }

    private void requestConfig() {
        HttpManager.request(ApiUrls.RECORDING_CONFIG, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // A response that arrives after the activity has started finishing is dropped, so
                // no toast appears for a closed screen; this early return also skips
                // cancelLoadingDialog.
                if (RecordingActivity.this.isFinishing()) {
                    return;
                }
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(RecordingActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                if (RecordingActivity.this.isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new SafeJSONObject(content);
                    // A reply without "success" set to true goes to the else branch and shows the
                    // server's "msg", or the timeout string when msg is empty or absent.
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        // If success is true but data is absent, nothing is loaded and no message
                        // is shown; the finally block still closes the loading dialog.
                        if (data != null) {
                            // Each list arrives as a string holding a JSON array, so it is parsed
                            // a second time. If a field is missing or its text is not an array,
                            // the JSONArray constructor throws and control jumps to the catch.
                            // Arrays filled before that point keep their new values, and the image
                            // and content are not loaded.
                            JSONArray array = new JSONArray(data.optString("visit_condition"));
                            recordingCondition = new String[array.length()];
                            for (int i = 0; i < recordingCondition.length; i++) {
                                recordingCondition[i] = array.optString(i);
                            }
                            array = new JSONArray(data.optString("recording_cycle"));
                            recordingCycle = new String[array.length()];
                            for (int i = 0; i < recordingCycle.length; i++) {
                                recordingCycle[i] = array.optString(i);
                            }
                            array = new JSONArray(data.optString("room"));
                            hospitalRoom = new String[array.length()];
                            for (int i = 0; i < hospitalRoom.length; i++) {
                                hospitalRoom[i] = array.optString(i);
                            }
                            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(data.optString("index_image_url"));
                            // Resize the header image to the screen width, keeping its aspect ratio
                            builder.setControllerListener(new ControllerListener<ImageInfo>() {
                                @Override
                                public void onSubmit(String id, Object callerContext) {
                                }

                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                    ViewGroup.LayoutParams params = ivImage.getLayoutParams();
                                    int winWidth = getResources().getDisplayMetrics().widthPixels;
                                    // Worked example: a 750x1000 image on a 1080-pixel-wide screen
                                    // gives 1000 * 1080 / 750 = 1440 pixels of height. Multiplying
                                    // before dividing keeps the integer result accurate, whereas
                                    // computing 1080 / 750 first would truncate to 1 and give
                                    // 1000.
                                    params.height = imageInfo.getHeight() * winWidth / imageInfo.getWidth();
                                    ivImage.setLayoutParams(params);
                                }

                                @Override
                                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                }

                                @Override
                                public void onIntermediateImageFailed(String id, Throwable throwable) {
                                }

                                @Override
                                public void onFailure(String id, Throwable throwable) {
                                }

                                @Override
                                public void onRelease(String id) {
                                }
                            });
                            // The listener is attached to the builder before build, so the
                            // controller carries it and onFinalImageSet fires for this load.
                            DraweeController controller = builder.build();
                            ivImage.setController(controller);
                            wvContent.loadContent(data.optString("index_content"));
                        }
                    } else {
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(RecordingActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(RecordingActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(RecordingActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Runs after success, a server-reported error and a parse error alike, so the
                    // loading dialog is dismissed once a live response is handled.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody().toString(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        requestConfig();
    }
}
