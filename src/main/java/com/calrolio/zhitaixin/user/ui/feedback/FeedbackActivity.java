/*
 * Collects one feedback entry and sends it to the server: a category chosen from five labels, up
 * to 200 characters of text and up to five gallery images. Chosen image Uris sit in
 * FeedbackImageAdapter in front of a trailing add tile, so the image count is the item count minus
 * one. On submit, each image is decoded, compressed to a file and uploaded. listUrl collects the
 * returned URLs and dealCount counts finished uploads. requestSubmit posts the form only once
 * every upload has returned a URL. Cancelling the loading dialog sets isCloseSubmit, which stops
 * any later requestSubmit call from posting.
 */
package com.calrolio.zhitaixin.user.ui.feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.EmptyChecker;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.AutoLineLayoutManager;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.ThreadUtils;
import api.ApiUrls;

public class FeedbackActivity extends BaseActivity {
    private RecyclerView rvFeedbackStyle;
    private FeedbackStyleAdapter feedbackStyleAdapter;

    private RecyclerView rvImage;
    private TextView tvWordLimit;
    private TextView tvImageLimit;
    private EditText etFeedbackContent;

    private TextView tvHistory;
    /*一些变量*/
    private final int REQUEST_CODE_ADD_IMAGE = 301;
    /**
     * Passed to CommonUtils.checkPermissions and matched again in onRequestPermissionsResult,
     * which opens the picker once access is granted.
     */
    private final int PERMISSION_CODE_WRITE = 310;

