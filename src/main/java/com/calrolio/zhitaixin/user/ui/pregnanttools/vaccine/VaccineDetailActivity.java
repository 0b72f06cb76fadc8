/*
 * Shows one vaccine's details and lets the user toggle whether it is done. onCreate reads the
 * VaccineModel passed by launch and remembers its starting vaccinated flag. It then sets up the
 * views from that flag and requests the full details by the model's id. The complete button sends
 * a mark request and, on success, flips the model's flag and restyles itself. On leaving, the
 * screen reports RESULT_OK only if the flag differs from where it started, which is how the list
 * screen learns to update its row.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.vaccine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

/**
 * 疫苗详情
 */

public class VaccineDetailActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView tvTitle, tvDose, tvInst, tvOwnExpense, tvMust, tvVaccinatorTitle,
            tvDescTitle, tvComplete, tvVaccinator, tvDesc, tvImmunizationTitle, tvImmunization,
            tvAttentionTitle, tvAttention;

    /**
     * Model received through the intent; its id drives both requests and its flag drives the
     * complete button.
     */
    private VaccineModel mModel;
    /**
     * Vaccinated flag as first received, compared against the current flag in onBackPressed.
     */
    private boolean isDefaultVaccine;

    private void initView() {
        setContentView(R.layout.activity_vaccine_detail);
        titleBar = findViewById(R.id.title_bar);
        tvTitle = findViewById(R.id.tvTitle);
        tvDose = findViewById(R.id.tvDose);
        tvInst = findViewById(R.id.tvInst);
        tvOwnExpense = findViewById(R.id.tvOwnExpense);
        tvMust = findViewById(R.id.tvMust);
        tvVaccinatorTitle = findViewById(R.id.tvVaccinatorTitle);
        tvVaccinator = findViewById(R.id.tvVaccinator);
        tvDescTitle = findViewById(R.id.tvDescTitle);
        tvDesc = findViewById(R.id.tvDesc);
        tvImmunizationTitle = findViewById(R.id.tvImmunizationTitle);
        tvImmunization = findViewById(R.id.tvImmunization);
        tvAttentionTitle = findViewById(R.id.tvAttentionTitle);
        tvAttention = findViewById(R.id.tvAttention);
        tvComplete = findViewById(R.id.tvComplete);

        // Bolds the title and the section headings by faking bold on their paint.
        tvTitle.getPaint().setFakeBoldText(true);
        tvDescTitle.getPaint().setFakeBoldText(true);
        tvVaccinatorTitle.getPaint().setFakeBoldText(true);
        tvImmunizationTitle.getPaint().setFakeBoldText(true);
        tvAttentionTitle.getPaint().setFakeBoldText(true);


        // The title bar's back button goes through onBackPressed, so the result rule there applies
        // to it too.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The button style follows the flag: dimmed to 30% opacity with the completed text when
        // vaccinated, full opacity with the complete text otherwise. requestMark repeats this
        // after each successful toggle.
        if (mModel.isVaccine()) {
            tvComplete.setAlpha(0.3f);
            tvComplete.setText(getString(R.string.completed));
        } else {
            tvComplete.setAlpha(1f);
            tvComplete.setText(getString(R.string.complete));
        }

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMark();
            }
        });
    }

    /**
     * Puts the model into the intent under the shared key and starts this screen for a result with
     * the caller's request code.
     */
    public static void launch(Activity context, VaccineModel model, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(VaccineModel.INTENT_VACCINE_MODEL, model);
        BaseActivity.launch(context, intent, VaccineDetailActivity.class, requestCode);
    }

    /**
     * Fetches full details for mModel's id and fills the text views; the title also goes into the
     * title bar. The must tag is shown only for is_must 1, and the own-expense tag is hidden only
     * for is_free 1.
     */
    private void requestDetail() {
        HttpManager.request(ApiUrls.VACCINE_DETAIL, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The response arrives asynchronously, so view work stops once the activity is
                // finishing.
                if (isFinishing()) {
                    return;
                }
                try {
                    SafeJSONObject resData = new SafeJSONObject(response);
                    boolean success = resData.optBoolean("success");
                    if (success) {
                        JSONObject data = resData.optJSONObject("data");
                        if (data != null) {
                            titleBar.setTitleText(data.optString("title"));
                            tvTitle.setText(data.optString("title"));
                            tvDose.setText(data.optString("dose_desc"));
                            tvInst.setText(data.optString("introduction"));
                            tvMust.setVisibility(data.optInt("is_must") == 1 ? View.VISIBLE : View.GONE);
                            // Inverse of the free flag, as in the list row.
                            tvOwnExpense.setVisibility(data.optInt("is_free") == 1 ? View.GONE : View.VISIBLE);
                            tvVaccinator.setText(data.optString("inoculation_target_time"));
                            tvDesc.setText(data.optString("description"));
                            tvImmunization.setText(data.optString("immune_program"));
                            tvAttention.setText(data.optString("note"));
                        }
                    } else {
                        if (!TextUtils.isEmpty(resData.optString("msg"))) {
                            DialogUtils.showToast(VaccineDetailActivity.this, resData.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(VaccineDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException mE) {
                    DialogUtils.showToast(VaccineDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Runs on each path through the try, dismissing the loading dialog.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                if (isFinishing()) {
                    return;
                }
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(VaccineDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(true, mModel.getId()).toString(), true);
    }

    /**
     * Sends the mark request with the model id. On success the flag is flipped from its current
     * value and the button is restyled; otherwise a toast explains the failure and nothing
     * changes.
     */
    private void requestMark() {
        DialogUtils.showLoadingDialog(VaccineDetailActivity.this, R.string.waiting);
        HttpManager.request(ApiUrls.VACCINE_MARK, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    SafeJSONObject resData = new SafeJSONObject(response);
                    boolean success = resData.optBoolean("success");
                    if (success) {
                        mModel.setVaccine(!mModel.isVaccine());

                        if (mModel.isVaccine()) {
                            tvComplete.setAlpha(0.3f);
                            tvComplete.setText(getString(R.string.completed));
                        } else {
                            tvComplete.setAlpha(1f);
                            tvComplete.setText(getString(R.string.complete));
                        }
                    } else {
                        if (!TextUtils.isEmpty(resData.optString("msg"))) {
                            DialogUtils.showToast(VaccineDetailActivity.this, resData.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(VaccineDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException mE) {
                    DialogUtils.showToast(VaccineDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(VaccineDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(true, mModel.getId()).toString(), true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mModel must be set before initView, which reads its flag to style the complete button.
        mModel = getIntent().getParcelableExtra(VaccineModel.INTENT_VACCINE_MODEL);
        isDefaultVaccine = mModel.isVaccine();
        initView();
        requestDetail();
    }

    @Override
    public void onBackPressed() {
        // Only a net change counts: marking then unmarking before leaving restores the starting
        // flag, so no result is set and the list row stays as it was.
        if (isDefaultVaccine != mModel.isVaccine()) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
