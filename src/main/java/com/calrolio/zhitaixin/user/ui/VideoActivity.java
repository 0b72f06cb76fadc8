/*
 * Plays one video full screen. launch passes the source and its pixel size, and onCreate rejects
 * an empty source with a toast and leaves. initView sets the URI and adds media controls. It
 * starts playback once the source is prepared and sizes the view to fit the screen while keeping
 * the video's aspect ratio.
 */
package com.calrolio.zhitaixin.user.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

public class VideoActivity extends BaseActivity {

    private static String INTENT_VIDEO_SRC = "intent_video_src";
    private static String INTENT_VIDEO_WIDTH = "intent_video_width";
    private static String INTENT_VIDEO_HEIGHT = "intent_video_height";

    private VideoView videoView;
    private int videoWidth, videoHeight;

    private void initView() {

        setContentView(R.layout.activity_video);
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        videoView = findViewById(R.id.videoView);

        String src = getIntent().getStringExtra(INTENT_VIDEO_SRC);

        Uri uri = Uri.parse(src);

        videoView.setVideoURI(uri);

        MediaController mediaController = new MediaController(this);
        mediaController.setPadding(0, 0, 0, CommonUtils.dp2px(this, 10));
        videoView.setMediaController(mediaController);

        // Playback starts on its own once the player has prepared the source.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });

        // Fits the video inside the screen: the width fills the screen unless the matching height
        // would overflow, and then the height fills instead. For example, 1920x1080 on a 1080x2340
        // screen gives ratio 1.78 and height 607, so the view is 1080x607. 720x1280 on a 1080x1800
        // screen gives height 1920, which is more than 1800, so the view is 1012x1800.
        float ratio = (float) videoWidth / (float) videoHeight;
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        int maxHeight = getResources().getDisplayMetrics().heightPixels;

        int targetHeight = (int) (maxWidth / ratio);
        int targetWidth;

        if(targetHeight > maxHeight) {
            targetWidth = (int) (maxHeight * ratio);
            targetHeight = maxHeight;
        } else {
            targetWidth = maxWidth;
        }

        // The existing ConstraintLayout params are changed in place, so the layout must give the
        // view ConstraintLayout params or the cast fails.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;
    }

    public static void launch(Context mContext, String src, int width, int height) {

        Intent intent = new Intent();
        intent.putExtra(INTENT_VIDEO_SRC, src);
        intent.putExtra(INTENT_VIDEO_WIDTH, width);
        intent.putExtra(INTENT_VIDEO_HEIGHT, height);
        BaseActivity.launch(mContext, intent, VideoActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String videoSrc = getIntent().getStringExtra(INTENT_VIDEO_SRC);
        if(CommonUtils.isEmpty(videoSrc)) {
            DialogUtils.showToast(this, R.string.video_can_not_play, Toast.LENGTH_SHORT);
            onBackPressed();
            // Returning here skips initView, so no player is built for a missing source.
            return;
        }
        setStatusBarTrans();
        // Width and height must be read before initView, which uses them for the size calculation.
        videoWidth = getIntent().getIntExtra(INTENT_VIDEO_WIDTH, 0);
        videoHeight = getIntent().getIntExtra(INTENT_VIDEO_HEIGHT, 0);
        initView();
    }
}
