/*
 * Shows a QR code image loaded from a URL, together with a description and a caption, all passed
 * in as Intent extras. Callers start it through launch, which stores the three strings under
 * private keys, and initView reads them back after onCreate has set up the base activity.
 */
package com.calrolio.zhitaixin.user.ui.hospital;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

public class HospitalQRCodeActivity extends BaseActivity {

    private SimpleDraweeView ivQRImage;
    private TextView webView;
    private TextView tvUnderText;
    /**
     * These keys are private and used only by launch and initView, so the extras must be supplied
     * through launch.
     */
    private static String INTENT_QR_DESC = "intent_qr_desc";
    private static String INTENT_QR_URL = "intent_qr_url";
    private static String INTENT_UNDER_TEXT = "intent_under_text";

    private void initView() {
        setContentView(R.layout.activity_hospital_qr_code);
        ivQRImage = findViewById(R.id.ivQRImage);
        webView = findViewById(R.id.tvQRDesc);
        tvUnderText = findViewById(R.id.tvUnderText);
        TextView tvQRTitle = findViewById(R.id.tvQRTitle);
        // Fake bold is drawn by the paint, so the title and caption look bold without a bold font.
        tvQRTitle.getPaint().setFakeBoldText(true);
        tvUnderText.getPaint().setFakeBoldText(true);

        // desc must be non-null because replaceAll runs on it directly; each "<br>" becomes a line
        // break, since the TextView shows plain text rather than HTML.
        webView.setText(getIntent().getStringExtra(INTENT_QR_DESC).replaceAll("<br>", "\n"));

        // Fresco decodes the image down to a 155dp square instead of its full size, which keeps
        // the decoded bitmap small.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(getIntent().getStringExtra(INTENT_QR_URL)));
        builder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(this, 155), CommonUtils.dp2px(this, 155)));
        ImageRequest request = builder.build();
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setImageRequest(request);
        ivQRImage.setController(controller.build());
        tvUnderText.setText(getIntent().getStringExtra(INTENT_UNDER_TEXT));
    }

    public static void launch(Context context, String desc, String url, String underText) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_QR_DESC, desc);
        intent.putExtra(INTENT_QR_URL, url);
        intent.putExtra(INTENT_UNDER_TEXT, underText);
        launch(context, intent, HospitalQRCodeActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
