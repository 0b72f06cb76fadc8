// Stand-in for MPAndroidChart's PieDataSet (the library is not served by the registry): slices
// with their spacing and, for labels drawn outside the pie, the value line's look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {

    public enum ValuePosition {
        INSIDE_SLICE, OUTSIDE_SLICE
    }

    private float mSliceSpace = 0f;
    private ValuePosition mXValuePosition = ValuePosition.INSIDE_SLICE;
    private int mValueLineColor = Color.BLACK;
    private float mValueLinePart1OffsetPercentage = 75f;
    private float mValueLinePart1Length = 0.3f;
    private float mValueLinePart2Length = 0.4f;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    /** Gap between slices, in dp. */
    public void setSliceSpace(float spaceDp) {
        mSliceSpace = Utils.convertDpToPixel(spaceDp);
    }

    public void setXValuePosition(ValuePosition position) {
        mXValuePosition = position;
    }

    public void setValueLineColor(int color) {
        mValueLineColor = color;
    }

    /** Where the value line starts, in percent of the radius. */
    public void setValueLinePart1OffsetPercentage(float percent) {
        mValueLinePart1OffsetPercentage = percent;
    }

    /** Length of the line's radial part, as a fraction of the radius. */
    public void setValueLinePart1Length(float length) {
        mValueLinePart1Length = length;
    }

    /** Length of the line's horizontal part, as a fraction of the radius. */
    public void setValueLinePart2Length(float length) {
        mValueLinePart2Length = length;
    }

    @Override
    public float getSliceSpace() {
        return mSliceSpace;
    }

    @Override
    public ValuePosition getXValuePosition() {
        return mXValuePosition;
    }

    @Override
    public int getValueLineColor() {
        return mValueLineColor;
    }

    @Override
    public float getValueLinePart1OffsetPercentage() {
        return mValueLinePart1OffsetPercentage;
    }

    @Override
    public float getValueLinePart1Length() {
        return mValueLinePart1Length;
    }

    @Override
    public float getValueLinePart2Length() {
        return mValueLinePart2Length;
    }
}
