/*
 * Shows a dialog with a bold title and a content text from dialog_permission, pinned to the top of
 * the window. The setters change either text after construction.
 */
package com.calrolio.zhitaixin.user.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

public class PermissionDialog extends Dialog {

    private TextView mTvTitle;
    private TextView mTvContent;

    public PermissionDialog(Context context, String title, String content) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null, false);
        setContentView(view);
        mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
        mTvContent = (TextView) view.findViewById(R.id.tvContent);
        mTvTitle.getPaint().setFakeBoldText(true);

        mTvTitle.setText(title);
        mTvContent.setText(content);

        // Width is the screen width minus 32dp, for example 1080 - 96 = 984px at density 3, and
        // height wraps the content.
        getWindow().setGravity(Gravity.TOP);
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels - CommonUtils.dp2px(context, 32);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

}
