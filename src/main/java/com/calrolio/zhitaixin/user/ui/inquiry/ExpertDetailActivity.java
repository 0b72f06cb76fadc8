/*
 * Shows one doctor's profile, service prices and patient comments, and sends taps on the picture,
 * phone and monthly inquiry cards to info completion, purchase or chat screens. onCreate first
 * fires a config request and a free-count request, which only repaint the price cards. It then
 * fires the doctor detail request and the first comment page, both counted in requestCount, so
 * requestFinish closes the loading dialog and the refresh state only once both have answered. The
 * detail reply fills the shared mModel, listPkg, hasMonth and isNeedCompleteInfo, and refreshView
 * with refreshPriceTag turns these into texts, colours, icons and click handlers for an offline,
 * resting or open doctor. Monthly packages are bought through a bottom sheet that leads to
 * PayActivity, and onActivityResult chains the later steps of each flow.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiUrls;

import app.model.InfoItem;
import app.model.InquiryPkgModel;
import app.model.Lesson;
import app.model.OrderInfo;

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
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.CustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.guardservice.PayActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.MaxHeightLayout;
import com.calrolio.zhitaixin.user.widget.TitleBar;


import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DateUtils;

/**
 * Keeps the doctor data, the packages and the request bookkeeping as mutable fields, because the
 * network callbacks and click handlers read them back later instead of receiving them as
 * arguments.
 */
public class ExpertDetailActivity extends BaseActivity {
    public static String INTENT_DOCTOR_ID = "intent_doctor_id";

    /**
     * Request codes for BuyInquiryActivity and PayActivity, matched in onActivityResult: a picture
     * or phone purchase result closes this screen, and a monthly one reloads it.
     */
    private final int REQUEST_BUY_PIC_INQUIRY = 3601;
    private final int REQUEST_BUY_TEL_INQUIRY = 3602;
    private final int REQUEST_BUY_MONTH_INQUIRY = 3603;

    /**
     * Request codes for CompleteInquiryInfoActivity, one per card, so that after the info is saved
     * onActivityResult knows which purchase flow, if any, to open next.
     */
    private final int REQUEST_COMPLETE_INFO_BY_PIC = 3611;
    private final int REQUEST_COMPLETE_INFO_BY_TEL = 3612;
    private final int REQUEST_COMPLETE_INFO_BY_MONTH = 3613;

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

    private ConstraintLayout layoutPicInquiry;
    private ConstraintLayout layoutTelInquiry;
    private ConstraintLayout layoutMonthInquiry;

    private ImageView ivPicInquiry;
    private ImageView ivTelInquiry;
    private ImageView ivMonthInquiry;

    private TextView tvPicInquiryPrice;
    private TextView tvTelInquiryPrice;
    private TextView tvMonthInquiryPrice;

    /**
     * Monthly packages from the last detail reply, cleared and refilled on each reply; its first
     * entry supplies the price shown on the monthly card.
     */
    private List<InquiryPkgModel> listPkg = new ArrayList<>();

    private TextView tvPatientComment;
    private RefreshLayout refreshLayout;
    private CommentAdapter commentAdapter;
    private ImageView ivNoComment;
    private TextView tvDoctorStatus;

    /**
     * Number of detail and comment requests still pending. Each of their callbacks lowers it, and
     * requestFinish acts only when it reaches zero; the config and free-count requests never touch
     * it.
     */
    private int requestCount;
    /**
     * Error text from a failed counted request, where a later failure overwrites an earlier one;
     * requestFinish shows it as one toast and then resets it to empty.
     */
    private String errorMsg;

    /**
     * Set from the detail reply when the user already holds a valid monthly service;
     * monthInquiryId is then the chat that the monthly card opens.
     */
    private boolean hasMonth;
    private String monthInquiryId;

    /**
     * Doctor id read from the launch intent, 0 if absent; it is sent with the detail and comment
     * requests and passed to CompleteInquiryInfoActivity.
     */
    private int mId;

    /**
     * Starts true, so a tap before the detail arrives goes to info completion; the detail reply
     * and a successful completion result overwrite it.
     */
    private boolean isNeedCompleteInfo = true;

    /**
     * Holds every doctor field parsed from the detail, config and free-count replies. The Lesson
     * field names do not match the JSON keys, so the mapping in requestDoctorDetail is the
     * reference for what each field holds.
     */
    private Lesson mModel;

    /**
     * Kept so that a successful monthly payment can close the package sheet from onActivityResult.
     */
    private CustomDialog buyDialog;