    private FeedbackImageAdapter feedbackImageAdapter;
    /**
     * Server URLs of the images uploaded for the current submission; submitFeedback clears it so a
     * retry does not resend URLs from an earlier attempt.
     */
    private List<String> listUrl = new ArrayList<>();
    /**
     * Number of uploads that have answered, whether they succeeded or not; the callback that
     * brings it up to the image count decides whether an error is shown.
     */
    private int dealCount = 0;
    /**
     * Set when the user cancels the loading dialog; requestSubmit checks it so uploads that finish
     * after cancelling do not go on to post the feedback.
     */
    private boolean isCloseSubmit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it creates feedbackStyleAdapter, which initFeedbackStyle
        // then fills.
        initView();
        initFeedbackStyle();
    }


    private void initFeedbackStyle() {
        // Adding order sets each label's position in the adapter; the index 4 check in
        // submitFeedback refers to the fifth label, others.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.not_able_to_use_device));
        list.add(getString(R.string.change_phone_num));
        list.add(getString(R.string.system_bug));
        list.add(getString(R.string.system_not_useful));
        list.add(getString(R.string.others));
        feedbackStyleAdapter.addAll(list);
    }

    private void initView() {
        setContentView(R.layout.activity_feedback);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*意见问题*/
        rvFeedbackStyle = findViewById(R.id.rvFeedbackStyle);
        rvImage = findViewById(R.id.rvImage);
        tvWordLimit = findViewById(R.id.tvWordLimit);
        tvImageLimit = findViewById(R.id.tvImageLimit);
        etFeedbackContent = findViewById(R.id.etFeedbackContent);
        tvHistory = findViewById(R.id.tvHistory);
        tvHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.launch(FeedbackActivity.this,FeedbackHistoryActivity.class);
            }
        });
        feedbackStyleAdapter = new FeedbackStyleAdapter(this);
        rvFeedbackStyle.setAdapter(feedbackStyleAdapter);
        AutoLineLayoutManager autoLineLayoutManager = new AutoLineLayoutManager();
        autoLineLayoutManager.setAutoMeasureEnabled(true);
        rvFeedbackStyle.setLayoutManager(autoLineLayoutManager);
        rvFeedbackStyle.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each category chip gets 5dp on each side and 7.5dp above and below, so
                // neighbouring chips end up 10dp apart across and 15dp apart down.
                outRect.left = CommonUtils.dp2px(FeedbackActivity.this, 5f);
                outRect.right = CommonUtils.dp2px(FeedbackActivity.this, 5f);
                outRect.top = CommonUtils.dp2px(FeedbackActivity.this, 7.5f);
                outRect.bottom = CommonUtils.dp2px(FeedbackActivity.this, 7.5f);
            }
        });

        /*图片列表*/
        feedbackImageAdapter = new FeedbackImageAdapter(this);
        rvImage.setAdapter(feedbackImageAdapter);
        rvImage.setLayoutManager(new LinearLayoutManager(rvImage.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Seeds the list with one non-Uri item, which FeedbackImageAdapter draws as the add tile;
        // picked images are inserted before it at index 0.
        feedbackImageAdapter.add(0);
        feedbackImageAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // The adapter reports -1 for the add tile and the item position for an image's
                // delete button.
                if (position == -1) {
                    //添加图片
                    if (feedbackImageAdapter.getItemCount() > 5) {
                        DialogUtils.showToast(FeedbackActivity.this, R.string.submit_image_limit, Toast.LENGTH_SHORT);
                        return;
                    }
                    String[] permissions = new String[]{};
                    // If checkPermissions reports access, the gallery picker opens at once;
                    // otherwise the explanation dialog is shown, and onRequestPermissionsResult
                    // closes it and opens the picker if every result is granted.
                    if (CommonUtils.checkPermissions(FeedbackActivity.this, permissions, PERMISSION_CODE_WRITE)) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE);
                    } else {
                        DialogUtils.showPermissionDialog(FeedbackActivity.this,
                                "设备权限使用说明",
                                "我们将使用设备的照片、媒体内容和文件权限，用于在更换个人头像及反馈信息时使用相关照片和媒体内容。");
                    }
                } else {
                    // Only image items reach this branch, so removing one leaves the add tile in
                    // place.
                    feedbackImageAdapter.remove(position);
                    refreshImageCount();
                }
            }
        });
        rvImage.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Only the first item gets an 18dp left inset; every item keeps 5dp on its right.
                if (position == 0) {
                    outRect.left = CommonUtils.dp2px(FeedbackActivity.this, 18f);
                }
                outRect.right = CommonUtils.dp2px(FeedbackActivity.this, 5f);
            }
        });
        etFeedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // The counter is set before the trim. Deleting the excess fires this watcher
                // again, so pasting 205 characters first shows 205/200 and then settles on
                // 200/200.
                tvWordLimit.setText(content.length() + "/200");
                if (content.length() > 200) {
                    s.delete(200, content.length());
                }
            }
        });
        findViewById(R.id.tvSubmitFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    private void refreshImageCount() {
        // Subtracts the add tile: with two images the adapter holds 3 items and the label reads
        // 2/5.
        tvImageLimit.setText(feedbackImageAdapter.getItemCount() - 1 + "/5");
    }

    private void requestSubmit(List<String> imageUrl) {
        // Returns without a request once the loading dialog has been cancelled; that dialog is
        // already closed.
        if (isCloseSubmit) {
            return;
        }
        List<RequestParam> params = new ArrayList<>();
        // image_list is sent only when images were uploaded; submitFeedback passes null when none
        // were chosen.
        if (imageUrl != null) {
            JSONArray array = new JSONArray();
            for (String str : imageUrl) {
                array.put(str);
            }
            params.add(new RequestParam("image_list", array));
        }
        if (!EmptyChecker.isEmpty(etFeedbackContent)) {
            params.add(new RequestParam("content", etFeedbackContent.getText().toString()));
        }
        // feedback_type is sent on every submission, as the adapter's current checked index.
        params.add(new RequestParam("feedback_type", feedbackStyleAdapter.getCurCheckedIndex()));
        HttpManager.request(ApiUrls.FEEDBACK_SUBMIT, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String rsp) {
                try {
                    JSONObject json = new SafeJSONObject(rsp);
                    // On success the screen closes. Otherwise the server's msg is shown, or the
                    // time_out text when msg is empty. In every case, including a parse error, the
                    // finally block closes the loading dialog.
                    if (json.optBoolean("success")) {
                        DialogUtils.showToast(FeedbackActivity.this, R.string.submit_success, Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(FeedbackActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(FeedbackActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(FeedbackActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable e, String rsp) {
                DialogUtils.showToast(FeedbackActivity.this, 0, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }
        }, new RequestBody(params).toString(), true);
        JSONArray array = new JSONArray();
    }

    private void submitFeedback() {
        // Text is required only for the category at index 4; the field's hint text is reused as
        // the prompt toast.
        if (feedbackStyleAdapter.getCurCheckedIndex() == 4 &&
                EmptyChecker.isEmpty(etFeedbackContent)) {
            DialogUtils.showToast(FeedbackActivity.this,
                    etFeedbackContent.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        // Resets the per-submission state, so a retry starts with no collected URLs and an open
        // submit path.
        listUrl.clear();
        isCloseSubmit = false;
        // The dialog can be cancelled; cancelling sets isCloseSubmit and cancels every HttpManager
        // request still running.
        DialogUtils.showLoadingDialog(FeedbackActivity.this, R.string.waiting, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCloseSubmit = true;
                        HttpManager.cancelAll();
                    }
                });
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // More than one item means at least one image besides the add tile.
                if (feedbackImageAdapter.getItemCount() > 1) {
                    dealCount = 0;
                    // Walks every item except the trailing tile; each Uri is decoded, compressed
                    // into a file and passed to uploadFile, whose callbacks collect the results.
                    for (int i = 0; i < feedbackImageAdapter.getItemCount() - 1; i++) {
                        Uri uri = (Uri) feedbackImageAdapter.getItem(i);
                        uploadFile(CommonUtils.compressImage(CommonUtils.getImageFromUri(FeedbackActivity.this, uri)));
                    }
                } else {
                    //没有选择图片
                    requestSubmit(null);
                }
            }
        });
    }

    private void uploadFile(final File file) {
        String url = ApiUrls.UPLOAD_FILE;
        HttpManager.upload(new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String rsp) {
                // The compressed file is removed once the server has answered, whatever the
                // outcome.
                file.delete();
                dealCount++;
                try {
                    JSONObject json = new SafeJSONObject(rsp);
                    if (json.optBoolean("success")) {
                        listUrl.add(json.optString("data"));
                        // All uploads have succeeded once listUrl holds one URL per image; with 3
                        // images, for example, the third success posts the form.
                        if (listUrl.size() == feedbackImageAdapter.getItemCount() - 1) {
                            //图片上传完成
                            requestSubmit(listUrl);
                        } else {
                            //图片上传失败
                            if (dealCount == feedbackImageAdapter.getItemCount() - 1) {
                                // Reached when every upload has answered but fewer URLs than
                                // images came back: 3 images with one failure leave dealCount at 3
                                // and listUrl at 2.
                                DialogUtils.cancelLoadingDialog();
                                DialogUtils.showToast(FeedbackActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        // The server rejected this upload. The error is shown only by whichever
                        // callback arrives last, so earlier rejections stay silent.
                        if (dealCount == feedbackImageAdapter.getItemCount() - 1) {
                            DialogUtils.cancelLoadingDialog();
                            if (!TextUtils.isEmpty(json.optString("msg"))) {
                                DialogUtils.showToast(FeedbackActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                            } else {
                                DialogUtils.showToast(FeedbackActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (dealCount == feedbackImageAdapter.getItemCount() - 1) {
                        DialogUtils.cancelLoadingDialog();
                        DialogUtils.showToast(FeedbackActivity.this, 0, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String rsp) {
                file.delete();
                dealCount++;
                // A transport failure also counts as finished, so the dialog still closes when the
                // last callback to arrive is a failure.
                if (dealCount == feedbackImageAdapter.getItemCount() - 1) {
                    DialogUtils.cancelLoadingDialog();
                    DialogUtils.showToast(FeedbackActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
            }
        }, url, file.getAbsolutePath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed picker result is handled; backing out returns a different result code
        // and adds nothing.
        if (REQUEST_CODE_ADD_IMAGE == requestCode && resultCode == RESULT_OK) {
            //图片已选择
            Uri uri = data.getData();
            // Inserting at index 0 keeps the add tile last and puts the newest image first, so the
            // strip scrolls back to 0 to show it.
            feedbackImageAdapter.add(0, uri);
            refreshImageCount();
            rvImage.scrollToPosition(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE_WRITE) {
            // The explanation dialog shown before the request is closed whatever the user chose.
            DialogUtils.cancelPermissionDialog();
            // Every result must be granted to open the picker; an empty grantResults array leaves
            // isGranted true.
            boolean isGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                }
            }
            if (isGranted) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_CODE_ADD_IMAGE);
            }
        }
    }
}
