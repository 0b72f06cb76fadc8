/*
 * Builds an update prompt with a title, content, an optional negative button, a positive button
 * and a close icon that cancels the dialog. Callers fill it through the setters before showing it.
 * The buttons only forward taps to the listeners they were given, so dismissing is left to those
 * listeners. setMandatory removes the ways to cancel.
 */
package com.calrolio.zhitaixin.user.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

public class UpdateDialog extends Dialog {

	ImageView ivClose;
	TextView tvTitle, tvContent, tvNegative, tvPositive;

	public UpdateDialog(Context context) {
		super(context, R.style.base_dialog_style);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null, false);
		setContentView(view);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvContent = (TextView) view.findViewById(R.id.tvContent);
		tvNegative = (TextView) view.findViewById(R.id.tvNegative);
		tvPositive = (TextView) view.findViewById(R.id.tvPositive);
		ivClose = (ImageView) view.findViewById(R.id.ivClose);
		ivClose.setOnClickListener(new View.OnClickListener() {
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

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

	public void setNegative(String negative, final DialogInterface.OnClickListener listener) {
		// An empty or null label hides the negative button and gives the positive button 30 dp
		// side margins, converted to pixels, so it stands alone; no listener is attached in that
		// case.
		if (TextUtils.isEmpty(negative)) {
			tvNegative.setVisibility(View.GONE);
			ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvPositive.getLayoutParams();
			layoutParams.leftMargin = CommonUtils.dp2px(getContext(), 30);
			layoutParams.rightMargin = CommonUtils.dp2px(getContext(), 30);
		} else {
			tvNegative.setText(negative);
			tvNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onClick(UpdateDialog.this, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
		}
	}

	public void setPositive(String positive, final DialogInterface.OnClickListener listener) {
		tvPositive.setText(positive);
		// The listener is called without a null check, so it must be non-null.
		tvPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onClick(UpdateDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}

	public void setMandatory(boolean mandatory) {
		// Passing false makes the dialog cancelable again but does not show the close icon that an
		// earlier true hid.
		setCancelable(!mandatory);
		if (mandatory) {
			ivClose.setVisibility(View.GONE);
		}
	}
}
