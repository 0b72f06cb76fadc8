/*
 * Hosts the settings screen. It links to the about, password, notification, unregister and
 * agreement screens and shows the app version and the combined cache size. Clearing the cache
 * deletes the internal and external cache directories recursively and then refreshes the size
 * label. Logout and a successful unregister both clear the session and return a result to the
 * caller. The update entry starts a download whose callbacks store the file path in filePath and
 * post to mHandler, which installs from that path on the main thread. If the activity started with
 * REQUEST_CODE_PERMISSION returns OK, onActivityResult calls the install again.
 */
package com.calrolio.zhitaixin.user.ui.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import com.calrolio.zhitaixin.user.KyyApplication;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.dialog.ProgressDialog;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.utils.DownloadUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.io.File;
import java.math.BigDecimal;

import session.UserSession;
import common.AppPrefs;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes passed to installApk and launch; onActivityResult uses them to tell the two
     * returns apart.
     */
    private final int REQUEST_CODE_PERMISSION = 1301;
    private final int REQUEST_CODE_UNREGISTER = 1302;

    /**
     * Message codes that mHandler switches on; the download callbacks post
     * MESSAGE_FINISH_DOWNLOAD.
     */
    private final int MESSAGE_START_DOWNLOAD = 0;
    private final int MESSAGE_DOWNLOADING = 1;
    private final int MESSAGE_FINISH_DOWNLOAD = 2;

    /**
     * Downloaded package path, set by Finished or onExist and read when installing, including
     * after the permission screen returns.
     */
    private String filePath;

    private TextView tvCacheSize;

    ProgressDialog progressDialog;

    /**
     * Extra key that logout sets to true in the result Intent, so the caller can tell a logout
     * from a plain close.
     */
    public static String INTENT_LOGOUT = "intent_logout";

    /**
     * External cache is deleted only while external storage is mounted, and the label is
     * recomputed so it shows whatever could not be removed.
     */
    private void clearAllCache(){
        deleteDir(getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            deleteDir(getExternalCacheDir());
        }
        try{
            tvCacheSize.setText(getTotalCacheSize());
        }catch(Exception e){
            e.printStackTrace();
        }
        DialogUtils.showToast(this, R.string.clear_success, Toast.LENGTH_SHORT);
    }

    /**
     * Works depth first, because File.delete fails on a non-empty directory. For cache/a/b.txt,
     * b.txt is deleted, then a, then cache. It stops at the first failure and returns false,
     * leaving the remaining entries in place.
     */
    private boolean deleteDir(File dir){
        if (dir != null && dir.isDirectory()){
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++){
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success){
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Sums file lengths recursively. If listing throws, the exception is caught and the sum
     * gathered so far is returned.
     */
    private long getFolderSize(File file) throws Exception{
        long size = 0;
        try{
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++){
                if (fileList[i].isDirectory()){
                    size = size + getFolderSize(fileList[i]);
                }else{
                    size = size + fileList[i].length();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Divides by 1024 step by step, stops at the first unit below 1024, and rounds half-up to two
     * decimals. For example, 1536 bytes gives 1.5 K, shown as "1.50K", and 5,242,880 bytes gives
     * 5120 K, which is 5 M, shown as "5.00M". Anything under 1024 bytes shows "0K".
     */
    private String getFormatSize(double size){
        double kiloByte = size / 1024;
        if (kiloByte < 1){
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1){
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1){
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1){
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * Adds the internal cache and, only when storage is mounted, the external cache before
     * formatting.
     */
    private String getTotalCacheSize() throws Exception{
        long cacheSize = getFolderSize(getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            cacheSize += getFolderSize(getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    private void initView(){
        setContentView(R.layout.activity_setting);
        ((TitleBar)findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });

        findViewById(R.id.about_us).setOnClickListener(this);
        findViewById(R.id.tvVersionUpdate).setOnClickListener(this);
        findViewById(R.id.clear_cache).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.tvModifyPassword).setOnClickListener(this);
        findViewById(R.id.tvNotify).setOnClickListener(this);
        findViewById(R.id.tvUnregister).setOnClickListener(this);
        findViewById(R.id.tvUserAgreement).setOnClickListener(this);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);

        ((TextView)findViewById(R.id.tv_version)).setText("V" + KyyApplication.versionCodename);
        tvCacheSize = findViewById(R.id.tv_cache_size);
        try{
            tvCacheSize.setText(getTotalCacheSize());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the session, returns RESULT_OK with INTENT_LOGOUT set to true, and closes the screen.
     */
    private void logout(){
        UserSession.clear();
        Intent data = new Intent();
        data.putExtra(INTENT_LOGOUT, true);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Started for a result so that onActivityResult can log out when unregistering ends with
     * RESULT_OK.
     */
    private void unregister(){
        launch(this, UnregisterActivity.class, REQUEST_CODE_UNREGISTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PERMISSION){
            // The install is called again with the filePath saved by the download callbacks once
            // that activity reports RESULT_OK.
            if (resultCode == RESULT_OK){
                CommonUtils.installApk(REQUEST_CODE_PERMISSION, filePath, this);
            }
        }else if (requestCode == REQUEST_CODE_UNREGISTER){
            if (resultCode == RESULT_OK){
                logout();
            }
        }
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.about_us){
            launch(this, AboutUsActivity.class);
        }else if (id == R.id.tvModifyPassword){
            launch(this, ModifyPasswordActivity.class);
        }else if (id == R.id.tvNotify){
            launch(this, NotificationSettingActivity.class);
        }else if (id == R.id.tvVersionUpdate){
            // Finished stores the path under CommonUtils.FILE_PATH_KEY. Both Finished and onExist
            // hand off to mHandler, which starts the install.
            CommonUtils.download(this, new DownloadUtils.DownloadListener(){
                @Override
                public void onStart(long id){
                    DialogUtils.showToast(SettingActivity.this, R.string.downloading_in_background, Toast.LENGTH_SHORT);
                }

                public void onProgress(long id, int progress){

                }

                @Override
                public void Finished(long id, String filePath){
                    SettingActivity.this.filePath = filePath;
                    // Remember where the downloaded file was stored
                    SharedPreferences.Editor editor = AppPrefs.prefs.edit();
                    editor.putString(CommonUtils.FILE_PATH_KEY, SettingActivity.this.filePath);
                    // commit writes synchronously, so the path is saved before the finish message
                    // is posted.
                    editor.commit();
                    mHandler.sendEmptyMessage(MESSAGE_FINISH_DOWNLOAD);
                }

                @Override
                public void Canceled(long id){
                }

                @Override
                public void onExist(long id, String filePath){
                    // The file is already present, so its path is reused without being written to
                    // preferences.
                    SettingActivity.this.filePath = filePath;
                    mHandler.sendEmptyMessage(MESSAGE_FINISH_DOWNLOAD);
                }
            }, true);
        }else if (id == R.id.clear_cache){
            clearAllCache();
        }else if (id == R.id.btn_logout){
            logout();
        }else if (id == R.id.tvUnregister){
            unregister();
        }else if (id == R.id.tvPrivacy){
            DialogUtils.requestPlatConfig(this, true);
        }else if (id == R.id.tvUserAgreement){
            DialogUtils.requestPlatConfig(this, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so dialog changes and installs triggered from the download callbacks run there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg){
            super.dispatchMessage(msg);
            switch (msg.what){
                case MESSAGE_START_DOWNLOAD:
                    if (progressDialog == null){
                        progressDialog = new ProgressDialog(SettingActivity.this, getString(R.string.downloading));
                        progressDialog.setmMax(100);
                    }
                    break;
                case MESSAGE_DOWNLOADING:
                    if (progressDialog != null){
                        progressDialog.setmProgress((Integer)msg.obj);
                    }
                    break;
                case MESSAGE_FINISH_DOWNLOAD:
                    // Any progress dialog is dismissed and cleared before installing, so a later
                    // download creates a fresh one.
                    if (progressDialog != null){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    CommonUtils.installApk(REQUEST_CODE_PERMISSION, filePath, SettingActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Dropping queued messages keeps a pending finish message from starting an install after
        // the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
