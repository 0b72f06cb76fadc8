/*
 * Shows the account screen: nickname, avatar, a stage line and entry points to orders, services,
 * records, inquiries, feedback and settings. Once the view is created it fills its views from the
 * shared UserSession singleton and requests the user info endpoint. A successful reply overwrites
 * session fields, saves the session through UserInfoStore and redraws the views. Tapping the
 * avatar opens an image picker, and the picked image is compressed and uploaded. The value the
 * upload returns is then sent as the user_icon field in a second request. Results from launched
 * screens come back through onActivityResult and are matched by request code.
 */
package com.calrolio.zhitaixin.user.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.ConsoleActivity;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.accompany.AccompanyOrderActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.feedback.FeedbackActivity;
import com.calrolio.zhitaixin.user.ui.guardservice.GuardServiceActivity;
import com.calrolio.zhitaixin.user.ui.inquiry.InquiryActivity;
import com.calrolio.zhitaixin.user.ui.inquiry.MyInquiryActivity;
import com.calrolio.zhitaixin.user.ui.order.blood.BloodOrderActivity;
import com.calrolio.zhitaixin.user.ui.order.disease.DiseaseOrderActivity;
import com.calrolio.zhitaixin.user.ui.order.guard.OrderActivity;
import com.calrolio.zhitaixin.user.ui.report.GuardRecordActivity;
import com.calrolio.zhitaixin.user.ui.setting.SettingActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import store.UserInfoStore;

import picker.ImagePicker;
import picker.PickerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.BabyInfo;
import session.UserSession;

import util.DateUtils;

import api.ApiUrls;

