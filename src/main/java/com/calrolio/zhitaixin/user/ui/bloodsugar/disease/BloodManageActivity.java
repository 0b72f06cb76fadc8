/*
 * Shows the doctor, loads the extras and the doctor's packages in two parallel requests, keeps a
 * running total while the user picks, and turns the choices into a pay order. The selections live
 * in three adapters (packages, extras with check boxes, receive types). The extra titles, prices
 * and ticked flags are kept in fields. totalPrice reads all of them, so refreshTotal runs after
 * every change. pay validates the picks, copies them into a Config inside an OrderInfo and starts
 * PayActivity for a result. onActivityResult hands a paid order back to this screen's caller and
 * closes it.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.disease;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.guardservice.PayActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;
import app.model.Config;
import app.model.InfoItem;
import app.model.Lesson;
import app.model.OrderInfo;
import app.model.Product;
import app.model.Reminder;
import session.UserSession;

/**
 * A doctor's blood-sugar management packages and their purchase. The doctor comes as a Lesson
 * with the doctor rows' pairing (lessonId the doctor id, subtitle the icon, teacher the name, title
 * the department, room the hospital, language the skills). The user picks a package, may add the
 * meter and the test paper, picks how to receive them and pays through PayActivity (an expert
 * package order). A paid order comes back as RESULT_OK with the Lesson, its endTime the order id,
 * under "intent_doctor_model" (BloodSugarActivity.INTENT_DOCTOR_MODEL).
 */
public class BloodManageActivity extends BaseActivity {

    /**
     * Extra key for the Lesson, used both when launching and in the result Intent sent back after
     * payment.
     */
    private static final String INTENT_DOCTOR_MODEL = "intent_doctor_model";
    /**
     * Marks the PayActivity result in onActivityResult; any other request code only reaches the
     * superclass.
     */
    private static final int REQUEST_CODE_PAY = 1602;

    /**
     * The doctor being shown. It must arrive through launch, because refreshDoctor,
     * requestDoctorDetail and pay read its fields directly. After payment it goes back to the
     * caller with endTime updated.
     */
    private Lesson doctorModel;
    private DiseasePkgAdapter pkgAdapter;
    private DiseasePkgDetailAdapter detailAdapter;
    private ReceiveTypeAdapter receiveAdapter;
    private TextView tvTotalMoney;
    private View layoutAddress;
    private EditText etName, etContact, etMailAddress;

    /**
     * The extras' titles tell which check box changed; the titles and prices are filled by
     * requestGoodsInfo, and until it answers both prices stay 0.
     */
    private String meterTitle, paperTitle;
    private float meterPrice, paperPrice;
    /**
     * Whether the meter and the test paper are ticked; both totalPrice and the Config sent to
     * payment read these.
     */
    private boolean buyMeter, buyTestPaper;

    public static void launch(Activity activity, Lesson doctorModel, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_DOCTOR_MODEL, doctorModel);
        BaseActivity.launch(activity, intent, BloodManageActivity.class, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, because initView calls refreshDoctor, which fills the header from
        // it.
        doctorModel = getIntent().getParcelableExtra(INTENT_DOCTOR_MODEL);
        initView();
        // The two requests do not wait for each other. Whichever answers last, the package rows
        // still end up with the extra prices, because both handlers write them.
        requestGoodsInfo();
        requestDoctorDetail();
    }

