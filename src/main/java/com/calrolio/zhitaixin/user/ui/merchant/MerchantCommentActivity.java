/*
 * Screen for reviewing a merchant with a star rating, a text of up to 500 characters, an anonymous
 * flag and a few photos. On submit, a background thread compresses and uploads each chosen photo
 * and collects the returned URLs in listUrl. Once every upload has succeeded, the comment is
 * posted with them; with no photos it is posted straight away. Cancelling the loading dialog sets
 * isCloseSubmit and cancels the uploads tagged with their local paths, so later upload callbacks
 * do nothing. A successful post sets RESULT_OK and closes the screen.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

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
import android.widget.CheckBox;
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
import com.calrolio.zhitaixin.user.ui.host.MerchantModel;
import com.calrolio.zhitaixin.user.ui.moment.SelectMediaAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.xingliuhua.xlhratingbar.XLHRatingBar;

import picker.ImagePicker;
import picker.PickerOptions;

import media.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import common.ThreadUtils;

import api.ApiUrls;

public class MerchantCommentActivity extends BaseActivity {

    /**
     * The merchant under review, read from the intent in onCreate before initView uses its name.
     * Its id goes into the comment request.
     */
    private MerchantModel mModel;

    private TextView tvMerchantName;

    private XLHRatingBar ratingBar;

    private EditText etContent;

    private TextView tvWordLimit;

    private CheckBox cbAnonymous;

    private RecyclerView rvImage;

    private SelectMediaAdapter selectMediaAdapter;

    private TextView tvSubmit;

    /**
     * Request code that tells the picker's result apart in onActivityResult.
     */
    private int REQUEST_CODE_ADD_IMAGE = 4351;

    /**
     * Request code matched in onRequestPermissionsResult so that a grant opens the album.
     */
    private int PERMISSION_CODE_WRITE = 4451;

    /**
     * Counts the upload responses that arrived, success or failure, during the current submission.
     * It is compared with the photo count to tell when every response has come back.
     */
    private int dealCount = 0;

    /**
     * Server URLs from successful uploads, added in the order their responses arrive, which need
     * not be the order the photos were chosen in.
     */
    private List<String> listUrl = new ArrayList<>();

    /**
     * Set when the user cancels the loading dialog; upload callbacks check it and then only delete
     * their file.
     */
    private boolean isCloseSubmit = false;

    /**
     * Absolute paths of the compressed files being uploaded. The dialog's cancel handler uses them
     * as HttpManager tags.
     */
    private List<String> listLocalPath = new ArrayList<>();

    /**
     * The adapter count includes the trailing add item, so with no photos the picker allows 3
     * picks, and with 2 photos (count 3) it allows 1 more. clearSelected keeps an earlier
     * selection from being preselected.
     */
    private void goAlbum() {
        ImagePicker.getInstance()
                .setTitle("")
                .showMedia(true, false)
                .showCamera(true)
                .filterGif(false)
                .setMaxCount(4 - selectMediaAdapter.getItemCount())
                .clearSelected()
                .setOptions(new PickerOptions())
                .start(this, REQUEST_CODE_ADD_IMAGE);
    }

    private void initView() {
        setContentView(R.layout.activity_merchant_comment);
        tvMerchantName = (TextView) findViewById(R.id.tvMerchantName);
        ratingBar = (XLHRatingBar) findViewById(R.id.ratingBar);
        etContent = (EditText) findViewById(R.id.etContent);
        tvWordLimit = (TextView) findViewById(R.id.tvWordLimit);
        rvImage = (RecyclerView) findViewById(R.id.rvImage);
        cbAnonymous = (CheckBox) findViewById(R.id.cbAnonymous);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);

        tvMerchantName.getPaint().setFakeBoldText(true);
        tvMerchantName.setText(mModel.getName());
        selectMediaAdapter = new SelectMediaAdapter(this);
        selectMediaAdapter.setSize(CommonUtils.dp2px(this, 80), CommonUtils.dp2px(this, 80));
        selectMediaAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // The last position is the add item. If checkPermissions returns true the album
                // opens now; otherwise onRequestPermissionsResult opens it once the request is
                // granted.
                if (position == selectMediaAdapter.getItemCount() - 1) {
                    if (CommonUtils.checkPermissions(MerchantCommentActivity.this, new String[]{}, PERMISSION_CODE_WRITE)) {
                        goAlbum();
                    }
                } else {
                    // Tapping any other item previews every photo except the add item, starting at
                    // the tapped one.
                    ArrayList<MediaItem> listSource = new ArrayList<>();
                    for (int i = 0; i < selectMediaAdapter.getItemCount() - 1; i++) {
                        MediaItem imageItem = new MediaItem();
                        imageItem.path = (String) selectMediaAdapter.getItem(i);
                        listSource.add(imageItem);
                    }
                    ImagePreActivity.start(MerchantCommentActivity.this, listSource, position);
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
        // The grid has 4 columns, so position / 4 is the row. Every row after the first gets a 10
        // dp top gap; for example, position 5 is in row 1.
        rvImage.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = rvImage.getChildAdapterPosition(view);
                int row = position / 4;
                if (row > 0) {
                    outRect.top = CommonUtils.dp2px(MerchantCommentActivity.this, 10);
                }
            }
        });
        // trailing item that acts as the "add image" button
        selectMediaAdapter.add(0);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty text blocks submission; the rating and photos are optional.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    DialogUtils.showToast(MerchantCommentActivity.this, R.string.please_enter_comment_content, Toast.LENGTH_SHORT);
                    return;
                }
                // Reset before each submission so a cancel from an earlier attempt doesn't silence
                // this one.
                isCloseSubmit = false;
                listLocalPath.clear();
                // The dialog can be cancelled. Cancelling stops the tagged uploads but not a
                // comment request that is already in flight.
                DialogUtils.showLoadingDialog(MerchantCommentActivity.this, R.string.waiting, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCloseSubmit = true;
                        if (listLocalPath.size() > 0) {
                            for (String s : listLocalPath) {
                                HttpManager.cancelByTag(s);
                            }
                        }
                    }
                });
                // Compression and the start of the uploads run off the main thread. A count above
                // 1 means at least one photo sits before the add item.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (selectMediaAdapter.getItemCount() > 1) {
                            dealCount = 0;
                            listUrl.clear();
                            for (int i = 0; i < selectMediaAdapter.getItemCount() - 1; i++) {
                                uploadFile(CommonUtils.compressImage((String) selectMediaAdapter.getItem(i)));
                            }
                        } else {
                            requestSendComment();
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

            // The counter shows the current length out of 500. Text past 500 is deleted, and the
            // delete runs this watcher again, so pasting up to 520 characters shows 520/500
            // briefly and then 500/500.
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                tvWordLimit.setText(content.length() + "/500");
                if (content.length() > 500) {
                    s.delete(500, content.length());
                }
            }
        });
    }

    /**
     * Started for a result with the caller's request code, so the caller gets RESULT_OK after a
     * successful post.
     */
    public static void launch(Activity activity, MerchantModel model, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(MerchantModel.INTENT_MERCHANT_MODEL, model);
        BaseActivity.launch(activity, intent, MerchantCommentActivity.class, requestCode);
    }

    /**
     * Sends the text, the anonymous flag as 1 or 0, the merchant id and the rating. The uploaded
     * URL list is added only when uploads produced any.
     */
    private void requestSendComment() {
        List<RequestParam> listParam = new ArrayList<>();
        listParam.add(new RequestParam("content", etContent.getText().toString()));
        listParam.add(new RequestParam("is_anonymous", cbAnonymous.isChecked() ? 1 : 0));
        listParam.add(new RequestParam("merchant_id", mModel.getId()));
        listParam.add(new RequestParam("score", ratingBar.getRating()));
        if (listUrl != null && listUrl.size() > 0) {
            listParam.add(new RequestParam("", listUrl));
        }
        // A network failure, a success false reply or an unreadable reply each show a toast, using
        // the server's msg when there is one. The finally block closes the dialog on every path of
        // onSuccess.
        HttpManager.request(ApiUrls.MERCHANT_COMMENT, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable e, String responseString) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(MerchantCommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String responseString) {
                try {
                    SafeJSONObject object = new SafeJSONObject(responseString);
                    if (object.optBoolean("success")) {
                        DialogUtils.showToast(MerchantCommentActivity.this, R.string.comment_success, Toast.LENGTH_SHORT);
                        // The result is set before the screen closes so the caller can see that
                        // the comment was posted.
                        setResult(RESULT_OK);
                        onBackPressed();
                    } else {
                        if (CommonUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(MerchantCommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(MerchantCommentActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(MerchantCommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(listParam).toString(), true);
    }

    /**
     * Records the path as the cancel tag before the upload starts. Both callbacks delete the
     * compressed file, even after a cancel.
     */
    private void uploadFile(final File path) {
        listLocalPath.add(path.getAbsolutePath());
        String url = ApiUrls.UPLOAD_FILE;
        HttpManager.upload(new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable e, String responseString) {
                path.delete();
                if (isCloseSubmit) {
                    return;
                }
                // A failed upload closes the dialog and shows a toast, but the other uploads keep
                // running and their callbacks still run.
                dealCount++;
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(MerchantCommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String responseString) {
                path.delete();
                if (isCloseSubmit) {
                    return;
                }
                dealCount++;
                try {
                    SafeJSONObject object = new SafeJSONObject(responseString);
                    if (object.optBoolean("success")) {
                        listUrl.add(object.optString("data"));
                        // The comment is posted once the URL count equals the photo count (the
                        // adapter count less the add item). With 3 photos, the third success posts
                        // it. If every response is in but some failed, the dialog closes with a
                        // toast instead.
                        if (listUrl.size() == selectMediaAdapter.getItemCount() - 1) {
                            requestSendComment();
                        } else if (dealCount == selectMediaAdapter.getItemCount() - 1) {
                            DialogUtils.cancelLoadingDialog();
                            DialogUtils.showToast(MerchantCommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    } else {
                        DialogUtils.cancelLoadingDialog();
                        if (!TextUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(MerchantCommentActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(MerchantCommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.cancelLoadingDialog();
                    DialogUtils.showToast(MerchantCommentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
            }
        }, url, path.getAbsolutePath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns paths under "selectItems". They are inserted at index 0 so the add
        // item stays last.
        if (requestCode == REQUEST_CODE_ADD_IMAGE) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> list = data.getStringArrayListExtra("selectItems");
                selectMediaAdapter.addAll(0, list);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, which needs the merchant's name.
        mModel = getIntent().getParcelableExtra(MerchantModel.INTENT_MERCHANT_MODEL);
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The album opens only when every returned grant result is PERMISSION_GRANTED.
        if (requestCode == PERMISSION_CODE_WRITE) {
            boolean granted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                goAlbum();
            }
        }
    }
}
