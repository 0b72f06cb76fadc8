/*
 * Collects a tenant's lease details (real name, ID number, address, emergency contact, expected
 * date) for one service and submits them. onCreate reads the service model and hospital flag from
 * the Intent, builds the form, then requestMyInfo prefills it from the server and copies non-empty
 * values into UserSession. Tapping next checks the ID number and posts the form; the hospital flow
 * then returns RESULT_OK, while the other flow saves the session and shows a contract, whose
 * acceptance leads to payment or completion. An ID photo from the picker or camera is sent for
 * recognition, and the reply fills the fields.
 */
package com.calrolio.zhitaixin.user.ui.guardservice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import storage.AppDirs;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.imagepicker.provider.ImagePickerProvider;
import com.calrolio.zhitaixin.user.ui.WebViewActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DatePickerDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import store.UserInfoStore;

import picker.ImagePicker;
import picker.PickerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.InfoItem;
import app.model.MediaDetail;
import app.model.OrderInfo;

import session.UserSession;

import util.DateUtils;

import api.ApiUrls;

/**
 * 租赁信息填写
 */
public class LeaseInfoActivity extends BaseActivity {
    /**
     * Request codes differ from each other so that onActivityResult and onRequestPermissionsResult
     * can tell which started screen or permission request has returned.
     */
    private final int REQUEST_CODE_WEB = 801;
    private final int REQUEST_CODE_CAMERA = 802;
    private final int REQUEST_CODE_ALBUM = 803;
    private final int REQUEST_CODE_PAY = 804;
    private final int REQUEST_CODE_COMPLETE = 805;
    private final int PERMISSION_CODE_CAMERA = 811;

    /**
     * Key shared by launch, which writes the flag, and onCreate, which reads it back with false as
     * default.
     */
    private static final String INTENT_IS_HOSPITAL = "intent_is_hospital";

    private EditText etRealName;
    private EditText etIdCard;
    private EditText etAddress;
    private EditText etEmergency;
    /**
     * Chosen expected date in milliseconds; 0 means none chosen, so submit leaves out
     * expected_date, and the date dialog receives 0 as its initial value.
     */
    private long tempDate;
    private TextView tvDueDate;
    private TextView tvIdCardPhoto;
    /**
     * Photo sent to OCR by requestIdCard, which reads both its content and its file name; goCamera
     * sets it before capture, and the album result replaces it with the picked path.
     */
    private File tempIdCard;
    /**
     * Service read from the launching Intent; its getTitle value is sent as the service id in the
     * info, submit, contract and confirm requests.
     */
    private MediaDetail serviceModel;
    /**
     * Chooses the info and submit endpoints and whether the flow ends after submission or goes on
     * through contract and payment.
     */
    private boolean isHospital;

    /**
     * 启动
     */
    public static void launch(Activity activity, MediaDetail model, int requestCode) {
        // Short form for the non-hospital flow, passing false as the hospital flag.
        launch(activity, model, false, requestCode);
    }

    /**
     * 启动
     */
    public static void launch(Activity activity, MediaDetail model, boolean isHospital, int requestCode) {
        // The model is read back in onCreate with getParcelableExtra under the same key, and the
        // flag under INTENT_IS_HOSPITAL.
        Intent intent = new Intent();
        intent.putExtra("intent_service_model", model);
        intent.putExtra(INTENT_IS_HOSPITAL, isHospital);
        BaseActivity.launch(activity, intent, LeaseInfoActivity.class, requestCode);
    }

    /**
     * 去相册
     */
    private void goAlbum() {
        // Asks for one image and clears any earlier selection, so the "selectItems" list read in
        // onActivityResult under REQUEST_CODE_ALBUM holds only the new pick.
        ImagePicker.getInstance()
                .setTitle("")
                .showMedia(true, false)
                .showCamera(true)
                .filterGif(false)
                .clearSelected()
                .setMaxCount(1)
                .setOptions(new PickerOptions())
                .start(this, REQUEST_CODE_ALBUM);
    }

