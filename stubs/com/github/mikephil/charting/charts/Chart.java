// Stand-in for MPAndroidChart's Chart (the library is not served by the registry): the View that
// holds a chart's data, description and legend and draws them on its Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {

    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected boolean mTouchEnabled = true;
    protected float mDragDecelerationFrictionCoef = 0.9f;
    protected float mExtraLeftOffset, mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset;
    protected Highlight[] mIndicesToHighlight;
    protected Highlight mLastHighlighted;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** How much of a fling's speed is kept per frame, from 0 (stops at once) to below 1. */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    public void setExtraLeftOffset(float offsetDp) {
        mExtraLeftOffset = Utils.convertDpToPixel(offsetDp);
    }

    public void setExtraTopOffset(float offsetDp) {
        mExtraTopOffset = Utils.convertDpToPixel(offsetDp);
    }

    public void setExtraRightOffset(float offsetDp) {
        mExtraRightOffset = Utils.convertDpToPixel(offsetDp);
    }

    public void setExtraBottomOffset(float offsetDp) {
        mExtraBottomOffset = Utils.convertDpToPixel(offsetDp);
    }

    /** Highlights the given entries; null clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public void setLastHighlighted(Highlight highlight) {
        mLastHighlighted = highlight;
    }

    protected boolean isHighlighted(int dataSetIndex, int entryIndex) {
        if (mIndicesToHighlight == null) return false;
        for (Highlight h : mIndicesToHighlight) {
            if (h != null && h.getDataSetIndex() == dataSetIndex && h.getEntryIndex() == entryIndex) return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        float legendHeight = mLegend.isEnabled() ? mLegend.getTextSize() * 2f : 0f;
        RectF content = new RectF(getPaddingLeft() + mExtraLeftOffset, getPaddingTop() + mExtraTopOffset,
                getWidth() - getPaddingRight() - mExtraRightOffset,
                getHeight() - getPaddingBottom() - mExtraBottomOffset - legendHeight);
        drawChart(canvas, content);
        if (mLegend.isEnabled()) {
            drawLegend(canvas, content.left, content.bottom + legendHeight * 0.75f);
        }
        if (mDescription.isEnabled() && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextSize(mDescription.getTextSize());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), content.right - mDescription.getXOffset(), content.bottom, mTextPaint);
        }
    }

    /** One colour box and label per legend item, in a row. */
    private void drawLegend(Canvas canvas, float x, float baseline) {
        float box = mLegend.getTextSize();
        mTextPaint.setTextSize(mLegend.getTextSize());
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        int[] colors = legendColors();
        String[] labels = legendLabels();
        for (int i = 0; i < colors.length; i++) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(colors[i]);
            canvas.drawRect(x, baseline - box, x + box, baseline, mPaint);
            x += box * 1.5f;
            String label = labels[i] == null ? "" : labels[i];
            canvas.drawText(label, x, baseline, mTextPaint);
            x += mTextPaint.measureText(label) + box;
        }
    }

    protected abstract void drawChart(Canvas canvas, RectF content);

    protected abstract int[] legendColors();

    protected abstract String[] legendLabels();
}