    private void initView() {
        setContentView(R.layout.activity_blood_manage);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTotalMoney = findViewById(R.id.tvTotalMoney);
        layoutAddress = findViewById(R.id.layoutAddress);
        etName = findViewById(R.id.etName);
        etContact = findViewById(R.id.etContact);
        etMailAddress = findViewById(R.id.etMailAddress);
        // The receiver fields start from the user's profile, so post delivery can use them
        // unedited.
        etName.setText(UserSession.getInstance().realName);
        etContact.setText(UserSession.getInstance().mobile);
        etMailAddress.setText(UserSession.getInstance().address);
        refreshDoctor();

        RecyclerView rvPkg = findViewById(R.id.rvPkg);
        pkgAdapter = new DiseasePkgAdapter(this);
        rvPkg.setAdapter(pkgAdapter);
        rvPkg.setLayoutManager(new GridLayoutManager(this, 3));
        // Tapping a package only updates the total here; the chosen package is read back later
        // through pkgAdapter.getCurIndex.
        pkgAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int pos) {
                refreshTotal();
            }
        });

        RecyclerView rvPkgDetail = findViewById(R.id.rvPkgDetail);
        detailAdapter = new DiseasePkgDetailAdapter(this);
        detailAdapter.showCheckBox(true);
        rvPkgDetail.setAdapter(detailAdapter);
        rvPkgDetail.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        detailAdapter.setOnCheckBoxChangeListener(new DiseasePkgDetailAdapter.OnCheckBoxChangedListener() {
            @Override
            public void onChanged(String productName, boolean checked) {
                // The extras are told apart only by the titles from requestGoodsInfo. A name that
                // matches neither leaves both flags alone but still refreshes the total.
                if (TextUtils.equals(productName, meterTitle)) {
                    buyMeter = checked;
                } else if (TextUtils.equals(productName, paperTitle)) {
                    buyTestPaper = checked;
                }
                refreshTotal();
            }
        });

        RecyclerView rvReceive = findViewById(R.id.rvReceive);
        receiveAdapter = new ReceiveTypeAdapter(this);
        rvReceive.setAdapter(receiveAdapter);
        rvReceive.setLayoutManager(new GridLayoutManager(this, 3));
        receiveAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int pos) {
                // Receive type 1 sends the goods by post, so only it asks for an address.
                layoutAddress.setVisibility(((Product) receiveAdapter.getItem(pos)).id == 1 ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(R.id.tvPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    /**
     * language may be null, and then the skills line shows only its label.
     */
    private void refreshDoctor() {
        ((SimpleDraweeView) findViewById(R.id.ivAvatar)).setImageURI(doctorModel.subtitle);
        ((TextView) findViewById(R.id.tvName)).setText(doctorModel.teacher);
        ((TextView) findViewById(R.id.tvDept)).setText(doctorModel.title);
        ((TextView) findViewById(R.id.tvHospital)).setText(doctorModel.room);
        ((TextView) findViewById(R.id.tvSkills)).setText(getString(R.string.skill_) + (doctorModel.language == null ? "" : doctorModel.language));
    }

    /** The chosen package's price plus the extras ticked. */
    private float totalPrice() {
        // With no packages loaded there is no selection to read, so the total is 0.
        if (pkgAdapter.getItemCount() == 0) {
            return 0f;
        }
        Product pkg = (Product) pkgAdapter.getItem(pkgAdapter.getCurIndex());
        // Example: package 199, meter 50 and paper 30 with only the meter ticked gives 199 + 50 +
        // 0 = 249.
        return pkg.price + (buyMeter ? meterPrice : 0f) + (buyTestPaper ? paperPrice : 0f);
    }

    private void refreshTotal() {
        // "0.##" drops trailing zeros and keeps at most two decimals, so 249.0 shows as ￥249 and
        // 19.5 as ￥19.5.
        tvTotalMoney.setText("￥" + new DecimalFormat("0.##").format(totalPrice()));
    }

    /** The meter and the test paper, offered beside every package. */
    private void requestGoodsInfo() {
        // A failure is ignored: the extras list stays empty and both prices stay 0, so nothing can
        // be ticked and totals cover the package alone.
        HttpManager.request(ApiUrls.GOODS_INFO, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject obj = new SafeJSONObject(content);
                    JSONObject data = obj.optJSONObject("data");
                    if (obj.optBoolean("success") && data != null) {
                        meterTitle = data.optString("meter_goods_title");
                        // optDouble falls back to 0 when a price is missing or not a number, so
                        // that extra then adds nothing to the total.
                        meterPrice = (float) data.optDouble("meter_lease_price", 0);
                        paperTitle = data.optString("test_paper_goods_title");
                        paperPrice = (float) data.optDouble("test_paper_price", 0);
                        List<Reminder> extras = new ArrayList<>();
                        extras.add(extra(meterTitle, data.optString("meter_goods_image_small"), meterPrice));
                        extras.add(extra(paperTitle, data.optString("test_paper_goods_image"), paperPrice));
                        // reset replaces any earlier rows with exactly these two, meter first.
                        detailAdapter.reset(extras);
                        // The package prices shown include the extras.
                        for (Object item : pkgAdapter.getItems()) {
                            ((Product) item).meterPrice = meterPrice;
                            ((Product) item).testPaperPrice = paperPrice;
                        }
                        // Redraws the packages so the new extra prices show, which matters when
                        // the package list arrived before this response.
                        pkgAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Builds one row of the extras list from its title, image and price, marked checkable.
     */
    private static Reminder extra(String title, String image, float price) {
        Reminder reminder = new Reminder();
        reminder.title = title;
        reminder.imageUrl = image;
        reminder.price = price;
        reminder.checkable = true;
        return reminder;
    }

    /** The doctor's packages (sd_pkg_list) and the ways to receive the goods (receive_types). */
    private void requestDoctorDetail() {
        // The loading dialog covers this request only. It is cancelled in onFailure, and on
        // success in the finally block, whatever the parsing did.
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.DOCTOR_DETAIL, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(BloodManageActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject obj = new SafeJSONObject(content);
                    JSONObject data = obj.optJSONObject("data");
                    if (obj.optBoolean("success") && data != null) {
                        List<Product> pkgs = new ArrayList<>();
                        JSONArray pkgArray = data.optJSONArray("sd_pkg_list");
                        // A missing sd_pkg_list leaves the list empty; totalPrice then returns 0
                        // and pay stops with select_pkg_tips.
                        for (int i = 0; pkgArray != null && i < pkgArray.length(); i++) {
                            JSONObject pkgJson = pkgArray.optJSONObject(i);
                            Product pkg = new Product();
                            // Missing fields fall back to 0 or an empty string; current_price is
                            // the package's own price, without extras.
                            pkg.id = pkgJson.optInt("id");
                            pkg.name = pkgJson.optString("title");
                            pkg.price = (float) pkgJson.optDouble("current_price", 0);
                            // Copies whichever extra prices are already known. If goods info has
                            // not answered yet these are 0, and requestGoodsInfo fills them in
                            // later.
                            pkg.meterPrice = meterPrice;
                            pkg.testPaperPrice = paperPrice;
                            pkgs.add(pkg);
                        }
                        pkgAdapter.reset(pkgs);
                        List<Product> receives = new ArrayList<>();
                        JSONArray types = data.optJSONArray("receive_types");
                        // receive_types is an array of plain ints: 1 is labelled as post and any
                        // other value as hospital pickup.
                        for (int i = 0; types != null && i < types.length(); i++) {
                            Product type = new Product();
                            type.id = types.optInt(i);
                            type.name = getString(type.id == 1 ? R.string.receive_by_post : R.string.receive_at_hospital);
                            receives.add(type);
                        }
                        receiveAdapter.reset(receives);
                        // Shows the first total as soon as the packages are in.
                        refreshTotal();
                    } else if (!TextUtils.isEmpty(obj.optString("msg"))) {
                        DialogUtils.showToast(BloodManageActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(BloodManageActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    // Content that cannot be parsed is reported like a timeout.
                    DialogUtils.showToast(BloodManageActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, doctorModel.lessonId).toString(), true);
    }

    private void pay() {
        // Checks run in order: packages loaded, receive type picked, then the address fields for
        // post only. The first failing check shows its tip and stops the payment.
        if (pkgAdapter.getItemCount() == 0) {
            DialogUtils.showToast(this, R.string.select_pkg_tips, Toast.LENGTH_SHORT);
            return;
        }
        // ReceiveTypeAdapter starts at -1, so the user must tap a receive type before paying.
        if (receiveAdapter.getCurIndex() < 0) {
            DialogUtils.showToast(this, R.string.select_receive_tips, Toast.LENGTH_SHORT);
            return;
        }
        Product pkg = (Product) pkgAdapter.getItem(pkgAdapter.getCurIndex());
        Product receive = (Product) receiveAdapter.getItem(receiveAdapter.getCurIndex());
        Config config = new Config();
        config.buyMeter = buyMeter;
        config.buyTestPaper = buyTestPaper;
        config.doctorId = doctorModel.lessonId;
        config.pkgId = pkg.id;
        config.receiveType = receive.id;
        // Only post delivery needs the receiver's name, phone and address; for pickup these Config
        // fields stay unset.
        if (receive.id == 1) {
            if (CommonUtils.isEmpty(etName.getText().toString()) || CommonUtils.isEmpty(etContact.getText().toString())
                    || CommonUtils.isEmpty(etMailAddress.getText().toString())) {
                DialogUtils.showToast(this, R.string.address_tips, Toast.LENGTH_SHORT);
                return;
            }
            config.receiveAddress = etMailAddress.getText().toString();
            config.receiveMobile = etContact.getText().toString();
            config.receiveName = etName.getText().toString();
        }
        OrderInfo orderInfo = new OrderInfo(2);
        // The price comes from totalPrice, so it equals the total on screen at the moment of the
        // tap.
        orderInfo.price = totalPrice();
        orderInfo.config = config;
        // Two label/value rows describe the order: the package name and the receive type.
        orderInfo.items.add(new InfoItem(getString(R.string.blood_manage_title), pkg.name));
        orderInfo.items.add(new InfoItem(getString(R.string.receive_type), receive.name));
        PayActivity.launch(this, orderInfo, REQUEST_CODE_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled payment, or one without data, leaves this screen open with the same choices.
        if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_OK && data != null) {
            String tips = data.getStringExtra(PayActivity.INTENT_BUY_SUCCESS_TIPS);
            if (!CommonUtils.isEmpty(tips)) {
                DialogUtils.showToast(this, tips, Toast.LENGTH_SHORT);
            }
            // The bought package is now the valid order: its id travels in endTime.
            doctorModel.endTime = data.getStringExtra(PayActivity.INTENT_ORDER_ID);
            // The caller gets the updated Lesson under the key it launched with, and this screen
            // closes.
            Intent result = new Intent();
            result.putExtra(INTENT_DOCTOR_MODEL, doctorModel);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