public class AccountFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes passed when starting the image picker and MyInquiryActivity, and compared in
     * onActivityResult to route each result.
     */
    private final int REQUEST_CODE_ALBUM = 4001;
    private final int REQUEST_CODE_MY_INQUIRY = 4002;

    /**
     * Bound in onViewCreated. refreshLayout treats a null tvNickName as "views not bound yet" and
     * draws nothing.
     */
    private TextView tvNickName;
    private TextView tvGestationDays;
    private SimpleDraweeView ivAvatar;

    /**
     * Set to true by the loading dialog's cancel listener before the upload is cancelled, and
     * reset to false at the start of each upload. The upload's onFailure reads it to choose
     * between the cancel toast and the timeout toast.
     */
    private boolean cancelByUser = false;

    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * Posts an empty RequestBody to the user info endpoint. A reply with success=false only shows
     * its msg as a toast, and only when msg is non-empty. A missing data object, a JSON error or a
     * failed request leaves the session and the views unchanged.
     */
    private void getMyInfo() {
        HttpManager.request(ApiUrls.USER_INFO, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject rspJson = new SafeJSONObject(responseString);
                    boolean success = rspJson.optBoolean("success");
                    if (!success) {
                        String msg = rspJson.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            DialogUtils.showToast(getContext(), rspJson.optString("msg"), Toast.LENGTH_SHORT);
                        }
                        return;
                    }
                    JSONObject data = rspJson.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    UserSession userSession = UserSession.getInstance();
                    // optString and optLong return "" and 0 for absent keys, so these session
                    // fields are overwritten even when the server omits them.
                    userSession.nickName = data.optString("user_nick");
                    // This is the session's own list, so clearing and refilling it below changes
                    // the session in place. When the babies array is absent, the old entries are
                    // kept.
                    List<BabyInfo> babies = userSession.babies;
                    userSession.userIcon = data.optString("user_icon");
                    userSession.lastMenstrualDate = data.optLong("last_menstrual_date");
                    userSession.expectedDate = data.optLong("expected_date");
                    // Unlike the other fields, real_name is overwritten only when the server sends
                    // a non-empty value, so a blank value keeps the name already held.
                    if (!CommonUtils.isEmpty(data.optString("real_name") ) ) {
                        userSession.realName = data.optString("real_name");
                    }
                    userSession.birthday = data.optLong("birthday");
                    userSession.emergencyContact = data.optString("emergent_contact");
                    userSession.address = data.optString("address");
                    userSession.currentBabyId = data.optString("current_baby_id");

                    userSession.pregnantDay = data.optInt("pregnantDay");

                    JSONArray babiesJsonArr = data.optJSONArray("babies");
                    BabyInfo babyInfo;
                    if (babiesJsonArr != null) {
                        babies.clear();
                        for (int i = 0; i < babiesJsonArr.length(); i++) {
                            JSONObject babyJsonObj = babiesJsonArr.optJSONObject(i);

                            babyInfo = new BabyInfo();
                            babyInfo.babyId = babyJsonObj.optString("baby_id");
                            babyInfo.birthday = babyJsonObj.optLong("birthday");
                            babyInfo.gender = babyJsonObj.optInt("gender");
                            babyInfo.name = babyJsonObj.optString("baby_name");
                            babies.add(babyInfo);
                        }
                    }
                    // When present, the nested current_baby_info overrides the current_baby_id
                    // value set a few lines above.
                    JSONObject currentBabyInfoJson = data.optJSONObject("current_baby_info");
                    if (currentBabyInfoJson != null) {
                        userSession.currentBabyId = currentBabyInfoJson.optString("baby_id");
                    }

                    // Saved after every field is assigned, so the stored copy matches what
                    // refreshLayout is about to draw.
                    UserInfoStore.getInstance().save(userSession);

                    refreshLayout();


                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {

            }
        }, new RequestBody().toString() , true);
    }

    /**
     * Limits the picker to one selected item and shows the camera. The result comes back under
     * REQUEST_CODE_ALBUM and is handled in onActivityResult.
     */
    private void goAlbum() {
        ImagePicker.getInstance().setTitle("选择图片").showMedia(true, false).showCamera(true).filterGif(false).clearSelected().setMaxCount(1).enablePreview().setOptions(new PickerOptions()).start(getActivity(), REQUEST_CODE_ALBUM);
    }

    /**
     * Redraws the name, avatar and stage line from UserSession. It returns early when the views
     * are not yet bound. For a pregnantStatus outside 0 to 2, the stage text is left unchanged.
     */
    private void refreshLayout() {
        if (tvNickName == null) {
            return;
        }
        tvNickName.setText(UserSession.getInstance().nickName);
        ivAvatar.setImageURI(UserSession.getInstance().userIcon);
        // stage: 0 = preparing, 1 = pregnant, 2 = baby born
        if (UserSession.getInstance().pregnantStatus == 0 ) {
            tvGestationDays.setText(R.string.state_prepare);
        } else if (UserSession.getInstance().pregnantStatus == 1 ) {
            tvGestationDays.setText("怀孕" + DateUtils.formatPregnantDay(UserSession.getInstance().pregnantDay));
        } else if (UserSession.getInstance().pregnantStatus == 2 ) {
            // Only the baby whose babyId equals currentBabyId is shown. If none matches, the stage
            // text keeps its previous value.
            for (BabyInfo b : UserSession.getInstance().babies) {
                if (b.babyId.equals(UserSession.getInstance().currentBabyId)) {
                    // age of the current baby in years, months and days
                    Calendar now = Calendar.getInstance();
                    Calendar birth = Calendar.getInstance();
                    birth.setTimeInMillis(b.birthday);
                    // Subtracts each field separately, then borrows. Example: the birth is on day
                    // 20, today is day 5 and the month difference is 3. Then days is -15, so
                    // months becomes 2. The previous month's length (say 30) is added, giving 15
                    // days, and the text reads 2个月零15天.
                    int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                    int months = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
                    int days = now.get(Calendar.DAY_OF_MONTH) - birth.get(Calendar.DAY_OF_MONTH);
                    if (days < 0) {
                        months--;
                        now.add(Calendar.MONTH, -1);
                        days += now.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }
                    // A negative month count borrows a year. Example: month difference -2 becomes
                    // 10 and years drops by one. The %= 12 leaves any value in 0 to 11 unchanged.
                    if (months < 0) {
                        months += 12;
                        months %= 12;
                        years--;
                    }
                    StringBuffer age = new StringBuffer();
                    if (years > 0) {
                        age.append(years + "岁");
                    }
                    if (months > 0) {
                        age.append(months + "个月");
                    }
                    if (days > 0) {
                        age.append("零" + days + "天");
                    }
                    // Only when all three parts are zero is the born-today text used. Zero parts
                    // are otherwise skipped.
                    if (years == 0 && months == 0 && days == 0) {
                        age.append("今日出生");
                    }
                    tvGestationDays.setText("宝宝" + String.valueOf(age));
                    return;
                }
            }
        }
    }

    /**
     * Sends a single key/value pair to the update endpoint. Only a successful user_icon update
     * changes the session and the avatar. This method also closes the loading dialog that
     * uploadFile opened: in finally on the success path, and in onFailure only while the activity
     * is alive.
     */
    private void updateUserInfo(final RequestParam param) {
        HttpManager.request(ApiUrls.UPDATE_USER_INFO, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject rspJson = new SafeJSONObject(responseString);
                    boolean success = rspJson.optBoolean("success");
                    if (success) {
                        if (param.getKey().equals("user_icon")) {
                            // The session is updated before the activity check, so the new icon is
                            // kept even if the screen is already finishing.
                            UserSession.getInstance().userIcon = param.getValue();
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            ivAvatar.setImageURI(UserSession.getInstance().userIcon);
                        }
                    } else {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (!TextUtils.isEmpty(rspJson.optString("msg"))) {
                                DialogUtils.showToast(getContext(), rspJson.optString("msg"), Toast.LENGTH_SHORT);
                            } else {
                                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    DialogUtils.cancelLoadingDialog();
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                }
            }
        }, new RequestBody(param).toString(), true);
    }

    /**
     * Shows a cancelable loading dialog, then uploads the file at its absolute path. Cancelling
     * the dialog cancels requests tagged with that same path. On success the dialog stays open,
     * because updateUserInfo closes it after the second request. The compressed file is deleted in
     * both callbacks.
     */
    private void uploadFile(final File file) {
        cancelByUser = false;

        DialogUtils.showLoadingDialog(getContext(), R.string.waiting, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelByUser = true;
                HttpManager.cancelByTag(file.getAbsolutePath());
            }
        });


        HttpManager.upload(new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject rspJson = new SafeJSONObject(responseString);
                    boolean success = rspJson.optBoolean("success");
                    if (success) {
                        // The upload reply's data string becomes the new user_icon value sent to
                        // the update endpoint.
                        RequestParam param = new RequestParam("user_icon", rspJson.optString("data"));

                        updateUserInfo(param);
                    } else {
                        if (!TextUtils.isEmpty(rspJson.optString("msg"))) {
                            DialogUtils.showToast(getContext(), rspJson.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                        DialogUtils.cancelLoadingDialog();
                    }
                } catch (JSONException e) {
                    DialogUtils.cancelLoadingDialog();
                } finally {
                    file.delete();
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                file.delete();

                DialogUtils.cancelLoadingDialog();

                if (cancelByUser) {
                    DialogUtils.showToast(getContext(), R.string.cancel_update, Toast.LENGTH_SHORT);
                } else {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                }

            }
        }, ApiUrls.UPLOAD_FILE, file.getAbsolutePath() );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_STATE is the request code StateActivity is started with in onClick.
        if (requestCode == MainActivity.REQUEST_CODE_STATE) {
            //如果是怀孕状态
            if (resultCode == Activity.RESULT_OK && UserSession.getInstance().pregnantStatus == 1 ) {
                getMyInfo();
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the chosen paths under selectItems. Each path is compressed
                // and uploaded on its own.
                ArrayList<String> urls = data.getStringArrayListExtra("selectItems");
                for (String path : urls) {
                    File file = CommonUtils.compressImage(path);

                    uploadFile(file);
                }
            }
        } else if (requestCode == REQUEST_CODE_MY_INQUIRY ) {
            // MyInquiryActivity uses this result code to ask for the inquiry home screen.
            if (resultCode == MyInquiryActivity.RESULT_GO_INQUIRY_HOME) {
                BaseActivity.launch(getActivity(), InquiryActivity.class);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Dispatches on the clicked view's id. The name and the arrow both open the profile
        // screen. The three launches that pass a request code return their results through the
        // hosting activity.
        int id = view.getId();
        if (id == R.id.tvNickname || id == R.id.ivRightArrow) {// 我的信息
            BaseActivity.launch(getContext(), ProfileActivity.class);
        } else if (id == R.id.ivShare) {// 分享好友
            // 弹出Dialog
            DialogUtils.showShareDialog(getContext());
        } else if (id == R.id.tvGuardOrder) {//我的订单

            BaseActivity.launch(getContext(), OrderActivity.class);

        } else if (id == R.id.tvMonitorService) {//服务包
            BaseActivity.launch(getContext(), GuardServiceActivity.class);

        } else if (id == R.id.tvGuardRecord) {//守护记录
            // The context is cast to Activity because launching with a request code needs an
            // Activity.
            BaseActivity.launch( (Activity) getContext(), GuardRecordActivity.class, MainActivity.REQUEST_CODE_GUARD_RECORD  );
        } else if (id == R.id.account_feedback) {//意见反馈
            BaseActivity.launch(getContext(), FeedbackActivity.class);
        } else if (id == R.id.account_setting) {//设置
            BaseActivity.launch(getActivity(), SettingActivity.class, MainActivity.REQUEST_CODE_SETTING );
        } else if (id == R.id.tvGestationDays) {//怀孕天数
            BaseActivity.launch(getActivity(), StateActivity.class, MainActivity.REQUEST_CODE_STATE);
        } else if (id == R.id.tvDiseaseOrder) {
            BaseActivity.launch(getActivity(), DiseaseOrderActivity.class);
        } else if (id == R.id.tvBloodSugarOrder) {
            BaseActivity.launch(getActivity(), BloodOrderActivity.class);
        } else if (id == R.id.tvAccompany ) {
            BaseActivity.launch(getActivity(), AccompanyOrderActivity.class);
        } else if (id == R.id.tvInquiry ) { //我的问诊
            BaseActivity.launch(getActivity(), MyInquiryActivity.class, REQUEST_CODE_MY_INQUIRY);
        } else if (id == R.id.ivAvatar ) {// 头像
            goAlbum();
        } else if (id == R.id.tvConsole) {//控制台
            BaseActivity.launch(getActivity(), ConsoleActivity.class, MainActivity.REQUEST_CODE_CHANGE_ENV);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false inflates with the container's layout params but lets the fragment system
        // attach the view.
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the session each time the screen returns, so changes made on other screens
        // are shown.
        refreshLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvNickName = view.findViewById(R.id.tvNickname);
        tvGestationDays = view.findViewById(R.id.tvGestationDays);
        ivAvatar = view.findViewById(R.id.ivAvatar);
        ivAvatar.setOnClickListener(this);
        view.findViewById(R.id.tvNickname).setOnClickListener(this);
        view.findViewById(R.id.tvGestationDays).setOnClickListener(this);
        view.findViewById(R.id.ivRightArrow).setOnClickListener(this);
        view.findViewById(R.id.ivShare).setOnClickListener(this);
        view.findViewById(R.id.tvGuardOrder).setOnClickListener(this);
        view.findViewById(R.id.tvMonitorService).setOnClickListener(this);
        view.findViewById(R.id.tvGuardRecord).setOnClickListener(this);
        view.findViewById(R.id.account_feedback).setOnClickListener(this);
        view.findViewById(R.id.account_setting).setOnClickListener(this);
        view.findViewById(R.id.tvDiseaseOrder).setOnClickListener(this);
        view.findViewById(R.id.tvBloodSugarOrder).setOnClickListener(this);
        view.findViewById(R.id.tvAccompany).setOnClickListener(this);

        view.findViewById(R.id.tvInquiry).setOnClickListener(this);

        UserSession userSession = UserSession.getInstance();
        tvNickName.setText(userSession.nickName);
        ivAvatar.setImageURI(userSession.userIcon);
        getMyInfo();
    }
}
