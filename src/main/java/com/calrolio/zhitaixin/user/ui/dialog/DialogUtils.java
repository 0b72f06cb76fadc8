/*
 * Shows the app's dialogs and toasts through static helpers, and caches server-provided service
 * texts in public static fields. The loading dialog and the permission dialog are each held as one
 * shared instance. A show call reuses the instance that exists, and the matching cancel call
 * clears the field so the next show builds a new one. Several methods check a cached field first
 * and request the platform or blood-sugar service config over HTTP only when it is missing,
 * filling the cache in the success callback. Toasts reuse one softly referenced Toast whose custom
 * view is rebuilt on each call, and that work is always posted to the main thread.
 */
package com.calrolio.zhitaixin.user.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.ui.WebViewActivity;
import com.calrolio.zhitaixin.user.ui.account.AccountHelpersKt;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

import util.SpanUtils;
import common.ThreadUtils;

import api.ApiUrls;

/**
 * Holds only static members; all state lives in the static fields, so it is shared across every
 * screen that calls in.
 */
public class DialogUtils {

    /**
     * Config texts cached for the life of the process. requestPlatConfig treats a non-null
     * privatePolicy as cached, while the blood-sugar methods treat an empty contact or tips value
     * as missing. The accompanyService fields are only read in this class.
     */
    public static String accompanyServiceDesc;
    public static String accompanyServiceMobile;
    public static String contactDesc;
    public static String contactMobile;
    public static String privatePolicy;
    public static String userServiceAgreement;
    public static String bloodServiceExpiredTips;
    public static String accompanyServiceButton;

    /**
     * Non-null while a permission dialog is held, which blocks showPermissionDialog from opening
     * another until cancelPermissionDialog runs.
     */
    private static PermissionDialog mPermissionDialog;
    /**
     * Shared loading dialog used by every showLoadingDialog overload until cancelLoadingDialog
     * sets it back to null.
     */
    private static ProgressDialog m_dlgLoading;
    /**
     * Bound to the main looper, so the runnables posted from showToast run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A soft reference, so the cached Toast can be reclaimed under memory pressure; showToast then
     * creates a new one when get() returns null.
     */
    private static SoftReference<Toast> wrToast = null;
    /**
     * Lock that keeps the check, rebuild and show of the cached toast together.
     */
    private static Object synObj = new Object();

    /**
     * A failing dismiss is swallowed so the field is still cleared. The next showLoadingDialog
     * therefore builds a fresh dialog with its own context, cancelability and listener, instead of
     * only retitling the old one.
     */
    public static synchronized void cancelLoadingDialog() {
        if (m_dlgLoading != null) {
            try {
                m_dlgLoading.dismiss();
            } catch (Exception ignore) {

            }
            m_dlgLoading = null;
        }
    }

