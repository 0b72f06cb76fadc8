/*
 * Shows a doctor's profile page built from a Lesson passed in the launching intent, along with a
 * paged list of patient comments and a follow toggle. onCreate reads the model, and initView binds
 * the views and calls refreshView to fill them. Two server calls then start: one for a comment
 * page and one for the follow state. Both calls share requestCount and errorMsg: each callback
 * decrements the count and calls requestFinish, which closes the loading dialog, stops the refresh
 * layout and shows one error toast once the count reaches zero. Follow changes go through
 * requestFollow, which leaves the counter alone and manages its own dialog.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import api.ApiUrls;

import com.facebook.drawee.view.SimpleDraweeView;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.disease.BloodManageActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;


import app.model.Lesson;

import util.SpanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorHomeActivity extends BaseActivity {
    /**
     * Source of every displayed value. It is set in onCreate from the intent extra and replaced in
     * onActivityResult, and it must be non-null before initView runs because refreshView
     * dereferences it.
     */
    private Lesson mModel;

    /**
     * Request code passed to BloodManageActivity; onActivityResult only accepts a result carrying
     * this same code together with RESULT_OK.
     */
    private final int REQUEST_CODE_DISEASE = 3701;
    private TextView tvDoctorDesc;
    private TextView tvFold;
    private TextView tvSkillsDesc;
    private TextView tvExperience;
    private TextView tvInquiry;
    private TextView tvLiveLesson;
    private TextView tvDisease;
    private SimpleDraweeView ivAvatar;
    private TextView tvName;
    private TextView tvDoctorCenter;
    private TextView tvDept;
    private TextView tvDoctorLabel;
    private TextView tvHospital;
    private TextView tvSkills;
    private TextView tvInquiryNum;
    private TextView tvFansNum;
    private TextView tvServiceScoreNum;
    private RecyclerView rvComment;
    private TextView tvPatientComment;
    private CommentAdapter commentAdapter;
    private RefreshLayout refreshLayout;
    private ImageView ivNoComment;
    private TextView tvFollow;

    /**
     * Number of server calls still outstanding in the current batch. It is set to 2 at startup and
     * to 1 for each pull-to-refresh or load-more, and each callback decrements it.
     */
    private int requestCount;
    /**
     * Last error text from a batched request. A later failure overwrites an earlier one, and
     * requestFinish clears it after showing it.
     */
    private String errorMsg;
    /**
     * Must run after mModel is set, since refreshView at its end reads the model.
     */
    private void initView() {
        setContentView(R.layout.activity_doctor_home);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvDoctorDesc = findViewById(R.id.tvDoctorDesc);
        tvFold = findViewById(R.id.tvFold);
        tvSkillsDesc = findViewById(R.id.tvSkillsDesc);
        tvExperience = findViewById(R.id.tvExperience);
        tvInquiry = findViewById(R.id.tvInquiry);
        tvLiveLesson = findViewById(R.id.tvLiveLesson);
        tvDisease = findViewById(R.id.tvDisease);
        ivAvatar = findViewById(R.id.ivAvatar);
        tvName = findViewById(R.id.tvName);
        tvDoctorCenter = findViewById(R.id.tvDoctorCenter);
        tvDept = findViewById(R.id.tvDept);
        tvDoctorLabel = findViewById(R.id.tvDoctorLabel);
        tvHospital = findViewById(R.id.tvHospital);
        tvSkills = findViewById(R.id.tvSkills);
        tvInquiryNum = findViewById(R.id.tvInquiryNum);
        tvFansNum = findViewById(R.id.tvFansNum);
        tvServiceScoreNum = findViewById(R.id.tvServiceScoreNum);
        rvComment = findViewById(R.id.rvComment);
        tvPatientComment = findViewById(R.id.tvPatientComment);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        ivNoComment = findViewById(R.id.ivNoComment);
        tvFollow = findViewById(R.id.tvFollow);

        // These labels are drawn with a fake-bold paint instead of a bold typeface.
        tvDoctorDesc.getPaint().setFakeBoldText(true);
        tvName.getPaint().setFakeBoldText(true);
        tvInquiryNum.getPaint().setFakeBoldText(true);
        tvFansNum.getPaint().setFakeBoldText(true);
        tvServiceScoreNum.getPaint().setFakeBoldText(true);
        tvPatientComment.getPaint().setFakeBoldText(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh runs only one request, so the counter is set to 1 and requestFinish
                // acts as soon as that request completes.
                requestCount = 1;
                // false resets curPage to 1 and replaces the whole list.
                requestComment(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Uses the same single-request count as refresh; true keeps the curPage already
                // advanced by the previous success and appends the new page.
                requestCount = 1;
                requestComment(true);
            }
        });
        //初始化列表部分
        commentAdapter = new CommentAdapter(this);
        rvComment.setAdapter(commentAdapter);
        rvComment.setLayoutManager(new LinearLayoutManager(rvComment.getContext(), LinearLayoutManager.VERTICAL, false));
        // Fills the header views from mModel before any response arrives.
        refreshView();
    }

    /**
     * Entry point for other screens. It stores the model under the key that onCreate reads back
     * with getParcelableExtra, so Lesson has to be Parcelable.
     */
    public static void launch(Context context, Lesson model) {
        Intent intent = new Intent();
        intent.putExtra("intent_doctor_model", model);
        // Delegates to the inherited three-argument launch with this intent and target class.
        launch(context, intent, DoctorHomeActivity.class);
    }

    /**
     * Styles the follow button from mModel.paid. The followed state uses the muted colour and the
     * filled corner shape; otherwise the button shows "+ " plus the follow text in the main colour
     * with an outlined shape. It is called after every change to paid.
     */
    private void refreshFollow() {
        if(mModel.paid) {
            tvFollow.setText(getString(R.string.followed));
            tvFollow.setTextColor(getResources().getColor(R.color.colorSecondTitle));
            tvFollow.setBackgroundResource(R.drawable.shape_bg_corner);
        } else {
            tvFollow.setText("+ " + getString(R.string.follow));
            tvFollow.setTextColor(getResources().getColor(R.color.main));
            tvFollow.setBackgroundResource(R.drawable.stroke_main_corner);
        }
    }
    private void refreshView() {
        // The avatar URL is read from mModel.subtitle. The image is decoded at 84 by 84 dp
        // converted to pixels, so a larger source is downscaled before display.
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mModel.subtitle));
        requestBuilder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(this, 84), CommonUtils.dp2px(this, 84)));
        ImageRequest request = requestBuilder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(request);
        DraweeController controller = controllerBuilder.build();
        ivAvatar.setController(controller);

        tvName.setText(mModel.teacher);
        tvDept.setText(mModel.title);
        tvDoctorLabel.setText(mModel.startTime);
        tvHospital.setText(mModel.room);
        // When weekday is empty, tvSkills keeps its layout text; tvSkillsDesc below appends
        // weekday regardless.
        if(!CommonUtils.isEmpty(mModel.weekday)) {
            tvSkills.setText(getString(R.string.skill_) + mModel.weekday);
        }
        // Prepending "" turns the numbers into text; passing an int directly would pick the
        // resource-id overload of setText.
        tvInquiryNum.setText("" + mModel.durationMin);
        tvFansNum.setText("" + mModel.capacity);

        // The rating is rounded to one decimal and compared as text, so only a value that prints
        // as 0.0 counts as no score. Any other rounded value is shown as its number.
        String score = String.valueOf(CommonUtils.round(mModel.rating, 1));
        if(score.equals("0.0")) {
            // In the no-score case the compound drawables are dropped, the colour changes and the
            // paint text size shrinks to 12 dp in pixels. The other branch keeps the layout's
            // styling.
            tvServiceScoreNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvServiceScoreNum.setTextColor(getResources().getColor(R.color.colorFirstTitle));
            tvServiceScoreNum.setText(getString(R.string.no_score));
            tvServiceScoreNum.getPaint().setTextSize(CommonUtils.dp2px(this, 12));
        } else {
            tvServiceScoreNum.setText(score);
        }

        // The label resource is styled by SpanUtils before being set, and the model text is
        // appended after the styled label.
        SpannableString spannableString = new SpannableString(getString(R.string.expert_disease_));
        SpanUtils.setColorWithStyle(spannableString, 0, this);
        tvSkillsDesc.setText(spannableString);
        tvSkillsDesc.append(mModel.weekday);

        spannableString = new SpannableString(getString(R.string.doctor_inst_));
        SpanUtils.setColorWithStyle(spannableString, 0, this);
        tvExperience.setText(spannableString);
        tvExperience.append(mModel.subject);

        // Toggles by comparing the button's current text with the fold string. While it reads
        // fold, a click hides tvExperience and switches to unfold with a down arrow; any other
        // text shows tvExperience again with an up arrow.
        tvFold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tvFold.getText().toString().equals(getString(R.string.fold))) {
                    tvFold.setText(R.string.unfold);
                    tvFold.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_arrow_bottom, 0);
                    tvExperience.setVisibility(View.GONE);
                } else {
                    tvFold.setText(R.string.fold);
                    tvFold.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_arrow_up, 0);
                    tvExperience.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each of the three action entries is enabled by its own flag on mModel. An enabled entry
        // gets the title colour, the normal icon and a click handler; a disabled one gets the
        // muted colour and a disabled icon, and no listener is set here.
        if(mModel.refundable) {
            tvInquiry.setTextColor(getResources().getColor(R.color.colorFirstTitle));
            tvInquiry.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_inquiry, 0,0);
            tvInquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inquiry simply returns to the previous screen.
                    onBackPressed();
                }
            });
        } else {
            tvInquiry.setTextColor(getResources().getColor(R.color.colorSecondTitle));
            tvInquiry.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_inquiry_disable, 0,0);
        }

        if(mModel.waitlisted) {
            tvLiveLesson.setTextColor(getResources().getColor(R.color.colorFirstTitle));
            tvLiveLesson.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_live, 0,0);
            tvLiveLesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        } else {
            tvLiveLesson.setTextColor(getResources().getColor(R.color.colorSecondTitle));
            tvLiveLesson.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_live_disable, 0,0);
        }

        if(mModel.cancelled) {
            tvDisease.setTextColor(getResources().getColor(R.color.colorFirstTitle));
            tvDisease.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_disease, 0,0);
            tvDisease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The screen it opens can return an updated model, which comes back through
                    // onActivityResult under REQUEST_CODE_DISEASE.
                    BloodManageActivity.launch(DoctorHomeActivity.this, mModel, REQUEST_CODE_DISEASE);
                }
            });
        } else {
            tvDisease.setTextColor(getResources().getColor(R.color.colorSecondTitle));
            tvDisease.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_disease_disable, 0,0);
        }

        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the opposite of the current state; mModel.paid only changes after the
                // server confirms.
                requestFollow(!mModel.paid);
            }
        });
    }

    // Loads one page of patient comments; isAdd appends instead of replacing
    private void requestComment(final boolean isAdd) {
        // A fresh load restarts paging at page 1, while a load-more keeps curPage as the previous
        // success left it.
        if (!isAdd) {
            curPage = 1;
        }

        // The request body is built at call time, so the page sent is curPage before the response
        // increments it.
        HttpManager.request(ApiUrls.DOCTOR_COMMENT_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String msg) {
                // A response that arrives while the activity is finishing is dropped without
                // touching the counter or the views.
                if(isFinishing()) {
                    return;
                }
                // Marks this call done and records the timeout text for requestFinish to show.
                --requestCount;
                errorMsg = getString(R.string.time_out);
                requestFinish();
            }

            @Override
            public void onSuccess(String response) {
                if(isFinishing()) {
                    return;
                }
                --requestCount;
                try {
                    // Only an envelope with success true has its data read; otherwise the server's
                    // msg, or the timeout text when msg is empty, becomes the error.
                    JSONObject itemObject = new SafeJSONObject(response);
                    if (itemObject.optBoolean("success")) {
                        JSONObject dataObject = itemObject.optJSONObject("data");
                        if(dataObject != null) {
                            JSONArray jsonArray = dataObject.optJSONArray("records");
                            List<CommentModel> commentModels = new ArrayList<>();
                            // A missing records array yields an empty list, which clears the
                            // adapter on a fresh load and adds nothing on append.
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);
                                CommentModel model = new CommentModel();
                                // Fields are read with opt getters, so absent keys become 0, an
                                // empty string or NaN instead of throwing.
                                model.setId(item.optInt("id"));
                                model.setAvatar(item.optString("user_icon"));
                                model.setUserName(item.optString("user_nick"));
                                model.setScore((float) item.optDouble("score"));
                                model.setContent(item.optString("content"));
                                model.setUpdateTime(item.optLong("update_time"));
                                model.setUserId(item.optInt("user_id"));
                                model.setCreateTime(item.optLong("create_time"));
                                commentModels.add(model);
                            }
                            if (isAdd) {
                                commentAdapter.addAll(commentModels);
                            } else {
                                commentAdapter.reset(commentModels);
                            }
                        }
                        // Paging stops when no data object came back or the page just loaded is at
                        // or past the server's page count. For example, with pages 3, loading
                        // pages 1 and 2 keeps load-more open and loading page 3 sets no-more-data.
                        if (dataObject == null || curPage >= dataObject.optInt("pages")) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            refreshLayout.setNoMoreData(false);
                        }
                        // Advanced after every successful envelope, even one without data, so the
                        // next load-more asks for the following page.
                        curPage++;
                        // An empty adapter swaps the list for the empty-state image and disables
                        // load-more; any items bring the list back and enable it.
                        if(commentAdapter.getItemCount() == 0) {
                            rvComment.setVisibility(View.GONE);
                            ivNoComment.setVisibility(View.VISIBLE);
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            rvComment.setVisibility(View.VISIBLE);
                            ivNoComment.setVisibility(View.GONE);
                            refreshLayout.setEnableLoadMore(true);
                        }
                    } else {
                        if (!TextUtils.isEmpty(itemObject.optString("msg"))) {
                            errorMsg = itemObject.optString("msg");
                        } else {
                            errorMsg = getString(R.string.time_out);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported with the timeout text.
                    errorMsg = getString(R.string.time_out);
                }
                // Reached on every non-finishing path, so the counter can reach zero.
                requestFinish();
            }
        }, new RequestBody(new RequestParam("doctor_id", mModel.lessonId),
                new RequestParam("pageSize", pageSize),
                new RequestParam("page", curPage)).toString(), true);
    }

    // Called after each request; acts once all pending requests are done
    private void requestFinish() {
        // Earlier callbacks return without effect. Only the last pending one closes the dialog and
        // ends the refresh and load-more animations.
        if (requestCount == 0) {
            DialogUtils.cancelLoadingDialog();
            if (CommonUtils.isEmpty(errorMsg)) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            } else {
                // On error the message is toasted once and then cleared so the next batch starts
                // without it, and both animations end as failed.
                DialogUtils.showToast(this, errorMsg, Toast.LENGTH_SHORT);
                errorMsg = "";
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
            }
        }
    }

    /**
     * Shows its own loading dialog and leaves requestCount alone, so it neither triggers nor
     * delays requestFinish.
     */
    private void requestFollow(final boolean isFollow) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);

        HttpManager.request(ApiUrls.DOCTOR_FOLLOW, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String msg) {
                // A failure closes the dialog and shows the timeout text, leaving paid unchanged.
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(DoctorHomeActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String response) {
                if(isFinishing()) {
                    return;
                }
                try {
                    JSONObject itemObject = new SafeJSONObject(response);
                    if (itemObject.optBoolean("success")) {
                        // Only on success is the local state set to the requested value and the
                        // button redrawn.
                        mModel.paid = isFollow;
                        refreshFollow();
                    } else {
                        if (!TextUtils.isEmpty(itemObject.optString("msg"))) {
                            DialogUtils.showToast(DoctorHomeActivity.this,
                                    itemObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(DoctorHomeActivity.this,
                                    R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(DoctorHomeActivity.this,
                            R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Closes the dialog on success, on a server error and on a parse error alike.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("doctorId", mModel.lessonId),
                new RequestParam("subscribe", isFollow)).toString(), true);
    }

    /**
     * Asks whether the user follows this doctor. Its result and errors feed the shared counter in
     * the same way as the comment request.
     */
    private void requestIsFollow() {
        HttpManager.request(ApiUrls.DOCTOR_IS_FOLLOW, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String msg) {
                if(isFinishing()) {
                    return;
                }
                --requestCount;
                errorMsg = getString(R.string.time_out);
                requestFinish();
            }

            @Override
            public void onSuccess(String response) {
                if(isFinishing()) {
                    return;
                }
                --requestCount;
                try {
                    JSONObject itemObject = new SafeJSONObject(response);
                    if (itemObject.optBoolean("success")) {
                        // data is read as a boolean, and a missing value reads as false, which
                        // shows the not-followed state.
                        mModel.paid = itemObject.optBoolean("data");
                        refreshFollow();
                    } else {
                        if (!TextUtils.isEmpty(itemObject.optString("msg"))) {
                            errorMsg = itemObject.optString("msg");
                        } else {
                            errorMsg = getString(R.string.time_out);
                        }
                    }
                } catch (JSONException e) {
                    errorMsg = getString(R.string.time_out);
                }
                requestFinish();
            }
        }, new RequestBody(true, mModel.lessonId).toString(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the disease screen with RESULT_OK replaces the model. Only the follow
        // button is redrawn; the other header views keep their earlier values.
        if(requestCode == REQUEST_CODE_DISEASE && resultCode == RESULT_OK) {
            mModel = data.getParcelableExtra("intent_doctor_model");
            refreshFollow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page size for comment requests, set before the first request reads it.
        pageSize = 15;
        // Read before initView, which needs the model.
        mModel = getIntent().getParcelableExtra("intent_doctor_model");
        initView();

        // Both requests start together, so requestFinish waits for both before acting.
        requestCount = 2;
        requestComment(false);
        requestIsFollow();
    }
}
