/*
 * Collects an inquiry for one doctor, passed in as a Lesson, and hands it to PayActivity as order
 * type 3. onCreate shows the doctor's name and the price for the chosen kind. commit checks the
 * fields, builds the InquiryBuyModel and order rows, and starts the pay screen for a result. Only
 * a RESULT_OK coming back from that screen sets RESULT_OK here and closes this screen; any other
 * result leaves the form open to try again.
 */
package com.calrolio.zhitaixin.user.ui.inquiry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.guardservice.PayActivity;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import app.model.InfoItem;
import app.model.Lesson;
import app.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import session.UserSession;

/**
 * Puts a question to one doctor, as a picture (text) or a telephone inquiry, and pays for it
 * through PayActivity (order type 3). RESULT_OK once paid.
 */
public class BuyInquiryActivity extends BaseActivity {
    /**
     * The server's inquiry_type values: 0 picture, 1 telephone.
     */
    public static final int INQUIRY_TYPE_PIC = 0;
    public static final int INQUIRY_TYPE_TEL = 1;
    /**
     * Key of the inquiry kind extra; a missing extra is read as a picture inquiry.
     */
    private static final String INTENT_INQUIRY_TYPE = "intent_inquiry_type";
    /**
     * Request code of the pay screen, matched in onActivityResult so other results are ignored.
     */
    private final int REQUEST_CODE_PAY = 3621;

    private int inquiryType;
    private Lesson mModel;
    private EditText etContent;
    private EditText etContactNum;

    /**
     * The doctor Lesson goes under the literal key intent_doctor_model, which onCreate reads back.
     * onCreate reads its fields straight away, so the extra must be present.
     */
    public static void launch(Activity activity, int type, Lesson doctor, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_INQUIRY_TYPE, type);
        intent.putExtra("intent_doctor_model", doctor);
        launch(activity, intent, BuyInquiryActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inquiryType = getIntent().getIntExtra(INTENT_INQUIRY_TYPE, INQUIRY_TYPE_PIC);
        mModel = getIntent().getParcelableExtra("intent_doctor_model");
        setContentView(R.layout.activity_buy_inquiry);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(inquiryType == INQUIRY_TYPE_TEL ? R.string.tel_inquiry : R.string.pic_inquiry);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tvDoctorName)).setText(mModel.teacher);
        ((TextView) findViewById(R.id.tvPrice)).setText("￥" + getPrice());
        etContent = findViewById(R.id.etContent);
        etContactNum = findViewById(R.id.etContactNum);
        // The field starts with the session's mobile number; a picture inquiry, whose field is
        // hidden, still sends it in commit.
        etContactNum.setText(UserSession.getInstance().mobile);
        // Only a telephone inquiry needs the number to call.
        etContactNum.setVisibility(inquiryType == INQUIRY_TYPE_TEL ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvCommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    /**
     * The picture price is kept in Lesson.price and the telephone price in discountRate.
     */
    private float getPrice() {
        return inquiryType == INQUIRY_TYPE_TEL ? mModel.discountRate : mModel.price;
    }

    private void commit() {
        if (TextUtils.isEmpty(etContent.getText().toString())) {
            // Each check shows the empty field's own hint as the toast, so the message changes
            // with the layout text.
            DialogUtils.showToast(this, etContent.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        // The number is required only for a telephone inquiry; for a picture inquiry an empty
        // hidden field passes.
        if (inquiryType == INQUIRY_TYPE_TEL && TextUtils.isEmpty(etContactNum.getText().toString())) {
            DialogUtils.showToast(this, etContactNum.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        InquiryBuyModel buyModel = new InquiryBuyModel();
        buyModel.setDoctorId(mModel.lessonId);
        buyModel.setInquiryType(inquiryType);
        buyModel.setContent(etContent.getText().toString());
        buyModel.setPhone(etContactNum.getText().toString());
        // No images are attached from this screen, so an empty list is sent rather than null.
        buyModel.setListImage(new ArrayList<String>());
        OrderInfo orderInfo = new OrderInfo(3);
        orderInfo.price = getPrice();
        orderInfo.inquiryBuyModel = buyModel;
        List<InfoItem> list = new ArrayList<>();
        // Two label-value rows travel with the order: the inquiry kind and the doctor's name.
        list.add(new InfoItem(getString(R.string.order_data), getString(inquiryType == INQUIRY_TYPE_TEL ? R.string.tel_inquiry : R.string.pic_inquiry)));
        list.add(new InfoItem(getString(R.string.doctor_), mModel.teacher));
        orderInfo.items = list;
        PayActivity.launch(this, orderInfo, REQUEST_CODE_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed payment returns another code and leaves this form and its text in
        // place.
        if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
