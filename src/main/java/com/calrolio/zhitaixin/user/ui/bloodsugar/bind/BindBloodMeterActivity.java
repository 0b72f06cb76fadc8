/*
 * Shows the user's blood meter binding state and lets them bind a meter by typing or scanning its
 * code, or unbind it and open the binding history. onCreate builds the views, then fires two
 * independent requests. One fetches the meter's product image and title; the other fetches the
 * binding status, meter code and bind time, sets isBind and calls refreshView. isBind decides what
 * the two bottom buttons say and do. Both bind paths store the code in meterCode and end in
 * showConfirmBindDialog, which posts the code and then fetches the binding status again.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.bind;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.client.android.CaptureActivity;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.CustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;
import util.DateUtils;

public class BindBloodMeterActivity extends BaseActivity {
    private TextView tvBloodMeterTitle;
    private SimpleDraweeView ivBloodMeterIcon;
    private TextView tvLeftBtn;
    private TextView tvRightBtn;
    /**
     * Meter record id from the binding status response, sent as the body of the unbind request.
     */
    private String meterId;
    /**
     * Code of the meter being bound or already bound. It is set from the typed text, the scan
     * result or the status response, and is shown in refreshView and in the confirmation dialog.
     */
    private String meterCode;
    /**
     * Binding time read from the server, formatted to the minute in refreshView.
     */
    private long bindTime;
    private TextView tvBindStep;
    private TextView tvMeterData;
    // 未绑定：手动绑定、扫码绑定
    // 已绑定：解除绑定、绑定记录
    private boolean isBind;
    /**
     * Product title from the goods-info request, also forwarded to BindRecordActivity. It may
     * still be null when refreshView first runs, if the status response arrives before the goods
     * response.
     */
    private String meterTitle;
    /**
     * Request code matched in onRequestPermissionsResult to resume the scan after the permission
     * prompt.
     */
    private final int PERMISSION_CODE_CAMERA = 2611;
    /**
     * Request code matched in onActivityResult to pick up the scanned code.
     */
    private final int REQUEST_CODE_SCAN = 2601;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The two requests run independently, so their responses may arrive in either order.
        // requestGoodsInfo and refreshView each set the title, so the bound layout gets it
        // whichever response comes last.
        requestGoodsInfo();
        requestUserBind();
    }

    /**
     * Opens the manual-entry dialog. Confirm copies the typed text into meterCode and moves on to
     * the confirmation dialog, passing this dialog along so it is closed only after a successful
     * bind.
     */
    private void bindMeter() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_manual_bind, null, false);
        final CustomDialog bindDialog = new CustomDialog(this, view);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
        final EditText etSNCode = (EditText) view.findViewById(R.id.etSNCode);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDialog.cancel();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDialog.cancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meterCode = etSNCode.getText().toString();
                // Nothing closes the entry dialog here, so it stays behind the confirmation and is
                // still there if binding fails.
                showConfirmBindDialog(bindDialog);
            }
        });
        bindDialog.show();
    }

    private void initView() {
        setContentView(R.layout.activity_bind_blood_meter);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvBloodMeterTitle = (TextView) findViewById(R.id.tvBloodMeterTitle);
        ivBloodMeterIcon = (SimpleDraweeView) findViewById(R.id.ivBloodMeterIcon);
        tvLeftBtn = (TextView) findViewById(R.id.tvLeftBtn);
        tvRightBtn = (TextView) findViewById(R.id.tvRightBtn);
        tvBindStep = (TextView) findViewById(R.id.tvBindStep);
        tvMeterData = (TextView) findViewById(R.id.tvMeterData);
        // setFakeBoldText makes the Paint draw bold strokes without needing a bold typeface.
        tvBloodMeterTitle.getPaint().setFakeBoldText(true);
        tvLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons switch on isBind, and refreshView keeps their labels in step. Bound
                // means unbind and records; unbound means manual bind and scan bind.
                if (isBind) {
                    unbindMeter();
                } else {
                    bindMeter();
                }
            }
        });
        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBind) {
                    // 绑定记录
                    BindRecordActivity.launch(BindBloodMeterActivity.this, meterTitle);
                } else {
                    // 扫码绑定
                    final String[] PERMISSION_STORAGE = {
                    };
                    // When checkPermissions returns false, the scan is started instead from
                    // onRequestPermissionsResult, once the results for PERMISSION_CODE_CAMERA come
                    // back all granted.
                    if (CommonUtils.checkPermissions(BindBloodMeterActivity.this, PERMISSION_STORAGE, PERMISSION_CODE_CAMERA)) {
                        Intent intent = new Intent(BindBloodMeterActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE_CAMERA) {
            boolean flag = true;
            // A single denied entry sets flag to false and stops the loop, so the scan starts only
            // when no result is a denial.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        }
    }

    /**
     * Switches the screen between its two layouts. Bound shows the meter title, code and bind time
     * with the unbind and record buttons. Unbound shows the binding steps with the manual and scan
     * buttons.
     */
    private void refreshView() {
        if (isBind) {
            tvBloodMeterTitle.setText(meterTitle);
            tvBindStep.setVisibility(View.GONE);
            tvMeterData.setVisibility(View.VISIBLE);
            tvMeterData.setText(getString(R.string.meter_code) + meterCode);
            tvMeterData.append("\n" + getString(R.string.bind_time) + DateUtils.format(bindTime, "yyyy-MM-dd HH:mm"));
            tvLeftBtn.setText(R.string.unbind);
            tvRightBtn.setText(R.string.bind_record);
        } else {
            tvBindStep.setVisibility(View.VISIBLE);
            tvMeterData.setVisibility(View.GONE);
            tvBloodMeterTitle.setText(R.string.fast_bind_blood_meter);
            tvLeftBtn.setText(R.string.manual_bind);
            tvRightBtn.setText(R.string.scan_bind);
        }
    }

    private void requestGoodsInfo() {
        HttpManager.request(ApiUrls.METER_GOODS_INFO, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
            }

            @Override
            public void onSuccess(String s) {
                // The callback can arrive after the user has left the screen; isFinishing keeps it
                // from touching the views of a closing activity.
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new SafeJSONObject(s);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        if (dataJson != null) {
                            ivBloodMeterIcon.setImageURI(dataJson.optString("meter_goods_binding_image"));
                            meterTitle = dataJson.optString("meter_goods_title");
                            // Only the bound layout shows the product title. When unbound, the
                            // title stays the fixed fast-bind text that refreshView sets.
                            if (isBind) {
                                tvBloodMeterTitle.setText(meterTitle);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, new RequestBody().toString(), true);
    }

    private void requestUserBind() {
        HttpManager.request(ApiUrls.USER_METER_BIND, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
            }

            @Override
            public void onSuccess(String s) {
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new SafeJSONObject(s);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        if (dataJson != null) {
                            // isBind is true only when binding_status is 0, matching the
                            // 0-means-binding label in the record list. A missing field also reads
                            // as 0 through optInt.
                            isBind = dataJson.optInt("binding_status") == 0;
                            meterId = dataJson.optString("");
                            bindTime = dataJson.optLong("binding_time");
                            meterCode = dataJson.optString("");
                            // Redraws from the fresh values. This is also the path after a
                            // successful bind, because showConfirmBindDialog calls requestUserBind
                            // instead of setting isBind itself.
                            refreshView();
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Asks the user to confirm meterCode, then posts it to BIND_METER behind a loading dialog.
     * bindDialog is the manual-entry dialog, or null when the code came from a scan.
     */
    private void showConfirmBindDialog(final CustomDialog bindDialog) {
        DialogUtils.showBaseDialog(this,
                getString(R.string.bind_tips_title),
                getString(R.string.bind_tips, meterCode),
                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        DialogUtils.showLoadingDialog(BindBloodMeterActivity.this, R.string.waiting);
                        HttpManager.request(ApiUrls.BIND_METER, new MainThreadResponseHandler() {
                            @Override
                            public void onFailure(Throwable throwable, String s) {
                                if (isFinishing()) {
                                    return;
                                }
                                // A transport failure shows the timeout toast and hides the
                                // loading dialog, but does not itself cancel the confirmation or
                                // the manual-entry dialog.
                                DialogUtils.showToast(BindBloodMeterActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                DialogUtils.cancelLoadingDialog();
                            }

                            @Override
                            public void onSuccess(String s) {
                                if (isFinishing()) {
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new SafeJSONObject(s);
                                    if (jsonObject.optBoolean("success")) {
                                        DialogUtils.showToast(BindBloodMeterActivity.this, R.string.bind_success, Toast.LENGTH_SHORT);
                                        // Success fetches the binding status from the server
                                        // again, which sets isBind and meterCode and redraws. It
                                        // then closes the confirmation and, for manual entry, the
                                        // entry dialog.
                                        requestUserBind();
                                        dialog.cancel();
                                        if (bindDialog != null) {
                                            bindDialog.cancel();
                                        }
                                    } else {
                                        // A rejection shows the server's msg when it has one, else
                                        // the generic timeout text; the catch below uses the same
                                        // text for replies that cannot be parsed.
                                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                            DialogUtils.showToast(BindBloodMeterActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                                        } else {
                                            DialogUtils.showToast(BindBloodMeterActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                        }
                                    }
                                } catch (JSONException e) {
                                    DialogUtils.showToast(BindBloodMeterActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                } finally {
                                    // finally hides the loading dialog whichever branch ran,
                                    // including the JSON error case.
                                    DialogUtils.cancelLoadingDialog();
                                }
                            }
                        }, new RequestBody(new RequestParam("", meterCode)).toString(), true);
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
    }

    /**
     * Asks for confirmation, then posts meterId to UNBIND_METER. Unlike binding, success sets
     * isBind to false locally and redraws without fetching the status again, so meterCode and
     * bindTime keep their old values until the next status request.
     */
    private void unbindMeter() {
        DialogUtils.showBaseDialog(this,
                getString(R.string.unbind_dialog_title),
                getString(R.string.unbind_dialog_content),
                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        DialogUtils.showLoadingDialog(BindBloodMeterActivity.this, R.string.waiting);
                        HttpManager.request(ApiUrls.UNBIND_METER, new MainThreadResponseHandler() {
                            @Override
                            public void onFailure(Throwable throwable, String s) {
                                if (isFinishing()) {
                                    return;
                                }
                                DialogUtils.showToast(BindBloodMeterActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                DialogUtils.cancelLoadingDialog();
                                // The confirmation dialog is closed on failure too, as it is in
                                // the finally block of onSuccess.
                                dialog.cancel();
                            }

                            @Override
                            public void onSuccess(String s) {
                                if (isFinishing()) {
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new SafeJSONObject(s);
                                    if (jsonObject.optBoolean("success")) {
                                        // The unbound layout shows neither meterCode nor bindTime,
                                        // so refreshView needs only isBind cleared here.
                                        DialogUtils.showToast(BindBloodMeterActivity.this, R.string.unbind_success, Toast.LENGTH_SHORT);
                                        isBind = false;
                                        refreshView();
                                    } else {
                                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                            DialogUtils.showToast(BindBloodMeterActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                                        } else {
                                            DialogUtils.showToast(BindBloodMeterActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                        }
                                    }
                                } catch (JSONException e) {
                                    DialogUtils.showToast(BindBloodMeterActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                                } finally {
                                    DialogUtils.cancelLoadingDialog();
                                    dialog.cancel();
                                }
                            }
                        }, new RequestBody(true, meterId).toString(), true);
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is handled; a cancelled scan returns RESULT_CANCELED and is
        // ignored.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            meterCode = data.getStringExtra("intent_scan_result_string");
            // null tells showConfirmBindDialog there is no manual-entry dialog to close.
            showConfirmBindDialog(null);
        }
    }
}
