/*
 * Shows the accompany-service page for one hospital: a banner, the hospital's scores and address,
 * a column of extra images, and a list of service goods. onCreate reads the hospital id from the
 * intent, builds the views, then fires three requests. The hospital-detail and goods requests
 * share requestCount and errMessage, so one loading dialog stays up until both have answered and
 * then shows at most one error toast. Picking another hospital through SelectHospitalActivity
 * resets the counter and repeats those two requests. The banner request runs outside that count.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.hospital.HospitalModel;
import com.calrolio.zhitaixin.user.ui.hospital.SelectHospitalActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



import session.UserSession;

import util.SpanUtils;

import api.ApiUrls;


public class AccompanyActivity extends BaseActivity {
    /**
     * Extra key under which launch stores the hospital id and onCreate reads it back.
     */
    private static String INTENT_HOSPITAL_ID = "intent_hospital_id";
    private AccompanyGoodsAdapter accompanyGoodsAdapter;
    /**
     * Request code for AppointmentActivity; onActivityResult matches it to open the order list
     * after a successful booking.
     */
    private int REQUEST_CODE_APPOINT = 5301;
    private int hospitalId;
    private LinearLayout layoutMain;
    /**
     * URLs of the images that refreshView appended to the end of layoutMain; its size tells
     * requestHospitalDetail how many trailing views to remove before a reload.
     */
    private List<String> listImage = new ArrayList<>();
    /**
     * Backing list for the goods adapter, also handed whole to GoodsDetailActivity, so adapter
     * positions must index the same entries.
     */
    private ArrayList<AccompanyGoodsModel> listModel = new ArrayList<>();
    private RecyclerView rvGoods;
    private SimpleDraweeView ivBanner;
    private ImageView ivContactService;
    private TextView tvComment;
    private TextView tvConformity;
    private TextView tvLocation;
    private TextView tvResponseSpeed;
    private TextView tvServiceAttitude;
    private TextView tvSwitchHospital;
    /**
     * Last error from either counted request; a later failure overwrites an earlier one, and
     * requestFinish clears it after showing it.
     */
    private String errMessage;
    /**
     * Number of counted requests still pending; set to 2 before requestHospitalDetail and
     * requestGoods, and each callback lowers it by one.
     */
    private int requestCount;

    private void initView() {
        setContentView(R.layout.activity_accompany);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvSwitchHospital = findViewById(R.id.tvSwitchHospital);
        ivBanner = findViewById(R.id.ivBanner);
        tvComment = findViewById(R.id.tvComment);
        tvServiceAttitude = findViewById(R.id.tvServiceAttitude);
        tvResponseSpeed = findViewById(R.id.tvResponseSpeed);
        tvConformity = findViewById(R.id.tvConformity);
        tvLocation = findViewById(R.id.tvLocation);
        rvGoods = findViewById(R.id.rvGoods);
        layoutMain = findViewById(R.id.layoutMain);
        ivContactService = findViewById(R.id.ivContactService);
        // Item taps open the detail screen with the full list and the tapped index; the "appoint"
        // action books the goods item directly.
        accompanyGoodsAdapter = new AccompanyGoodsAdapter(this);
        accompanyGoodsAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                GoodsDetailActivity.launch(AccompanyActivity.this, listModel, position);
            }
        });
        accompanyGoodsAdapter.setOnMoreItemClickListener(new AccompanyGoodsAdapter.OnMoreItemClickListener() {
            @Override
            public void onAppoint(int position) {
                // Goods fields come from the tapped item and patient fields from the current
                // UserSession, so booking starts prefilled with the logged-in user's details.
                UserSession userSession = UserSession.getInstance();
                AccompanyGoodsModel accompanyGoodsModel = (AccompanyGoodsModel) accompanyGoodsAdapter.getItem(position);
                AccompanyModel accompanyModel=new AccompanyModel();
                accompanyModel.setTitle(accompanyGoodsModel.getTitle());
                // The model keeps the id as a String, so the int id is concatenated with "" (for
                // example 42 becomes "42").
                accompanyModel.setId(accompanyGoodsModel.getId()+"");
                accompanyModel.setCurPrice(accompanyGoodsModel.getCurPrice());
                accompanyModel.setHospitalName(accompanyGoodsModel.getHospitalName());
                accompanyModel.setPatientName(userSession.realName);
                accompanyModel.setPatientIDCard(userSession.idCard);
                accompanyModel.setPatientPhone(userSession.mobile);
                accompanyModel.setLastMenstruation(userSession.lastMenstrualDate);
                accompanyModel.setHospitalId(accompanyGoodsModel.getHospitalId());
                accompanyModel.setImageUrl(accompanyGoodsModel.getImage());
                AppointmentActivity.launch(AccompanyActivity.this, accompanyModel,REQUEST_CODE_APPOINT);
            }
        });
        rvGoods.setAdapter(accompanyGoodsAdapter);
        rvGoods.setLayoutManager(new LinearLayoutManager(rvGoods.getContext(), LinearLayoutManager.VERTICAL, false));

        tvSwitchHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REQUEST_CODE_SELECT_ACCOMPANY_HOSPITAL must match the check in onActivityResult,
                // or the chosen hospital is ignored.
                SelectHospitalActivity.launch(AccompanyActivity.this, SelectHospitalActivity.HOSPITAL_TYPE_ACCOMPANY, MainActivity.REQUEST_CODE_SELECT_ACCOMPANY_HOSPITAL);
            }
        });
    }

    /**
     * Starts this activity for the given hospital; onCreate falls back to 0 when the extra is
     * absent.
     */
    public static void launch(Context context, int hospitalId) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_HOSPITAL_ID, hospitalId);
        launch(context, intent, AccompanyActivity.class);
    }

    /**
     * Called after each successful hospital-detail load, once listImage holds the new URLs;
     * appends one full-width image view per URL below the existing content.
     */
    private void refreshView() {
        // The service dialog reads the DialogUtils fields that requestHospitalDetail fills from
        // the config object before calling this method.
        ivContactService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showAccompanyServiceDialog(AccompanyActivity.this);
            }
        });
        for (String url : listImage) {
            final SimpleDraweeView ivImage = new SimpleDraweeView(this);
            PipelineDraweeControllerBuilder imageRequestBuilder = Fresco.newDraweeControllerBuilder().setUri(url);
            imageRequestBuilder.setControllerListener(new ControllerListener<ImageInfo>() {
                @Override
                public void onSubmit(String id, Object callerContext) {

                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Scales the view to the screen width while keeping the image's aspect ratio;
                    // the multiply happens before the integer divide, so for example a 1080 px
                    // screen and a 750×500 image give 1080*500/750 = 720 px.
                    layoutParams.height = screenWidth * imageInfo.getHeight() / imageInfo.getWidth();
                    ivImage.setLayoutParams(layoutParams);
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {

                }

                @Override
                public void onFailure(String id, Throwable throwable) {

                }

                @Override
                public void onRelease(String id) {

                }
            });
            ivImage.setController(imageRequestBuilder.build());
            layoutMain.addView(ivImage);
        }
    }

    /**
     * Fetches the banner list once in onCreate; it does not touch requestCount, so the loading
     * dialog does not wait for it and failures are silent.
     */
    private void requestBanner() {
        HttpManager.request(ApiUrls.BANNER_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String message) {

            }

            @Override
            public void onSuccess(String message) {
                try {
                    final SafeJSONObject jsonObject = new SafeJSONObject(message);
                    if (jsonObject.optBoolean("success")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            // Each entry sets the controller and click target of the single
                            // ivBanner, so after the loop the last entry in data is the one shown
                            // and linked.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                final JSONObject da = jsonArray.optJSONObject(i);
                                PipelineDraweeControllerBuilder imageRequestBuilder = Fresco.newDraweeControllerBuilder().setUri(da.optString("img_url"));
                                imageRequestBuilder.setControllerListener(new ControllerListener<ImageInfo>() {
                                    @Override
                                    public void onSubmit(String id, Object callerContext) {

                                    }

                                    @Override
                                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                        ViewGroup.LayoutParams layoutParams = ivBanner.getLayoutParams();
                                        int screenWidth = getResources().getDisplayMetrics().widthPixels;
                                        // Same width-based height as in refreshView, applied to
                                        // the banner.
                                        layoutParams.height = screenWidth * imageInfo.getHeight() / imageInfo.getWidth();
                                        ivBanner.setLayoutParams(layoutParams);
                                    }

                                    @Override
                                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                                    }

                                    @Override
                                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                                    }

                                    @Override
                                    public void onFailure(String id, Throwable throwable) {

                                    }

                                    @Override
                                    public void onRelease(String id) {

                                    }
                                });
                                DraweeController controller = imageRequestBuilder.build();
                                ivBanner.setController(controller);
                                ivBanner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // da is final and captured, so the tap opens the link_url
                                        // of the entry that set this listener.
                                        JSWebViewActivity.launch(AccompanyActivity.this, da.optString("link_url"));
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, new RequestBody(true, "accompany_index_banner").toString(), true);
    }

    /**
     * Runs after each counted callback; only when both requests have answered does it close the
     * loading dialog and show the stored error, if any, once.
     */
    private void requestFinish() {
        if (requestCount== 0) {
            DialogUtils.cancelLoadingDialog();
            if (!CommonUtils.isEmpty(errMessage)) {
                DialogUtils.showToast(this, errMessage, Toast.LENGTH_SHORT);
                errMessage = "";
            }
        }
    }
    /**
     * Loads up to 50 goods (page 1) for hospitalId and refills the list.
     */
    private void requestGoods() {
        // Both lists are emptied before the request so a hospital switch never mixes old and new
        // goods; if the reply has no records the list stays empty.
        listModel.clear();
        accompanyGoodsAdapter.clear();
        HttpManager.request(ApiUrls.ACCOMPANY_GOODS_LIST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String message) {
                // If the activity is closing, the callback returns before touching requestCount or
                // views, so the dialog is not dismissed by this path.
                if (isFinishing()) {
                    return;
                }
                requestCount-=1;
                errMessage = getString(R.string.time_out);
                requestFinish();
            }

            @Override
            public void onSuccess(String message) {
                if (isFinishing()) {
                    return;
                }
                requestCount-=1;
                try {
                    final SafeJSONObject jsonObject = new SafeJSONObject(message);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data=jsonObject.optJSONObject("data");
                        if (data!=null) {
                            JSONArray jsonArray = data.optJSONArray("records");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonGoods = jsonArray.optJSONObject(i);
                                    AccompanyGoodsModel accompanyGoodsModel = new AccompanyGoodsModel();
                                    accompanyGoodsModel.setId(jsonGoods.optInt("id"));
                                    accompanyGoodsModel.setTitle(jsonGoods.optString("title"));
                                    accompanyGoodsModel.setCurPrice((float) jsonGoods.optDouble("current_price"));
                                    accompanyGoodsModel.setOriginalPrice((float) jsonGoods.optDouble("original_price"));
                                    accompanyGoodsModel.setHospitalName(jsonGoods.optString("hospital_name"));
                                    accompanyGoodsModel.setDisplaySellCount(jsonGoods.optInt("display_sell_count"));
                                    accompanyGoodsModel.setSellCount(jsonGoods.optInt("sell_count"));
                                    accompanyGoodsModel.setImage(jsonGoods.optString("image_url"));
                                    accompanyGoodsModel.setAbbrTitle(jsonGoods.optString("abbr_title"));
                                    accompanyGoodsModel.setCanUseCount(jsonGoods.optInt("can_use_count"));
                                    accompanyGoodsModel.setNoteName(jsonGoods.optString("accompany_note_name"));
                                    accompanyGoodsModel.setHospitalId(jsonGoods.optInt("hospital_id"));
                                    listModel.add(accompanyGoodsModel);
                                }
                                // The adapter is reset from listModel only after all records are
                                // added, keeping its positions aligned with listModel.
                                accompanyGoodsAdapter.reset(listModel);
                            }
                        }
                    } else {
                        // A server "msg" is preferred for the error; otherwise the generic
                        // time-out text is used, as it is for parse errors and network failures.
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            errMessage = jsonObject.optString("msg");
                        } else {
                            errMessage = getString(R.string.time_out);
                        }
                    }
                } catch (JSONException e) {
                    errMessage = getString(R.string.time_out);
                }
                finally{
                    // In finally so the counter check runs whether parsing succeeded, failed with
                    // JSONException, or the reply reported no success.
                    requestFinish();
                }
            }
        }, new RequestBody(new RequestParam("hospital_id", hospitalId), new RequestParam("page", 1), new RequestParam("pageSize", 50)).toString(), true);
    }

    /**
     * Loads the hospital's comment count, three scores, address, customer-service settings and
     * extra images, then rebuilds the image column.
     */
    private void requestHospitalDetail() {
        HttpManager.request(ApiUrls.HOSPITAL_DETAIL, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String message) {
                if (isFinishing()) {
                    return;
                }
                requestCount-=1;
                errMessage = getString(R.string.time_out);
                requestFinish();
            }

            @Override
            public void onSuccess(String message) {
                if (isFinishing()) {
                    return;
                }
                requestCount-=1;
                try {
                    final SafeJSONObject jsonObject = new SafeJSONObject(message);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                        if (jsonObjectData != null) {
                            // Each stat is shown as a plain label followed by a coloured span
                            // holding a space and the value, for example the comments label plus "
                            // 128".
                            SpannableString spannableString = new SpannableString(" " + jsonObjectData.optInt("comment_count"));
                            SpanUtils.setForegroundColor(spannableString, getResources().getColor(R.color.colorFirstTitle));
                            tvComment.setText(getString(R.string.grand_total_comment));
                            tvComment.append(spannableString);

                            // The score is read as a double, cast to float and passed to
                            // CommonUtils.round with 2.
                            spannableString = new SpannableString(" " + CommonUtils.round((float) jsonObjectData.optDouble("service_attitude_score"), 2));
                            SpanUtils.setForegroundColor(spannableString, getResources().getColor(R.color.colorFirstTitle));
                            tvServiceAttitude.setText(getString(R.string.service_attitude));
                            tvServiceAttitude.append(spannableString);

                            spannableString = new SpannableString(" " + CommonUtils.round((float) jsonObjectData.optDouble("response_speed_score"), 2));
                            SpanUtils.setForegroundColor(spannableString, getResources().getColor(R.color.colorFirstTitle));
                            tvResponseSpeed.setText(getString(R.string.responding_speed));
                            tvResponseSpeed.append(spannableString);

                            spannableString = new SpannableString(" " + CommonUtils.round((float) jsonObjectData.optDouble("fit_score_score"), 2));
                            SpanUtils.setForegroundColor(spannableString, getResources().getColor(R.color.colorFirstTitle));
                            tvConformity.setText(getString(R.string.goods_conformity));
                            tvConformity.append(spannableString);

                            tvLocation.setText(jsonObjectData.optString("address"));

                            // 联系在线
                            JSONObject jsonConfig = jsonObjectData.optJSONObject("config");
                            // Removes one trailing child per previously loaded image, undoing what
                            // refreshView appended; this works only while those images are the
                            // last children of layoutMain, and must run before listImage is
                            // cleared.
                            for (int i = 0; i < listImage.size(); i++) {
                                layoutMain.removeViewAt(layoutMain.getChildCount() - 1);
                            }
                            listImage.clear();
                            if (jsonConfig != null) {
                                // These DialogUtils fields are static, so the values stay set for
                                // the service dialog after this screen closes; when config is
                                // absent they keep whatever was set earlier.
                                DialogUtils.accompanyServiceButton = jsonConfig.optString("customer_service_button");
                                DialogUtils.accompanyServiceDesc = jsonConfig.optString("customer_service_tips");
                                DialogUtils.accompanyServiceMobile = jsonConfig.optString("customer_service_tel");

                                JSONArray jsonArray = jsonConfig.optJSONArray("image_url_list");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each array element must be an object with an image_url
                                        // field; the URLs are collected first and views are
                                        // created afterwards in refreshView.
                                        listImage.add(jsonArray.optJSONObject(i).optString("image_url"));
                                    }
                                }
                            }
                            refreshView();
                        }
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            errMessage = jsonObject.optString("msg");
                        } else {
                            errMessage = getString(R.string.time_out);
                        }
                    }
                } catch (JSONException e) {
                    errMessage = getString(R.string.time_out);
                }
                finally{
                    requestFinish();
                }
            }
        }, new RequestBody(true, hospitalId).toString(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_SELECT_ACCOMPANY_HOSPITAL is the request code used when launching
        // SelectHospitalActivity from tvSwitchHospital.
        if(requestCode==MainActivity.REQUEST_CODE_SELECT_ACCOMPANY_HOSPITAL) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK reply is expected to carry a HospitalModel under
                // "intent_hospital_model"; data is dereferenced without a check.
                HospitalModel hospitalModel = data.getParcelableExtra("intent_hospital_model");
                // The new id is also written to MainActivity's static hospitalId, so the choice is
                // shared beyond this screen.
                MainActivity.hospitalId = hospitalId = hospitalModel.getId();
                // Counter reset to 2 before both requests start, matching the two callbacks that
                // will lower it; the banner is not requested again.
                requestCount=2;
                DialogUtils.showLoadingDialog(this, R.string.waiting);
                requestHospitalDetail();
                requestGoods();
            }
        }else if(requestCode==REQUEST_CODE_APPOINT){
            if(resultCode==RESULT_OK){
                // A completed appointment takes the user on to the order list screen.
                BaseActivity.launch(this, AccompanyOrderActivity.class);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Read before initView and the requests, since requestHospitalDetail and requestGoods send
        // this id.
        hospitalId = intent.getIntExtra(INTENT_HOSPITAL_ID, 0);

        initView();
        requestBanner();
        // Set before either request starts so that neither callback can bring the counter to zero
        // early.
        requestCount=2;
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        requestHospitalDetail();
        requestGoods();
    }
}
