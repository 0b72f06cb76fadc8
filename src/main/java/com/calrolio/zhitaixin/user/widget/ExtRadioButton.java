package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The radio button the tab and menu layouts inflate.
 */
public class ExtRadioButton extends AppCompatRadioButton {

    public ExtRadioButton(Context context) {
        super(context);
    }

    public ExtRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