    /**
     * Does nothing when no dialog is held; otherwise it cancels the dialog and forgets it so a
     * later showPermissionDialog can open a new one.
     */
    public static void cancelPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }

    /**
     * Creates the Toast with Toast.makeText, stores it in the soft reference and lets refreshToast
     * swap in the custom layout. Any exception is only printed, so no toast appears for that call.
     */
    @SuppressLint("ShowToast")
    private static void newToast(Context context, String strTitle, String strMessage, int duration) {
        try {
            Toast toast = Toast.makeText(context, strMessage, duration);

            wrToast = new SoftReference<>(
                    toast);

            refreshToast(context, strTitle, strMessage, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates dialog_toast again on every call and installs it on the cached Toast, centred and
     * with the given duration. Callers reach it only after setting or checking wrToast, because it
     * dereferences the reference without a null check.
     */
    private static void refreshToast(Context context, String strTitle, String strMessage, int duration) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_toast, null);
        TextView text = (TextView) layout.findViewById(R.id.tvMessage);
        text.setText(strMessage);
        TextView tvServiceTitle = (TextView) layout.findViewById(R.id.tvServiceTitle);
        // A null or empty title hides the title view instead of leaving a blank line above the
        // message.
        if (!TextUtils.isEmpty(strTitle)) {
            tvServiceTitle.setText(strTitle);
        } else {
            tvServiceTitle.setVisibility(View.GONE);
        }

        wrToast.get().setView(layout);
        wrToast.get().setGravity(Gravity.CENTER, 0, 0);
        wrToast.get().setDuration(duration);
    }

    /**
     * Opens the privacy policy when isPrivate is true, or else the user agreement, in
     * WebViewActivity with the matching Chinese heading. Once privatePolicy is cached, both URLs
     * are used directly with no request.
     */
    public static void requestPlatConfig(final Context context, final boolean isPrivate) {
        if (privatePolicy != null) {
            if (isPrivate) {
                WebViewActivity.launch(context, "隐私政策", privatePolicy);
            } else {
                WebViewActivity.launch(context, "用户协议", userServiceAgreement);
            }
            return;
        }
        // The empty cancel listener means that cancelling the loader does not stop the request, so
        // the page still opens if a successful response arrives later.
        showLoadingDialog(context, R.string.waiting, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        MainThreadResponseHandler onResponse = new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                cancelLoadingDialog();
                showToast(context, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    SafeJSONObject success = new SafeJSONObject(result);
                    // A response without success true, or without a data object, just closes the
                    // loader and opens nothing; no toast is shown for that case.
                    if (success.optBoolean("success")) {
                        JSONObject object = success.optJSONObject("data");
                        if (object != null) {
                            privatePolicy = object.optString("privacy_policy");
                            userServiceAgreement = object.optString("user_service_agreement");

                            if (isPrivate) {
                                WebViewActivity.launch(context, "隐私政策", privatePolicy);
                            } else {
                                WebViewActivity.launch(context, "用户协议", userServiceAgreement);
                            }
                        }
                    }

                } catch (JSONException e) {
                    showToast(context, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Runs after the launch as well as after a parse failure, so the loader closes
                    // on every success-path outcome.
                    cancelLoadingDialog();
                }
            }
        };
        HttpManager.request(ApiUrls.platConfig, onResponse, new RequestBody().toString(), false);
    }

    /**
     * Fills the shared contact layout from the cached accompanyService fields without any request,
     * so whatever they hold is shown as is. Cancel closes the dialog, and the call button dials
     * accompanyServiceMobile as it reads at click time.
     */
    public static void showAccompanyServiceDialog(final Context context) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_contact_service, null, false);
        final TextView tvServicePhoneNum = contentView.findViewById(R.id.tvServicePhoneNum);
        TextView tvServiceDesc = contentView.findViewById(R.id.tvServiceDesc);
        final TextView tvCallNow = (TextView) contentView.findViewById(R.id.tvCallNow);
        tvServicePhoneNum.setText(accompanyServiceMobile);
        tvServiceDesc.setText(accompanyServiceDesc);
        tvCallNow.setText(accompanyServiceButton);
        tvServicePhoneNum.getPaint().setFakeBoldText(true);
        final CustomDialog dialog = new CustomDialog(context, contentView);
        dialog.show();
        contentView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        tvCallNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.callPhone(context,accompanyServiceMobile);
            }
        });
    }

    /**
     * Alert with an empty title; see the seven-argument form for how it is built.
     */
    public static AlertDialog showAlertDialog(Context context, String content) {
        return showAlertDialog(context, content, "");
    }

    /**
     * Single-button base dialog with no listener, no cancel button and no extra button.
     */
    public static BaseDialog showBaseDialog(Context context, String title, String content, String okButtonText) {
        return showBaseDialog(context, title, content, okButtonText, null, null, null);
    }

    public static BaseDialog showBaseDialog(Context context, String title, String content, String okButtonText, DialogInterface.OnClickListener onOkListener) {
        return showBaseDialog(context, title, content, okButtonText, onOkListener, null, null);
    }

    public static BaseDialog showBaseDialog(Context context, String title, String content, String okButtonText, DialogInterface.OnClickListener onOkListener, String cancelButtonText, DialogInterface.OnClickListener onCancelListener) {
        return showBaseDialog(context, title, content, okButtonText, onOkListener, cancelButtonText, onCancelListener, null, null);
    }

    /**
     * Shows the expiry tips in an alert, and fetches the blood-sugar service config first when no
     * tips are cached. A successful fetch also caches contactMobile and contactDesc, so
     * showContactServiceDialog can skip its own request when both come back non-empty.
     */
    public static void showBloodServiceExpiredDialog(final Context context) {
        if (CommonUtils.isEmpty(bloodServiceExpiredTips)) {
            showLoadingDialog(context, R.string.waiting);
            MainThreadResponseHandler handler = new MainThreadResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String s) {
                    cancelLoadingDialog();
                    // The null checks guard the toast only; showToast returns early on a null
                    // context anyway.
                    if (context != null) {
                        showToast(context, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        SafeJSONObject success = new SafeJSONObject(result);
                        if (success.optBoolean("success") && success.optJSONObject("data") != null) {
                            JSONObject data = success.optJSONObject("data");
                            contactMobile = data.optString("blood_sugar_service_cs_mobile");
                            contactDesc = data.optString("blood_sugar_service_cs_description");
                            bloodServiceExpiredTips = data.optString("blood_sugar_expired_tips");
                            // The alert is shown from the response callback, after the values are
                            // cached, so a later call takes the cached branch below.
                            showAlertDialog(context, bloodServiceExpiredTips);
                        } else {
                            if (context != null) {
                                showToast(context, R.string.time_out, Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (JSONException e) {
                        if (context != null) {
                            showToast(context, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    } finally {
                        // Closes the loader on success, on a bad response and on a parse failure
                        // alike.
                        cancelLoadingDialog();
                    }
                }
            };
            HttpManager.request(ApiUrls.bloodSugarServiceConfig, handler, new RequestBody().toString(), true);
        } else {
            showAlertDialog(context, bloodServiceExpiredTips);
        }
    }

    /**
     * Shows the customer-service dialog at once. When the cached phone or description is empty, it
     * requests the config and fills the two text views when the response arrives, so the dialog
     * can appear blank at first. A failed request leaves them empty and shows no message.
     */
    public static void showContactServiceDialog(final Context context) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_contact_service, null, false);
        final TextView tvServicePhoneNum = contentView.findViewById(R.id.tvServicePhoneNum);
        TextView tvServiceDesc = contentView.findViewById(R.id.tvServiceDesc);
        if (CommonUtils.isEmpty(contactMobile) || CommonUtils.isEmpty(contactDesc)) {
            MainThreadResponseHandler handler = new MainThreadResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String s) {
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        SafeJSONObject success = new SafeJSONObject(result);
                        if (success.optBoolean("success") && success.optJSONObject("data") != null) {
                            JSONObject data = success.optJSONObject("data");
                            contactMobile = data.optString("blood_sugar_service_cs_mobile");
                            // The description is read from the key
                            // app_blood_sugar_service_cs_description, which differs from the key
                            // read in showBloodServiceExpiredDialog, so the value cached in
                            // contactDesc depends on which method fetched it last.
                            contactDesc = data.optString("app_blood_sugar_service_cs_description");
                            bloodServiceExpiredTips = data.optString("blood_sugar_expired_tips");
                            tvServicePhoneNum.setText(contactMobile);
                            tvServiceDesc.setText(contactDesc);
                        }
                    } catch (JSONException e) {
                    }
                }
            };
            HttpManager.request(ApiUrls.bloodSugarServiceConfig, handler, new RequestBody().toString(), true);
        } else {
            tvServicePhoneNum.setText(contactMobile);
            tvServiceDesc.setText(contactDesc);
        }

        tvServicePhoneNum.getPaint().setFakeBoldText(true);
        final CustomDialog dialog = new CustomDialog(context, contentView);
        dialog.show();
        contentView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        contentView.findViewById(R.id.tvCallNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads contactMobile when tapped, so once the background request has finished,
                // the number it fetched is dialled.
                CommonUtils.callPhone(context, contactMobile);
            }
        });
    }

    /**
     * A null context returns null before the string resource lookup; otherwise it uses the
     * cancelable form whose cancel clears the shared dialog.
     */
    public static ProgressDialog showLoadingDialog(Context context, int title) {
        if (context == null)
            return null;
        return showLoadingDialog(context, context.getString(title));
    }

    /**
     * Only the first call shows anything. Later calls, even with a different title or content, are
     * ignored until cancelPermissionDialog clears the field.
     */
    public static void showPermissionDialog(Context context, String title, String content) {
        if (mPermissionDialog == null) {
            mPermissionDialog = new PermissionDialog(context, title, content);
            mPermissionDialog.show();
        }

    }

    /**
     * Shows a consent dialog that cannot be cancelled, so only the agree or deny button closes it.
     * Each button cancels the dialog before calling its listener, and that listener is called
     * without a null check. The statement text is built by appending plain text and two clickable
     * spans in order.
     */
    public static void showPrivacyDialog(final Context context, final View.OnClickListener onAgreeListener,
                                         final View.OnClickListener onDenyListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null, false);
        CustomDialog dialog = new CustomDialog(context, dialogView);
        dialog.setCancelable(false);
        TextView tvAgree = (TextView) dialogView.findViewById(R.id.tvAgree);
        TextView tvDeny = (TextView) dialogView.findViewById(R.id.tvDeny);
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                onAgreeListener.onClick(view);
            }
        });
        tvDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                onDenyListener.onClick(view);
            }
        });
        // The view this returns is used as the statement TextView that all the text below is
        // appended to.
        TextView tvStatement = (TextView) AccountHelpersKt.setBoldAndFindView(dialogView.<TextView>findViewById(R.id.tvTitle), true,
                dialogView, R.id.statement);
        tvStatement.append("感谢您使用乐康APP，在您使用本软件过程中，我们可能会对您的部分个人信息进行收集、使用和共享。请您仔细阅读");
        SpannableString serviceAgreement = new SpannableString("《用户协议》");

        // Tapping the agreement span opens the user agreement through requestPlatConfig, fetching
        // the config first if the URL is not cached.
        SpanUtils.setClickSpan(serviceAgreement, context.getResources().getColor(R.color.main), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPlatConfig(context, false);
            }
        });
        tvStatement.append(serviceAgreement);
        tvStatement.append("与");
        SpannableString privatePolicy = new SpannableString("《隐私政策》");

        SpanUtils.setClickSpan(privatePolicy, context.getResources().getColor(R.color.main), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPlatConfig(context, true);
            }
        });
        tvStatement.append(privatePolicy);
        tvStatement.append("，并确定完全了解我们对您个人信息的处理规则。如您同意《服务协议》与《隐私政策》，请点击“同意”开始使用乐康，我们会尽全力保护您的个人信息安全。");
        // Without LinkMovementMethod the two spans would be drawn in the main colour but would not
        // react to taps.
        tvStatement.setMovementMethod(LinkMovementMethod.getInstance());
        // Width is the screen width minus 50dp. For example, a 1080px screen at density 3 gives
        // 1080 - 150 = 930px; height wraps the content.
        dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels
                - CommonUtils.dp2px(context, 50), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Share dialog with no menu entries and no listeners passed in.
     */
    public static ShareDialog showShareDialog(Context context) {
        return showShareDialog(context, null, null, null);
    }

    public static void showToast(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }

        // A resId of 0 gives an empty message instead of a resource lookup, which would throw for
        // id 0.
        showToast(context, "", resId == 0 ? "" : context.getString(resId), duration);
    }

    /**
     * A titled toast from two string resources; a titleId of 0 gives no title.
     */
    public static void showToast(Context context, int titleId, int resId, int duration) {
        if (context == null) {
            return;
        }

        showToast(context, titleId == 0 ? "" : context.getString(titleId), resId == 0 ? "" : context.getString(resId), duration);
    }

    // 显示更新对话框，处理升级逻辑
    public static UpdateDialog showUpdateDialog(Context context, String title, String content, boolean force,
                                                String positive, DialogInterface.OnClickListener positiveListener) {
        // Update dialog with no negative button text and no negative listener.
        return showUpdateDialog(context, title, content, force, positive, positiveListener, null, null);
    }

    /**
     * Alert with an empty button text and no listeners.
     */
    public static AlertDialog showAlertDialog(Context context, String content, String title) {
        return showAlertDialog(context, content, title, "");
    }

    // 显示加载对话框，点击返回键等可取消
    public static ProgressDialog showLoadingDialog(Context context, String title) {
        // Cancelling clears the shared reference so that the next call creates a new dialog.
        return showLoadingDialog(context, title, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                // 取消对话框
                cancelLoadingDialog();
            }
        });
    }

    // 显示加载对话框， cancelEnable 点击菜单键， 屏幕返回键， 其他地方是否都可以退出对话框
    public static ProgressDialog showLoadingDialog(Context context, String title, boolean cancelEnable) {
        // Same as the form above, but the caller chooses whether back and outside touches can
        // cancel.
        return showLoadingDialog(context, title, cancelEnable, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                // 取消对话框
                cancelLoadingDialog();
            }
        });
    }

    // 弹出分享菜单
    public static ShareDialog showShareDialog(Context context, String[] shareMenu,
                                              DialogInterface.OnClickListener menuClickListener, DialogInterface.OnClickListener cancelClickListener) {
        // The dialog is returned after show so the caller can dismiss it later.
        ShareDialog dialog = new ShareDialog(context, shareMenu, menuClickListener, cancelClickListener);
        dialog.show();
        return dialog;
    }

    /**
     * Untitled toast, so refreshToast hides the title view.
     */
    public static void showToast(Context context, String content, int duration) {
        showToast(context, "", content, duration);
    }

    // 显示更新对话框，处理升级逻辑
    public static UpdateDialog showUpdateDialog(Context context, String title, String content, boolean force,
                                                String positive, DialogInterface.OnClickListener positiveListener, String negative,
                                                DialogInterface.OnClickListener negativeListener) {
        // The dialog is configured fully before show, and it is returned so the caller can close
        // it.
        UpdateDialog dialog = new UpdateDialog(context);
        dialog.setMandatory(force);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setPositive(positive, positiveListener);
        dialog.setNegative(negative, negativeListener);

        dialog.show();
        return dialog;
    }

    public static AlertDialog showAlertDialog(Context context, String content, String title, String button) {
        return showAlertDialog(context, content, title, button, null);
    }

    /**
     * Returns null without showing anything when content is null or when the context is a
     * finishing BaseActivity, so callers must accept a null result. The dialog is never cancelable
     * by back or outside touch, so one of its buttons has to close it.
     */
    public static BaseDialog showBaseDialog(Context context, String title, String content, String okText, DialogInterface.OnClickListener onOkClickListener, String cancelText, DialogInterface.OnClickListener onCancelClickListener, String extraText, DialogInterface.OnClickListener onExtraClickListener) {
        if (content == null)
            return null;

        if (context instanceof BaseActivity && ((BaseActivity) context).isFinishing()) {
            return null;
        }
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setPositive(okText);
        dialog.setNegative(cancelText);
        dialog.setPositiveListener(onOkClickListener);
        dialog.setNegativeListener(onCancelClickListener);
        dialog.setCancelable(false);
        dialog.setExtra(extraText);
        dialog.setExtraListener(onExtraClickListener);
        dialog.show();
        return dialog;
    }

    // 显示加载对话框， cancelEnable 点击菜单键， 屏幕返回键， 其他地方是否都可以退出对话框
    public static ProgressDialog showLoadingDialog(Context context, int title, boolean cancelEnable) {
        // A null context returns null before getString would be called on it.
        if (context == null)
            return null;
        return showLoadingDialog(context, context.getString(title), cancelEnable, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                // 取消对话框
                cancelLoadingDialog();
            }
        });
    }

    public static AlertDialog showAlertDialog(Context context, String content, String title, String button,
                                              DialogInterface.OnClickListener onCancelListener) {
        return showAlertDialog(context, content, title, button, onCancelListener, "");
    }

    // 显示加载对话框， cancelEnable 点击菜单键， 屏幕返回键， 其他地方是否都可以退出对话框 点击加载取消的回调函数
    public static ProgressDialog showLoadingDialog(Context context, int title, boolean cancelEnable,
                                                   DialogInterface.OnCancelListener cancelListener) {
        // Resolves the string resource and passes the caller's own cancel listener through
        // unchanged.
        if (context == null)
            return null;
        return showLoadingDialog(context, context.getString(title), cancelEnable, cancelListener);
    }

    public static AlertDialog showAlertDialog(Context context, String content, String title, String button,
                                              DialogInterface.OnClickListener onCancelListener, String cancelButton) {
        return showAlertDialog(context, content, title, button, onCancelListener, cancelButton, null);
    }

    public static AlertDialog showAlertDialog(Context context, String content, String title, String button,
                                              DialogInterface.OnClickListener onOkListener, String cancelButton,
                                              DialogInterface.OnClickListener onCancelListener) {
        // Unlike showBaseDialog, this checks only for a null context, not for a finishing
        // activity.
        if (context == null)
            return null;

        AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setPositive(button, onOkListener);
        dialog.setNegative(cancelButton, onCancelListener);
        dialog.show();

        // The width is fixed at 250dp, for example 750px at density 3.
        dialog.getWindow().setLayout(CommonUtils.dp2px(context, 250), WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    // 显示加载对话框， cancelEnable 点击菜单键， 屏幕返回键， 其他地方是否都可以退出对话框
    public static ProgressDialog showLoadingDialog(Context context, String title, boolean cancelEnable,
                                                   DialogInterface.OnCancelListener listener) {
        // When a loading dialog already exists, only its title changes; the cancelEnable and
        // listener passed here are ignored. For example, calling (a, "x", false, l1) and then (b,
        // "y", true, l2) shows the first dialog retitled "y" and still not cancelable.
        if (context == null)
            return null;
        if (m_dlgLoading == null) {
            m_dlgLoading = new ProgressDialog(context, title);
            m_dlgLoading.setCancelable(cancelEnable);
            m_dlgLoading.setOnCancelListener(listener);
        } else {
            m_dlgLoading.setTitle(title);
        }

        // A failing show is only printed, and the shared dialog is still returned and kept in the
        // field.
        try {
            if (m_dlgLoading != null) {
                m_dlgLoading.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_dlgLoading;
    }

    /**
     * A null context returns at once. The runnable handed to ThreadUtils.execute only posts to the
     * main-looper handler, so the toast is built and shown on the main thread whatever thread
     * calls this. The cached Toast is reused while its soft reference holds, and a newer message
     * replaces the older message's view.
     */
    public static void showToast(final Context context, final String strTitle, final String strMessage, final int duration) {
        if (context == null) {
            return;
        }

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // 切换到主线程显示 Toast
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (synObj) {
                            if (wrToast != null) {
                                if (wrToast.get() != null) {
                                    refreshToast(context, strTitle, strMessage, duration);
                                } else {
                                    newToast(context, strTitle, strMessage, duration);
                                }
                            } else {
                                newToast(context, strTitle, strMessage, duration);
                            }

                            // The reference is read again because newToast may have failed and
                            // left an empty or cleared reference.
                            if (wrToast.get() != null) {
                                wrToast.get().show();
                            }
                        }
                    }
                });

            }
        });

    }
}
