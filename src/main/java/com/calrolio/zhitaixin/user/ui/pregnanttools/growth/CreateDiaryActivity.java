/*
 * Screen for writing a diary entry: text of at most 500 characters plus images shown in a
 * four-column grid whose last adapter item is an add button. Pressing the title bar's right button
 * shows a loading dialog, then, on a background thread, passes each image through
 * CommonUtils.compressImage and uploads the resulting file. Every successful upload adds its
 * returned data string to listUrl, and once that list covers all images, requestSave posts the
 * content and URLs. Upload callbacks share dealCount, listUrl, listLocalPath and isCloseSubmit
 * with the dialog's cancel listener. A successful save sets RESULT_OK and leaves the screen.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.growth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.imagepicker.activity.ImagePreActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.moment.SelectMediaAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import picker.ImagePicker;
import picker.PickerOptions;
import media.MediaItem;
import util.DateUtils;
import common.ThreadUtils;
import api.ApiUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateDiaryActivity extends BaseActivity {
    private TitleBar titleBar;
    private TextView tvRecordTime;
    private EditText etContent;
    private TextView tvWordLimit;
    private RecyclerView rvImage;
    private SelectMediaAdapter selectMediaAdapter;
    /**
     * Request code passed to the image picker and matched again in onActivityResult.
     */
    private int REQUEST_CODE_ADD_IMAGE = 4351;
    /**
     * Request code for the permission check before opening the picker, matched in
     * onRequestPermissionsResult.
     */
    private int PERMISSION_CODE_WRITE = 4451;
    /**
     * Upload callbacks that have run for the current submit, counting failures as well as
     * successes; reset to zero before each batch and compared with the image count.
     */
    private int dealCount = 0;
    /**
     * Data strings from successful uploads, added in the order the responses arrive rather than
     * the order of the grid.
     */
    private List<String> listUrl = new ArrayList<>();
    /**
     * Set when the loading dialog is cancelled, so upload callbacks that arrive later only delete
     * their file and stop.
     */
    private boolean isCloseSubmit = false;
    /**
     * Absolute paths of every file handed to uploadFile in this submit, kept so the cancel
     * listener can call cancelByTag on each one.
     */
    private List<String> listLocalPath = new ArrayList<>();

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_create_diary);
        titleBar = findViewById(R.id.title_bar);
        tvRecordTime = findViewById(R.id.tvRecordTime);
        etContent = findViewById(R.id.etContent);
        tvWordLimit = findViewById(R.id.tvWordLimit);
        rvImage = findViewById(R.id.rvImage);
        tvRecordTime.setText(DateUtils.format(System.currentTimeMillis(), ""));
        selectMediaAdapter = new SelectMediaAdapter(this);
        // Each grid cell is 80dp square, converted to pixels for this device.
        selectMediaAdapter.setSize(CommonUtils.dp2px(this, 80f), CommonUtils.dp2px(this, 80f));
        selectMediaAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // the last item of the adapter is the add button
                if (position == selectMediaAdapter.getItemCount() - 1) {
                    // The album opens right away only when checkPermissions returns true;
                    // otherwise a later grant result carrying PERMISSION_CODE_WRITE opens it.
                    if (CommonUtils.checkPermissions(CreateDiaryActivity.this, new String[]{}, PERMISSION_CODE_WRITE)) {
                        goAlbum();
                    }
                } else {
                    ArrayList<MediaItem> selectItems = new ArrayList<>();
                    // Images sit before the add button, so adapter positions match preview
                    // indices. For example, with 3 images and the button there are 4 items, the
                    // loop copies indices 0 to 2, and the tapped position opens that same image.
                    for (int i = 0; i < selectMediaAdapter.getItemCount() - 1; i++) {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.path = (String) selectMediaAdapter.getItem(i);
                        selectItems.add(mediaItem);
                    }
                    ImagePreActivity.start(CreateDiaryActivity.this, selectItems, position);
                }
            }
        });
        selectMediaAdapter.setOnMoreItemClickListener(new SelectMediaAdapter.OnMoreItemClickListener() {
            @Override
            public void onDelete(int position) {
                selectMediaAdapter.remove(position);
            }
        });
        rvImage.setAdapter(selectMediaAdapter);
        rvImage.setLayoutManager(new GridLayoutManager(this, 4));
        rvImage.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int positon = rvImage.getChildAdapterPosition(view);
                // Integer division gives the row. Position 5 gives 1, so that cell gets a 10dp top
                // gap, while positions 0 to 3 (and -1, which also divides to 0) get none.
                if (positon / 4 > 0) {
                    outRect.top = CommonUtils.dp2px(CreateDiaryActivity.this, 10f);
                }
            }
        });
        // Adds the single trailing item that the click listener treats as the add button; picked
        // images are later inserted at index 0, so it stays last.
        selectMediaAdapter.add(0);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is required. Images alone cannot be submitted.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    DialogUtils.showToast(CreateDiaryActivity.this, R.string.please_enter_comment_content, Toast.LENGTH_SHORT);
                    return;
                }
                // Clears the state of any earlier cancelled submit so this one's callbacks are not
                // ignored.
                isCloseSubmit = false;
                listLocalPath.clear();
                DialogUtils.showLoadingDialog(CreateDiaryActivity.this, R.string.waiting, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCloseSubmit = true;
                        if (listLocalPath.size() > 0) {
                            for (String path : listLocalPath) {
                                HttpManager.cancelByTag(path);
                            }
                        }
                    }
                });
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // More than one item means at least one image besides the add button; with
                        // none, the text is saved directly.
                        if (selectMediaAdapter.getItemCount() > 1) {
                            dealCount = 0;
                            listUrl.clear();
                            // Every upload starts in this loop without waiting. Each call records
                            // its path before sending, so a cancel can reach it.
                            for (int i = 0; i < selectMediaAdapter.getItemCount() - 1; i++) {
                                uploadFile(CommonUtils.compressImage((String) selectMediaAdapter.getItem(i)));
                            }
                        } else {
                            requestSave();
                        }
                    }
                });

            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Trimming the Editable runs this watcher again. Pasting text to reach 520
                // characters first shows 520/500, then the delete cuts it to 500 and the re-entry
                // shows 500/500.
                tvWordLimit.setText(content.length() + "/" + 500);
                if (content.length() > 500) {
                    s.delete(500, content.length());
                }
            }
        });
    }

    private void goAlbum() {
        // the add button takes one adapter slot, so at most 9 images can be picked in total
        ImagePicker.getInstance().setTitle("").showMedia(true, false).showCamera(true).filterGif(false)
                .clearSelected().setMaxCount(10 - selectMediaAdapter.getItemCount())
                .enablePreview().setOptions(new PickerOptions()).start(CreateDiaryActivity.this, REQUEST_CODE_ADD_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Inserting at index 0 puts the new images ahead of the earlier ones and keeps the
                // add button last.
                ArrayList<String> selectItems = data.getStringArrayListExtra("selectItems");
                selectMediaAdapter.addAll(0, selectItems);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE_WRITE) {
            // The flag stays true only if every result is granted. An empty result array skips the
            // loop and still opens the album.
            boolean b = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    b = false;
                }
            }
            if (b) {
                goAlbum();
            }
        }
    }

    private void requestSave() {
        List<RequestParam> listParam = new ArrayList<>();
        listParam.add(new RequestParam("content", etContent.getText().toString()));
        // The images field is sent only when at least one upload returned a URL; a text-only diary
        // omits it.
        if (listUrl != null && listUrl.size() > 0)
            listParam.add(new RequestParam("images", listUrl));
        HttpManager.request(ApiUrls.CREATE_DIARY, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable e, String responseString) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(CreateDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    // The success flag returns RESULT_OK to the caller and closes the screen.
                    // Otherwise the server's msg is shown, or the time-out string when msg is
                    // empty.
                    if (jsonObject.optBoolean("success")) {
                        setResult(RESULT_OK);
                        onBackPressed();
                    } else {
                        if (CommonUtils.isEmpty(jsonObject.optString("msg")))
                            DialogUtils.showToast(CreateDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        else DialogUtils.showToast(CreateDiaryActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(CreateDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Dismisses the dialog on every branch of a received response; onFailure
                    // dismisses it on its own.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(listParam).toString(), true);
    }

    private void uploadFile(final File path) {
        // Recorded before the request starts so a cancel during the upload can find it.
        listLocalPath.add(path.getAbsolutePath());
        String url = ApiUrls.UPLOAD_FILE;
        HttpManager.upload(new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable e, String responseString) {
                // The file is deleted in both callbacks, even after a cancel, before the cancel
                // check.
                path.delete();
                if (isCloseSubmit) return;
                // A failed upload still counts toward dealCount, so a later success can tell that
                // not all images will arrive.
                dealCount++;
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(CreateDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                path.delete();
                if (isCloseSubmit) return;
                dealCount++;
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        listUrl.add(jsonObject.optString("data"));
                        // All images are uploaded: 3 images give 4 items, so the third URL
                        // triggers the save. If one of the 3 failed first, the last success
                        // reaches dealCount 3 with only 2 URLs and shows the time-out instead.
                        if (listUrl.size() == selectMediaAdapter.getItemCount() - 1) {
                            requestSave();
                        } else if (dealCount == selectMediaAdapter.getItemCount() - 1) {
                            DialogUtils.cancelLoadingDialog();
                            DialogUtils.showToast(CreateDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    } else {
                        // A server-side rejection of one image dismisses the dialog; the remaining
                        // uploads still finish, but listUrl can no longer reach the image count,
                        // so no save follows.
                        DialogUtils.cancelLoadingDialog();
                        if (!TextUtils.isEmpty(jsonObject.optString("msg")))
                            DialogUtils.showToast(CreateDiaryActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        else DialogUtils.showToast(CreateDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.cancelLoadingDialog();
                    DialogUtils.showToast(CreateDiaryActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
            }
        }, url, path.getAbsolutePath());
    }

}
