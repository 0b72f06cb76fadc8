package com.calrolio.zhitaixin.user.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.calrolio.zhitaixin.user.R;

/**
 * A full-width sheet at the bottom of the screen whose content is the given view.
 */
public class BottomCustomDialog extends Dialog {

    public BottomCustomDialog(Context context, View contentView) {
        super(context, R.style.share_dialog_style);
        setContentView(contentView);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