    /**
     * Inflates the layout, caches the views, and wires the title bar, pull-to-refresh and the
     * doctor-home link; the later drawing methods all work on the views cached here.
     */
    private void initView() {
        setContentView(R.layout.activity_expert_detail);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivAvatar = (SimpleDraweeView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvDoctorCenter = (TextView) findViewById(R.id.tvDoctorCenter);
        tvDept = (TextView) findViewById(R.id.tvDept);
        tvDoctorLabel = (TextView) findViewById(R.id.tvDoctorLabel);
        tvHospital = (TextView) findViewById(R.id.tvHospital);
        tvSkills = (TextView) findViewById(R.id.tvSkills);
        tvInquiryNum = (TextView) findViewById(R.id.tvInquiryNum);
        tvFansNum = (TextView) findViewById(R.id.tvFansNum);
        tvServiceScoreNum = (TextView) findViewById(R.id.tvServiceScoreNum);
        rvComment = (RecyclerView) findViewById(R.id.rvComment);

        layoutPicInquiry = (ConstraintLayout) findViewById(R.id.layoutPicInquiry);
        layoutTelInquiry = (ConstraintLayout) findViewById(R.id.layoutTelInquiry);
        layoutMonthInquiry = (ConstraintLayout) findViewById(R.id.layoutMonthInquiry);

        ivPicInquiry = (ImageView) findViewById(R.id.ivPicInquiry);
        ivTelInquiry = (ImageView) findViewById(R.id.ivTelInquiry);
        ivMonthInquiry = (ImageView) findViewById(R.id.ivMonthInquiry);

        tvPicInquiryPrice = (TextView) findViewById(R.id.tvPicInquiryPrice);
        tvTelInquiryPrice = (TextView) findViewById(R.id.tvTelInquiryPrice);
        tvMonthInquiryPrice = (TextView) findViewById(R.id.tvMonthInquiryPrice);

        tvPatientComment = (TextView) findViewById(R.id.tvPatientComment);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        ivNoComment = (ImageView) findViewById(R.id.ivNoComment);
        tvDoctorStatus = (TextView) findViewById(R.id.tvDoctorStatus);

        // Fake bold draws heavier strokes on the current typeface instead of switching to a bold
        // font.
        tvName.getPaint().setFakeBoldText(true);
        tvInquiryNum.getPaint().setFakeBoldText(true);
        tvFansNum.getPaint().setFakeBoldText(true);
        tvServiceScoreNum.getPaint().setFakeBoldText(true);
        ((TextView) findViewById(R.id.tvPicInquiry)).getPaint().setFakeBoldText(true);
        ((TextView) findViewById(R.id.tvTelInquiry)).getPaint().setFakeBoldText(true);
        ((TextView) findViewById(R.id.tvMonthInquiry)).getPaint().setFakeBoldText(true);
        tvPatientComment.getPaint().setFakeBoldText(true);

        // Pull-to-refresh reloads only the first comment page, so exactly one pending request is
        // counted and requestFinish ends the refresh when that request returns.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestCount = 1;
                requestComment(false);
            }
        });
        // Load-more appends the page at curPage; again only one request is counted.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestCount = 1;
                requestComment(true);
            }
        });

        commentAdapter = new CommentAdapter(this);
        rvComment.setAdapter(commentAdapter);
        rvComment.setLayoutManager(new LinearLayoutManager(rvComment.getContext(), RecyclerView.VERTICAL, false));

        // Opens the doctor's home page with the same mModel, so that page shows whatever the
        // detail request has filled in so far.
        tvDoctorCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoctorHomeActivity.launch(ExpertDetailActivity.this, mModel);
            }
        });

    }

    /**
     * Entry point for other screens: the id goes into the intent under INTENT_DOCTOR_ID, and
     * onCreate reads it back as mId.
     */
    public static void launch(Context context, int doctorId) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_DOCTOR_ID, doctorId);
        launch(context, intent, ExpertDetailActivity.class);
    }

    /**
     * Draws the profile from mModel and decides the monthly card's state, then leaves the picture
     * and phone cards to refreshPriceTag. It expects the detail reply to have been parsed into
     * mModel first.
     */
    private void refreshView() {
        // The avatar URL is stored in subtitle; the resize options ask the image pipeline to
        // decode at the 84dp avatar size instead of the full source size.
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mModel.subtitle));
        requestBuilder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(this, 84.0F), CommonUtils.dp2px(this, 84.0F)));
        ImageRequest request = requestBuilder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(request);
        DraweeController controller = controllerBuilder.build();
        ivAvatar.setController(controller);
        // Lesson fields map back to doctor data here: teacher is the name, title the department,
        // startTime the label names and room the hospital, as set in requestDoctorDetail.
        tvName.setText(mModel.teacher);
        tvDept.setText(mModel.title);
        tvDoctorLabel.setText(mModel.startTime);
        tvHospital.setText(mModel.room);
        // Skills get a localized prefix only when present; with empty skills the view keeps its
        // text from the layout.
        if (!CommonUtils.isEmpty(mModel.weekday)) {
            tvSkills.setText(getString(R.string.skill_) + mModel.weekday);
        }
        // durationMin holds the inquiry count and capacity the subscriber count; appending an
        // empty string turns the int into text, so 128 becomes "128".
        tvInquiryNum.setText(mModel.durationMin + "");
        tvFansNum.setText(mModel.capacity + "");

        // The rating is rounded to one decimal. A result that prints as "0.0" means there is no
        // score yet, so the drawable is removed, the colour changes, and a smaller no_score label
        // replaces the number.
        String scoreStr = String.valueOf(CommonUtils.round(mModel.rating, 1));
        if (scoreStr.equals("0.0")) {
            tvServiceScoreNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvServiceScoreNum.setTextColor(getResources().getColor(R.color.colorFirstTitle));
            tvServiceScoreNum.setText(getString(R.string.no_score));
            tvServiceScoreNum.getPaint().setTextSize(CommonUtils.dp2px(this, 12.0F));
        } else {
            tvServiceScoreNum.setText(scoreStr);
        }

        // The status is chosen in order. trial false (online_switch was not 0) means offline.
        // Otherwise the doctor is resting when liked (the rest flag) is true and shared is false
        // (the rest-time inquiry switch is not 0); otherwise the doctor is open. For example,
        // rest=true with that switch at 1 takes the resting branch.
        if (!mModel.trial) {
            tvDoctorStatus.setVisibility(View.VISIBLE);
            tvDoctorStatus.setText(R.string.offline);
            layoutMonthInquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDoctorOfflineAlert();
                }
            });
            // setInquiryDisable greys all three cards but keeps their prices readable; the handler
            // set just above only explains on tap why the cards are closed.
            setInquiryDisable();
        } else if (!mModel.shared && mModel.liked) {
            tvDoctorStatus.setVisibility(View.VISIBLE);
            tvDoctorStatus.setText(R.string.rest);
            layoutMonthInquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDoctorRestAlert();
                }
            });
            setInquiryDisable();
        } else {
            tvDoctorStatus.setVisibility(View.GONE);
            // An existing monthly service comes before buying: the card opens that service's chat
            // unless today's quota is full (favorite holds today_inquiry_full).
            if (hasMonth) {
                layoutMonthInquiry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mModel.favorite) {
                            showInquiryFullAlert();
                        } else {
                            InquiryChatActivity.launch(ExpertDetailActivity.this, monthInquiryId, false);
                        }
                    }
                });
                tvMonthInquiryPrice.setTextColor(getResources().getColor(R.color.main));
                tvMonthInquiryPrice.setText(getString(R.string.click_to_inquiry));
            } else if (mModel.free) {
                layoutMonthInquiry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNeedCompleteInfo) {
                            CompleteInquiryInfoActivity.launch(ExpertDetailActivity.this, mId, REQUEST_COMPLETE_INFO_BY_MONTH);
                        } else if (mModel.favorite) {
                            showInquiryFullAlert();
                        } else {
                            showPkgDialog();
                        }
                    }
                });
                tvMonthInquiryPrice.setTextColor(getResources().getColor(R.color.main));
                // Shows the first package's price, so a currentPrice of 99.0 prints as "￥99.0/月".
                // This reads listPkg.get(0), so the detail reply must have listed at least one
                // package.
                tvMonthInquiryPrice.setText("￥" + listPkg.get(0).currentPrice + "/月");
            } else {
                // Monthly service is switched off: grey text and the disabled icon, with no click
                // handler set in this branch.
                tvMonthInquiryPrice.setTextColor(getResources().getColor(R.color.colorSecondTitle));
                tvMonthInquiryPrice.setText(getString(R.string.not_open_yet));
                ivMonthInquiry.setImageResource(R.drawable.svg_month_service_disable);
            }
        }

        // The picture and phone cards follow the same status decision in refreshPriceTag, which
        // the config and free-count replies also call on their own.
        refreshPriceTag();
    }

    /**
     * Repaints the picture and phone cards from mModel, using refreshView's order of offline,
     * resting and open so the two methods agree. It runs again each time the config or free-count
     * reply arrives.
     */
    private void refreshPriceTag() {
        if (!mModel.trial) {
            layoutPicInquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDoctorOfflineAlert();
                }
            });
            layoutTelInquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDoctorOfflineAlert();
                }
            });
            // Offline doctor: both cards explain the offline state on tap, and setInquiryDisable
            // greys every card.
            setInquiryDisable();
        } else if (!mModel.shared && mModel.liked) {
            layoutPicInquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDoctorRestAlert();
                }
            });
            layoutTelInquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDoctorRestAlert();
                }
            });
            setInquiryDisable();
        } else {
            // pinned holds text_inquiry_switch == 0, so the picture card is open. A tap first
            // requires completed inquiry info, then checks today's quota, then opens
            // BuyInquiryActivity for the picture type.
            if (mModel.pinned) {
                layoutPicInquiry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNeedCompleteInfo) {
                            CompleteInquiryInfoActivity.launch(ExpertDetailActivity.this, mId, REQUEST_COMPLETE_INFO_BY_PIC);
                        } else {
                            if (mModel.favorite) {
                                showInquiryFullAlert();
                            } else {
                                BuyInquiryActivity.launch(ExpertDetailActivity.this, BuyInquiryActivity.INQUIRY_TYPE_PIC, mModel, REQUEST_BUY_PIC_INQUIRY);
                            }
                        }
                    }
                });
                // price holds text_inquiry_price. Exactly 0 shows the free label; otherwise the
                // float is printed as it is, so 30 shows as "￥30.0".
                if (mModel.price == 0) {
                    tvPicInquiryPrice.setTextColor(getResources().getColor(R.color.colorFirstTitle));
                    tvPicInquiryPrice.setText(getString(R.string.free));
                } else {
                    tvPicInquiryPrice.setTextColor(getResources().getColor(R.color.main));
                    tvPicInquiryPrice.setText("￥" + mModel.price);
                }
            } else {
                // Picture inquiry is switched off: grey text and the disabled icon, with no
                // handler set in this branch.
                tvPicInquiryPrice.setTextColor(getResources().getColor(R.color.colorSecondTitle));
                tvPicInquiryPrice.setText(getString(R.string.not_open_yet));
                ivPicInquiry.setImageResource(R.drawable.svg_pic_inquiry_disable);
            }
            // locked holds tel_inquiry_switch == 0 and discountRate holds the phone price. The
            // flow mirrors the picture card, with the phone type and its own request codes.
            if (mModel.locked) {
                layoutTelInquiry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNeedCompleteInfo) {
                            CompleteInquiryInfoActivity.launch(ExpertDetailActivity.this, mId, REQUEST_COMPLETE_INFO_BY_TEL);
                        } else {
                            if (mModel.favorite) {
                                showInquiryFullAlert();
                            } else {
                                BuyInquiryActivity.launch(ExpertDetailActivity.this, BuyInquiryActivity.INQUIRY_TYPE_TEL, mModel, REQUEST_BUY_TEL_INQUIRY);
                            }
                        }
                    }
                });
                // Same price rule as the picture card: 0 shows the free label, and 50 shows as
                // "￥50.0".
                if (mModel.discountRate == 0) {
                    tvTelInquiryPrice.setTextColor(getResources().getColor(R.color.colorFirstTitle));
                    tvTelInquiryPrice.setText(getString(R.string.free));
                } else {
                    tvTelInquiryPrice.setTextColor(getResources().getColor(R.color.main));
                    tvTelInquiryPrice.setText("￥" + mModel.discountRate);
                }
            } else {
                tvTelInquiryPrice.setTextColor(getResources().getColor(R.color.colorSecondTitle));
                tvTelInquiryPrice.setText(getString(R.string.not_open_yet));
                ivTelInquiry.setImageResource(R.drawable.svg_tel_inquiry_disable);
            }
        }
    }

    /**
     * Loads the doctor under a loading dialog. On reply it fills mModel, the monthly state and
     * listPkg, then redraws. The caller must count this request in requestCount beforehand,
     * because both callbacks lower the count and requestFinish closes the dialog only at zero.
     */
    private void requestDoctorDetail() {
        DialogUtils.showLoadingDialog(this, R.string.waiting);

        HttpManager.request(ApiUrls.DOCTOR_DETAIL, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // Replies that arrive while the activity is finishing are dropped before the count
                // is lowered, so requestFinish does not run for them.
                if (isFinishing())
                    return;
                requestCount--;
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // lessonId holds the doctor id sent by the server; the monthly
                            // purchase passes it on as the doctor id.
                            mModel.lessonId = data.optInt("id");
                            mModel.teacher = data.optString("user_name");
                            mModel.durationMin = data.optInt("inquiry_count");
                            mModel.capacity = data.optInt("subscribe_count");
                            mModel.rating = (float) data.optDouble("comment_score", 0);
                            mModel.subtitle = data.optString("user_icon");
                            mModel.title = data.optString("dept_name");
                            mModel.startTime = data.optString("label_names");
                            mModel.room = data.optString("hospital_name");
                            mModel.weekday = data.optString("skills");

                            // a switch value of 0 means the service is enabled
                            mModel.level = data.optInt("pkg_show_type");
                            // Each flag stores the result of its comparison, so a
                            // tel_inquiry_switch of 1 leaves locked false and the phone card shows
                            // not_open_yet.
                            mModel.free = data.optInt("month_service_switch") == 0;
                            mModel.locked = data.optInt("tel_inquiry_switch") == 0;
                            mModel.hidden = data.optInt("video_inquiry_switch") == 0;
                            mModel.pinned = data.optInt("text_inquiry_switch") == 0;

                            // price, discountRate and taxRate hold the text, phone and video
                            // prices; only the first two are shown on this screen.
                            mModel.price = (float) data.optDouble("text_inquiry_price");
                            mModel.discountRate = (float) data.optDouble("tel_inquiry_price");
                            mModel.taxRate = (float) data.optDouble("video_inquiry_price");

                            mModel.seats = data.optInt("can_ask_times");
                            mModel.subject = data.optString("experience");

                            mModel.waitlisted = data.optInt("live_switch") == 0;
                            mModel.cancelled = data.optInt("sd_switch") == 0;
                            mModel.refundable = data.optInt("total_switch") == 0;
                            // trial, liked and shared drive the offline and resting states. notes
                            // and link hold the inquiry start and end times, which the rest alert
                            // shows.
                            mModel.trial = data.optInt("online_switch") == 0;
                            mModel.notes = data.optString("inquiry_start_time");
                            mModel.link = data.optString("inquiry_end_time");
                            mModel.liked = data.optBoolean("rest");
                            mModel.shared = data.optInt("doctor_rest_time_can_inquiry_switch")==0;

                            // favorite holds whether today's inquiries are full; every card tap
                            // checks it before opening a purchase or chat.
                            mModel.favorite = data.optBoolean("today_inquiry_full");

                            // optBoolean yields false for a missing key, so the server must send
                            // true to require info completion.
                            isNeedCompleteInfo = data.optBoolean("need_complete_inquiry_info");

                            // A present object means a valid monthly service exists. hasMonth is
                            // reset to false otherwise, so a reload after expiry clears it;
                            // monthInquiryId keeps its last value.
                            JSONObject obj = data.optJSONObject("current_user_valid_inquiry_month");
                            if(obj != null){
                                hasMonth = true;
                                monthInquiryId = obj.optString("id");
                            }else{
                                hasMonth = false;
                            }

                            // Entries 0 and 1 set recorded and archived, and other values are
                            // ignored. Neither flag is cleared here when a later reload lacks it.
                            JSONArray jsonArray = data.optJSONArray("receive_types");
                            if(jsonArray != null){
                                for(int i=0; i< jsonArray.length(); i++){
                                    if(jsonArray.optInt(i) == 0){
                                        mModel.recorded = true;
                                    }else if(jsonArray.optInt(i) == 1){
                                        mModel.archived = true;
                                    }
                                }
                            }

                            // getJSONArray throws JSONException when the key is missing; the catch
                            // below then sets the time_out message, and refreshView is not
                            // reached.
                            JSONArray array = data.getJSONArray("inquiry_month_pkg_list");
                            if (array != null) {
                                // Each reply replaces the package list instead of appending to it,
                                // so a reload after a purchase shows the current packages.
                                listPkg.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject infoJson = array.optJSONObject(i);
                                    InquiryPkgModel infoModel = new InquiryPkgModel();
                                    infoModel.id = infoJson.optInt("id");
                                    infoModel.title = infoJson.optString("title");
                                    infoJson.optDouble("original_price");
                                    infoModel.currentPrice = (float) infoJson.optDouble("current_price");
                                    infoModel.discountPrice = (float) infoJson.optDouble("discount_price");
                                    infoModel.description = infoJson.optString("description");
                                    infoModel.days = infoJson.optInt("days");
                                    listPkg.add(infoModel);
                                }
                            }
                        }
                        // Redraws whenever success is true, even without a data object; in that
                        // case the earlier mModel values are drawn again.
                        refreshView();
                    } else {
                        // The server's message is preferred for the toast, with the time_out text
                        // as the fallback.
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            errorMsg = jsonObject.optString("msg");
                        } else {
                            errorMsg = getString(R.string.time_out);
                        }
                    }
                } catch (JSONException e) {
                    errorMsg = getString(R.string.time_out);
                } finally {
                    // The finally block makes requestFinish run on every outcome of a processed
                    // reply, including parse errors, so the count still reaches zero.
                    requestFinish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing())
                    return;
                // A network failure also counts as a finished request, with a generic timeout
                // message.
                requestCount--;
                errorMsg = getString(R.string.time_out);
                requestFinish();
            }
        }, new RequestBody(true, mId).toString(), true);
    }

    /**
     * Fetches inquiry settings that do not depend on the doctor id. The request is not counted in
     * requestCount, so it never affects the loading dialog, and a failure does nothing.
     */
    private void requestConfig() {
        HttpManager.request(ApiUrls.DOCTOR_CONFIG, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // image_limit, free_times, pay_success_tips and the monthly success
                            // tips go into attendees, maxAttendees, homework and material;
                            // material is the message shown after a monthly payment.
                            mModel.attendees = data.optInt("image_limit");
                            mModel.maxAttendees = data.optInt("free_times");
                            mModel.homework = data.optString("pay_success_tips");
                            mModel.material = data.optString("inquiry_month_service_pay_success_tips");
                        }
                    }
                } catch (JSONException e) {
                }
                // Repaints the price cards after every success callback, even when the reply
                // reports failure or cannot be parsed.
                refreshPriceTag();
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        }, new RequestBody().toString(), true);

    }

    /**
     * Stores the user's free inquiry count, which is the bare integer in data, in minAttendees and
     * repaints the price cards. Like the config call, it is uncounted and a failure does nothing.
     */
    private void requestUserFreeCount() {
        HttpManager.request(ApiUrls.USER_FREE_INQUIRY_COUNT, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        mModel.minAttendees = jsonObject.optInt("data");
                    }
                } catch (JSONException e) {
                }
                refreshPriceTag();
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Fetches one page of comments for mId. isAdd false restarts at page 1 and replaces the list;
     * true appends the page at curPage. The caller must count the request in requestCount, as
     * onCreate and both refresh listeners do.
     */
    private void requestComment(final boolean isAdd) {
        if (!isAdd) {
            curPage = 1;
        }
        HttpManager.request(ApiUrls.DOCTOR_COMMENT_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (isFinishing())
                    return;
                requestCount--;
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                        if (jsonObjectData != null) {
                            JSONArray jsonArrayRecord = jsonObjectData.optJSONArray("records");
                            List listRecord = new ArrayList<CommentModel>();
                            // A missing records array gives an empty page rather than an error.
                            for (int i = 0; jsonArrayRecord != null && i < jsonArrayRecord.length(); i++) {
                                JSONObject jsonObjectRecord = jsonArrayRecord.optJSONObject(i);
                                CommentModel modelData = new CommentModel();
                                modelData.setId(jsonObjectRecord.optInt("id"));
                                modelData.setAvatar(jsonObjectRecord.optString("user_icon"));
                                modelData.setUserName(jsonObjectRecord.optString("user_nick"));
                                modelData.setScore((float) jsonObjectRecord.optDouble("score"));
                                modelData.setContent(jsonObjectRecord.optString("content"));
                                modelData.setUpdateTime(jsonObjectRecord.optLong("update_time"));
                                modelData.setUserId(jsonObjectRecord.optInt("user_id"));
                                modelData.setCreateTime(jsonObjectRecord.optLong("create_time"));
                                // anonymous is 1 for an anonymous comment; any other value is
                                // stored as false.
                                modelData.setAnonymous(jsonObjectRecord.optInt("anonymous") == 1);
                                listRecord.add(modelData);
                            }
                            // Appending keeps the earlier pages for load-more, while reset swaps
                            // the whole list on a refresh or the first load.
                            if (isAdd) {
                                commentAdapter.addAll(listRecord);
                            } else {
                                commentAdapter.reset(listRecord);
                            }
                        }
                        // curPage still holds the page just requested. With pages at 3, pages 1
                        // and 2 leave loading enabled and page 3 sets no more data. A missing data
                        // object also ends paging.
                        if (jsonObjectData == null || curPage >= (jsonObjectData.optInt("pages"))) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            refreshLayout.setNoMoreData(false);
                        }
                        // Moves to the page that the next load-more asks for, for example from 1
                        // to 2 after the first load.
                        curPage++;
                        // With no comments at all, the list is swapped for the empty image and
                        // load-more is switched off.
                        if (commentAdapter.getItemCount() == 0) {
                            rvComment.setVisibility(View.GONE);
                            ivNoComment.setVisibility(View.VISIBLE);
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            rvComment.setVisibility(View.VISIBLE);
                            ivNoComment.setVisibility(View.GONE);
                            refreshLayout.setEnableLoadMore(true);
                        }
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            errorMsg = jsonObject.optString("msg");
                        } else {
                            errorMsg = getString(R.string.time_out);
                        }
                    }
                } catch (JSONException e) {
                    errorMsg = getString(R.string.time_out);
                }
                // Runs for every processed reply, including JSON errors, which only set the
                // message.
                requestFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing())
                    return;
                requestCount--;
                errorMsg = getString(R.string.time_out);
                requestFinish();
            }
        }, new RequestBody(new RequestParam("doctor_id", mId), new RequestParam("pageSize", pageSize),
                new RequestParam("page", curPage)).toString(), true);
    }

    /**
     * Called after each counted request; only the last one of a round hides the loading dialog and
     * ends refresh and load-more. The round ends as a success if no error text was collected, or
     * as a failure with a toast, after which errorMsg is cleared so the next round does not reuse
     * the message.
     */
    private void requestFinish() {
        if (requestCount == 0) {
            DialogUtils.cancelLoadingDialog();
            if (CommonUtils.isEmpty(errorMsg)) {
                if(refreshLayout != null){
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            } else {
                DialogUtils.showToast(this, errorMsg, Toast.LENGTH_SHORT);
                errorMsg = "";
                if(refreshLayout != null){
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
            }
        }
    }

    /**
     * Greys the text and icons of all three cards but keeps their price texts, so an offline or
     * resting doctor still shows what each service costs; the texts follow the same rules as in
     * the open state.
     */
    private void setInquiryDisable() {
        tvPicInquiryPrice.setTextColor(getResources().getColor(R.color.colorSecondTitle));
        ivPicInquiry.setImageResource(R.drawable.svg_pic_inquiry_disable);
        tvTelInquiryPrice.setTextColor(getResources().getColor(R.color.colorSecondTitle));
        ivTelInquiry.setImageResource(R.drawable.svg_tel_inquiry_disable);
        tvMonthInquiryPrice.setTextColor(getResources().getColor(R.color.colorSecondTitle));
        ivMonthInquiry.setImageResource(R.drawable.svg_month_service_disable);
        if (mModel.pinned) {
            if (mModel.price == 0) {
                tvPicInquiryPrice.setText(getString(R.string.free));
            } else {
                tvPicInquiryPrice.setText("￥" + mModel.price);
            }
        } else {
            tvPicInquiryPrice.setText(getString(R.string.not_open_yet));
        }
        if (mModel.locked) {
            if (mModel.discountRate == 0) {
                tvTelInquiryPrice.setText(getString(R.string.free));
            } else {
                tvTelInquiryPrice.setText("￥" + mModel.discountRate);
            }
        } else {
            tvTelInquiryPrice.setText(getString(R.string.not_open_yet));
        }
        // The monthly text uses refreshView's order: an existing service first, then the first
        // package's price, then not_open_yet.
        if (hasMonth) {
            tvMonthInquiryPrice.setText(getString(R.string.click_to_inquiry));
        } else if (mModel.free) {
            tvMonthInquiryPrice.setText("￥" + listPkg.get(0).currentPrice + "/月");
        } else {
            tvMonthInquiryPrice.setText(getString(R.string.not_open_yet));
        }
    }

    /**
     * Plain one-button tip dialogs with a title, a message and a confirm label.
     */
    private void showDoctorOfflineAlert() {
        DialogUtils.showBaseDialog(this, getString(R.string.tips), getString(R.string.doctor_offline_tips), getString(R.string.confirm));
    }

    /**
     * The rest message gets the inquiry hours as "start~end", so notes of 08:00 and link of 18:00
     * give "08:00~18:00".
     */
    private void showDoctorRestAlert() {
        DialogUtils.showBaseDialog(this, getString(R.string.tips), getString(R.string.doctor_rest_tips, mModel.notes + "~" + mModel.link), getString(R.string.confirm));
    }

    private void showInquiryFullAlert() {
        DialogUtils.showBaseDialog(this, getString(R.string.tips), getString(R.string.inquiry_full_tips), getString(R.string.confirm));
    }

    /**
     * Builds the bottom sheet for buying a monthly package from listPkg: a three-column grid, a
     * tip and a total that follow the tapped package, an agreement check, and a pay button that
     * opens PayActivity. With no packages it only shows a toast.
     */
    private void showPkgDialog(){
        final InquiryPkgAdapter inquiryPkgAdapter = new InquiryPkgAdapter(this);
        inquiryPkgAdapter.addAll(listPkg);
        if(inquiryPkgAdapter.getItemCount() == 0){
            DialogUtils.showToast(this, R.string.no_pkg_yet, Toast.LENGTH_SHORT);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with no parent leaves the root without layout params until the dialog attaches
        // it, which is why the width is set only after show. The root is capped at 85% of the
        // screen height, so 1700 px on a 2000 px screen.
        final View rootView = inflater.inflate(R.layout.dialog_buy_inquiry_pkg, null, false);
        ((MaxHeightLayout) rootView).setMaxHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.85f));
        ((TextView) rootView.findViewById(R.id.tvPkgTitle)).getPaint().setFakeBoldText(true);
        ((TextView) rootView.findViewById(R.id.tvWarmTips)).getPaint().setFakeBoldText(true);
        final TextView tvTips = (TextView) rootView.findViewById(R.id.tvTips);
        RecyclerView rvPkg = (RecyclerView) rootView.findViewById(R.id.rvPkg);
        final TextView tvTotalMoney = (TextView) rootView.findViewById(R.id.tvTotalMoney);
        rvPkg.setAdapter(inquiryPkgAdapter);
        rvPkg.setLayoutManager(new GridLayoutManager(this, 3));
        // Adds 10dp above, left and right of each cell; the space between rows comes only from the
        // next row's top offset.
        rvPkg.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = CommonUtils.dp2px(ExpertDetailActivity.this, 10.0F);
                outRect.right = CommonUtils.dp2px(ExpertDetailActivity.this, 10.0F);
                outRect.left = CommonUtils.dp2px(ExpertDetailActivity.this, 10.0F);
            }
        });
        // Tapping a package shows its description and its price with up to two decimals, so 99.0
        // shows as "￥99" and 19.9 as "￥19.9".
        inquiryPkgAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                InquiryPkgModel inquiryPkgModel = (InquiryPkgModel) inquiryPkgAdapter.getItem(position);
                tvTips.setText(inquiryPkgModel.description);
                DecimalFormat decimalFormat = new DecimalFormat("0.##");
                String pointData = decimalFormat.format(inquiryPkgModel.currentPrice);
                tvTotalMoney.setText("￥" + pointData);
            }
        });
        rootView.findViewById(R.id.tvPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment goes ahead only when the agreement box is checked; otherwise a toast
                // asks the user to agree first.
                boolean isAgree = ((CheckBox)rootView.findViewById(R.id.cbAgreement)).isChecked();
                if(isAgree){
                    // Uses the adapter's current selection, which starts at 0 through setCurIndex
                    // below.
                    int position = inquiryPkgAdapter.getCurIndex();
                    InquiryPkgModel inquiryPkgModel = (InquiryPkgModel) inquiryPkgAdapter.getItem(position);
                    OrderInfo orderInfo = new OrderInfo(4);
                    InquiryBuyModel buyModel = new InquiryBuyModel();
                    buyModel.setDoctorId(mModel.lessonId);
                    // The order targets the package id as a string, at the package's current
                    // price; the doctor id travels in the InquiryBuyModel.
                    orderInfo.targetId = inquiryPkgModel.id + "";
                    orderInfo.price = inquiryPkgModel.currentPrice;
                    orderInfo.inquiryBuyModel = buyModel;
                    List<InfoItem> list = new ArrayList<>();
                    list.add(new InfoItem(getString(R.string.order_data), getString(R.string.month_service)));
                    // The second row reads like "30天  <expiry>到期", with the expiry date computed
                    // by DateUtils from the package's days and the current time.
                    list.add(new InfoItem(getString(R.string.service_type), inquiryPkgModel.days+"天  " + DateUtils.getExpireDate(inquiryPkgModel.days, System.currentTimeMillis()) + "到期"));
                    orderInfo.items = list;
                    // PayActivity reports back under REQUEST_BUY_MONTH_INQUIRY; the sheet stays
                    // open until onActivityResult sees success.
                    PayActivity.launch(ExpertDetailActivity.this, orderInfo, REQUEST_BUY_MONTH_INQUIRY);
                }else{
                    DialogUtils.showToast(ExpertDetailActivity.this, R.string.please_agree_user_protocol_first, Toast.LENGTH_SHORT);
                }
            }
        });
        // Opens a separate info dialog over the sheet, 440dp tall. The height is set after show
        // for the same layout-params reason, and the dialog's own close button dismisses it.
        rootView.findViewById(R.id.tvViewDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(ExpertDetailActivity.this);
                final View dialogView = inflater.inflate(R.layout.dialog_online_consultation, null, false);
                ((TextView) dialogView.findViewById(R.id.tvFirst)).getPaint().setFakeBoldText(true);
                ((TextView) dialogView.findViewById(R.id.tvSecond)).getPaint().setFakeBoldText(true);
                ((TextView) dialogView.findViewById(R.id.tvThird)).getPaint().setFakeBoldText(true);
                final CustomDialog dialog = new CustomDialog(ExpertDetailActivity.this, dialogView);
                dialog.show();
                dialogView.getLayoutParams().height = CommonUtils.dp2px(ExpertDetailActivity.this, 440.0F);
                dialogView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        });
        // Stored in buyDialog so onActivityResult can close it after payment; bottom gravity pins
        // the sheet to the bottom of the screen.
        buyDialog = new CustomDialog(this, rootView);
        buyDialog.getWindow().setGravity(Gravity.BOTTOM);
        buyDialog.show();
        // Preselects the first package after showing the sheet, so pressing pay without tapping
        // buys the first entry.
        inquiryPkgAdapter.setCurIndex(0);
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Stretches the sheet to the full screen width.
        lp.width = displayMetrics.widthPixels;
    }

    /**
     * Chains the purchase flow. Completed info for the picture or phone card goes straight to
     * BuyInquiryActivity, while for the monthly card it only clears the flag, so the next tap
     * opens the sheet. A successful picture or phone purchase opens the inquiry list and backs
     * out. A monthly payment closes the sheet and, once the user confirms, reloads the doctor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMPLETE_INFO_BY_PIC) {
            if (resultCode == RESULT_OK) {
                isNeedCompleteInfo = false;
                BuyInquiryActivity.launch(this, BuyInquiryActivity.INQUIRY_TYPE_PIC, mModel, REQUEST_BUY_PIC_INQUIRY);
            }
        } else if (requestCode == REQUEST_COMPLETE_INFO_BY_TEL) {
            if (resultCode == RESULT_OK) {
                isNeedCompleteInfo = false;
                BuyInquiryActivity.launch(this, BuyInquiryActivity.INQUIRY_TYPE_TEL, mModel, REQUEST_BUY_TEL_INQUIRY);
            }
        } else if (requestCode == REQUEST_COMPLETE_INFO_BY_MONTH) {
            if (resultCode == RESULT_OK) {
                isNeedCompleteInfo = false;
            }
        } else if (requestCode == REQUEST_BUY_PIC_INQUIRY || requestCode == REQUEST_BUY_TEL_INQUIRY) {
            if (resultCode == RESULT_OK) {
                // Opens MyInquiryActivity, then calls onBackPressed on this screen.
                launch(ExpertDetailActivity.this, MyInquiryActivity.class);
                onBackPressed();
            }
        } else if (requestCode == REQUEST_BUY_MONTH_INQUIRY) {
            if (resultCode == RESULT_OK) {
                // Closes the package sheet and drops the reference; showPkgDialog creates a new
                // one next time.
                buyDialog.cancel();
                buyDialog = null;
                // Shows the server's monthly success tip from material when present, otherwise the
                // built-in text.
                DialogUtils.showAlertDialog(this, CommonUtils.isEmpty(mModel.material)?getString(R.string.buy_month_inquiry_success_tips):mModel.material, getString(R.string.pay_success), "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reload counts one pending request so requestFinish closes its
                        // loading dialog; the new detail reply sets hasMonth, which turns the
                        // monthly card into the chat entry.
                        requestCount = 1;
                        requestDoctorDetail();
                        dialog.cancel();
                    }
                });
            }
        }
    }

    /**
     * Order matters here: mModel is created before any request can write to it, and mId and the
     * views exist before the counted requests start. requestCount is set to 2 just before the
     * detail and comment requests it counts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = new Lesson();
        requestConfig();
        requestUserFreeCount();
        // Comments load 15 per page.
        pageSize = 15;
        mId = getIntent().getIntExtra(INTENT_DOCTOR_ID, 0);
        initView();
        requestCount = 2;
        requestDoctorDetail();
        requestComment(false);
    }
}