    /**
     * 拍照
     */
    private void goCamera() {
        // A timestamped name in the temp directory keeps each capture in a new file; the path
        // stays in tempIdCard so requestIdCard can read it once the camera has written it.
        tempIdCard = new File(AppDirs.tempPath, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(this, ImagePickerProvider.getAuthority(this), tempIdCard) :
                Uri.fromFile(tempIdCard);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        setContentView(R.layout.activity_lease_info);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        etRealName = findViewById(R.id.etRealName);
        etAddress = findViewById(R.id.etAddress);
        etIdCard = findViewById(R.id.etIDCard);
        etEmergency = findViewById(R.id.etEmergency);
        tvIdCardPhoto = findViewById(R.id.tvIdCardPhoto);
        tvDueDate = findViewById(R.id.tvDueDate);

        // The dialog opens at tempDate; a pick stores the milliseconds for submission and shows
        // them as yyyy-MM-dd.
        tvDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(LeaseInfoActivity.this, new DatePickerDialog.OnSelectListener() {
                    @Override
                    public void onSelect(long milliseconds) {
                        tempDate = milliseconds;
                        tvDueDate.setText(DateUtils.format(milliseconds, "yyyy-MM-dd"));
                    }
                }, getString(R.string.select_due_date), tempDate, true).show();
            }
        });

        tvIdCardPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissions = new String[]{

                };
                // When checkPermissions returns true the album opens at once; otherwise
                // onRequestPermissionsResult opens it after the request under
                // PERMISSION_CODE_CAMERA is answered.
                if (CommonUtils.checkPermissions(LeaseInfoActivity.this, permissions, PERMISSION_CODE_CAMERA)) {
                    goAlbum();
                }
            }
        });

        findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address and expected date are added only when set; name, service id, emergency
                // contact and ID number are sent even when empty.
                List<RequestParam> data = new ArrayList<>();
                if (!TextUtils.isEmpty(etAddress.getText().toString())) {
                    data.add(new RequestParam("address", etAddress.getText().toString()));
                }
                if (tempDate != 0) {
                    data.add(new RequestParam("expected_date", tempDate));
                }
                String userName = etRealName.getText().toString();
                data.add(new RequestParam("real_name", userName));
                data.add(new RequestParam("service_id", serviceModel.getTitle()));
                String idCard = etIdCard.getText().toString();
                // An empty ID number shows the field's own hint as a toast, and a length other
                // than 18 shows the error tip; both return before the loading dialog or request,
                // dropping the params built so far.
                if (CommonUtils.isEmpty(idCard)) {
                    DialogUtils.showToast(LeaseInfoActivity.this, etIdCard.getHint().toString(), Toast.LENGTH_SHORT);
                    return;
                } else {
                    if (idCard.length() != 18) {
                        DialogUtils.showToast(LeaseInfoActivity.this, R.string.enter_idcard_error_tips, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                data.add(new RequestParam("emergent_contact", etEmergency.getText().toString()));
                data.add(new RequestParam("idcard_no", etIdCard.getText().toString()));
                DialogUtils.showLoadingDialog(LeaseInfoActivity.this, R.string.waiting);
                // Submits to the hospital or regular lease endpoint according to isHospital; the
                // loading dialog opened just above is closed by whichever callback ends the chain.
                HttpManager.request(isHospital ? ApiUrls.SUBMIT_HOSPITAL_LEASE : ApiUrls.SUBMIT_LEASE, new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            SafeJSONObject jo = new SafeJSONObject(content);
                            // In the hospital flow the screen closes with RESULT_OK; otherwise the
                            // dialog stays open while requestContract runs, and that call closes
                            // it.
                            if (jo.optBoolean("success")) {
                                if (isHospital) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                    DialogUtils.cancelLoadingDialog();
                                } else {
                                    // Persists the session, which now holds the values
                                    // requestMyInfo copied from the server.
                                    UserInfoStore.getInstance().save(UserSession.getInstance());
                                    requestContract();
                                }
                            } else {
                                DialogUtils.cancelLoadingDialog();
                                if (!TextUtils.isEmpty(jo.optString("msg"))) {
                                    DialogUtils.showToast(LeaseInfoActivity.this, jo.optString("msg"), Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException ex) {
                            DialogUtils.cancelLoadingDialog();
                            DialogUtils.showToast(LeaseInfoActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        DialogUtils.cancelLoadingDialog();
                        // Any network failure shows the time_out message after closing the dialog.
                        DialogUtils.showToast(LeaseInfoActivity.this, 0, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                }, new RequestBody(data).toString(), true);
            }
        });
    }

    /**
     * 请求合同
     */
    private void requestContract() {
        // Fetches the contract text for this service; on success the "data" string opens in
        // WebViewActivity with the agreement title and agree label, and the user's answer comes
        // back under REQUEST_CODE_WEB.
        HttpManager.request(ApiUrls.LEASE_CONTRACT, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject jo = new SafeJSONObject(content);
                    if (jo.optBoolean("success")) {
                        String data = jo.optString("data");
                        WebViewActivity.launch(LeaseInfoActivity.this, getString(R.string.use_agreement), data, getString(R.string.agree_use_agreement), REQUEST_CODE_WEB);
                    }
                } catch (JSONException ignore) {
                } finally {
                    // Runs on every success-callback outcome, including a false success flag
                    // (which shows nothing) and a parse error, so the dialog opened at submit is
                    // closed.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String message) {
                DialogUtils.cancelLoadingDialog();
            }
        }, new RequestBody(true, serviceModel.getTitle()).toString(), true);
    }

    /**
     * 提交身份证
     */
    private void requestIdCard() {

        DialogUtils.showLoadingDialog(LeaseInfoActivity.this, R.string.waiting);
        // Posts the photo as base64 with front "true" and type set to the text after the last dot
        // of the file name, e.g. "1700000000000.jpg" gives "jpg"; a name without a dot is sent
        // whole, since lastIndexOf returns -1.
        HttpManager.request(ApiUrls.ID_CARD_OCR, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject jo = new SafeJSONObject(content);
                    if (jo.optBoolean("success")) {
                        // Returning here still runs the finally block, so the loading dialog is
                        // closed.
                        if (etAddress == null) {
                            return;
                        }
                        // A parse error from here lands in the catch, which shows send_fail; a
                        // false success flag shows identify_fail instead.
                        JSONObject data = jo.getJSONObject("data");
                        if (data != null) {
                            etAddress.setText(data.optString("addr"));
                            etIdCard.setText(data.optString(""));
                            etRealName.setText(data.optString("name"));
                        }
                    } else {
                        DialogUtils.showToast(LeaseInfoActivity.this, getString(R.string.identify_fail), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException ex) {
                    DialogUtils.showToast(LeaseInfoActivity.this, R.string.send_fail, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String message) {
                DialogUtils.showToast(LeaseInfoActivity.this, 0, R.string.send_fail, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }
        }, new RequestBody(
                new RequestParam("front", "true"),
                new RequestParam("image", CommonUtils.fileToBase64(tempIdCard)),
                new RequestParam("type", tempIdCard.getName().substring(tempIdCard.getName().lastIndexOf(".") + 1))
        ).toString(), true);
    }

    /**
     * 请求我的信息
     */
    private void requestMyInfo() {
        // The hospital query sends only the flag and service id; the regular query sends the
        // params list carrying service_id.
        List<RequestParam> params = new ArrayList<>();
        String url;
        if (isHospital) {
            url = ApiUrls.HOSPITAL_LEASE_INFO;
        } else {
            url = ApiUrls.LEASE_INFO;
            params.add(new RequestParam("service_id", serviceModel.getTitle()));
        }
        HttpManager.request(url, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject jo = new SafeJSONObject(content);
                    // Only non-empty values overwrite a field and the matching UserSession field,
                    // so empty server data never clears what is shown; the date is applied only
                    // when non-zero.
                    if (jo.optBoolean("success")) {
                        if (etIdCard == null) {
                            return;
                        }
                        JSONObject data = jo.getJSONObject("data");
                        if (data != null) {
                            UserSession user = UserSession.getInstance();
                            String idCardNo = data.optString("idcard_no");
                            if (!CommonUtils.isEmpty(idCardNo)) {
                                etIdCard.setText(idCardNo);
                                user.idCard = idCardNo;
                            }
                            String address = data.optString("address");
                            if (!CommonUtils.isEmpty(address)) {
                                etAddress.setText(address);
                                user.address = address;
                            }
                            String emergencyContact = data.optString("emergent_contact");
                            if (!CommonUtils.isEmpty(emergencyContact)) {
                                etEmergency.setText(emergencyContact);
                                user.emergencyContact = emergencyContact;
                            }
                            if (data.optLong("expected_date") != 0) {
                                tempDate = data.optLong("expected_date");
                                tvDueDate.setText(DateUtils.format(tempDate, "yyyy-MM-dd"));
                            }
                            String realName = data.optString("real_name");
                            if (!CommonUtils.isEmpty(realName)) {
                                etRealName.setText(data.optString("real_name"));
                                user.realName = realName;
                            }
                        }
                    }
                } catch (JSONException ignore) {
                }
            }

            // Failure is ignored and the form stays as built, empty.
            @Override
            public void onFailure(Throwable error, String message) {
            }
        }, new RequestBody(isHospital, isHospital ? serviceModel.getTitle() : params).toString(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read before initView and requestMyInfo, since the request and the click
        // handlers use them.
        serviceModel = getIntent().getParcelableExtra("intent_service_model");
        isHospital = getIntent().getBooleanExtra(INTENT_IS_HOSPITAL, false);
        initView();
        requestMyInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The album opens only if no entry in grantResults is a denial; otherwise nothing happens.
        if (requestCode == PERMISSION_CODE_CAMERA) {
            boolean isAllGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
            if (isAllGranted) {
                goAlbum();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_WEB) {
            if (resultCode == Activity.RESULT_OK) {
                // Confirmation is sent without waiting for its result; navigation below goes on at
                // once and both callbacks do nothing.
                HttpManager.request(ApiUrls.CONFIRM_LEASE, new MainThreadResponseHandler() {
                    @Override
                    public void onSuccess(String content) {

                    }

                    @Override
                    public void onFailure(Throwable error, String message) {

                    }
                }, new RequestBody(true, serviceModel.getTitle()).toString(), true);
                if (isHospital) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // A count of 0 builds an order and opens payment, a count of 1 opens the
                    // completion screen, and any other count leaves this screen open.
                    if (serviceModel.count == 0) {
                        OrderInfo order = new OrderInfo(0);
                        ArrayList<InfoItem> items = new ArrayList<>();
                        // The hospital-name row is the summary (or "" when null) followed by the
                        // guard-service label; the rows after it hold the model's url and owner,
                        // price comes from progress, and targetId from getTitle.
                        items.add(new InfoItem(getString(R.string.hospital_name), (serviceModel.summary == null ? "" : serviceModel.summary) + getString(R.string.guard_service)));
                        items.add(new InfoItem(getString(R.string.device_code), serviceModel.url));
                        items.add(new InfoItem(getString(R.string.service_code), serviceModel.owner));
                        order.items = items;
                        order.price = serviceModel.progress;
                        order.targetId = serviceModel.getTitle();
                        PayActivity.launch(LeaseInfoActivity.this, order, REQUEST_CODE_PAY);
                    } else if (serviceModel.count == 1) {
                        CompleteOpenActivity.launch(LeaseInfoActivity.this, serviceModel, REQUEST_CODE_COMPLETE);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                requestIdCard();
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                // Each path replaces tempIdCard, so the last one is used; with a maximum of one
                // image that is the single pick.
                List<String> result = data.getStringArrayListExtra("selectItems");
                for (String path : result) {
                    tempIdCard = new File(path);
                }
                requestIdCard();
            }
        } else if (requestCode == REQUEST_CODE_PAY) {
            // Payment and completion results both close this screen, passing RESULT_OK up only
            // when the child returned it.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        } else if (requestCode == REQUEST_CODE_COMPLETE) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }
}
