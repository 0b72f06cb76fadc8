// Stand-in for MPAndroidChart's ValueFormatter (the library is not served by the registry): turns
// an axis value into the label drawn beside the axis.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public abstract class ValueFormatter {

    public String getAxisLabel(float value, AxisBase axis) {
        return new DecimalFormat("0.#").format(value);
    }
}
