/*
 * Shows one accompany-service goods entry picked by index from a list passed in the launch intent,
 * with a banner, price and sales figures, detail images, the package list and a paged list of
 * comments. onCreate reads the intent, builds the views, then starts the banner, detail and
 * comment requests. Detail and comment replies run on the main thread and decrement a shared
 * counter, and finishRequest hides the loading dialog and closes the pull-to-refresh state only
 * when that counter reaches zero. Pull-to-refresh and load-more re-request comments only. The buy
 * button opens the appointment screen for a result, and a successful result opens the order
 * screen.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.inquiry.CommentModel;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.NoScrollRecyclerView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;
import session.UserSession;

/**
 * Detail screen for one goods entry, opened through launch so that the goods list and index extras
 * are present when onCreate reads them.
 */
public class GoodsDetailActivity extends BaseActivity {

    /**
     * Intent extra keys; launch writes them and onCreate reads them back, so both sides must keep
     * using the same constants.
     */
    private static final String INTENT_GOODS_INDEX = "intent_goods_index";
    private static final String INTENT_LIST_GOODS = "intent_list_goods";
    /**
     * Request code passed to AppointmentActivity and matched in onActivityResult to tell a
     * finished purchase apart from other results.
     */
    private static final int REQUEST_CODE_BUY = 3801;

    private SimpleDraweeView ivBanner;
    private TextView tvTitle;
    private TextView tvPriceTag;
    private TextView tvCurPrice;
    private TextView tvOriPrice;
    private TextView tvSoldCount;
    private LinearLayout layoutMain;
    private RefreshLayout refreshLayout;
    private TextView tvBuy;
    private NoScrollRecyclerView rvAccompanyPkg;
    private NoScrollRecyclerView rvComment;
    private ImageView ivContactService;
    private ImageView ivNoComment;

    /**
     * URLs of the detail images currently shown in layoutMain; requestGoodsDetail uses its size to
     * know how many image views to remove before it rebuilds them.
     */
    private List<String> listImage = new ArrayList<>();
    /**
     * Full goods list from the intent; mModel is its entry at pkgIndex, and the package adapter
     * receives both the list and the index.
     */
    private List<AccompanyGoodsModel> listModel;
    private AccompanyGoodsModel mModel;
    private int pkgIndex;
    private AccompanyPkgAdapter accompanyPkgAdapter;
    private AccompanyCommentAdapter accompanyCommentAdapter;
    /**
     * Number of counted requests still waiting for a reply; onCreate sets it to 2 (detail plus
     * comments), refresh and load-more set it to 1, and each reply handler decrements it before
     * calling finishRequest.
     */
    private int requestCount;
    /**
     * Error text from the latest failed counted request; it is shown once when the counter reaches
     * zero and then cleared.
     */
    private String errMessage;

