/*
 * Shows a bottom-anchored, full-width sheet with two share actions, refresh, floating and cancel.
 * Without menuItems all actions stay visible and share info is fetched from ApiUrls.SHARE_INFO at
 * once; with menuItems only the actions whose IDs appear are shown. Share taps go through
 * checkShare, which uses the isLoading flag and the title field to decide whether to wait for a
 * running fetch, start one, or share immediately. requestShareInfo fills title, desc, image and
 * url from the response and then shares when a platform was passed in.
 */
package com.calrolio.zhitaixin.user.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

public class ShareDialog extends Dialog {

	private String title, desc, image, url;
	private boolean isLoading = false;

	public ShareDialog(Context context) {
		this(context, null, null, null);
	}

	public ShareDialog(Context context, String[] menuItems, DialogInterface.OnClickListener onRefreshClick, DialogInterface.OnClickListener onFloatingClick) {
		super(context, R.style.share_dialog_style);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null, false);
		setContentView(view);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams attr = dialogWindow.getAttributes();
		attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(attr);
		// Together with the MATCH_PARENT width, a minimum width equal to the screen's pixel width
		// makes the sheet span the display.
		dialogWindow.getDecorView().setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		TextView tvShareWeChat = (TextView) view.findViewById(R.id.tvShareWeChat);
		TextView tvShareMoment = (TextView) view.findViewById(R.id.tvMoment);
		TextView tvRefresh = (TextView) view.findViewById(R.id.tvRefresh);
		TextView tvFloating = (TextView) view.findViewById(R.id.tvFloating);
		// When menuItems is given, every action is hidden first and each recognised ID shows one
		// again; unknown IDs are ignored, repeated IDs change nothing, and the cancel row is never
		// hidden.
		if (menuItems != null) {
			tvShareWeChat.setVisibility(View.GONE);
			tvShareMoment.setVisibility(View.GONE);
			tvRefresh.setVisibility(View.GONE);
			tvFloating.setVisibility(View.GONE);
			for (String menuID : menuItems) {
				if (menuID.equals("menuItem:share:appMessage")) {
					tvShareWeChat.setVisibility(View.VISIBLE);
				} else if (menuID.equals("menuItem:share:timeline")) {
					tvShareMoment.setVisibility(View.VISIBLE);
				} else if (menuID.equals("menuItem:refresh")) {
					tvRefresh.setVisibility(View.VISIBLE);
				} else if (menuID.equals("menuItem:floating")) {
					tvFloating.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// The platform is null here, so this fetch only stores the share fields and shares
			// nothing.
			requestShareInfo(context, null);
		}
		tvShareWeChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkShare("menuItem:share:appMessage");
			}
		});
		tvShareMoment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkShare("menuItem:share:timeline");
			}
		});
		tvRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Refresh and floating callbacks receive this dialog and 0 as the which argument;
				// with a null listener the tap does nothing and the sheet stays open.
				if (onRefreshClick != null) {
					onRefreshClick.onClick(ShareDialog.this, 0);
				}
			}
		});
		tvFloating.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onFloatingClick != null) {
					onFloatingClick.onClick(ShareDialog.this, 0);
				}
			}
		});
		view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setWechatInfo(String title, String description, String url, String thumbnailUrl) {
		this.title = title;
		this.desc = description;
		this.image = thumbnailUrl;
		this.url = url;
	}

	/**
	 * Unlike setWechatInfo, this leaves desc as it was.
	 */
	public void setMomentInfo(String title, String url, String thumbnailUrl) {
		this.title = title;
		this.image = thumbnailUrl;
		this.url = url;
	}

	private void checkShare(String platform) {
		// While a fetch is running, a cancelable waiting dialog is shown, and the share happens
		// only when the user cancels it and a title has arrived by then. With no title yet, a
		// fetch is started with the platform so it shares on success; otherwise it shares right
		// away.
		if (isLoading) {
			DialogUtils.showLoadingDialog(getContext(), R.string.waiting, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (!TextUtils.isEmpty(title)) {
						share(platform);
					}
				}
			});
		} else {
			if (CommonUtils.isEmpty(title)) {
				isLoading = true;
				DialogUtils.showLoadingDialog(getContext(), R.string.waiting, true);
				requestShareInfo(getContext(), platform);
			} else {
				share(platform);
			}
		}
	}

	private void share(String platform) {

	}

	/**
	 * Sets isLoading before the request and clears it, along with the waiting dialog, in every
	 * outcome. The fields change only when success is true and data is present; a parse error or a
	 * failed request shows the time_out toast and leaves them as they were.
	 */
	private void requestShareInfo(final Context context, final String platform) {
		isLoading = true;
		HttpManager.request(ApiUrls.SHARE_INFO, new MainThreadResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new SafeJSONObject(response);
					if (object.optBoolean("success")) {
						object = object.optJSONObject("data");
						if (object != null) {
							title = object.optString("share_title");
							desc = object.optString("share_desc");
							image = object.optString("share_img_url");
							url = object.optString("share_url");
							if (platform != null) {
								share(platform);
							}
						}
					}
				} catch (JSONException e) {
					DialogUtils.showToast(context, R.string.time_out, Toast.LENGTH_SHORT);
					e.printStackTrace();
				} finally {
					DialogUtils.cancelLoadingDialog();
					isLoading = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String errMsg) {
				DialogUtils.cancelLoadingDialog();
				DialogUtils.showToast(context, R.string.time_out, Toast.LENGTH_SHORT);
				isLoading = false;
			}
		}, new RequestBody().toString(), true);
	}
}
