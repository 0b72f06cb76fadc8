/*
 * Shows a read-only summary of one accompany order that is handed over as an AccompanyModel extra.
 * onCreate fills the header views from the model's getters. It then builds one plain TextView per
 * appointment in the model's detail list and appends it to the appointment container. Finally it
 * wires the chat button to open AccompanyChatActivity for this order's id.
 */
package com.calrolio.zhitaixin.user.ui.accompany;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import util.DateUtils;

/**
 * One accompany order: goods, hospital, patient, order number and every appointment with its
 * escort. A paid order offers the chat with the escort of its current appointment.
 */
public class AccompanyDetailActivity extends BaseActivity {

    /**
     * Set once in onCreate from the intent extra; every view and the chat click read from it, so
     * launch must supply it.
     */
    private AccompanyModel mModel;

    public static void launch(Activity activity, AccompanyModel model, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(AccompanyModel.INTENT_ACCOMPANY_MODEL, model);
        launch(activity, intent, AccompanyDetailActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = getIntent().getParcelableExtra(AccompanyModel.INTENT_ACCOMPANY_MODEL);
        setContentView(R.layout.activity_accompany_detail);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((SimpleDraweeView) findViewById(R.id.ivImage)).setImageURI(Uri.parse(mModel.getImageUrl()));
        ((TextView) findViewById(R.id.tvTitle)).setText(mModel.getTitle());
        ((TextView) findViewById(R.id.tvPrice)).setText("￥" + mModel.getCurPrice());
        ((TextView) findViewById(R.id.tvHospital)).setText(getString(R.string.accompany_hospital) + "：" + mModel.getHospitalName());
        ((TextView) findViewById(R.id.tvOrderNum)).setText(getString(R.string.order_num_) + mModel.getOrderNum());
        ((TextView) findViewById(R.id.tvPatient)).setText(getString(R.string.patient_) + mModel.getPatientName() + "  " + mModel.getPatientPhone());

        // Rows are created in code, one per appointment, in list order; a null detail list leaves
        // the container empty instead of failing.
        LinearLayout layoutAppoint = findViewById(R.id.layoutAppoint);
        if (mModel.getListDetail() != null) {
            for (AccompanyModel.DetailModel detail : mModel.getListDetail()) {
                TextView tvAppoint = new TextView(this);
                // Each row has two lines. The first is the treatment date as yyyy/MM/dd, with 上午
                // for a time type of 0 and 下午 for any other value. The second is the escort's name
                // and phone, separated by two spaces.
                tvAppoint.setText(getString(R.string.accompany_data) + "：" + DateUtils.format(detail.getTreatDate(), "yyyy/MM/dd")
                        + " " + (detail.getTreatTimeType() == 0 ? "上午" : "下午") + "\n"
                        + getString(R.string.accompany_staff_) + detail.getEscortorName() + "  " + detail.getEscortorPhone());
                layoutAppoint.addView(tvAppoint);
            }
        }

        View tvChat = findViewById(R.id.tvChat);
        // An unpaid order (status 0) has no escort yet.
        tvChat.setVisibility(mModel.getStatus() == 0 ? View.GONE : View.VISIBLE);
        tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat is opened with the order's id, not with its displayed order number.
                AccompanyChatActivity.launch(AccompanyDetailActivity.this, mModel.getId(), true);
            }
        });
    }
}
