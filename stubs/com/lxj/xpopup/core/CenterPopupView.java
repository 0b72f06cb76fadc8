package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

/** Stand-in for XPopup (not served by the registry): a popup in the middle of the screen. */
public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
