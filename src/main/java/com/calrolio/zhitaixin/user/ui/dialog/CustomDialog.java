package com.calrolio.zhitaixin.user.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.calrolio.zhitaixin.user.R;

/**
 * A centred dialog whose whole content is the given view.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View contentView) {
        super(context, R.style.base_dialog_style);
        setContentView(contentView);
    }
}
