/*
 * Fetches one merchant and its reviews from the server and fills the screen from them. onCreate
 * lays out the views first, then sends the detail request and the review request side by side.
 * Each reply is parsed on the main thread, either into a MerchantModel or into a list of
 * MerchantCommentModel, and pushed into the views or the review adapter. The loaded merchant is
 * kept in mModel, which both the review button and showMerchant depend on. The review list is
 * fetched again only when the review screen returns RESULT_OK.
 */
package com.calrolio.zhitaixin.user.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.host.MerchantModel;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.StarView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A merchant's page: picture, name, score, address, phone and description, then its reviews.
 * "Write a review" opens MerchantCommentActivity; a review sent reloads the reviews.
 */
public class MerchantDetailActivity extends BaseActivity {
    /**
     * Extra key shared by launch and onCreate; an intent without it yields merchant id 0.
     */
    private static final String INTENT_MERCHANT_ID = "intent_merchant_id";
    /**
     * Marks the review screen's result so onActivityResult can tell it apart from other results.
     */
    private static final int REQUEST_CODE_COMMENT = 4301;

    private int merchantId;
    /**
     * Null until the detail request succeeds, and it stays null after a failed or rejected
     * request.
     */
    private MerchantModel mModel;

    private SimpleDraweeView ivImage;
    private TextView tvName;
    private StarView starView;
    private TextView tvScore;
    private TextView tvAddress;
    private TextView tvTel;
    private TextView tvDetail;
    private MerchantCommentAdapter commentAdapter;

    /**
     * Only the merchant id travels in the intent; this screen fetches the details itself.
     */
    public static void launch(Context context, int merchantId) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_MERCHANT_ID, merchantId);
        BaseActivity.launch(context, intent, MerchantDetailActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        merchantId = getIntent().getIntExtra(INTENT_MERCHANT_ID, 0);
        // The views must exist before the requests go out, because the request callbacks write to
        // the views and to commentAdapter.
        initView();
        // Only the detail request dismisses this dialog; the review request runs alongside it and
        // never touches it.
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        requestDetail();
        requestComment();
    }

    private void initView() {
        setContentView(R.layout.activity_merchant_detail);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivImage = findViewById(R.id.ivImage);
        tvName = findViewById(R.id.tvName);
        starView = findViewById(R.id.starView);
        tvScore = findViewById(R.id.tvScore);
        tvAddress = findViewById(R.id.tvAddress);
        tvTel = findViewById(R.id.tvTel);
        tvDetail = findViewById(R.id.tvDetail);
        RecyclerView rvComment = findViewById(R.id.rvComment);
        commentAdapter = new MerchantCommentAdapter(this);
        rvComment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvComment.setAdapter(commentAdapter);
        findViewById(R.id.tvWriteComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The merchant must have loaded: the review screen shows its name.
                if (mModel != null) {
                    MerchantCommentActivity.launch(MerchantDetailActivity.this, mModel, REQUEST_CODE_COMMENT);
                }
            }
        });
    }

    private void showMerchant() {
        // Requires mModel to be set. Only the first picture is shown, and with no pictures the
        // image view keeps whatever it had.
        if (mModel.getImages() != null && mModel.getImages().size() > 0) {
            ivImage.setImageURI(mModel.getImages().get(0));
        }
        tvName.setText(mModel.getName());
        // -1 is a merchant without a score.
        if (mModel.getScore() == -1) {
            tvScore.setText(getString(R.string.no_score));
            starView.setCount(0);
        } else {
            // A score such as 4.7 prints as "4.7", while the cast below truncates it to 4 stars.
            tvScore.setText(mModel.getScore() + "");
            starView.setCount((int) mModel.getScore());
        }
        tvAddress.setText(mModel.getAddress());
        tvTel.setText(mModel.getTel());
        tvDetail.setText(mModel.getDetail());
    }

    /**
     * On success the new model replaces mModel and is shown. A rejected reply shows the server's
     * msg when there is one, else the generic time_out text, and malformed JSON also shows
     * time_out. The loading dialog is closed either in the finally block or in onFailure, so every
     * outcome closes it.
     */
    private void requestDetail() {
        HttpManager.request(ApiUrls.MERCHANT_DETAIL, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(MerchantDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject object = new SafeJSONObject(content);
                    JSONObject data = object.optJSONObject("data");
                    if (object.optBoolean("success") && data != null) {
                        MerchantModel model = new MerchantModel();
                        model.setId(data.optInt("id"));
                        model.setName(data.optString("name"));
                        model.setAddress(data.optString("address"));
                        // A missing or non-numeric comment_score falls back to -1, which
                        // showMerchant treats as no score.
                        model.setScore((float) data.optDouble("comment_score", -1));
                        model.setTel(data.optString("tel"));
                        model.setDetail(data.optString("detail"));
                        model.setImages(parseStrings(data.optJSONArray("pic_list")));
                        // Set before showMerchant is called, because showMerchant reads the model
                        // from this field rather than taking it as an argument.
                        mModel = model;
                        showMerchant();
                    } else if (!CommonUtils.isEmpty(object.optString("msg"))) {
                        DialogUtils.showToast(MerchantDetailActivity.this, object.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(MerchantDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(MerchantDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("id", merchantId)).toString(), true);
    }

    /**
     * Asks for one page of reviews, using curPage and pageSize for paging. A success rebuilds the
     * whole list and replaces the adapter's contents with it, so calling this again after a new
     * review shows fresh data rather than appending to the old list.
     */
    private void requestComment() {
        HttpManager.request(ApiUrls.MERCHANT_COMMENT_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.showToast(MerchantDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject object = new SafeJSONObject(content);
                    JSONObject data = object.optJSONObject("data");
                    // A rejected reply, or one without data, leaves the current list untouched and
                    // shows nothing.
                    if (object.optBoolean("success") && data != null) {
                        JSONArray records = data.optJSONArray("records");
                        List<MerchantCommentModel> list = new ArrayList<>();
                        // A missing records array gives an empty list, which clears the adapter.
                        for (int i = 0; records != null && i < records.length(); i++) {
                            JSONObject record = records.optJSONObject(i);
                            MerchantCommentModel model = new MerchantCommentModel();
                            model.setUserIcon(record.optString("user_icon"));
                            model.setUserName(record.optString("user_nick"));
                            model.setTimeText(record.optString("time_text"));
                            model.setScore((float) record.optDouble("score"));
                            model.setContent(record.optString("content"));
                            model.setAnonymous(record.optInt("is_anonymous") == 1);
                            model.setListImage(parseStrings(record.optJSONArray("pic_list")));
                            list.add(model);
                        }
                        commentAdapter.reset(list);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(MerchantDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
            }
        }, new RequestBody(new RequestParam("merchant_id", merchantId),
                new RequestParam("page", curPage),
                new RequestParam("pageSize", pageSize)).toString(), true);
    }

    /**
     * Turns a JSON array of URLs into a list. A null array gives an empty list, never null, so
     * callers can check its size directly.
     */
    private List<String> parseStrings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or abandoned review screen leaves the list as it is.
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == RESULT_OK) {
            requestComment();
        }
    }
}
