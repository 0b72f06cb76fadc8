// Stand-in for MPAndroidChart's AxisBase (the library is not served by the registry): range,
// labels, lines and colours of one chart axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    protected ValueFormatter mAxisValueFormatter;
    protected int mGridColor = Color.GRAY;
    protected int mAxisLineColor = Color.GRAY;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    protected float mAxisMinimum = 0f;
    protected float mAxisMaximum = 0f;
    protected final List<Float> mLimitLines = new ArrayList<>();

    public void setValueFormatter(ValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    /** Number of labels; with force the labels are spread evenly from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    /** The range drawn: the custom bounds where set, else the data's bounds. */
    public float[] range(float dataMin, float dataMax) {
        // An empty or inverted range only moves the maximum to min + 1 here, while the library's
        // calculate widens a zero range by 1 on both sides.
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }

    /** Label values: evenly spread when forced, else on a rounded step inside the range. */
    public float[] labelValues(float min, float max) {
        if (mForceLabels) {
            float[] values = new float[mLabelCount];
            float step = (max - min) / (mLabelCount - 1);
            for (int i = 0; i < mLabelCount; i++) {
                values[i] = min + step * i;
            }
            return values;
        }
        // Unforced, the step is the raw step rounded up to a whole multiple of its power of ten (0
        // to 50, 6 labels: 8.33 gives 9, labels 0 to 45), where the library's renderer would step
        // by 10.
        double raw = (max - min) / mLabelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.ceil(raw / magnitude) * magnitude;
        List<Float> list = new ArrayList<>();
        for (double v = Math.ceil(min / step) * step; v <= max + 1e-6; v += step) {
            list.add((float) v);
        }
        float[] values = new float[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    public String label(float value) {
        ValueFormatter formatter = mAxisValueFormatter != null ? mAxisValueFormatter : new ValueFormatter() {
        };
        return formatter.getAxisLabel(value, this);
    }

    public int getGridColor() {
        return mGridColor;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }
}
