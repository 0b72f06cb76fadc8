package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The radio button the tab and menu layouts inflate.
 */
public class ExtRadioButton extends AppCompatRadioButton {

    private boolean toggleEnable = true;

    public ExtRadioButton(Context context) {
        super(context);
    }

    public ExtRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** While false, a tap does not check the button; its click listener still runs. */
    public void setToggleEnable(boolean toggleEnable) {
        this.toggleEnable = toggleEnable;
    }

    @Override
    public void toggle() {
        if (toggleEnable) {
            super.toggle();
        }
    }
}
