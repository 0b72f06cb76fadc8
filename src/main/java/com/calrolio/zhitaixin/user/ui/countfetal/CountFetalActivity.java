/*
 * Runs a fetal-movement counting screen: the user starts a timed session, taps an area once per
 * movement and can finish early, while a bound counting service holds the counts and sends
 * countdown ticks back. onCreate builds the views, fetches one saved record and binds two
 * services; the connection callbacks set mService and musicService, which the click handlers then
 * use. The second service plays music, and this screen mirrors its current track in a mini player
 * fed by a track list fetched from the server. Listeners added to both services on connect are
 * removed again in onDestroy.
 */
package com.calrolio.zhitaixin.user.ui.countfetal;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.service.CountFetalService;
import com.calrolio.zhitaixin.user.service.MusicService;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.BottomCustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.CustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.pregnanttools.music.MusicActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.music.MusicModel;
import com.calrolio.zhitaixin.user.ui.pregnanttools.music.MusicPlayAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.CustomCircleProgressBar;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import api.ApiUrls;
import util.DateUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:数胎动
 */
public class CountFetalActivity extends BaseActivity {

    private TextView tvValidCount;

    /**
     * Set only when the counting service connects. The actual count, valid count, last valid time,
     * running flag and listener list all live on it, so the screen reads counts from the service
     * instead of keeping its own copies.
     */
    private CountFetalService mService;

    private TextView tvActualCount;

    private TextView tvFinish;

    private boolean isStart = false;

    private TextView tvPopTips;
    private TextView tvStartFetal;
    private ImageView ivQuestion;
    private TextView tvTitle;
    private TitleBar titleBar;
    private LinearLayout layoutOperateInst;
    private TextView tvAllRecord;
    private TextView tvDuration;
    private TextView tvTimePeriod;
    private TextView tvRecordActualCount;
    private TextView tvRecordValidCount;
    private CustomCircleProgressBar customCircleProgressBar;
    /**
     * Holds one saved record, filled by requestRecord from the first entry of a one-item page. It
     * stays null when no record came back, and refreshView and the request callback use that null
     * to choose between the record card and the operating instructions.
     */
    private FetalModel mModel;
    private TextView tvCountDown;
    private RelativeLayout layoutClickFetal;
    private TextView tvGoMusic;
    private ImageView ivMusicPlay;
    private ImageView ivLastMusic;
    private ImageView ivNextMusic;
    private TextView tvMusicName;
    private TextView tvMusicCategory;
    private TextView tvMusicBrowse;
    private SimpleDraweeView ivMusicCover;
    /**
     * Tracks appended by requestMusic; the first tap on play copies them into the music service's
     * list.
     */
    private List<MusicModel> listMusic = new ArrayList<>();
    private MusicService musicService;
    /**
     * Stays true until the first tap on play. That tap pushes this screen's list into the service
     * and sets firstStartPlay on it.
     */
    private boolean firstStartMusic = true;
    private ConstraintLayout layoutMusic;
    private ImageView ivMoreMusic;