    /**
     * Called after every counted reply; while other requests are still waiting it does nothing, so
     * the dialog and refresh header stay up until the last one returns.
     */
    private void finishRequest() {
        if (requestCount == 0) {
            DialogUtils.cancelLoadingDialog();
            // With no stored error the refresh and load-more are finished as successful; otherwise
            // the message is toasted and both are finished as failed.
            if (CommonUtils.isEmpty(errMessage)) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            } else {
                DialogUtils.showToast(this, errMessage, Toast.LENGTH_SHORT);
                // Cleared so that a later round of requests does not toast the same message again.
                errMessage = "";
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
            }
        }
    }

    /**
     * Inflates the layout, fills the static fields from mModel and wires the list adapters and
     * listeners; it reads mModel, listModel and pkgIndex, so onCreate must set them first.
     */
    private void initView() {
        setContentView(R.layout.activity_goods_detail);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivBanner = (SimpleDraweeView) findViewById(R.id.ivBanner);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvPriceTag = (TextView) findViewById(R.id.tvPriceTag);
        tvCurPrice = (TextView) findViewById(R.id.tvCurPrice);
        tvOriPrice = (TextView) findViewById(R.id.tvOriPrice);
        tvSoldCount = (TextView) findViewById(R.id.tvSoldCount);
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        ivNoComment = (ImageView) findViewById(R.id.ivNoComment);
        tvBuy = (TextView) findViewById(R.id.tvBuy);
        ivContactService = (ImageView) findViewById(R.id.ivContactService);

        // set font
        tvTitle.getPaint().setFakeBoldText(true);
        tvPriceTag.getPaint().setFakeBoldText(true);
        tvCurPrice.getPaint().setFakeBoldText(true);

        tvTitle.setText(mModel.getTitle());
        tvCurPrice.setText("" + mModel.getCurPrice());
        tvOriPrice.setText("" + mModel.getOriginalPrice());
        // Adds the strike-through flag to the existing paint flags so the original price appears
        // crossed out without losing other flags.
        tvOriPrice.setPaintFlags(tvOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The sold figure is the sum of the two counts, for example 40 sold and 60 display gives
        // 100, formatted into the sold_count string.
        tvSoldCount.setText(getString(R.string.sold_count, mModel.getSellCount() + mModel.getDisplaySellCount()));

        // init accompany pkg
        accompanyPkgAdapter = new AccompanyPkgAdapter(this);
        // The adapter is given the selected index before the list is added.
        accompanyPkgAdapter.setIndex(pkgIndex);
        rvAccompanyPkg = (NoScrollRecyclerView) findViewById(R.id.rvAccompanyPkg);
        rvAccompanyPkg.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvAccompanyPkg.setAdapter(accompanyPkgAdapter);
        accompanyPkgAdapter.addAll(listModel);

        accompanyCommentAdapter = new AccompanyCommentAdapter(this);
        rvComment = (NoScrollRecyclerView) findViewById(R.id.rvComment);
        rvComment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvComment.setAdapter(accompanyCommentAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh only reloads comments, so one reply is awaited before
                // finishRequest closes the header.
                requestCount = 1;
                requestComment(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestCount = 1;
                requestComment(true);
            }
        });

        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order form is prefilled with the goods fields and with the name, ID card,
                // phone and last menstrual date from the current user session.
                UserSession us = UserSession.getInstance();
                AccompanyModel accompanyModel = new AccompanyModel();
                accompanyModel.setTitle(mModel.getTitle());
                accompanyModel.setId(mModel.getId() + "");
                accompanyModel.setCurPrice(mModel.getCurPrice());
                accompanyModel.setHospitalName(mModel.getHospitalName());
                accompanyModel.setPatientName(us.realName);
                accompanyModel.setPatientIDCard(us.idCard);
                accompanyModel.setPatientPhone(us.mobile);
                accompanyModel.setLastMenstruation(us.lastMenstrualDate);
                accompanyModel.setHospitalId(mModel.getHospitalId());
                accompanyModel.setImageUrl(mModel.getImage());

                // Started for a result so that onActivityResult can react to a completed booking.
                AppointmentActivity.launch(GoodsDetailActivity.this, accompanyModel, REQUEST_CODE_BUY);
            }
        });

        ivContactService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showAccompanyServiceDialog(GoodsDetailActivity.this);
            }
        });
    }

    /**
     * Builds the intent with the goods list and the chosen index; the index must be valid for the
     * list, because onCreate calls get on it directly.
     */
    public static void launch(Context context, ArrayList<AccompanyGoodsModel> listModel, int pkgIndex) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_LIST_GOODS, listModel);
        intent.putExtra(INTENT_GOODS_INDEX, pkgIndex);
        BaseActivity.launch(context, intent, GoodsDetailActivity.class);
    }

    /**
     * Adds one image view per entry of listImage into layoutMain at index 2; requestGoodsDetail
     * removes the previous ones before calling it.
     */
    private void refreshView() {
        int size = listImage.size();
        // Walks the list from last to first while always inserting at index 2, so the views end in
        // list order: for A, B, C, C goes in first, then B pushes it down, then A, giving A, B, C
        // at 2, 3, 4.
        while (--size >= 0) {
            String url = listImage.get(size);
            final SimpleDraweeView ivImage = new SimpleDraweeView(this);
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setUri(url);
            ControllerListener<ImageInfo> temp = new ControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {

                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    // scale the image height to the screen width
                    ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // Integer arithmetic keeps the aspect ratio: a 750 by 1500 image on a
                    // 1080-pixel-wide screen gets a height of 1500 * 1080 / 750 = 2160.
                    lp.height = imageInfo.getHeight() * width / imageInfo.getWidth();
                    ivImage.setLayoutParams(lp);
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {

                }

                @Override
                public void onSubmit(String id, Object callerContext) {

                }

                @Override
                public void onRelease(String id) {

                }
            };
            controllerBuilder.setControllerListener(temp);
            DraweeController controller = controllerBuilder.build();
            ivImage.setController(controller);
            // The listener reads the view's layout params only after the image loads, which
            // happens after this call has attached the view and given it params.
            layoutMain.addView(ivImage, 2);
        }
    }

    /**
     * Loads the banner image and its link; the reply does not touch requestCount, so the loading
     * dialog does not wait for it, and failures are ignored.
     */
    private void requestBanner() {

        class MyHandler extends MainThreadResponseHandler {

            @Override
            public void onSuccess(String response) {

                try {
                    SafeJSONObject object = new SafeJSONObject(response);
                    if (object.optBoolean("success")) {
                        JSONArray dataArray = object.optJSONArray("data");
                        if (dataArray != null) {
                            // Every entry sets the same ivBanner controller and click listener,
                            // each replacing the previous one, so the last entry in the array is
                            // the one shown and opened.
                            for (int i = 0; i < dataArray.length(); i++) {
                                final JSONObject banner = dataArray.optJSONObject(i);
                                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setUri(banner.optString("img_url"));
                                ControllerListener<ImageInfo> temp = new ControllerListener<ImageInfo>() {
                                    @Override
                                    public void onFailure(String id, Throwable throwable) {

                                    }

                                    @Override
                                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                        ViewGroup.LayoutParams lp = ivBanner.getLayoutParams();
                                        int width = getResources().getDisplayMetrics().widthPixels;
                                        lp.height = imageInfo.getHeight() * width / imageInfo.getWidth();
                                        ivBanner.setLayoutParams(lp);
                                    }

                                    @Override
                                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                                    }

                                    @Override
                                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                                    }

                                    @Override
                                    public void onSubmit(String id, Object callerContext) {

                                    }

                                    @Override
                                    public void onRelease(String id) {

                                    }
                                };
                                controllerBuilder.setControllerListener(temp);
                                DraweeController controller = controllerBuilder.build();
                                ivBanner.setController(controller);
                                ivBanner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The banner object captured for this entry supplies the
                                        // link opened in the web view on click.
                                        JSWebViewActivity.launch(GoodsDetailActivity.this, banner.optString("link_url"));
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {

            }
        }

        // The request body carries the fixed key goods_detail_banner that selects which banner set
        // the server returns.
        HttpManager.request(ApiUrls.BANNER, new MyHandler(), new RequestBody(true, "goods_detail_banner").toString(), true);
    }

    /**
     * Requests one page of comments for the goods using the curPage and pageSize fields;
     * isLoadMore decides whether the page is appended to the list or replaces it.
     */
    private void requestComment(final boolean isLoadMore) {

        // A fresh load always starts again from page 1; load-more keeps the page that the previous
        // reply advanced to.
        if (!isLoadMore) {
            curPage = 1;
        }

        class MyHandler extends MainThreadResponseHandler {

            @Override
            public void onSuccess(String response) {
                // Once the activity is finishing the reply is dropped without touching the counter
                // or any views.
                if (isFinishing()) {
                    return;
                }
                // Decremented before parsing so that the finally block below can always finish the
                // round, whatever branch runs.
                requestCount--;
                try {
                    SafeJSONObject object = new SafeJSONObject(response);
                    if (object.optBoolean("success")) {
                        JSONObject dataObj = object.optJSONObject("data");
                        if (dataObj != null) {
                            JSONArray listArray = dataObj.optJSONArray("records");
                            List<CommentModel> listModel = new ArrayList<>();
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject recordObj = listArray.optJSONObject(i);
                                CommentModel model = new CommentModel();
                                model.setId(recordObj.optInt("id"));
                                model.setAvatar(recordObj.optString("user_icon"));
                                model.setUserName(recordObj.optString("user_nick"));
                                model.setScore((float) recordObj.optDouble("whole_score"));
                                model.setContent(recordObj.optString("content"));
                                model.setUpdateTime(recordObj.optLong("update_time"));
                                model.setUserId(recordObj.optInt("user_id"));
                                model.setCreateTime(recordObj.optLong("create_time"));
                                // Only the value 1 marks a comment as anonymous; a missing field
                                // reads as 0.
                                model.setAnonymous(recordObj.optInt("anonymous") == 1);
                                listModel.add(model);
                            }
                            // Load-more appends the new page; a fresh load replaces everything
                            // shown before.
                            if (isLoadMore) {
                                accompanyCommentAdapter.addAll(listModel);
                            } else {
                                accompanyCommentAdapter.reset(listModel);
                            }
                        }
                        // With pages = 3 and curPage = 1 more data is reported and curPage becomes
                        // 2; after page 3 the check 3 < 3 fails and load-more reports no more
                        // data.
                        int pages = dataObj != null ? dataObj.optInt("pages") : 0;
                        if (curPage < pages) {
                            refreshLayout.setNoMoreData(false);
                        } else {
                            refreshLayout.setNoMoreData(true);
                        }
                        // Advanced after each successful page so the next load-more asks for the
                        // following page.
                        curPage++;

                        // An empty list shows the no-comment image instead and turns load-more
                        // off, since there is nothing to page through.
                        if (accompanyCommentAdapter.getItemCount() == 0) {
                            rvComment.setVisibility(View.GONE);
                            ivNoComment.setVisibility(View.VISIBLE);
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            rvComment.setVisibility(View.VISIBLE);
                            ivNoComment.setVisibility(View.GONE);
                            refreshLayout.setEnableLoadMore(true);
                        }
                    } else {
                        // The server message is preferred; the time_out string is used when the
                        // reply carries no msg.
                        if (!TextUtils.isEmpty(object.optString("msg"))) {
                            errMessage = object.optString("msg");
                        } else {
                            errMessage = getString(R.string.time_out);
                        }
                    }
                } catch (JSONException e) {
                    errMessage = getString(R.string.time_out);
                } finally {
                    // Runs on success and on every caught error alike, so the counter and dialog
                    // state are settled once per reply.
                    finishRequest();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                if (isFinishing()) {
                    return;
                }
                requestCount--;
                errMessage = getString(R.string.time_out);
                finishRequest();
            }
        }

        // The goods id, page number and page size are sent as separate request parameters.
        HttpManager.request(ApiUrls.GOODS_COMMENT_LIST, new MyHandler(), new RequestBody(new RequestParam("goods_id", mModel.getId()),
                new RequestParam("page", curPage),
                new RequestParam("pageSize", pageSize)).toString(), true);
    }

    /**
     * Fetches the detail image URLs and rebuilds the detail image views; it counts toward
     * requestCount together with the first comment request.
     */
    private void requestGoodsDetail() {

        class MyHandler extends MainThreadResponseHandler {

            @Override
            public void onSuccess(String response) {
                if (isFinishing()) {
                    return;
                }
                requestCount--;
                try {
                    SafeJSONObject object = new SafeJSONObject(response);
                    if (object.optBoolean("success")) {
                        JSONObject dataObj = object.optJSONObject("data");
                        if (dataObj != null) {
                            JSONArray listArray = dataObj.optJSONArray("detail_image_urls");
                            // detail images are inserted into layoutMain starting at index 2
                            for (int i = 0; i < listImage.size(); i++) {
                                // The loop bound is the old list size, since the list is cleared
                                // only afterwards, so it removes exactly the views added by the
                                // previous refreshView.
                                layoutMain.removeViewAt(2);
                            }
                            listImage.clear();
                            if (listArray != null) {
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject imageObj = listArray.optJSONObject(i);
                                    listImage.add(imageObj.optString("image_url"));
                                }
                            }
                        }
                        // Called whenever success is true, and it creates views from whatever
                        // listImage now holds.
                        refreshView();
                    } else {
                        if (!TextUtils.isEmpty(object.optString("msg"))) {
                            errMessage = object.optString("msg");
                        } else {
                            errMessage = getString(R.string.time_out);
                        }
                    }
                } catch (JSONException e) {
                    errMessage = getString(R.string.time_out);
                } finally {
                    finishRequest();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                if (isFinishing()) {
                    return;
                }
                requestCount--;
                errMessage = getString(R.string.time_out);
                finishRequest();
            }
        }

        // The request body is built from the goods id alone.
        HttpManager.request(ApiUrls.GOODS_DETAIL, new MyHandler(), new RequestBody(true, mModel.getId()).toString(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the appointment screen opened with REQUEST_CODE_BUY moves
        // on to the order list.
        if (requestCode == REQUEST_CODE_BUY && resultCode == RESULT_OK) {
            BaseActivity.launch(this, AccompanyOrderActivity.class);
        }
    }

    /**
     * Reads the intent, builds the views, then starts all requests with the loading dialog shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listModel = getIntent().getParcelableArrayListExtra(INTENT_LIST_GOODS);
        pkgIndex = getIntent().getIntExtra(INTENT_GOODS_INDEX, 0);
        // Picks the selected goods entry; a missing list extra or an index outside the list makes
        // this call throw.
        mModel = listModel.get(pkgIndex);

        initView();
        // The banner request is started before the counter is set, and its reply never changes the
        // counter.
        requestBanner();
        // Set to two before the detail and comment requests start, so finishRequest waits for both
        // replies before hiding the dialog.
        requestCount = 2;
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        requestGoodsDetail();
        // false starts the comments at page 1 and replaces any list content.
        requestComment(false);
    }
}
