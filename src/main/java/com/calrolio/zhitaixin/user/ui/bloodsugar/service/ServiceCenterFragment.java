/*
 * Shows the service center screen: a leased glucose meter offer, a test-paper offer with its price
 * and sales count, and a link to a doctor list. The view is inflated once and cached in rootView.
 * firstInit starts a goods-info request, and its success handler fills both the labels and the
 * meter fields. The click handler later forwards those cached meter fields to the purchase screen.
 * Until that response arrives, the meter strings stay null and both prices stay 0, so a tap before
 * then passes those defaults on.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.service;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.bloodsugar.BloodSugarActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.disease.DoctorListActivity;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import api.ApiUrls;

public class ServiceCenterFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    private TextView tvMeterTitle;
    private TextView tvSaleCount;
    private TextView tvPaperMoney;
    private SimpleDraweeView ivMeter;
    private SimpleDraweeView ivPaper;

    /**
     * Cached from the goods-info response and read only when a meter click builds the purchase
     * intent.
     */
    private String meterTitle;
    private String meterImageSmall;
    private String meterDesc;

    private float meterMoney;
    private float paperMoney;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps its listeners and loaded data when the fragment's view
        // is requested again, instead of inflating a second, empty layout.
        if (rootView != null){
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_service_center, container, false);

        tvMeterTitle = rootView.findViewById(R.id.tvMeterTitle);
        ivMeter = rootView.findViewById(R.id.ivMeter);
        ivPaper = rootView.findViewById(R.id.ivPaper);
        tvSaleCount = rootView.findViewById(R.id.tvSaleCount);
        tvPaperMoney = rootView.findViewById(R.id.tvPaperMoney);

        // Bold is faked on each paint, so the layout needs no bold font; the three headings get it
        // here.
        tvMeterTitle.getPaint().setFakeBoldText(true);
        tvPaperMoney.getPaint().setFakeBoldText(true);
        TextView tvOtherService = rootView.findViewById(R.id.tvOtherService);
        tvOtherService.getPaint().setFakeBoldText(true);

        ivMeter.setOnClickListener(this);
        ivPaper.setOnClickListener(this);
        tvPaperMoney.setOnClickListener(this);
        rootView.findViewById(R.id.tvBuyMeter).setOnClickListener(this);

        rootView.findViewById(R.id.ivNutritionClinic).setOnClickListener(this);
        rootView.findViewById(R.id.tvGoBuy).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void firstInit() {
        requestGoodsInfo();
    }

    @Override
    public void onClick(View v) {
        // Two views map to each destination, so the image tap and the text tap for the same
        // product behave alike.
        switch (v.getId()) {
            case R.id.ivPaper:
            case R.id.tvPaperMoney:
                BaseActivity.launch(getContext(), BuyTestPaperActivity.class);
                break;
            case R.id.ivMeter:
            case R.id.tvBuyMeter:
                // This intent holds only extras; the target class is passed to BaseActivity.launch
                // separately.
                Intent intent = new Intent();
                intent.putExtra(BuyMeterActivity.INTENT_METER_TITLE, meterTitle);
                intent.putExtra(BuyMeterActivity.INTENT_METER_DESC, meterDesc);
                intent.putExtra(BuyMeterActivity.INTENT_METER_IMAGE, meterImageSmall);
                intent.putExtra(BuyMeterActivity.INTENT_METER_MONEY, meterMoney);
                intent.putExtra(BuyMeterActivity.INTENT_PAPER_MONEY, paperMoney);
                BaseActivity.launch(getActivity(), intent, BuyMeterActivity.class);
                break;
            case R.id.ivNutritionClinic:
            case R.id.tvGoBuy:
                // Unlike the other two launches, this one passes BloodSugarActivity's request
                // code.
                BaseActivity.launch(getActivity(), DoctorListActivity.class, BloodSugarActivity.REQUEST_CODE_DOCTOR_LIST);
                break;
        }
    }

    /**
     * 获取商品信息
     */
    private void requestGoodsInfo() {
        HttpManager.request(ApiUrls.GOODS_INFO, new MainThreadResponseHandler() {
            // Failures are ignored, as are JSON errors below, so the layout defaults and zero
            // prices stay in place.
            @Override
            public void onFailure(Throwable e, String responseString) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Skips the update when no view has been inflated, since every later step
                    // writes into views.
                    if (rootView == null) return;
                    JSONObject resultJSONObject = new SafeJSONObject(result);
                    if (resultJSONObject.optBoolean("success")) {
                        JSONObject dataObject = resultJSONObject.optJSONObject("data");
                        if (dataObject == null) return;
                        meterTitle = dataObject.optString("meter_goods_title");
                        meterImageSmall = dataObject.optString("meter_goods_image_small");
                        meterDesc = dataObject.optString("meter_goods_description");
                        // Prices are kept as float, and both go unchanged into the meter intent.
                        meterMoney = (float) dataObject.optDouble("meter_lease_price");
                        paperMoney = (float) dataObject.optDouble("test_paper_price");

                        tvMeterTitle.setText(meterTitle);

                        // The sold count is the argument to the R.string.sold format string.
                        tvSaleCount.setText(rootView.getContext().getString(R.string.sold, dataObject.optInt("test_paper_sell_count")));

                        // Pattern 0.## drops trailing zeros and keeps at most two decimals, so
                        // 12.50 shows as ￥12.5 and 20.0 as ￥20.
                        DecimalFormat df = new DecimalFormat("0.##");
                        String priceStr = df.format(paperMoney);
                        tvPaperMoney.setText("￥" + priceStr);

                        // Only the meter image goes through setController, so only it is resized
                        // to the screen width; the paper image keeps its layout size.
                        setController(ivMeter, dataObject.optString("meter_goods_image"));
                        ivPaper.setImageURI(dataObject.optString("test_paper_goods_image"));
                    }
                } catch (JSONException e) {

                }
            }
        }, new RequestBody().toString(), true);
    }


    /**
     * 设置控制器，让图片自适应手机宽度
     */
    private void setController(final SimpleDraweeView draweeView, String url) {
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        // Passing the old controller lets Fresco reuse it rather than discard it on each call.
        controller.setOldController(draweeView.getController());
        controller.setControllerListener(new ControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String id, Object callerContext) {

            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                ViewGroup.LayoutParams param = draweeView.getLayoutParams();
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Keeps the image's aspect ratio at full screen width, and multiplying before
                // dividing limits integer truncation. For example, a 750x500 image on a 1080-pixel
                // screen gives 1080 * 500 / 750 = 720.
                param.height = screenWidth * imageInfo.getHeight() / imageInfo.getWidth();
                draweeView.setLayoutParams(param);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }

            @Override
            public void onRelease(String id) {
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
            }
        });
        Uri uri = Uri.parse(url);
        draweeView.setController(controller.setUri(uri).build());
    }
}