    /**
     * Inflates the layout and fills every view field, so it must run before anything else touches
     * a view. The handlers it wires read mService and musicService, which are set only by the
     * service connections.
     */
    private void initView() {
        setContentView(R.layout.activity_count_fetal);


        tvTitle = (TextView) findViewById(R.id.tvTitle);
        layoutMusic = (ConstraintLayout) findViewById(R.id.layoutMusic);
        ivQuestion = (ImageView) findViewById(R.id.ivQuestion);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tvPopTips = ((TextView) findViewById(R.id.tvPopTips));

        tvStartFetal = ((TextView) findViewById(R.id.tvStartFetal));
        tvActualCount = (TextView) findViewById(R.id.tvActualCount);
        tvValidCount = (TextView) findViewById(R.id.tvValidCount);
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        tvFinish = (TextView) findViewById(R.id.tvFinish);
        layoutOperateInst = (LinearLayout) findViewById(R.id.layoutOperateInst);
        tvAllRecord = (TextView) findViewById(R.id.tvAllRecord);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        tvTimePeriod = (TextView) findViewById(R.id.tvTimePeriod);
        tvRecordActualCount = (TextView) findViewById(R.id.tvRecordActualCount);
        tvRecordValidCount = (TextView) findViewById(R.id.tvRecordValidCount);
        customCircleProgressBar = (CustomCircleProgressBar) findViewById(R.id.customCircleProgressBar);
        layoutClickFetal = (RelativeLayout) findViewById(R.id.layoutClickFetal);
        tvGoMusic = (TextView) findViewById(R.id.tvGoMusic);
        layoutRecord = (ConstraintLayout) findViewById(R.id.layoutRecord);
        ivMusicCover = (SimpleDraweeView) findViewById(R.id.ivMusicCover);
        ivLastMusic = (ImageView) findViewById(R.id.ivLastMusic);
        ivMusicPlay = (ImageView) findViewById(R.id.ivMusicPlay);
        ivNextMusic = (ImageView) findViewById(R.id.ivNextMusic);
        ivMoreMusic = (ImageView) findViewById(R.id.ivMoreMusic);
        tvMusicBrowse = (TextView) findViewById(R.id.tvMusicBrowse);
        tvMusicCategory = (TextView) findViewById(R.id.tvMusicCategory);
        tvMusicName = (TextView) findViewById(R.id.tvMusicName);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launch(CountFetalActivity.this, FetalAlarmActivity.class);
            }
        });

        tvAllRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launch(CountFetalActivity.this, FetalRecordActivity.class);
            }
        });

        // Toggles playback from the service's isPlaying flag. The icon is changed before the call
        // so that it shows the state the tap leads to.
        ivMusicPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap hands the fetched list to the service; if the list is empty,
                // the service keeps whatever list it already had.
                if (firstStartMusic) {
                    firstStartMusic = false;
                    musicService.firstStartPlay = true;
                    if (listMusic != null && listMusic.size() > 0) {
                        musicService.musicList.clear();
                        musicService.musicList.addAll(listMusic);
                    }
                }
                if (musicService.isPlaying) {
                    ivMusicPlay.setImageResource(R.drawable.svg_fetal_play_music);
                    musicService.pause();
                } else {
                    ivMusicPlay.setImageResource(R.drawable.svg_fetal_pause_music);
                    musicService.play();
                }
            }
        });

        ivLastMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicService.playLast();
            }
        });

        ivNextMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicService.playNext();
            }
        });
        ivMoreMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayList();
            }
        });
        tvGoMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launch(CountFetalActivity.this, MusicActivity.class);
            }
        });

        tvStartFetal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始计数
                mService.handler.sendEmptyMessage(2001);
                // Switches the screen to the counting state at once, showing the service's current
                // counts instead of waiting for a countdown tick.
                refreshView(true);
            }
        });

        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing asks for confirmation first. Only the positive button tells the
                // service to stop and returns the display to the idle state; the other button just
                // closes the dialog.
                DialogUtils.showBaseDialog(CountFetalActivity.this,
                        getString(R.string.tips),
                        getString(R.string.stop_count_fetal_tips),
                        getString(R.string.hold_on),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        },
                        getString(R.string.finish),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //结束计数
                                mService.handler.sendEmptyMessage(2002);
                                refreshView(false);
                                dialog.cancel();
                            }
                        });
            }
        });

        layoutClickFetal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts are changed directly on the service's fields, and the text views below
                // read the values back from the service.
                CountFetalService service = mService;
                service.actualCount++;
                //距上次有效胎动超过5分钟才算一次有效胎动
                if (System.currentTimeMillis() - service.lastValidTime > 300000L) {
                    service.lastValidTime = System.currentTimeMillis();
                    service.validCount++;
                }
                // The tip is made visible and then faded from opaque to transparent over two
                // seconds. It is hidden when the fade ends because an AlphaAnimation without
                // fill-after would otherwise leave the view fully visible again.
                tvPopTips.setVisibility(View.VISIBLE);
                AlphaAnimation aa = new AlphaAnimation(1, 0);
                aa.setDuration(2000);
                tvPopTips.startAnimation(aa);
                aa.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvPopTips.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                tvActualCount.setText("" + mService.actualCount);
                tvValidCount.setText("" + mService.validCount);
            }
        });

        ivQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated without a parent, so the bottom dialog supplies the layout parameters.
                View popView = LayoutInflater.from(CountFetalActivity.this)
                        .inflate(R.layout.layout_fetal_operate, null, false);

                final BottomCustomDialog dialog = new BottomCustomDialog(CountFetalActivity.this, popView);

                popView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                ((TextView) popView.findViewById(R.id.tvTitle)).getPaint().setFakeBoldText(true);
                dialog.show();
            }
        });
    }

    /**
     * Shows the mini player and fills it from a single track. Fresco's resize options make the
     * cover decode at about 65 dp square instead of at the source image's full size.
     */
    private void refreshMusicMenu(MusicModel model) {
        layoutMusic.setVisibility(View.VISIBLE);
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(model.getImageUrl()));
        requestBuilder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(CountFetalActivity.this, 65.0F),
                CommonUtils.dp2px(CountFetalActivity.this, 65.0F)));
        ImageRequest request = requestBuilder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(request);
        DraweeController controller = controllerBuilder.build();

        ivMusicCover.setController(controller);
        tvMusicName.setText(model.getTitle());
        tvMusicCategory.setText(model.getCategory());
        tvMusicBrowse.setText(CommonUtils.formatCount(model.getBrowseCount()));
    }

    /**
     * 是否显示按键
     *
     * @param isStart
     */
    private void refreshView(boolean isStart) {
        // Started state: live counts are shown in the main colour and the tap area appears.
        // Whether the record card or the instructions panel shows depends on whether mModel has
        // been loaded yet.
        if (isStart) {
            tvStartFetal.setVisibility(View.INVISIBLE);
            tvCountDown.setVisibility(View.VISIBLE);
            tvFinish.setVisibility(View.VISIBLE);
            tvActualCount.setTextColor(getResources().getColor(R.color.main));
            tvValidCount.setTextColor(getResources().getColor(R.color.main));
            tvActualCount.setText("" + mService.actualCount);
            tvValidCount.setText("" + mService.validCount);
            layoutClickFetal.setVisibility(View.VISIBLE);
            if (mModel != null) {
                layoutRecord.setVisibility(View.VISIBLE);
                layoutOperateInst.setVisibility(View.GONE);
                ivQuestion.setVisibility(View.VISIBLE);
            } else {
                layoutOperateInst.setVisibility(View.VISIBLE);
                ivQuestion.setVisibility(View.GONE);
            }
        } else {
            // Idle state: dashes replace the counts and the tap area is hidden. layoutRecord and
            // layoutOperateInst are left as they are, so a record card shown by requestRecord
            // stays visible.
            tvStartFetal.setVisibility(View.VISIBLE);
            tvCountDown.setVisibility(View.GONE);
            tvFinish.setVisibility(View.GONE);
            tvActualCount.setTextColor(getResources().getColor(R.color.color_dialog_content));
            tvValidCount.setTextColor(getResources().getColor(R.color.color_dialog_content));
            tvActualCount.setText("-");
            tvValidCount.setText("-");
            ivQuestion.setVisibility(View.GONE);
            layoutClickFetal.setVisibility(View.GONE);
        }
    }

    /**
     * On connect, the screen takes over the service's running state, so opening it during a
     * session shows the counts and countdown already in progress. The listener is added last, so
     * ticks arrive only after the views match that state.
     */
    private ServiceConnection mCountDownConnect = new ServiceConnection() {
        /**
         * 服务开始是 调用
         * @param name
         * @param service
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((CountFetalService.CountFetalBinder) service).getService();
            isStart = mService.isStart;
            //最长计时一小时
            customCircleProgressBar.setMaxProgress(3600000);
            refreshView(mService.isStart);
            mService.listeners.add(listener);
        }

        /**
         * 服务销毁时调用
         * @param name
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * 播放歌曲的服务连接
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        // If the service is already playing in first-start mode, the mini player just shows the
        // current track and its pause icon. Otherwise the track list is fetched and its first
        // entry is shown.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.MusicBinder) service).getService();
            musicService.playStateListeners.add(onPlayStateChangeListener);
            if (musicService.firstStartPlay && musicService.isPlaying) {
                ivMusicPlay.setImageResource(R.drawable.svg_fetal_pause_music);
                refreshMusicMenu(musicService.getCurrentMusic());
            } else {
                requestMusic();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Keeps the mini player in step when the service skips to the next or previous track; progress
     * updates are not used here.
     */
    private MusicService.PlayStateListener onPlayStateChangeListener = new MusicService.PlayStateListener() {
        @Override
        public void onProgressChanged(int curMills) {

        }

        @Override
        public void onNext(MusicModel nextMusic) {
            refreshMusicMenu(nextMusic);
        }

        @Override
        public void onLast(MusicModel lastMusic) {
            refreshMusicMenu(lastMusic);
        }
    };

    /**
     * Receives the remaining milliseconds from the counting service and drives both the countdown
     * text and the ring.
     */
    private CountFetalService.CountDownListener listener = new CountFetalService.CountDownListener() {
        /**
         * 倒计时更新时调用
         * @param millis
         */
        @Override
        public void onCountDown(long millis) {
            // A remaining time of zero puts the screen back into its idle state. Returning early
            // skips the text and progress update for that tick.
            if (millis == 0) {
                refreshView(false);
                return;
            }
            tvCountDown.setText(DateUtils.format(millis, "mm:ss"));
            // The ring shows elapsed time: with 3,540,000 ms left, 3,600,000 − 3,540,000 = 60,000
            // ms, so one minute of the hour is filled.
            customCircleProgressBar.setProgress((int) (3600000L - millis));
        }

        /**
         * 倒计时结束时调用
         */
        @Override
        public void onFinish() {
            // When the session ends, the record card is refreshed from the server.
            requestRecord();
        }
    };
    private CustomDialog musicListDialog;
    private ConstraintLayout layoutRecord;


    /**
     * The record request starts before the services are bound. BIND_AUTO_CREATE creates each
     * service if it is not already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        requestRecord();

        //绑定记数的服务
        bindService(new Intent(getApplicationContext(), CountFetalService.class), mCountDownConnect, BIND_AUTO_CREATE);
        //绑定播放音乐的服务
        bindService(new Intent(getApplicationContext(), MusicService.class), musicConnection, BIND_AUTO_CREATE);
    }

    /**
     * Unbinds both services and takes this screen's listeners off them, so neither service keeps
     * calling into the destroyed activity's views. The null checks cover a connection that never
     * came through.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(mCountDownConnect);
        unbindService(musicConnection);
        if (mService != null) {
            mService.listeners.remove(listener);
        }
        if (musicService != null) {
            musicService.playStateListeners.remove(onPlayStateChangeListener);
        }
    }

    /**
     * Sends an empty request body to the music list endpoint. On success, each entry in data
     * becomes a MusicModel appended to listMusic, and the service's list is set to match
     * listMusic. Failures and parse errors are ignored, and the mini player is left as it was
     * unless at least one track arrived.
     */
    private void requestMusic() {
        HttpManager.request(ApiUrls.MUSIC_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject ret = new SafeJSONObject(content);
                    if (ret.optBoolean("success")) {
                        JSONArray jsonArray = ret.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject json = jsonArray.optJSONObject(j);
                                MusicModel model = new MusicModel();
                                model.setTitle(json.optString("title"));
                                model.setUrl(json.optString("url"));
                                model.setImageUrl(json.optString("image_url"));
                                model.setBrowseCount(json.optInt("browse_count"));
                                model.setId(json.optInt("id"));
                                model.setCategory(json.optString("category_name"));
                                listMusic.add(model);
                                musicService.musicList.clear();
                                musicService.musicList.addAll(listMusic);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // 解析失败时忽略
                }
                // Only the first track is shown, and only when at least one was added, including
                // tracks parsed before a JSON error.
                if (listMusic.size() > 0) {
                    refreshMusicMenu(listMusic.get(0));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        }, new RequestBody().toString(), true);

    }

    /**
     * Shows a loading dialog, then asks for page 1 with a page size of 1, so at most one record is
     * read. Both callbacks close the dialog. A result with success false shows the server's msg,
     * or the timeout text when msg is empty.
     */
    private void requestRecord() {
        DialogUtils.showLoadingDialog(CountFetalActivity.this, R.string.waiting);
        HttpManager.request(
                ApiUrls.FETAL_RECORDS,
                new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            SafeJSONObject ret = new SafeJSONObject(content);
                            boolean success = ret.optBoolean("success");
                            if (success) {
                                JSONObject dataJson = ret.optJSONObject("data");
                                if (dataJson != null) {
                                    JSONArray jsonArray = dataJson.optJSONArray("records");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        JSONObject json = jsonArray.optJSONObject(0);
                                        mModel = new FetalModel();
                                        mModel.setActualCount(json.optInt("click_count"));
                                        mModel.setDuration(json.optLong("duration"));
                                        mModel.setValidCount(json.optInt("valid_count"));
                                        mModel.setStartTime(json.optLong("start_time"));
                                        mModel.setEndTime(json.optLong("end_time"));
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(ret.optString("msg"))) {
                                    DialogUtils.showToast(CountFetalActivity.this,
                                            ret.optString("msg"), Toast.LENGTH_SHORT);
                                } else {
                                    DialogUtils.showToast(CountFetalActivity.this,
                                            R.string.time_out, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            DialogUtils.showToast(CountFetalActivity.this,
                                    R.string.time_out, Toast.LENGTH_SHORT);
                        } finally {
                            DialogUtils.cancelLoadingDialog();
                            if (mModel != null) {
                                layoutOperateInst.setVisibility(View.GONE);
                                ivQuestion.setVisibility(View.VISIBLE);
                                layoutRecord.setVisibility(View.VISIBLE);
                                // Integer division gives whole minutes and drops the rest: a
                                // duration of 754,000 ms gives 754,000 / 60 / 1000 = 12.
                                tvDuration.setText((mModel.getDuration() / 60 / 1000) + "分钟");
                                tvTimePeriod.setText(DateUtils.format(mModel.getStartTime(), "HH:mm")
                                        + "-" + DateUtils.format(mModel.getEndTime(), "HH:mm"));
                                tvRecordActualCount.setText(mModel.getActualCount() + "");
                                tvRecordValidCount.setText(mModel.getValidCount() + "");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtils.cancelLoadingDialog();
                        DialogUtils.showToast(CountFetalActivity.this,
                                R.string.time_out, Toast.LENGTH_SHORT);
                    }
                }, new RequestBody(new RequestParam("page", 1),
                        new RequestParam("pageSize", 1)).toString(), true);

    }

    /**
     * Builds a bottom dialog listing the service's current tracks, with curIndex marking the
     * playing row and delete hidden. Picking a row updates the adapter's highlight and the
     * service's index, starts playback and refreshes the mini player.
     */
    private void showPlayList() {
        View popView = LayoutInflater.from(CountFetalActivity.this).inflate(R.layout.dialog_fetal_music_more
                , null, false);

        musicListDialog = new CustomDialog(this, popView);
        RecyclerView rvMusicList = (RecyclerView) popView.findViewById(R.id.rvMusicList);
        TextView tvCurPlayCount = (TextView) popView.findViewById(R.id.tvCurPlayCount);
        tvCurPlayCount.getPaint().setFakeBoldText(true);
        tvCurPlayCount.setText(getString(R.string.cur_play, musicService.musicList.size()));
        final MusicPlayAdapter mAdapter = new MusicPlayAdapter(this);
        mAdapter.setCurIndex(musicService.curIndex);
        mAdapter.reset(musicService.musicList);
        mAdapter.hideDelete(true);
        mAdapter.setOnMoreItemClickListener(new MusicPlayAdapter.OnMoreItemClickListener() {
            @Override
            public void onPlay(int pos) {
                mAdapter.setCurIndex(pos);
                musicService.curIndex = pos;
                musicService.play();
                refreshMusicMenu(musicService.getCurrentMusic());
            }

            @Override
            public void onDelete(int pos) {

            }
        });
        rvMusicList.setAdapter(mAdapter);
        rvMusicList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        popView.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicListDialog.cancel();
            }
        });

        musicListDialog.show();
        // Gravity and width are set after show(), once the view is attached and has layout
        // parameters to change. The width is taken from the display so the sheet spans the screen.
        musicListDialog.getWindow().setGravity(Gravity.BOTTOM);
        popView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
    }

}
