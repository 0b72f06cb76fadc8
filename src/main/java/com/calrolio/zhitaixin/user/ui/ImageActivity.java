/*
 * Full-screen viewer for one image. launch puts the image URI string into the intent, initView
 * hands it to a SimpleDraweeView, and the back text closes the screen.
 */
package com.calrolio.zhitaixin.user.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;

public class ImageActivity extends BaseActivity {

    private SimpleDraweeView ivImage;
    private TextView tvBack;

    private static String INTENT_IMAGE_URI = "intent_image_uri";

    private void initView() {

        setContentView(R.layout.activity_image);
        ivImage = findViewById(R.id.ivImage);
        tvBack = findViewById(R.id.tvBack);

        // The stored string is parsed as it is, so launch must pass a non-null URI string.
        ivImage.setImageURI(Uri.parse(getIntent().getStringExtra(INTENT_IMAGE_URI)));

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public static void launch(Context mContext, String imageUri) {

        Intent intent = new Intent();
        intent.putExtra(INTENT_IMAGE_URI, imageUri);
        BaseActivity.launch(mContext, intent, ImageActivity.class);
    }

    /**
     * The status bar change runs after the default back handling, which may already have finished
     * this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setStatusBarDarkColor(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent status bar is set before the content view is inflated.
        setStatusBarTrans();
        initView();

    }
}
