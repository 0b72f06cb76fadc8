package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for XPopup (not served by the registry): a popup view shown in a plain dialog. On the
 * first show it inflates its impl layout into itself and calls onCreate; dismiss closes the dialog.
 */
public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    private View popupImplView;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout shown inside the popup. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the impl layout is inflated. */
    protected void onCreate() {
    }

    /** The root view of the inflated impl layout. */
    public View getPopupImplView() {
        return popupImplView;
    }

    /** Where the dialog window sits on the screen (a Gravity value). */
    protected abstract int getGravity();

    public BasePopupView show() {
        if (dialog == null) {
            if (popupInfo == null) {
                popupInfo = new PopupInfo();
            }
            popupImplView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            addView(popupImplView);
            dialog = new Dialog(getContext());
            dialog.setContentView(this);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(getGravity());
            }
            onCreate();
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
