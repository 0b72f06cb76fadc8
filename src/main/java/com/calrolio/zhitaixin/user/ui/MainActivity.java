/*
 * Runs the app's main screen: a bottom menu of radio buttons and a ViewPager of fragments, both
 * built from a navigation list fetched from the server, plus a floating music side menu and a
 * fetal-count timer fed by bound services. onCreate first fetches the front-page URL and hospital
 * id into static fields, then inflates the views and requests the nav list, whose success handler
 * builds the buttons and then calls initFragment. Listeners keep the radio group and the pager on
 * the same index. An update download installs its APK through mHandler, and activity results,
 * permission results and new intents go to fragments or repeat the config requests.
 */
package com.calrolio.zhitaixin.user.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.service.CountFetalService;
import com.calrolio.zhitaixin.user.service.MusicService;
import com.calrolio.zhitaixin.user.service.UploadDataService;
import com.calrolio.zhitaixin.user.ui.account.AccountFragment;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.bloodsugar.BloodRecordActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.BloodSugarActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.GuideTodayActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.ConsultActivity;
import com.calrolio.zhitaixin.user.ui.countfetal.CountFetalActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.dialog.ProgressDialog;
import com.calrolio.zhitaixin.user.ui.guard.GuardFragment;
import com.calrolio.zhitaixin.user.ui.host.HostFragment;
import com.calrolio.zhitaixin.user.ui.host.HostModel;
import com.calrolio.zhitaixin.user.ui.inquiry.InquiryChatActivity;
import com.calrolio.zhitaixin.user.ui.login.LoginActivity;
import com.calrolio.zhitaixin.user.ui.merchant.MerchantFragment;
import com.calrolio.zhitaixin.user.ui.moment.MomentFragment;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.DynamicFragment;
import com.calrolio.zhitaixin.user.ui.pregnanttools.music.MusicActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.music.MusicModel;
import com.calrolio.zhitaixin.user.ui.report.PlayReportActivity;
import com.calrolio.zhitaixin.user.ui.setting.SettingActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.utils.DownloadUtils;
import com.calrolio.zhitaixin.user.widget.CustomCircleProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.DownloadTask;

import session.UserSession;

import common.AppPrefs;
import util.DateUtils;
import util.SpanUtils;

import api.ApiUrls;

public class MainActivity extends BaseActivity {
    /**
     * Request codes are matched in onActivityResult below; every result is also forwarded to each
     * fragment first, so fragments may reuse these codes for their own launches.
     */
    public static final int REQUEST_CODE_GUARD_SERVICE = 21;
    public static final int REQUEST_CODE_BLOOD_SUGAR = 22;
    public static final int REQUEST_CODE_SETTING = 31;
    public static final int REQUEST_CODE_STATE = 32;
    public static final int REQUEST_CODE_GUARD_RECORD = 33;
    public static final int REQUEST_CODE_SELECT_CITY = 34;
    public static final int REQUEST_CODE_SEARCH = 35;
    public static final int REQUEST_CODE_ACCOMPANY = 36;
    public static final int REQUEST_CODE_USER_CENTER = 37;
    public static final int REQUEST_CODE_MUSIC = 38;
    public static final int REQUEST_CODE_GUARD = 39;
    public static final int REQUEST_CODE_SELECT_ACCOMPANY_HOSPITAL = 50;
    public static final int REQUEST_CODE_CHANGE_ENV = 51;
    /**
     * Codes in this group are used for permission and install-settings round trips;
     * PERMISSION_CODE_INSTALL is also passed to CommonUtils.installApk so the install-permission
     * result comes back to onActivityResult.
     */
    public static final int PERMISSION_CODE_INSTALL = 41;
    public static final int PERMISSION_CODE_LOCATION = 42;
    /**
     * Set by requestUrl from the server's front-page URL with "/#" appended; it stays null until
     * that request succeeds.
     */
    public static String H5_PAGE_URL;
    public static final String INTENT_CHECK_PAGE = "intent_check_page";
    public static final String INTENT_SEARCH_MARK = "intent_search_mark";
    public static final String INTENT_EXIT_APP = "intent_exit_app";
    /**
     * Pager indexes; PAGE_HOME is the first entry of the server's nav list, whatever its mark.
     */
    public static final int PAGE_HOME = 0;
    public static final int PAGE_DASH_BOARD = 1;
    public static final int PAGE_ACCOUNT = 2;
    /**
     * Set to the live activity in onCreate so other code can reach it through getInstance.
     */
    private static MainActivity mInstance;
    private RadioGroup rgBottomMenu;
    private ViewPager vpHostFragment;
    /**
     * Fragment of the page the pager shows now; permission results are forwarded to it.
     */
    private BaseFragment curFragment;
    private List<BaseFragment> mFragments = new ArrayList<>();
    private HostFragmentAdapter fragmentAdapter;
    /**
     * Time in milliseconds of the last back press that showed the quit toast; zero means none yet.
     */
    private long backPressTime = 0;
    private int lastItemIndex = 0;
    private TextView tvGlobeFetal;
    private CustomCircleProgressBar customCircleProgressBar;
    private MusicService musicService;
    private CountFetalService countFetalService;
    private UploadDataService uploadDataService;
    private SimpleDraweeView ivMusicCover;
    private ConstraintLayout layoutMusicSideMenu;
    private TextView tvMusicName;
    private ImageView ivPlayState, ivNextMusic, ivMusicClose;
    /**
     * Counts music progress callbacks since the side menu was last tapped; past 10 the expanded
     * menu collapses.
     */
    private int showSideMenuTime;
    private ConstraintLayout layoutNoNet;
    /**
     * One model per nav entry, in server order; its index matches both the radio button index and
     * the fragment index in mFragments.
     */
    private List<HostModel> listModel;
    private ProgressDialog progressDialog, uploadDialog = null;
    /**
     * Path of the downloaded APK, written by the download callbacks and read when installing.
     */
    private String filePath;
    /**
     * Message codes for mHandler; only MESSAGE_FINISH_DOWNLOAD is sent by the code in this class.
     */
    private final int MESSAGE_START_DOWNLOAD = 0;
    private final int MESSAGE_DOWNLOADING = 1;
    private final int MESSAGE_FINISH_DOWNLOAD = 2;
    /**
     * Starts at -1 and is overwritten by requestHospitalId when the server answers with a data
     * object.
     */
    public static int hospitalId = -1;

