/*
 * Shows one blood order in full. The order arrives as a Parcelable extra written by launch;
 * onCreate reads it, and initView builds the screen from it, filling in the buyer, address, meter
 * and paper sections, amounts, payment method, order number, time and express number. Each section
 * is filled only when orderModel is present, and sections with no title or number are hidden. A
 * copy button puts the order number on the clipboard and confirms with a toast.
 */
package com.calrolio.zhitaixin.user.ui.order.blood;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.model.BloodOrderModel;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import util.DateUtils;

/**
 * 订单详情
 * */
public class BloodOrderDetailActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate before initView. It is null if the extra is absent, and
     * then the labels keep only their layout text.
     */
    private BloodOrderModel orderModel;
    private TextView tvUserInfo, tvReceiveAddress, tvMeterTitle, tvMeterMoney, tvPaperTitle, tvPaperMoney,
            tvActuallyPaid, tvActuallyMoney, tvGoodsTotalMoney, tvFareValue, tvOrderData, tvPayMethod,
            tvOrderNo, tvCreateTime, tvExpressNo;
    private SimpleDraweeView ivMeter, ivPaper;
    private View viewDivider;

    /**
     * Puts the order under the same key that onCreate reads, then hands the intent and requestCode
     * to BaseActivity.launch. Renaming the key in only one place leaves orderModel null.
     */
    public static void launch(Activity activity, BloodOrderModel orderModel, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("intent_blood_order_model", orderModel);
        BaseActivity.launch(activity, intent, BloodOrderDetailActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads orderModel.
        orderModel = getIntent().getParcelableExtra("intent_blood_order_model");
        initView();
        requestOrderDetail();
    }

    private void initView() {
        // setContentView has to come first; without it every findViewById below returns null.
        setContentView(R.layout.activity_blood_order_detail);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvUserInfo = (TextView) findViewById(R.id.tvUserInfo);
        tvReceiveAddress = (TextView) findViewById(R.id.tvReceiveAddress);
        ivMeter = (SimpleDraweeView) findViewById(R.id.ivMeter);
        ivPaper = (SimpleDraweeView) findViewById(R.id.ivPaper);
        tvMeterTitle = (TextView) findViewById(R.id.tvMeterTitle);
        tvMeterMoney = (TextView) findViewById(R.id.tvMeterMoney);
        tvPaperTitle = (TextView) findViewById(R.id.tvPaperTitle);
        tvPaperMoney = (TextView) findViewById(R.id.tvPaperMoney);
        tvActuallyPaid = (TextView) findViewById(R.id.tvActuallyPaid);
        tvActuallyMoney = (TextView) findViewById(R.id.tvActuallyMoney);
        tvGoodsTotalMoney = (TextView) findViewById(R.id.tvGoodsTotalMoney);
        tvFareValue = (TextView) findViewById(R.id.tvFareValue);
        tvOrderData = (TextView) findViewById(R.id.tvOrderData);
        tvPayMethod = (TextView) findViewById(R.id.tvPayMethod);
        tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
        tvCreateTime = (TextView) findViewById(R.id.tvCreateTime);
        tvExpressNo = (TextView) findViewById(R.id.tvExpressNo);
        viewDivider = findViewById(R.id.viewDivider);

        // setFakeBoldText makes the paint draw thicker strokes without switching to a bold
        // typeface.
        tvOrderData.getPaint().setFakeBoldText(true);
        tvActuallyPaid.getPaint().setFakeBoldText(true);
        tvActuallyMoney.getPaint().setFakeBoldText(true);

        if (orderModel != null) {
            NumberFormat nf = new DecimalFormat("0.##");

            // append keeps the label text the layout already holds and adds the value after it.
            tvUserInfo.append(orderModel.userName +" "+ orderModel.userPhone);
            tvReceiveAddress.append(orderModel.address);

            // Hiding either section also hides the divider, so the divider shows only when both
            // meter and paper are present.
            if (CommonUtils.isEmpty(orderModel.meterTitle)) {
                findViewById(R.id.layoutMeter).setVisibility(View.GONE);
                viewDivider.setVisibility(View.GONE);
            } else {
                ivMeter.setImageURI(orderModel.meterImageUrl);
                tvMeterTitle.setText(orderModel.meterTitle);
                tvMeterMoney.setText("￥"+ nf.format(orderModel.meterMoney));
            }
            if (CommonUtils.isEmpty(orderModel.paperTitle)) {
                findViewById(R.id.layoutPaper).setVisibility(View.GONE);
                viewDivider.setVisibility(View.GONE);
            } else {
                ivPaper.setImageURI(orderModel.paperImageUrl);
                tvPaperTitle.setText(orderModel.paperTitle);
                tvPaperMoney.setText("￥"+ nf.format(orderModel.paperMoney));
            }

            tvActuallyMoney.setText("￥"+ nf.format(orderModel.totalMoney));
            tvGoodsTotalMoney.setText("￥"+ nf.format(orderModel.totalMoney));
            // The fare always shows as zero, and the goods total equals the amount paid, since
            // both come from totalMoney.
            tvFareValue.setText("￥0");
            // payType 0 maps to WeChat Pay, and any other value maps to Alipay. The ideographic
            // space separates the label from the value.
            tvPayMethod.append("　"+ getString(orderModel.payType == 0 ? R.string.wechat_pay : R.string.alipay_pay));
            tvOrderNo.append("　"+ orderModel.orderNo);
            tvCreateTime.append("　"+ DateUtils.format(orderModel.createTime, "yyyy-MM-dd  HH:mm:ss"));
            // Without an express number the whole line is hidden rather than left with an empty
            // value.
            if (CommonUtils.isEmpty(orderModel.expressNo)) {
                tvExpressNo.setVisibility(View.GONE);
            } else {
                tvExpressNo.append(orderModel.expressNo);
            }
        }

        findViewById(R.id.tvCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies orderModel.orderNo as plain text. The "Label" string only describes the
                // clip and is not part of the copied text.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", orderModel.orderNo);
                cmb.setPrimaryClip(clip);

                DialogUtils.showToast(BloodOrderDetailActivity.this, R.string.copy_success, Toast.LENGTH_SHORT);
            }
        });
    }

    private void requestOrderDetail() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
