/*
 * Receives callbacks from the Baidu push service. Pass-through messages and arriving notifications
 * are logged, and their custom JSON is parsed. A tapped notification is routed to a screen by its
 * action_type when MainActivity is the base of the top task; otherwise the raw payload is handed
 * to FirstActivity. A successful bind, while a user is logged in, is reported to the server with
 * the push ids. The tag and unbind callbacks only log.
 */
package com.calrolio.zhitaixin.user.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.FirstActivity;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.BloodRecordActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.GuideTodayActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.ConsultActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.inquiry.InquiryChatActivity;
import com.calrolio.zhitaixin.user.ui.report.PlayReportActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.DownloadTask;
import session.UserSession;
import callback.PushBindCallback;
import api.ApiUrls;

/**
 * 推送广播
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onMessage(Context context, String message, String customContentString, int messageType, int pushType) {
        // One string holds both the message and its custom content, and it serves the log and the
        // toast.
        String messageString = "透传消息 onMessage=\"" + message + "\" customContentString=" + customContentString;
        Log.e("PushMessageReceiver", messageString);

        // Hands the combined text and the raw custom content to the toast helper, with the long
        // duration.
        DialogUtils.showToast(context, messageString, customContentString, android.widget.Toast.LENGTH_LONG);
        // Custom content is parsed only when non-empty. Malformed JSON is caught and printed, so
        // this callback does not throw on bad content.
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        Log.e("PushMessageReceiver", "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent=" + customContentString);

        // Same guarded parse as for pass-through messages. Bad JSON is printed and swallowed.
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 通知被点击时的回调函数。
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        Log.e("PushMessageReceiver", "通知点击 onNotificationClicked title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString);
        boolean isInMainActivity = false;
        // Only the first entry of the task list is checked below. That is the most recent task,
        // and the call returns at most 20.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(20);
        // The isEmpty check keeps get(0) from failing when no task is returned.
        if (!taskList.isEmpty() && taskList.get(0).baseActivity.getClassName().equals(MainActivity.class.getName()))
            isInMainActivity = true;

        if (isInMainActivity) {
            try {
                // In the main activity, empty custom content opens nothing.
                if (!CommonUtils.isEmpty(customContentString)) {
                    JSONObject jsonObject = new JSONObject(customContentString);
                    // optInt gives 0 when action_type is missing or not a number, so no case
                    // matches and nothing opens.
                    switch (jsonObject.optInt("action_type")) {
                        case 3:
                            // Type 3 uses action_id as the cover URL. The report id comes from a
                            // second JSON object stored as a string under action_param.
                            DownloadTask downloadTask = new DownloadTask();
                            downloadTask.coverUrl = jsonObject.optString("action_id");
                            SafeJSONObject action_param = new SafeJSONObject(jsonObject.optString("action_param"));
                            downloadTask.source = action_param.optString("report_id");
                            PlayReportActivity.launch(context.getApplicationContext(), downloadTask, true, false);
                            break;
                        // Type 8 is matched but opens nothing.
                        case 8:
                            break;
                        case 9:
                            // Type 9 sets only the source, taken straight from action_id, and
                            // leaves no cover URL.
                            downloadTask = new DownloadTask();
                            downloadTask.source = jsonObject.optString("action_id");
                            PlayReportActivity.launch(context.getApplicationContext(), downloadTask, true, false);
                            break;
                        case 11:
                        	/*跳转至血糖记录*/
                            Intent blood = new Intent();
                            // Starting an activity from the application context, outside any
                            // activity, needs FLAG_ACTIVITY_NEW_TASK.
                            blood.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseActivity.launch(context.getApplicationContext(), blood, BloodRecordActivity.class);
                            break;
                        case 14:
                        	/*跳转至今日指导*/
                            Intent guide = new Intent();
                            guide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseActivity.launch(context.getApplicationContext(), guide, GuideTodayActivity.class);
                            break;
                        case 15:
                        	/*跳转至血糖咨询服务页*/
                            ConsultActivity.launch(context.getApplicationContext(), jsonObject.optString("action_id"));
                            break;
                        case 20:
                        	/*跳转至问诊详情*/
                            InquiryChatActivity.launch(context.getApplicationContext(), jsonObject.optString("action_id"), false);
                            break;
                    }
                }
            }catch (JSONException e) {
                // If parsing throws before a launch, the error is printed and no screen opens.
                e.printStackTrace();
            }

        }else {
            /*不在主页面时交给启动页处理*/
            FirstActivity.launch(context.getApplicationContext(), customContentString);
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param errorCode 错误码
     * @param sucessTags 设置成功的tag
     * @param failTags 设置失败的tag
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        // Only logs. Neither the successful nor the failed tags are acted on.
        Log.e("PushMessageReceiver", "onSetTags errorCode=" + errorCode + " successTags=" + sucessTags
                + " failTags=" + failTags + " requestId=" + requestId);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param errorCode 错误码
     * @param sucessTags 删除成功的tag
     * @param failTags 删除失败的tag
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        // Only logs the delete result.
        Log.e("PushMessageReceiver", "onDelTags errorCode=" + errorCode + " successTags=" + sucessTags
                + " failTags=" + failTags + " requestId=" + requestId);
    }

    /**
     * listTags() 的回调函数。
     * @param errorCode 错误码
     * @param tags 当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        Log.e("PushMessageReceiver", "onListTags errorCode=" + errorCode + " tags=" + tags);
    }

    /**
     * 解绑的回调函数。
     *
     * @param errorCode 错误码。0表示解绑成功。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // Success and failure are both only logged; no local state changes.
        Log.e("PushMessageReceiver", "onUnbind errorCode=" + errorCode + " requestId = " + requestId);
        if (errorCode == 0) {
            // 解绑定成功
            Log.e("PushMessageReceiver", "解绑成功");
        }
    }

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        Log.e("PushMessageReceiver", "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId
                + " channelId=" + channelId + " requestId=" + requestId);

        // A non-zero error code means the bind failed, so the server is not told.
        if(errorCode != 0) {
            return;
        }

        // The bind is registered only while a user is logged in.
        if(!UserSession.isLoggedIn()) {
            return;
        }

        // The request fields are built in this order: the push ids first, then the device type.
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();

        params.add(new RequestParam("app_id", appid));
        params.add(new RequestParam("baidu_user_id", userId));
        params.add(new RequestParam("channel_id", channelId));
        params.add(new RequestParam("request_id", requestId));
        // device_type is sent as the constant 1 on every bind.
        params.add(new RequestParam("device_type", 1));

        if (!CommonUtils.isEmpty(null) && !CommonUtils.isEmpty(null)) {
            params.add(new RequestParam("latitude", null));
            params.add(new RequestParam("longitude", null));
        }

        // The params are turned into the request body by RequestBody.toString, and the reply goes
        // to PushBindCallback.
        HttpManager.request(ApiUrls.PUSH_BIND, new PushBindCallback(), new RequestBody(params).toString(), true);
    }
}
