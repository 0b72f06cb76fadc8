/*
 * Edits the signed-in user's avatar, nickname, real name and birthday, read from the UserSession
 * singleton. The avatar row opens a single-image picker. Each picked image is compressed and
 * uploaded, and the returned value is saved as user_icon through the update endpoint, after which
 * the session and avatar view change. Nickname and real name are edited in ProfileChangeActivity,
 * and on RESULT_OK the labels are reread from the session. A chosen birthday stays only in
 * tempBirthday until back is pressed; a changed value is then sent to the server, and the screen
 * closes once it is saved.
 */
package com.calrolio.zhitaixin.user.ui.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DatePickerDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import picker.ImagePicker;
import picker.PickerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;
import util.DateUtils;
import api.ApiUrls;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell the returning
     * screens apart.
     */
    private final int REQUEST_CODE_SETTING = 1001;
    private final int REQUEST_CODE_ALBUM = 1002;
    private final int PERMISSION_CODE_CAMERA = 1010;
    private UserSession userInfo;
    private SimpleDraweeView ivAvatar;
    private TextView tvNickName,tvRealName, tvBirthday;
    /**
     * Set by the loading dialog's cancel listener so that onFailure can show a cancel message
     * instead of the timeout text. It is reset at the start of each upload.
     */
    private boolean cancelByUser = false;
    /**
     * The birthday timestamp as chosen on screen, where 0 means none is set and the label stays
     * empty. onBackPressed compares it with the session value to decide whether to save.
     */
    private long tempBirthday = 0;

    /**
     * The picker allows one image, shows a camera entry and enables preview. Its result comes back
     * in onActivityResult under REQUEST_CODE_ALBUM.
     */
    private void goAlbum() {
        ImagePicker.getInstance()
                .setTitle("")
                .showMedia(true, false)
                .showCamera(true)
                .filterGif(false)
                .clearSelected()
                .setMaxCount(1)
                .enablePreview()
                .setOptions(new PickerOptions())
                .start(this, REQUEST_CODE_ALBUM);
    }

    /**
     * Needs userInfo to be set first, because every label is filled from it.
     */
    private void initView() {
        setContentView(R.layout.activity_profile);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tvAvatar).setOnClickListener(this);
        findViewById(R.id.tvChangeNickname).setOnClickListener(this);
        findViewById(R.id.tvChangeTrueName).setOnClickListener(this);
        findViewById(R.id.tvChangeBirth).setOnClickListener(this);
        ivAvatar = findViewById(R.id.ivAvatar);
        ivAvatar.setImageURI(userInfo.userIcon);
        tvNickName = findViewById(R.id.tvNickname);
        tvNickName.setText(userInfo.nickName);
        tvRealName = findViewById(R.id.tvRealName);
        tvRealName.setText(userInfo.realName);
        tvBirthday = findViewById(R.id.tvBirthday);
        tempBirthday = userInfo.birthday;
        if (tempBirthday != 0) {
            tvBirthday.setText(DateUtils.format(tempBirthday, "yyyy-MM-dd"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_SETTING:
                // Only the labels are refreshed here, straight from the session object.
                if(resultCode == RESULT_OK){
                    tvNickName.setText(userInfo.nickName);
                    tvRealName.setText(userInfo.realName);
                }
                break;
            case REQUEST_CODE_ALBUM:
                if(resultCode == RESULT_OK){
                    // The picker returns paths under "selectItems". Each path is compressed to a
                    // file and uploaded on its own; with a maximum of one this is a single upload.
                    ArrayList<String> list = data.getStringArrayListExtra("selectItems");
                    Iterator<String> iterator = list.iterator();
                    while(iterator.hasNext()){
                        uploadFile(CommonUtils.compressImage(iterator.next()));
                    }
                }
                break;
        }
    }

    /**
     * Sends one key/value pair to the update endpoint and applies it locally only when the server
     * reports success. user_icon updates the session and the avatar. birthday is parsed back to a
     * long, stored in the session, and the activity finishes, which is how back completes after a
     * birthday change. Other keys are sent but not applied locally. The upload path passes loading
     * as false because its own dialog is still open, and the finally block here dismisses it.
     */
    private void updateUserInfo(final RequestParam pair, boolean loading){
        if(loading){
            DialogUtils.showLoadingDialog(this, R.string.waiting);
        }
        HttpManager.request(ApiUrls.updateUserInfoUrl, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    if (json.optBoolean("success")) {
                        if (pair.getKey().equals("user_icon")) {
                            userInfo.userIcon = pair.getValue();
                            // The session is already updated by this point. The check only skips
                            // touching the view of a closing screen.
                            if(isFinishing())return;
                            ivAvatar.setImageURI(userInfo.userIcon);
                        } else if (pair.getKey().equals("birthday")) {
                            userInfo.birthday = Long.parseLong(pair.getValue());
                            // finish() is called rather than super.onBackPressed, because back was
                            // intercepted to save first. On an error the screen stays open, and
                            // the changed birthday is still pending.
                            finish();
                        }
                    } else {
                        if(isFinishing())return;
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(ProfileActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(ProfileActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    if(isFinishing())return;
                    DialogUtils.showToast(ProfileActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {
                if(isFinishing())return;
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(ProfileActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(pair).toString(), true);
    }

    /**
     * The cancel listener aborts the request by the file's absolute path, the same string that is
     * given to upload. On success the returned data string goes to updateUserInfo without a new
     * dialog, so the current one stays up until that call ends. The temporary file is deleted in
     * the success, parse-error and failure paths.
     */
    private void uploadFile(final File file) {
        cancelByUser = false;
        // This dialog can be cancelled. Cancelling marks cancelByUser before cancelling the
        // request, so if that request then reports failure, the cancel message is shown instead of
        // the timeout text.
        DialogUtils.showLoadingDialog(this, R.string.waiting, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelByUser = true;
                HttpManager.cancelByTag(file.getAbsolutePath());
            }
        });
        final String url = ApiUrls.uploadFileUrl;
        MainThreadResponseHandler handler = new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    if (json.optBoolean("success")) {
                        updateUserInfo(new RequestParam("user_icon", json.optString("data")), false);
                    } else {
                        if(!TextUtils.isEmpty(json.optString("msg"))){
                            DialogUtils.showToast(ProfileActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        }else{
                            DialogUtils.showToast(ProfileActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        DialogUtils.cancelLoadingDialog();
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed dismisses the dialog without any toast.
                    DialogUtils.cancelLoadingDialog();
                }finally {
                    file.delete();
                }
            }
            @Override
            public void onFailure(Throwable e, String content) {
                file.delete();
                DialogUtils.cancelLoadingDialog();
                if(cancelByUser){
                    DialogUtils.showToast(ProfileActivity.this, R.string.cancel_update, Toast.LENGTH_SHORT);
                }else{
                    DialogUtils.showToast(ProfileActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
            }
        };
        HttpManager.upload(handler, url, file.getAbsolutePath());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session must be read before initView, which fills every field from it.
        userInfo = UserSession.getInstance();
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CODE_CAMERA:
                // A single denied result is enough to keep the picker closed. An empty results
                // array counts as all granted, because the loop never clears the flag.
                boolean isAllGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                    }
                }
                // 已经获取权限
                if (isAllGranted) {
                    goAlbum();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted when the on-screen birthday differs from the session. For example,
        // session 0 with a picked date sends that timestamp with a loading dialog, and
        // updateUserInfo then finishes the activity. An unchanged birthday leaves normally.
        if(tempBirthday != userInfo.birthday){
            updateUserInfo(new RequestParam("birthday", tempBirthday), true);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvAvatar) {
            // The picker opens at once when checkPermissions returns true. Otherwise it opens from
            // onRequestPermissionsResult when results arrive under PERMISSION_CODE_CAMERA with all
            // of them granted.
            if (CommonUtils.checkPermissions(this, new String[]{}, PERMISSION_CODE_CAMERA)) {
                goAlbum();
            }
        } else if (id == R.id.tvChangeNickname) {
            // Mode 1 is passed with the nickname and 2 with the real name. Both return under
            // REQUEST_CODE_SETTING, so one handler refreshes both labels.
            ProfileChangeActivity.launch(this, 1, userInfo.nickName, REQUEST_CODE_SETTING);
        } else if(id == R.id.tvChangeTrueName){
            ProfileChangeActivity.launch(this, 2, userInfo.realName, REQUEST_CODE_SETTING);
        } else if (id == R.id.tvChangeBirth) {
            // The dialog starts at the current tempBirthday. A selection only updates tempBirthday
            // and the label, and nothing is sent until back.
            DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnSelectListener() {
                @Override
                public void onSelect(long timestamp) {
                    tempBirthday = timestamp;
                    tvBirthday.setText(DateUtils.format(timestamp, "yyyy-MM-dd"));
                }
            }, getString(R.string.select_birth_date), tempBirthday);
            dialog.show();
        }
    }
}
