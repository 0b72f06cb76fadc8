/*
 * NumberPicker subclass that reaches the platform's private selection-divider fields through
 * reflection to recolour or resize the divider line. Any reflection failure is swallowed, and the
 * picker keeps its default divider.
 */
package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class YNumberPicker extends NumberPicker {

    public YNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setDisplayedValues(String[] displayedValues) {
        super.setDisplayedValues(displayedValues);
        // Each call to setDisplayedValues also sets the divider to colour int 0, which is fully
        // transparent, hiding the line.
        setDividerColor(0);
    }


    // 修改选中线
    public void setDividerColor(int color) {
        try {
            java.lang.reflect.Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            selectionDivider.set(this, new ColorDrawable(color));
        } catch (Exception e) {
        }
    }


    /**
     * h is written straight into the pixel field; no invalidate is issued, so the change shows at
     * the next redraw.
     */
    public void setDividerHeight(int h) {
        try {
            Field pickerFields = NumberPicker.class.getDeclaredField("mSelectionDividerHeight");
            pickerFields.setAccessible(true);
            pickerFields.set(this, h);
        } catch (Exception e) {
        }
    }
}
