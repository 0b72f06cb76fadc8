// Stand-in for MPAndroidChart's LineDataSet (the library is not served by the registry): a line
// of entries with its colour and point circles.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /**
     * Only LINEAR exists here, while the library's Mode also has stepped and Bézier modes.
     */
    public enum Mode {
        LINEAR
    }

    private Mode mMode = Mode.LINEAR;
    private boolean mDashedLine = false;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private float mCircleRadius = Utils.convertDpToPixel(8f);
    private int mCircleColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void disableDashedLine() {
        mDashedLine = false;
    }

    public boolean isDashedLineEnabled() {
        return mDashedLine;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    /** Radius of the point circles, in dp. */
    public void setCircleRadius(float radiusDp) {
        mCircleRadius = Utils.convertDpToPixel(radiusDp);
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    @Override
    public int getCircleColor(int index) {
        // The index is ignored and every point gets the one colour, while the library's
        // LineDataSet picks the colour by index from its list of circle colours.
        return mCircleColor;
    }
}
