/*
 * Shows a music screen in one of three modes chosen by an intent extra: a normal home view with a
 * hot-music strip and a paged list, a search view, and a favourites view. Playback runs through a
 * bound MusicService. On create the activity builds the views for its mode, binds the service, and
 * requests the hot list (normal mode only) and the first page of the main list. The service
 * connection registers a progress listener and fills an empty service queue from the
 * current-broadcast endpoint. Taps on rows, the bottom play bar and two bottom-sheet dialogs
 * change the service's queue and index directly, send the change to the server, then call
 * refreshMusicMenu to redraw the bar.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.service.MusicService;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.CustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.NoScrollRecyclerView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicActivity extends BaseActivity {

    /**
     * Request code used for every self-launch from this screen; onActivityResult redraws the play
     * bar only when a child returns RESULT_OK under this code, which onBackPressed sets while
     * music is playing.
     */
    public static int REQUEST_CODE_MUSIC = 3601;

    /**
     * Intent extra key carrying one of the three STYLE_ values; onCreate falls back to
     * STYLE_NORMAL when it is absent.
     */
    private static String INTENT_MUSIC_STYLE = "intent_music_style";
    private static final int STYLE_NORMAL = 0;
    private static final int STYLE_SEARCH = 1;
    private static final int STYLE_COLLECT = 2;

    /**
     * Read once in onCreate; it picks the title, which sections are visible, which endpoint
     * requestMusicList calls and how taps on the search box behave.
     */
    private int mStyle;

    private TitleBar titleBar;
    private ImageView ivMusicEmpty;
    private TextView tvMusicList;
    private TextView tvMore;
    private TextView tvPlayAll;
    private EditText etSearch;
    private TextView tvSearch;
    private ProgressBar pgMusic;
    private TextView tvMusicName;
    private SimpleDraweeView ivMusicCover;
    private TextView tvMusicCategory;
    private ImageView ivMusicList;
    private ImageView ivNextMusic;
    private ImageView ivPlayOrPause;
    private ImageView ivLastMusic;
    private ConstraintLayout layoutMusicMenu;
    private RefreshLayout refreshLayout;
    private TextView tvHotMusic;
    private RecyclerView rvHotMusic;
    private NoScrollRecyclerView rvMusic;

    private MusicAdapter musicAdapter;
    private HotMusicAdapter hotMusicAdapter;

    /**
     * Kept in a field so the close button's listener can cancel the play-list sheet; each call to
     * showPlayList replaces it with a new dialog.
     */
    private CustomDialog musicListDialog;

    /**
     * Set in onServiceConnected and set back to null in onDestroy; the click handlers and
     * refreshMusicMenu dereference it, so they rely on the binding having connected first.
     */
    private MusicService musicService;

    /**
     * Favourite state of the song in the open "more" sheet; reset to false each time the sheet
     * opens and set to true by the collected-check response, it decides whether the collect button
     * cancels or adds the favourite.
     */
    private boolean isMark = false;//歌曲的收藏标识

    /**
     * Registered with the service on connect and removed in onDestroy; the service reports
     * playback progress and track changes through it.
     */
    private MusicService.PlayStateListener playStateChangeListener = new MusicService.PlayStateListener() {
        @Override
        public void onProgressChanged(int progress) {
            // The bar's maximum is reset to the player's current duration on every update, so
            // progress is measured against the track length instead of the 100 set in initView; a
            // null player gives a maximum of 0. Updates apply while playing or paused and are
            // ignored when neither flag is set.
            if (musicService.isPlaying) {
                pgMusic.setMax(musicService.mediaPlayer != null ? musicService.mediaPlayer.getDuration() : 0);
                pgMusic.setProgress(progress);
            }
            if (musicService.isPaused) {
                pgMusic.setMax(musicService.mediaPlayer != null ? musicService.mediaPlayer.getDuration() : 0);
                pgMusic.setProgress(progress);
            }
        }

        @Override
        public void onNext(MusicModel music) {
            // Redraws the play bar for the track the service moved to, so title, cover and the
            // previous/next buttons follow automatic advances.
            refreshMusicMenu(music);
        }

        @Override
        public void onLast(MusicModel music) {

        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Casting the binder yields the service instance; the listener is registered, an empty
            // queue is filled from the server, and a playing or paused track is shown in the bar.
            // In the paused case the play icon is set after refreshMusicMenu.
            MusicService.MusicBinder binder = (MusicService.MusicBinder) iBinder;
            musicService = binder.getService();
            musicService.playStateListeners.add(playStateChangeListener);
            // Only an empty queue is refilled, so a queue kept in the service from an earlier
            // visit survives reopening this screen.
            if (musicService.musicList.size() == 0) {
                requestCurrentBroadcast();
            }
            if (musicService.isPlaying) {
                refreshMusicMenu(musicService.getCurrentMusic());
            }
            if (musicService.isPaused) {
                refreshMusicMenu(musicService.getCurrentMusic());
                ivPlayOrPause.setImageResource(R.drawable.svg_music_play);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };


    public static void launch(Activity activity, int musicStyle, int requestCode) {
        // Starts this activity for a result in the given mode; the mode travels as the
        // INTENT_MUSIC_STYLE extra and onCreate reads it back.
        Intent intent = new Intent();
        intent.putExtra(INTENT_MUSIC_STYLE, musicStyle);
        BaseActivity.launch(activity, intent, MusicActivity.class, requestCode);
    }

    private void initView() {
        // Inflates the layout, caches the views, sets visibility for the mode, then wires the
        // listeners and both lists; onCreate sets mStyle before calling this because the mode
        // branches below read it.
        setContentView(R.layout.activity_music);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The right title button opens a nested instance in favourites mode; favourites mode hides
        // this button below, so favourites screens do not stack.
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicActivity.launch(MusicActivity.this, STYLE_COLLECT, REQUEST_CODE_MUSIC);
            }
        });
        ivMusicEmpty = findViewById(R.id.ivMusicEmpty);
        tvMusicList = findViewById(R.id.tvMusicList);
        tvMore = findViewById(R.id.tvMore);
        tvPlayAll = findViewById(R.id.tvPlayAll);
        etSearch = findViewById(R.id.etSearch);
        tvSearch = findViewById(R.id.tvSearch);
        pgMusic = findViewById(R.id.pgMusic);
        // Starting maximum until the first progress callback replaces it with the track duration.
        pgMusic.setMax(100);
        tvMusicName = findViewById(R.id.tvMusicName);
        ivMusicCover = findViewById(R.id.ivMusicCover);
        tvMusicCategory = findViewById(R.id.tvMusicCategory);
        ivMusicList = findViewById(R.id.ivMusicList);
        ivNextMusic = findViewById(R.id.ivNextMusic);
        ivPlayOrPause = findViewById(R.id.ivPlayOrPause);
        ivLastMusic = findViewById(R.id.ivLastMusic);
        layoutMusicMenu = findViewById(R.id.layoutMusicMenu);
        refreshLayout = findViewById(R.id.refreshLayout);
        tvHotMusic = findViewById(R.id.tvHotMusic);
        rvHotMusic = findViewById(R.id.rvHotMusic);
        rvMusic = findViewById(R.id.rvMusic);
        // Normal mode shows the hot strip and the "more" link and hides play-all; search mode
        // hides all of them; favourites mode hides the hot parts, shows play-all and hides the
        // favourites shortcut.
        if (mStyle == STYLE_NORMAL) {
            titleBar.setTitleText(getString(R.string.prenatal_music));
            tvHotMusic.setVisibility(View.VISIBLE);
            rvHotMusic.setVisibility(View.VISIBLE);
            tvMusicList.setVisibility(View.VISIBLE);
            tvMore.setVisibility(View.VISIBLE);
            tvPlayAll.setVisibility(View.GONE);
        } else if (mStyle == STYLE_SEARCH) {
            titleBar.setTitleText(getString(R.string.music_list));
            tvHotMusic.setVisibility(View.GONE);
            rvHotMusic.setVisibility(View.GONE);
            tvMusicList.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
            tvPlayAll.setVisibility(View.GONE);
        } else if (mStyle == STYLE_COLLECT) {
            titleBar.setTitleText(getString(R.string.collect));
            tvHotMusic.setVisibility(View.GONE);
            rvHotMusic.setVisibility(View.GONE);
            tvMusicList.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
            tvPlayAll.setVisibility(View.VISIBLE);
            titleBar.setRightVisibility(View.GONE);
        }
        tvMusicList.getPaint().setFakeBoldText(true);
        tvHotMusic.getPaint().setFakeBoldText(true);
        tvPlayAll.getPaint().setFakeBoldText(true);

        // Sends every listed id to the server play list, then hands the songs to the service from
        // last to first; when the walk reaches index 0, the adapter's first song, it sets curIndex
        // to 0, starts playback and redraws the bar. For three songs addMusic sees songs 2, 1, 0
        // in that order and play starts after song 0. An empty list adds nothing and does not
        // start playback.
        tvPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<MusicModel> list = musicAdapter.getItems();
                addToMusicList(list);
                for (int i = list.size() - 1; i >= 0; i--) {
                    musicService.addMusic(list.get(i), false);
                    if (i == 0) {
                        musicService.curIndex = 0;
                        musicService.play();
                        musicService.isStopped = false;
                        refreshMusicMenu(list.get(i));
                    }
                }
            }
        });

        // In normal mode lifting a finger on the search box opens a separate search screen;
        // returning false lets the EditText still handle the touch itself.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (mStyle == STYLE_NORMAL) {
                        launch(MusicActivity.this, STYLE_SEARCH, REQUEST_CODE_MUSIC);
                    } else if (mStyle == STYLE_SEARCH) {

                    }
                }
                return false;
            }
        });

        // The keyboard's search action loads page 1 with the loading dialog shown; other editor
        // actions fall through to default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    requestMusicList(true, false);
                    return true;
                }
                return false;
            }
        });

        // Same split as the touch handler: normal mode navigates to search mode, the other modes
        // query in place using the box text.
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mStyle == STYLE_NORMAL) {
                    launch(MusicActivity.this, STYLE_SEARCH, REQUEST_CODE_MUSIC);
                } else {
                    requestMusicList(true, false);
                }
            }
        });

        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launch(MusicActivity.this, STYLE_SEARCH, REQUEST_CODE_MUSIC);
            }
        });

        ivMusicList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayList();
            }
        });

        // Next and previous ask the service to move, then redraw from its current song;
        // refreshMusicMenu makes these buttons unclickable at the ends of the queue.
        ivNextMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicService.playNext();
                refreshMusicMenu(musicService.getCurrentMusic());
            }
        });

        ivLastMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicService.playLast();
                refreshMusicMenu(musicService.getCurrentMusic());
            }
        });

        // Follows three states: playing pauses and shows the play icon; paused resumes; otherwise
        // play() is called and isStopped cleared. Both non-playing branches end on the pause icon.
        ivPlayOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService.isPlaying) {
                    musicService.pause();
                    ivPlayOrPause.setImageResource(R.drawable.svg_music_play);
                } else {
                    if (musicService.isPaused) {
                        musicService.resume();
                    } else {
                        musicService.play();
                        musicService.isStopped = false;
                    }
                    ivPlayOrPause.setImageResource(R.drawable.svg_music_pause);
                }
            }
        });

        musicAdapter = new MusicAdapter(this);
        rvMusic.setAdapter(musicAdapter);
        rvMusic.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Each row gets a 10dp top gap and only the last row also gets a 10dp bottom gap, so the
        // list ends with the spacing it starts with.
        rvMusic.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = CommonUtils.dp2px(MusicActivity.this, 10.0F);
                if (parent.getChildAdapterPosition(view) == musicAdapter.getItemCount() - 1) {
                    outRect.bottom = CommonUtils.dp2px(MusicActivity.this, 10.0F);
                }
            }
        });
        musicAdapter.setOnMoreItemClickListener(new MusicAdapter.OnMoreItemClickListener() {
            // Tapping a row plays that song: its id goes to the server play list, the song goes to
            // the service with addMusic(…, false), curIndex is set to 0 and playback starts,
            // whatever index the queue held before.
            @Override
            public void onPlay(int position) {
                MusicModel music = (MusicModel) musicAdapter.getItem(position);
                List<MusicModel> list = new ArrayList<>();
                list.add(music);
                addToMusicList(list);
                musicService.addMusic(music, false);
                musicService.curIndex = 0;
                musicService.play();
                musicService.isStopped = false;
                refreshMusicMenu(music);
            }

            @Override
            public void onMore(int position) {
                showMusicMore(position);
            }
        });

        hotMusicAdapter = new HotMusicAdapter(this);
        // Hot-strip taps take the same single-song play path as rows in the main list.
        hotMusicAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                MusicModel music = (MusicModel) hotMusicAdapter.getItem(position);
                List<MusicModel> list = new ArrayList<>();
                list.add(music);
                addToMusicList(list);
                musicService.addMusic(music, false);
                musicService.curIndex = 0;
                musicService.play();
                musicService.isStopped = false;
                refreshMusicMenu(music);
            }
        });
        rvHotMusic.setAdapter(hotMusicAdapter);
        rvHotMusic.setLayoutManager(new LinearLayoutManager(rvHotMusic.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The first item gets a 16dp left inset, later items 24dp between them and the last item a
        // 16dp right inset; a strip with a single item gets both 16dp insets.
        rvHotMusic.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = CommonUtils.dp2px(MusicActivity.this, 10.0F);
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = CommonUtils.dp2px(MusicActivity.this, 16.0F);
                } else {
                    outRect.left = CommonUtils.dp2px(MusicActivity.this, 24.0F);
                }
                if (position == hotMusicAdapter.getItemCount() - 1) {
                    outRect.right = CommonUtils.dp2px(MusicActivity.this, 16.0F);
                }
            }
        });

        // Pull-to-refresh reloads the hot strip only in normal mode and always reloads page 1 of
        // the main list without the loading dialog, the refresh header serving as the indicator.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (mStyle == STYLE_NORMAL) {
                    requestHotMusic();
                }
                requestMusicList(false, false);
            }
        });
        // Load-more leaves curPage as the last response advanced it and appends that page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                requestMusicList(false, true);
            }
        });
    }

    /**
     * Shows the bar for the given song and derives button states from the service queue: the list
     * button works only with more than one queued song, previous is disabled at index 0, next is
     * disabled at the last index, and the play icon follows isPlaying. Progress resets to 0 until
     * the next tick. With three queued songs and curIndex 2, previous is enabled and next
     * disabled; with one song both are disabled.
     */
    private void refreshMusicMenu(MusicModel music) {
        layoutMusicMenu.setVisibility(View.VISIBLE);
        pgMusic.setProgress(0);
        tvMusicName.setText(music.getTitle());
        ivMusicCover.setImageURI(music.getImageUrl());
        tvMusicCategory.setText(music.getCategory());
        if (musicService.musicList.size() > 1) {
            ivMusicList.setImageResource(R.drawable.svg_music_list_n);
            ivMusicList.setClickable(true);
        } else {
            ivMusicList.setImageResource(R.drawable.svg_music_list_un);
            ivMusicList.setClickable(false);
        }
        if (musicService.curIndex == 0) {
            ivLastMusic.setImageResource(R.drawable.svg_last_music_un);
            ivLastMusic.setClickable(false);
        } else {
            ivLastMusic.setImageResource(R.drawable.svg_last_music_n);
            ivLastMusic.setClickable(true);
        }
        if (musicService.curIndex == musicService.musicList.size() - 1) {
            ivNextMusic.setImageResource(R.drawable.svg_next_music_un);
            ivNextMusic.setClickable(false);
        } else {
            ivNextMusic.setImageResource(R.drawable.svg_next_music_n);
            ivNextMusic.setClickable(true);
        }
        if (musicService.isPlaying) {
            ivPlayOrPause.setImageResource(R.drawable.svg_music_pause);
        } else {
            ivPlayOrPause.setImageResource(R.drawable.svg_music_play);
        }
    }

    /**
     * Fetches page 1 with a page size of 100 and, on a success flag with a data array, replaces
     * the service queue's contents. A failure, a false flag or a parse error changes nothing and
     * the queue stays empty.
     */
    private void requestCurrentBroadcast() {
        HttpManager.request(
                ApiUrls.CURRENT_BROADCAST,
                new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            SafeJSONObject json = new SafeJSONObject(content);
                            if (json.optBoolean("success")) {
                                JSONArray jsonArray = json.optJSONArray("data");
                                if (jsonArray != null) {
                                    List<MusicModel> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each element maps field by field into a MusicModel;
                                        // absent keys give optInt's 0 and optString's empty
                                        // string.
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        MusicModel model = new MusicModel();
                                        model.setId(jsonObject.optInt("id"));
                                        model.setTitle(jsonObject.optString("title"));
                                        model.setImageUrl(jsonObject.optString("image_url"));
                                        model.setCategory(jsonObject.optString("category_name"));
                                        model.setBrowseCount(jsonObject.optInt("browse_count"));
                                        model.setUrl(jsonObject.optString("url"));
                                        list.add(model);
                                    }
                                    // The service may already be unbound and set to null by
                                    // onDestroy when this response arrives, so the queue is
                                    // touched only while the reference is set.
                                    if (musicService != null) {
                                        // The queue list is changed in place rather than swapped,
                                        // so every holder of the same list reference sees the new
                                        // songs.
                                        ArrayList<MusicModel> waitingTask = musicService.musicList;
                                        waitingTask.clear();
                                        waitingTask.addAll(list);
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {

                    }
                },
                new RequestBody(
                        new RequestParam("page", 1),
                        new RequestParam("pageSize", 100)
                ).toString(), true
        );
    }

    /**
     * Loads the hot strip with an empty request body and resets its adapter on success; a false
     * flag shows the server's msg or the timeout text, and every path closes the loading dialog.
     */
    private void requestHotMusic() {
        HttpManager.request(
                ApiUrls.HOT_MUSIC,
                new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            SafeJSONObject json = new SafeJSONObject(content);
                            if (json.optBoolean("success")) {
                                JSONArray jsonArray = json.optJSONArray("data");
                                if (jsonArray != null) {
                                    List<MusicModel> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        MusicModel model = new MusicModel();
                                        model.setId(jsonObject.optInt("id"));
                                        model.setTitle(jsonObject.optString("title"));
                                        model.setImageUrl(jsonObject.optString("image_url"));
                                        model.setCategory(jsonObject.optString("category_name"));
                                        model.setBrowseCount(jsonObject.optInt("browse_count"));
                                        model.setUrl(jsonObject.optString("url"));
                                        list.add(model);
                                    }
                                    hotMusicAdapter.reset(list);
                                }
                            } else {
                                if (!TextUtils.isEmpty(json.optString("msg"))) {
                                    DialogUtils.showToast(MusicActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                                } else {
                                    DialogUtils.showToast(MusicActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            DialogUtils.showToast(MusicActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        } finally {
                            DialogUtils.cancelLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtils.showToast(MusicActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        DialogUtils.cancelLoadingDialog();
                    }
                },
                new RequestBody().toString(), true
        );
    }

    /**
     * Fetches a page of the main list: needRefreshLoading shows a blocking loading dialog, and any
     * call that is not load-more restarts at page 1. The search box text is sent as the title
     * filter in every mode, and the request body is built now, so it carries curPage as it stands
     * at call time.
     */
    private void requestMusicList(boolean needRefreshLoading, boolean isLoadMore) {
        if (needRefreshLoading) {
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        if (!isLoadMore) {
            curPage = 1;
        }
        String url = ApiUrls.MUSIC_LIST;
        // Copies pageSize so favourites mode can override it without touching the field;
        // Integer.MAX_VALUE asks for all favourites in a single page.
        int finalPageSize = pageSize;
        if (mStyle == STYLE_COLLECT) {
            url = ApiUrls.COLLECT_MUSIC_LIST;
            finalPageSize = Integer.MAX_VALUE;
        }
        HttpManager.request(
                url,
                new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            SafeJSONObject json = new SafeJSONObject(content);
                            // The list response is paged: data.records holds the rows and
                            // data.pages the total number of pages.
                            if (json.optBoolean("success")) {
                                JSONObject jsonObject = json.optJSONObject("data");
                                if (jsonObject != null) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("records");
                                    if (jsonArray != null) {
                                        List<MusicModel> list = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.optJSONObject(i);
                                            MusicModel model = new MusicModel();
                                            model.setId(object.optInt("id"));
                                            model.setTitle(object.optString("title"));
                                            model.setImageUrl(object.optString("image_url"));
                                            model.setCategory(object.optString("category_name"));
                                            model.setBrowseCount(object.optInt("browse_count"));
                                            model.setUrl(object.optString("url"));
                                            list.add(model);
                                        }
                                        // Load-more appends to the adapter; every other load
                                        // replaces its contents.
                                        if (isLoadMore) {
                                            musicAdapter.addAll(list);
                                        } else {
                                            musicAdapter.reset(list);
                                        }
                                    }
                                    // Paging ends once the page just loaded is the last one or
                                    // beyond: with pages 3, loading page 3 turns load-more off
                                    // while page 2 leaves it on. An absent pages value reads as 0
                                    // and also ends paging. curPage then advances for the next
                                    // load-more; it is not advanced when data is absent.
                                    if (curPage >= jsonObject.optInt("pages")) {
                                        refreshLayout.setNoMoreData(true);
                                    } else {
                                        refreshLayout.setNoMoreData(false);
                                    }
                                    curPage++;
                                }
                                // Both finish calls run whichever gesture started the request, so
                                // the active indicator closes.
                                refreshLayout.finishLoadMore();
                                refreshLayout.finishRefresh();
                            } else {
                                if (!TextUtils.isEmpty(json.optString("msg"))) {
                                    DialogUtils.showToast(MusicActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                                } else {
                                    DialogUtils.showToast(MusicActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                }
                                refreshLayout.finishLoadMore(false);
                                refreshLayout.finishRefresh(false);
                            }
                        } catch (JSONException e) {
                            DialogUtils.showToast(MusicActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                            refreshLayout.finishLoadMore(false);
                            refreshLayout.finishRefresh(false);
                        } finally {
                            // After any parsed response the loading dialog closes; in search and
                            // favourites modes the adapter count decides whether the list and
                            // play-all or the empty image show, so search mode also gains play-all
                            // once it has results.
                            DialogUtils.cancelLoadingDialog();
                            if (mStyle == STYLE_COLLECT || mStyle == STYLE_SEARCH) {
                                if (musicAdapter.getItemCount() == 0) {
                                    tvPlayAll.setVisibility(View.GONE);
                                    rvMusic.setVisibility(View.GONE);
                                    ivMusicEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    tvPlayAll.setVisibility(View.VISIBLE);
                                    rvMusic.setVisibility(View.VISIBLE);
                                    ivMusicEmpty.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtils.showToast(MusicActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        DialogUtils.cancelLoadingDialog();
                        refreshLayout.finishLoadMore(false);
                        refreshLayout.finishRefresh(false);
                    }
                },
                new RequestBody(
                        new RequestParam("page", curPage),
                        new RequestParam("pageSize", finalPageSize),
                        new RequestParam("title", etSearch.getText().toString())
                ).toString(), true
        );
    }

    /**
     * Posts the songs' ids as a JSON array to the server play list; the response is parsed but
     * changes nothing, and an empty list sends an empty array.
     */
    private void addToMusicList(List<MusicModel> list) {
        JSONArray ids = new JSONArray();
        for (MusicModel musicModel : list) {
            ids.put(musicModel.getId());
        }
        HttpManager.request(
                ApiUrls.ADD_TO_MUSIC_LIST,
                new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            SafeJSONObject json = new SafeJSONObject(s);
                            if (!json.optBoolean("success")) {

                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {

                    }
                },
                new RequestBody(true, ids).toString(), false
        );
    }

    /**
     * Removes the given ids from the server play list with the same request shape as
     * addToMusicList; the outcome is not used, and callers update the service queue themselves.
     */
    private void deleteMusic(List<MusicModel> list) {
        JSONArray ids = new JSONArray();
        for (MusicModel musicModel : list) {
            ids.put(musicModel.getId());
        }
        HttpManager.request(
                ApiUrls.DELETE_MUSIC,
                new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            SafeJSONObject json = new SafeJSONObject(s);
                            if (!json.optBoolean("success")) {

                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {

                    }
                },
                new RequestBody(true, ids).toString(), false
        );
    }

    /**
     * Adds the given ids to favourites; on success it shows a toast and, in favourites mode,
     * reloads page 1 so the new entries appear. A false flag or a failure shows nothing.
     */
    private void collectMusic(List<MusicModel> list) {
        JSONArray ids = new JSONArray();
        for (MusicModel musicModel : list) {
            ids.put(musicModel.getId());
        }
        HttpManager.request(
                ApiUrls.COLLECT_MUSIC,
                new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            SafeJSONObject json = new SafeJSONObject(s);
                            if (!json.optBoolean("success")) {

                            } else {
                                DialogUtils.showToast(MusicActivity.this, R.string.collect_success, Toast.LENGTH_SHORT);
                                if (mStyle == STYLE_COLLECT) {
                                    requestMusicList(true, false);
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {

                    }
                },
                new RequestBody(true, ids).toString(), true
        );
    }

    //显示更多对话框
    private void showMusicMore(int position) {
        // Builds the "more" sheet for one row: the add button is labelled by whether the service
        // queue already holds the song, the server is asked whether it is a favourite, and cover,
        // title and category are filled in. Its two actions toggle queue membership and favourite
        // state.
        final MusicModel musicModel = (MusicModel) musicAdapter.getItem(position);
        // Reset before the check request so the previous song's favourite state does not carry
        // over; it stays false when the check fails.
        isMark = false;
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_music_more, null, false);
        final TextView tvCollect = dialog.findViewById(R.id.tvCollect);
        TextView tvAddToList = dialog.findViewById(R.id.tvAddToList);
        SimpleDraweeView ivDialogCover = dialog.findViewById(R.id.ivMusicCover);
        TextView tvDialogName = dialog.findViewById(R.id.tvMusicName);
        TextView tvDialogCategory = dialog.findViewById(R.id.tvMusicCategory);
        // Only the queued case relabels the button; otherwise the layout's default add text and
        // icon remain.
        if (musicService.containsMusic(musicModel)) {
            tvAddToList.setText(getString(R.string.remove_from_list));
            tvAddToList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_remove_from_list, 0, 0, 0);
        }
        // The loading dialog stays up until the favourite check answers; a non-null data object
        // means the song is a favourite, which switches the collect button to its cancel form.
        DialogUtils.showLoadingDialog(MusicActivity.this, R.string.waiting);
        HttpManager.request(
                ApiUrls.IS_MUSIC_COLLECTED,//判断是否收藏
                new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            SafeJSONObject json = new SafeJSONObject(s);
                            if (json.optBoolean("success")) {
                                if (json.optJSONObject("data") != null) {
                                    isMark = true;
                                    tvCollect.setText(getString(R.string.cancel_collect));
                                    tvCollect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_collected, 0, 0, 0);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DialogUtils.cancelLoadingDialog();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        DialogUtils.cancelLoadingDialog();
                    }
                }, new RequestBody(
                        new RequestParam("music_id", musicModel.getId())
                ).toString(), true
        );
        ivDialogCover.setImageURI(musicModel.getImageUrl());
        tvDialogName.setText(musicModel.getTitle());
        tvDialogCategory.setText(musicModel.getCategory());
        // Declared final so the listeners below can close the sheet after their action.
        final CustomDialog musicMoreDialog = new CustomDialog(this, dialog);
        // If the song is queued, the first queue entry with the same id is removed from the
        // service and the server, the bar is redrawn or hidden when the queue is empty, and the
        // play icon is set from isPlaying. Otherwise the song is added with addMusic(…, true),
        // sent to the server, and the bar redrawn only while something is playing or paused. The
        // sheet closes in both cases.
        tvAddToList.setOnClickListener(new View.OnClickListener() {//点击加入歌单
            @Override
            public void onClick(View view) {
                if (musicService.containsMusic(musicModel)) {
                    for (int i = 0; i < musicService.musicList.size(); i++) {
                        if (musicService.musicList.get(i).getId() == musicModel.getId()) {
                            musicService.removeMusic(i);
                            break;
                        }
                    }
                    List<MusicModel> list = new ArrayList<>();
                    list.add(musicModel);
                    deleteMusic(list);
                    if (musicService.musicList.size() > 0) {
                        refreshMusicMenu(musicService.getCurrentMusic());
                    } else {
                        layoutMusicMenu.setVisibility(View.GONE);
                    }
                    if (musicService.isPlaying) {
                        ivPlayOrPause.setImageResource(R.drawable.svg_music_pause);
                    } else {
                        ivPlayOrPause.setImageResource(R.drawable.svg_music_play);
                    }
                    DialogUtils.showToast(MusicActivity.this, R.string.remove_success, Toast.LENGTH_SHORT);
                } else {
                    musicService.addMusic(musicModel, true);
                    List<MusicModel> list = new ArrayList<>();
                    list.add(musicModel);
                    addToMusicList(list);
                    if (musicService.isPlaying || musicService.isPaused) {
                        refreshMusicMenu(musicService.getCurrentMusic());
                    }
                    DialogUtils.showToast(MusicActivity.this, R.string.add_success, Toast.LENGTH_SHORT);
                }
                musicMoreDialog.cancel();
            }
        });
        // Uses isMark from the check: true calls the cancel endpoint, false the collect endpoint,
        // each with a one-id array. The sheet closes only on a success flag; otherwise it stays
        // open with a timeout toast.
        tvCollect.setOnClickListener(new View.OnClickListener() {//点击收藏
            @Override
            public void onClick(View view) {
                DialogUtils.showLoadingDialog(MusicActivity.this, R.string.waiting);
                JSONArray ids = new JSONArray();
                ids.put(musicModel.getId());
                //判断 是否为收藏 ，然后分别调用接口
                if (isMark == true) {//取消收藏
                    HttpManager.request(
                            ApiUrls.CANCEL_COLLECT_MUSIC,
                            new MainThreadResponseHandler() {

                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        SafeJSONObject json = new SafeJSONObject(s);
                                        if (json.optBoolean("success")) {
                                            DialogUtils.showToast(MusicActivity.this, R.string.cancel_collect_success, Toast.LENGTH_SHORT);
                                            // In favourites mode the cancelled favourite's row is
                                            // removed at the position captured when the sheet
                                            // opened, and the empty image replaces the list when
                                            // that was the last row.
                                            if (mStyle == STYLE_COLLECT) {
                                                musicAdapter.remove(position);
                                                if(musicAdapter.getItemCount() == 0){
                                                    tvPlayAll.setVisibility(View.GONE);
                                                    rvMusic.setVisibility(View.GONE);
                                                    ivMusicEmpty.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            musicMoreDialog.cancel();
                                        } else {
                                            DialogUtils.showToast(MusicActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                        }
                                    } catch (JSONException e) {
                                        DialogUtils.showToast(MusicActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                    } finally {
                                        DialogUtils.cancelLoadingDialog();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable throwable, String s) {
                                    DialogUtils.showToast(MusicActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                    DialogUtils.cancelLoadingDialog();
                                }
                            },
                            new RequestBody(true, ids).toString(), true
                    );
                } else {//点击收藏
                    HttpManager.request(
                            ApiUrls.COLLECT_MUSIC,
                            new MainThreadResponseHandler() {
                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        SafeJSONObject json = new SafeJSONObject(s);
                                        if (!json.optBoolean("success")) {

                                            DialogUtils.showToast(MusicActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                        } else {
                                            DialogUtils.showToast(MusicActivity.this, R.string.collect_success, Toast.LENGTH_SHORT);
                                            musicMoreDialog.cancel();
                                        }
                                    } catch (JSONException e) {
                                        DialogUtils.showToast(MusicActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                    } finally {
                                        DialogUtils.cancelLoadingDialog();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable throwable, String s) {
                                    DialogUtils.showToast(MusicActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                    DialogUtils.cancelLoadingDialog();
                                }
                            },
                            new RequestBody(true, ids).toString(), true
                    );
                }
            }
        });

        dialog.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicMoreDialog.cancel();
            }
        });
        musicMoreDialog.show();
        // Pins the sheet to the bottom of the screen and stretches its root view to the full
        // screen width in pixels.
        musicMoreDialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Builds a bottom sheet over the service queue: a header with the queue size, a list
     * highlighting curIndex, per-row delete and play, a confirmed clear-all and a favourite-all.
     * Each action changes the service first, then brings the adapter, header and play bar in line.
     */
    private void showPlayList() {
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_music_list, null, false);
        musicListDialog = new CustomDialog(this, dialog);
        RecyclerView rvMusicList = dialog.findViewById(R.id.rvMusicList);
        final TextView tvCurPlayCount = dialog.findViewById(R.id.tvCurPlayCount);
        tvCurPlayCount.getPaint().setFakeBoldText(true);
        tvCurPlayCount.setText(getString(R.string.cur_play, musicService.musicList.size()));
        final MusicPlayAdapter musicPlayAdapter = new MusicPlayAdapter(this);
        musicPlayAdapter.setCurIndex(musicService.curIndex);
        musicPlayAdapter.reset(musicService.musicList);
        musicPlayAdapter.setOnMoreItemClickListener(new MusicPlayAdapter.OnMoreItemClickListener() {
            @Override
            public void onDelete(int position) {
                // The service returns the removed song so its id can be deleted on the server; the
                // bar is redrawn or hidden when the queue is empty, then the row is dropped from
                // the sheet and the highlight moves to whatever curIndex the service now holds.
                MusicModel delMusic = musicService.removeMusic(position);
                List<MusicModel> list = new ArrayList<>();
                list.add(delMusic);
                deleteMusic(list);
                if (musicService.musicList.size() > 0) {
                    refreshMusicMenu(musicService.getCurrentMusic());
                } else {
                    layoutMusicMenu.setVisibility(View.GONE);
                }
                if (musicService.isPlaying) {
                    ivPlayOrPause.setImageResource(R.drawable.svg_music_pause);
                } else {
                    ivPlayOrPause.setImageResource(R.drawable.svg_music_play);
                }
                musicPlayAdapter.remove(position);
                musicPlayAdapter.setCurIndex(musicService.curIndex);
                tvCurPlayCount.setText(getString(R.string.cur_play, musicService.musicList.size()));
            }

            @Override
            public void onPlay(int position) {
                // Points the service at the tapped index and starts it; the sheet highlight and
                // the bar follow.
                musicPlayAdapter.setCurIndex(position);
                musicService.curIndex = position;
                musicService.play();
                musicService.isStopped = false;
                refreshMusicMenu(musicService.getCurrentMusic());
            }
        });
        rvMusicList.setAdapter(musicPlayAdapter);
        rvMusicList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        dialog.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicListDialog.cancel();
            }
        });

        // Asks for confirmation; on confirm it stops playback, deletes every queued id on the
        // server, empties the queue, hides the bar and resets the sheet to zero songs. deleteMusic
        // builds its id array before returning, so clearing the list right after still sends every
        // id.
        dialog.findViewById(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showBaseDialog(MusicActivity.this, getString(R.string.tips), getString(R.string.sure_to_delete),
                        getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                musicService.stop();
                                deleteMusic(musicService.musicList);
                                musicService.musicList.clear();
                                layoutMusicMenu.setVisibility(View.GONE);
                                musicPlayAdapter.clear();
                                musicPlayAdapter.setCurIndex(0);
                                tvCurPlayCount.setText(getString(R.string.cur_play, musicService.musicList.size()));
                                dialog.cancel();
                            }
                        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
            }
        });

        // Sends every queued id in one collect request.
        dialog.findViewById(R.id.tvCollectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//收藏所有
                collectMusic(musicService.musicList);
            }
        });
        musicListDialog.show();
        musicListDialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        titleBar.requestFocus();
        if (requestCode == REQUEST_CODE_MUSIC && resultCode == RESULT_OK) {
            refreshMusicMenu(musicService.getCurrentMusic());
        }
    }

    @Override
    public void onBackPressed() {
        if(musicService.isPlaying) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageSize = 20;
        mStyle = getIntent().getIntExtra(INTENT_MUSIC_STYLE, STYLE_NORMAL);
        initView();
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callbacks
        // above do the rest of the setup.
        bindService(new Intent(getApplicationContext(), MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        if (mStyle == STYLE_NORMAL) {
            requestHotMusic();
        }
        requestMusicList(true, false);
    }

    @Override
    public void onDestroy() {
        musicService.playStateListeners.remove(playStateChangeListener);
        unbindService(serviceConnection);
        musicService = null;
        super.onDestroy();
    }
}