    public static MainActivity getInstance() {
        return mInstance;
    }

    /**
     * Builds one fragment per nav model the first time, choosing the type by the model's mark,
     * then wires the pager and radio group together. Needs listModel and the radio buttons to
     * exist, so it runs only from requestNavList's success path. On later calls the existing
     * fragments are kept, marked for refresh, and the pager returns to the first page.
     */
    private void initFragment() {
        if (mFragments.isEmpty()) {
            for (HostModel m : listModel) {
                switch (m.getMark()) {
                    // "index", "health" and any unknown mark all get a HostFragment tagged with
                    // the entry's name and mark, so the server can add such pages without new
                    // fragment types.
                    case "index":
                    case "health":
                        HostFragment hostFragment = new HostFragment();
                        hostFragment.setTag(m.getName(), m.getMark());
                        hostFragment.setNeedRefresh();
                        mFragments.add(hostFragment);
                        break;
                    case "circle":
                        mFragments.add(new MomentFragment());
                        break;
                    case "merchant":
                        mFragments.add(new MerchantFragment());
                        break;
                    case "mine":
                        mFragments.add(new AccountFragment());
                        break;
                    case "monitor":
                        GuardFragment guardFragment = new GuardFragment();
                        guardFragment.setShowBack(false);
                        guardFragment.setNeedRefresh();
                        mFragments.add(guardFragment);
                        break;
                    default:
                        HostFragment defaultFragment = new HostFragment();
                        defaultFragment.setTag(m.getName(), m.getMark());
                        defaultFragment.setNeedRefresh();
                        mFragments.add(defaultFragment);
                }
            }
            // An empty nav list leaves curFragment unchanged rather than failing on get(0).
            if (!mFragments.isEmpty()) {
                curFragment = mFragments.get(PAGE_HOME);
            }
            fragmentAdapter = new HostFragmentAdapter(getSupportFragmentManager());
            vpHostFragment.setAdapter(fragmentAdapter);
            vpHostFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the current fragment and the checked radio button in step with a
                    // swipe; toggling the button fires the group listener, which asks the pager
                    // for the page it already shows.
                    curFragment = mFragments.get(position);
                    HostModel m = listModel.get(position);
                    ((RadioButton) rgBottomMenu.getChildAt(position)).toggle();
                    // Selecting the "circle" page lets the MomentFragment decide whether to show
                    // its moment picker; a cancelled pick comes back through
                    // DynamicFragment.REQUEST_CODE_SELECT_MOMENT and sends the pager home.
                    if (m.getMark().equals("circle")) {
                        MomentFragment f = (MomentFragment) mFragments.get(position);
                        f.checkIsShowSelectMoment();
                    }
                    // Status bar style depends on the page mark: false for index, health, merchant
                    // and mine, true for the rest.
                    if (m.getMark().equals("index") || m.getMark().equals("health") || m.getMark().equals("merchant")
                            || m.getMark().equals("mine")) {
                        setStatusBarDarkColor(false);
                    } else {
                        setStatusBarDarkColor(true);
                    }
                    lastItemIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            vpHostFragment.setCurrentItem(PAGE_HOME);
            // Maps the checked button id to its child index, which equals the pager index because
            // buttons and fragments are added in the same order.
            rgBottomMenu.setOnCheckedChangeListener((group, checkedId) -> {
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        vpHostFragment.setCurrentItem(i);
                    }
                }
            });
        } else {
            // The fragment list is not rebuilt on a refresh, so a changed nav list only updates
            // the buttons, not the pages.
            for (BaseFragment f : mFragments) {
                f.setNeedRefresh();
            }
            curFragment = mFragments.get(PAGE_HOME);
            vpHostFragment.setCurrentItem(PAGE_HOME);
        }
        // Runs after setCurrentItem, so on this path the status bar ends up dark-colored until the
        // next page change.
        setStatusBarDarkColor(true);
    }

    /**
     * Inflates the layout and caches views; must run before requestNavList because its callbacks
     * use rgBottomMenu and layoutNoNet.
     */
    private void initView() {
        setContentView(R.layout.activity_main);
        setStatusBarTrans();
        tvGlobeFetal = findViewById(R.id.tvGlobeFetal);
        layoutNoNet = findViewById(R.id.layoutNoNet);
        rgBottomMenu = findViewById(R.id.rgBottomMenu);
        vpHostFragment = findViewById(R.id.vpHostFragment);
        ivNextMusic = findViewById(R.id.ivNextMusic);
        ivMusicClose = findViewById(R.id.ivMusicClose);
        tvMusicName = findViewById(R.id.tvMusicName);
        ivMusicCover = findViewById(R.id.ivMusicCover);
        ivPlayState = findViewById(R.id.ivPlayState);
        layoutMusicSideMenu = findViewById(R.id.layoutMusicSideMenu);
        customCircleProgressBar = findViewById(R.id.customCircleProgressBar);
        tvGlobeFetal.setOnClickListener(v -> openCountFetalPage(v));
        tvMusicName.setOnClickListener(v -> openMusicPage(v));
        // Closing hides the side menu and stops playback; the listener relies on the music service
        // having connected by the time the menu is visible.
        ivMusicClose.setOnClickListener(v -> {
            layoutMusicSideMenu.setVisibility(View.GONE);
            musicService.stop();
        });
        ivNextMusic.setOnClickListener(v -> {
            musicService.playNext();
        });
        ivMusicCover.setOnClickListener(v -> toggleMusicPlay(v));
        // The reload button in the no-network layout repeats the same startup requests as
        // onCreate.
        findViewById(R.id.tvReload).setOnClickListener(v -> reloadConfig(v));
    }

    private void openCountFetalPage(View v) {
        BaseActivity.launch(this, CountFetalActivity.class);
    }

    private void openMusicPage(View v) {
        BaseActivity.launch(this, MusicActivity.class, REQUEST_CODE_MUSIC);
    }

    /**
     * A tap on the cover while the menu is collapsed (name hidden) only expands it; a tap while
     * expanded toggles play and pause. Either way the collapse counter resets and the state icon
     * is set from the service's isPlaying after the toggle.
     */
    private void toggleMusicPlay(View v) {
        showSideMenuTime = 0;
        if (tvMusicName.getVisibility() == View.INVISIBLE) {
            tvMusicName.setVisibility(View.VISIBLE);
            ivNextMusic.setVisibility(View.VISIBLE);
            ivMusicClose.setVisibility(View.VISIBLE);
        } else {
            if (musicService.isPlaying) {
                musicService.pause();
            } else {
                musicService.play();
            }
        }
        if (musicService.isPlaying) {
            ivPlayState.setImageResource(R.drawable.svg_side_menu_pause);
        } else {
            ivPlayState.setImageResource(R.drawable.svg_side_menu_play);
        }
    }

    /**
     * Same sequence onNewIntent uses without a page index, except the nav list is requested with
     * refresh false, so a successful load leaves the loading dialog to be closed elsewhere.
     */
    private void reloadConfig(View v) {
        requestUrl();
        requestHospitalId();
        requestNavList(false);
        CommonUtils.startLocation(this);
    }

    /**
     * Opens this activity with a JSON action string that parseCustomString reads on creation.
     */
    public static void launch(Context c, String customString) {
        Intent i = new Intent();
        i.putExtra(FirstActivity.INTENT_CUSTOM_STRING, customString);
        BaseActivity.launch(c, i, MainActivity.class, false);
    }

    /**
     * Reads the JSON action string from the launch intent and opens the screen its action_type
     * names; a missing action_type reads as 0 and matches no branch, and malformed JSON is only
     * logged. Action 8 is accepted and ignored.
     */
    private void parseCustomString() {
        String customString = getIntent().getStringExtra(FirstActivity.INTENT_CUSTOM_STRING);
        if (!CommonUtils.isEmpty(customString)) {
            try {
                JSONObject json = new JSONObject(customString);
                int actionType = json.optInt("action_type");
                // 问诊
                if (actionType == 15) {
                    ConsultActivity.launch(MainActivity.this, json.optString("action_id"));
                } else if (actionType == 14) {// 今日导诊
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseActivity.launch(this, i, GuideTodayActivity.class, false);
                } else if (actionType == 8) {
                    // nothing to do for this action type
                } else if (actionType == 20) {// 群问诊
                    InquiryChatActivity.launch(this, json.optString("action_id"), false);
                } else if (actionType == 3) {// 报告=3
                    // Report action: action_id is used as the cover URL, and action_param is
                    // itself a JSON string whose report_id becomes the task source.
                    DownloadTask task = new DownloadTask();
                    task.coverUrl = json.optString("action_id");
                    SafeJSONObject ac_param = new SafeJSONObject(json.optString("action_param"));
                    task.source = ac_param.optString("report_id");
                    PlayReportActivity.launch(this, task, true, false);
                } else if (actionType == 9) {// 播放=9
                    // Play action: action_id alone becomes the source of the task passed to the
                    // player.
                    DownloadTask task = new DownloadTask();
                    task.source = json.optString("action_id");
                    PlayReportActivity.launch(this, task, true, false);
                } else if (actionType == 11) {//血糖=11
                    // NEW_TASK is added as for the guide page before opening the blood-sugar
                    // record screen.
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launch(this, i, BloodRecordActivity.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the hospital id into the static field; failures and parse errors are ignored, so the
     * previous value (initially -1) stays. A success with a data object but no hospital_id key
     * sets it to 0 through optInt.
     */
    private void requestHospitalId() {
        HttpManager.request(ApiUrls.HOSPITAL_ID, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    boolean success = json.optBoolean("success");
                    if (success) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // Static, so other screens read it through MainActivity.hospitalId.
                            hospitalId = data.optInt("hospital_id");
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Shows a loading dialog, then on success rebuilds listModel and the bottom buttons from the
     * server's nav array and calls initFragment; on failure, an unsuccessful reply or bad JSON it
     * shows the no-network layout and closes the dialog. The refresh flag only decides whether a
     * successful load closes the dialog here.
     */
    private void requestNavList(boolean refresh) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.NAV_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // Callbacks arrive on the main thread, possibly after the activity started
                // finishing; touching its views then is skipped.
                if (isFinishing()) {
                    return;
                }
                DialogUtils.cancelLoadingDialog();
                layoutNoNet.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String content) {
                if (isFinishing()) {
                    return;
                }
                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    boolean success = json.optBoolean("success");
                    if (success) {
                        JSONArray data = json.optJSONArray("data");
                        listModel = new ArrayList<>();
                        // Old buttons are removed before the new list is added so indexes restart
                        // at 0 and keep matching listModel.
                        rgBottomMenu.removeAllViews();
                        for (int i = 0; i < data.length(); i++) {
                            HostModel model = new HostModel();
                            JSONObject json1 = data.optJSONObject(i);
                            model.setName(json1.optString("name"));
                            model.setUrl(json1.optString("url"));
                            // show_status of 1 marks the entry as shown; any other value or a
                            // missing key gives false.
                            model.setShow(json1.optInt("show_status") == 1);
                            model.setMark(json1.optString("mark"));
                            RadioButton b = (RadioButton) LayoutInflater.from(MainActivity.this).inflate(R.layout.rb_host, rgBottomMenu, false);
                            b.setText(model.getName());
                            // Copied to an effectively final local so the Glide callbacks can tell
                            // whether this is the first button, which starts checked.
                            int finalI = i;
                            Glide.with(MainActivity.this).asDrawable().load(json1.optString("unselected_icon")).into(new SimpleTarget<Drawable>(
                                    Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    // Icons are loaded at original size and then bounded to a 29dp
                                    // square, since setCompoundDrawables draws a drawable at its
                                    // bounds.
                                    resource.setBounds(0, 0, CommonUtils.dp2px(MainActivity.this, 29),
                                            CommonUtils.dp2px(MainActivity.this, 29));
                                    model.setImageNormal(resource);
                                    // Unselected icons go straight onto every button except the
                                    // first; the first shows its selected icon instead, because it
                                    // is checked right after the loop.
                                    if (finalI != 0) {
                                        b.setCompoundDrawables(null, resource, null, null);
                                    }
                                }
                            });
                            Glide.with(MainActivity.this).asDrawable().load(json1.optString("selected_icon")).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    resource.setBounds(0, 0, CommonUtils.dp2px(MainActivity.this, 29),
                                            CommonUtils.dp2px(MainActivity.this, 29));
                                    model.setImageChecked(resource);
                                    if (finalI == 0) {
                                        b.setCompoundDrawables(null, resource, null, null);
                                    }
                                }
                            });
                            // Swaps between the two cached icons on check changes; each icon is
                            // stored in the model when its image finishes loading, which may be
                            // after the button is already shown.
                            b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        b.setCompoundDrawables(null, model.getImageChecked(), null, null);
                                    } else {
                                        b.setCompoundDrawables(null, model.getImageNormal(), null, null);
                                    }
                                }
                            });
                            rgBottomMenu.addView(b);
                            listModel.add(model);
                        }
                        layoutNoNet.setVisibility(View.GONE);
                        // Checking the first button sets its selected icon; on a refresh the group
                        // listener from the first initFragment also moves the pager to page 0.
                        if (rgBottomMenu.getChildCount() > 0) {
                            ((RadioButton) rgBottomMenu.getChildAt(0)).toggle();
                        }
                        // 刷新Fragment
                        initFragment();
                    } else {
                        layoutNoNet.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(MainActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(MainActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        DialogUtils.cancelLoadingDialog();
                    }
                } catch (JSONException e) {
                    layoutNoNet.setVisibility(View.VISIBLE);
                    DialogUtils.showToast(MainActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    DialogUtils.cancelLoadingDialog();
                }
                // On a refresh the dialog is closed even after success; on a first load the
                // success path leaves it open.
                if (refresh) {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Reads the front-page URLs into statics; failures leave earlier values. With a
     * userFrontPageUrl of "base" this gives H5_PAGE_URL "base/#" and PAGE_UPDATE
     * "base/static/update.json", and the school URL gets the same "/static/update.json" suffix.
     */
    private void requestUrl() {
        HttpManager.request(ApiUrls.FRONT_PAGE_URL, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    boolean success = json.optBoolean("success");
                    if (success) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            H5_PAGE_URL = data.optString("userFrontPageUrl");
                            JSWebViewActivity.PAGE_UPDATE = data.optString("userFrontPageUrl") + "/static/update.json";
                            JSWebViewActivity.SCHOOL_UPDATE = data.optString("pregnantSchoolUserFrontPageUrl") + "/static/update.json";
                            // The hash suffix is appended after the update URLs are built, so they
                            // use the bare front-page URL.
                            MainActivity.H5_PAGE_URL += "/#";
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, new RequestBody().toString(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment sees every result, but only while a user is logged in; a
        // REQUEST_CODE_GUARD result also marks the guard fragment for refresh.
        if (UserSession.isLoggedIn() && mFragments != null) {
            for (BaseFragment f : mFragments) {
                f.onActivityResult(requestCode, resultCode, data);
                if (requestCode == REQUEST_CODE_GUARD) {
                    if (f instanceof GuardFragment) {
                        ((GuardFragment) f).setNeedRefresh();
                    }
                }
            }
        }
        if (requestCode == REQUEST_CODE_GUARD_SERVICE) {
            if (UserSession.isLoggedIn()) {
                // Relaunches this activity with an empty action string after the guard-service
                // screen returns, or closes it when nobody is logged in.
                launch(MainActivity.getInstance(), "");
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_SETTING) {
            if (resultCode == RESULT_OK && data != null) {
                boolean isLogout = data.getBooleanExtra(SettingActivity.INTENT_LOGOUT, false);
                if (isLogout) {
                    // A logout reported by settings opens the login screen with the base class's
                    // home login code.
                    LoginActivity.launch(this, REQUEST_CODE_LOGIN_FROM_HOME);
                }
            }
        } else if (requestCode == REQUEST_CODE_STATE) {

        } else if (requestCode == REQUEST_CODE_GUARD_RECORD) {

        } else if (requestCode == PERMISSION_CODE_INSTALL) {
            // RESULT_OK from the install-permission screen installs the stored APK right away;
            // otherwise on Android O and later the permission is checked directly, since the
            // result code alone may not reflect a granted permission.
            if (resultCode == RESULT_OK) {
                if (!CommonUtils.isEmpty(filePath)) {
                    CommonUtils.installApk(PERMISSION_CODE_INSTALL, filePath, this);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean haveInstallPermission;
                    haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                    if (haveInstallPermission && !CommonUtils.isEmpty(filePath)) {
                        CommonUtils.installApk(PERMISSION_CODE_INSTALL, filePath, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_BLOOD_SUGAR) {
            // A successful result starts location and opens blood sugar only if a user is now
            // logged in.
            if (resultCode == RESULT_OK) {
				if (UserSession.isLoggedIn()) {
					CommonUtils.startLocation(MainActivity.this);
					launch(MainActivity.this, BloodSugarActivity.class, false);
				}
            }
        } else if (requestCode == DynamicFragment.REQUEST_CODE_SELECT_MOMENT) {
            // Any result other than OK from the moment picker sends the pager back to the first
            // page.
            if (resultCode != RESULT_OK) {
                vpHostFragment.setCurrentItem(PAGE_HOME);
            }
        } else if (requestCode == REQUEST_CODE_SEARCH) {
            if (resultCode == RESULT_OK) {
                // A search result names a nav mark; setCurrentItem jumps to the page with that
                // mark.
                String intent_search_mark = data.getStringExtra(INTENT_SEARCH_MARK);
                setCurrentItem(intent_search_mark);
            }
            // Music may have started or stopped on the search screen, so the side menu is rebuilt
            // from the service state.
            if (musicService != null && musicService.isPlaying) {
                layoutMusicSideMenu.setVisibility(View.VISIBLE);
                MusicModel model = musicService.getCurrentMusic();
                ivMusicCover.setImageURI(model.getImageUrl());
                tvMusicName.setText(model.getTitle());
            } else {
                layoutMusicSideMenu.setVisibility(View.GONE);
            }
        } else if (requestCode == REQUEST_CODE_ACCOMPANY) {
            // Returning from the accompany flow refetches the hospital id, which that flow may
            // have changed.
            requestHospitalId();
        } else if (requestCode == REQUEST_CODE_MUSIC) {

        } else if (requestCode == REQUEST_CODE_CHANGE_ENV) {
            // An OK result from the environment switch closes this activity.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Quits only on a second back press within 3000 ms of the toast-showing one. Example:
        // press at t=10,000 shows the toast; a press at 12,000 (2,000 ms later) finishes; a press
        // at 14,000 (4,000 ms later) would show the toast again and restart the window.
        if (System.currentTimeMillis() - backPressTime > 3000) {
            backPressTime = System.currentTimeMillis();
            DialogUtils.showToast(this, R.string.back_again_to_quit, Toast.LENGTH_SHORT);
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mInstance is assigned before anything else so code reached during startup can call
        // getInstance.
        mInstance = this;
        // These two requests touch no views, so they can start before initView.
        requestUrl();
        requestHospitalId();
        initView();
        requestNavList(false);
        // All three services are bound to the application context and unbound in onDestroy; their
        // connections fill in musicService and countFetalService.
        bindService(new Intent(getApplicationContext(), MusicService.class), mServiceConnect, Context.BIND_AUTO_CREATE);
        bindService(new Intent(getApplicationContext(), CountFetalService.class),
                mCountDownConnect, Context.BIND_AUTO_CREATE);
        bindService(new Intent(getApplicationContext(), UploadDataService.class), mUploadDataConnect,
                Context.BIND_AUTO_CREATE);
        // Starts the update download; the listener shows a non-cancelable background dialog, and
        // on finish or an existing file stores the path and posts MESSAGE_FINISH_DOWNLOAD so
        // mHandler runs the install.
        CommonUtils.download(this, new DownloadUtils.DownloadListener() {

            @Override
            public void onStart(long id) {
                uploadDialog = new ProgressDialog(MainActivity.this, getString(R.string.downloading_in_background));
                uploadDialog.setCancelable(false);
                uploadDialog.show();
            }

            public void onProgress(long id, int progress) {
            }

            @Override
            public void Finished(long id, String path) {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                filePath = path;
                // Only a fresh download saves its path under FILE_PATH_KEY; an already existing
                // file just sets the field.
                SharedPreferences.Editor editor = AppPrefs.prefs.edit();
                editor.putString(CommonUtils.FILE_PATH_KEY, filePath);
                editor.commit();
                mHandler.sendEmptyMessage(MESSAGE_FINISH_DOWNLOAD);
            }

            @Override
            public void onExist(long id, String filePath) {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                MainActivity.this.filePath = filePath;
                mHandler.sendEmptyMessage(MESSAGE_FINISH_DOWNLOAD);
            }

            @Override
            public void Canceled(long id) {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            }
        }, false);
		if (UserSession.isLoggedIn()) {
			CommonUtils.startLocation(this);
		}
        // Runs after the views and services are set up so the launched screen opens above a built
        // main screen.
        parseCustomString();
        // The first-start flag is cleared on the first creation; the check and write are kept as
        // written.
        if (AppPrefs.prefs.getBoolean("first_start_up", true)) {
            SharedPreferences.Editor editor = AppPrefs.prefs.edit();
            editor.putBoolean("first_start_up", false);
            editor.commit();
        }
    }

    @SuppressWarnings("deprecation")
    private CountFetalService.CountDownListener countDownListener = new CountFetalService.CountDownListener() {

        @Override
        public void onFinish() {
        }

        @Override
        public void onCountDown(long millisDown) {
            if (tvGlobeFetal != null) {
                SpannableString spanString_bottom = new SpannableString(
                        DateUtils.format(millisDown, "mm:ss"));
                SpanUtils.applyStyle(spanString_bottom,
                        getResources().getColor(R.color.white), MainActivity.this, 12,
                        true, null);
                tvGlobeFetal.setText(spanString_bottom);
                SpannableString spanString_middle = new SpannableString("\n胎动");
                SpanUtils.setColorAndSize(spanString_middle,
                        getResources().getColor(R.color.white_trans_60),
                        MainActivity.this, 11, null);
                tvGlobeFetal.append(spanString_middle);
            }
        }
    };

    /**
     * Binds the upload service only to keep it running while this activity lives; the binder is
     * not used.
     */
    private ServiceConnection mUploadDataConnect = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private ServiceConnection mCountDownConnect = new ServiceConnection() {

        @SuppressWarnings("deprecation")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers the countdown listener once connected; it is removed in onDestroy.
            countFetalService = ((CountFetalService.CountFetalBinder) service).getService();
            countFetalService.listeners.add(countDownListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private ServiceConnection mServiceConnect = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once connected, the side menu is shown only while a track plays, with its cover and
            // title.
            musicService = ((MusicService.MusicBinder) service).getService();
            if (musicService != null && musicService.isPlaying) {
                layoutMusicSideMenu.setVisibility(View.VISIBLE);
                MusicModel model = musicService.getCurrentMusic();
                ivMusicCover.setImageURI(model.getImageUrl());
                tvMusicName.setText(model.getTitle());
            } else {
                layoutMusicSideMenu.setVisibility(View.GONE);
            }
            // This state listener is added on each connection; each progress tick feeds the
            // circular bar and counts toward collapsing the side menu.
            musicService.playStateListeners.add(new MusicService.PlayStateListener() {

                @Override
                public void onProgressChanged(int progress) {
                    if (isFinishing()) {
                        return;
                    }
                    if (musicService != null) {
                        showSideMenuTime++;
                        if (musicService.isPlaying) {
                            MediaPlayer mediaPlayer = musicService.mediaPlayer;
                            // The bar's maximum is the track duration in the player's units, or 0
                            // when there is no player.
                            customCircleProgressBar.setMaxProgress(mediaPlayer != null ? mediaPlayer.getDuration() : 0);
                            customCircleProgressBar.setProgress(progress);
                        }
                        // collapse the side menu after it has been shown for a while
                        if (showSideMenuTime > 10 && tvMusicName.getVisibility() == View.VISIBLE) {
                            tvMusicName.setVisibility(View.INVISIBLE);
                            ivNextMusic.setVisibility(View.INVISIBLE);
                            ivMusicClose.setVisibility(View.INVISIBLE);
                            ivPlayState.setImageResource(R.drawable.svg_side_menu_playing);
                        }
                    }
                }

                @Override
                public void onNext(MusicModel nextModel) {
                    if (isFinishing()) {
                        return;
                    }
                    // Advancing to the next track refreshes the side menu cover and title.
                    ivMusicCover.setImageURI(nextModel.getImageUrl());
                    tvMusicName.setText(nextModel.getTitle());
                }

                @Override
                public void onLast(MusicModel lastModel) {

                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == MESSAGE_DOWNLOADING) {
                if (progressDialog != null) {
                    progressDialog.setmProgress((Integer) msg.obj);
                }
            } else if (msg.what == MESSAGE_START_DOWNLOAD) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(MainActivity.this,
                            getString(R.string.downloading));
                    progressDialog.setmMax(100);
                }
            } else if (msg.what == MESSAGE_FINISH_DOWNLOAD) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                CommonUtils.installApk(PERMISSION_CODE_INSTALL, filePath, MainActivity.this);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending download messages are dropped so no install starts after destruction.
        mHandler.removeCallbacksAndMessages(null);
        unbindService(mServiceConnect);
        unbindService(mCountDownConnect);
        unbindService(mUploadDataConnect);
        // The countdown listener is detached so the service no longer holds this activity.
        if (countFetalService != null) {
            countFetalService.listeners.remove(countDownListener);
        }
        // Leaving the main screen stops playback and the music service itself.
        if (musicService != null) {
            musicService.stop();
            musicService = null;
            stopService(new Intent(getApplicationContext(), MusicService.class));
        }
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An exit request wins over any page index; with no index the server config is reloaded
        // with refresh true, otherwise the pager jumps straight to that index.
        int checkPage = intent.getIntExtra(INTENT_CHECK_PAGE, -1);
        if (intent.getBooleanExtra(INTENT_EXIT_APP, false)) {
            finish();
            return;
        }
        if (checkPage == -1) {
            requestUrl();
            requestHospitalId();
            requestNavList(true);
        } else {
            vpHostFragment.setCurrentItem(checkPage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Services may have changed state while another screen was in front, so the fetal timer and
     * music menu are synced on each resume; both wait until their service has connected.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (countFetalService != null) {
            if (countFetalService.isStart) {
                tvGlobeFetal.setVisibility(View.VISIBLE);
            } else {
                tvGlobeFetal.setVisibility(View.GONE);
            }
        }
        if (musicService != null && layoutMusicSideMenu != null) {
            if (musicService.isPlaying) {
                layoutMusicSideMenu.setVisibility(View.VISIBLE);
                MusicModel model = musicService.getCurrentMusic();
                ivMusicCover.setImageURI(model.getImageUrl());
                tvMusicName.setText(model.getTitle());
            } else {
                layoutMusicSideMenu.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The current page's fragment gets every permission result; a location result also closes
        // the permission dialog and retries location for a logged-in user.
        if (curFragment != null) {
            curFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (requestCode == PERMISSION_CODE_LOCATION) {
            DialogUtils.cancelPermissionDialog();
            if (UserSession.isLoggedIn()) {
                CommonUtils.startLocation(this);
            }
        }
    }

    /**
     * Moves the pager to the first page whose mark matches; an unknown mark leaves the page
     * unchanged.
     */
    public void setCurrentItem(String mark) {
        for (int i = 0; i < listModel.size(); i++) {
            if (listModel.get(i).getMark().equals(mark)) {
                vpHostFragment.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Serves the pages from mFragments, so the count and order follow the nav list.
     */
    public class HostFragmentAdapter extends FragmentPagerAdapter {

        public HostFragmentAdapter(FragmentManager fm) {
            // Behavior flag 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so
            // only the page shown is resumed.
            super(fm, 1);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the fragment class names, not from the server names shown on the
            // buttons.
            return mFragments.get(position).getClass().getSimpleName();
        }
    }
}
