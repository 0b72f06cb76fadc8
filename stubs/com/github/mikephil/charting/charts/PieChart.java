// Stand-in for MPAndroidChart's PieChart (the library is not served by the registry): draws its
// slices, hole, values and entry labels on the Canvas; it turns with a drag and highlights a
// tapped slice.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues = false;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = Utils.convertDpToPixel(13f);
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTapEnabled = true;
    private boolean mDrawHole = true;
    private boolean mDrawEntryLabels = true;

    private float mCenterX, mCenterY, mRadius;
    private float mTouchStartAngle, mLastTouchAngle, mAngularVelocity;
    private long mLastTouchTime;
    private boolean mMoved;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Values are drawn as percentages of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** Radius of the hole, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    /** Entry label size, in dp. */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = Utils.convertDpToPixel(size);
    }

    /** Angle, in degrees clockwise from 3 o'clock, at which the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = ((angle % 360f) + 360f) % 360f;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    private float total(IPieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float v = set.getEntryForIndex(i).getValue();
            if (!Float.isNaN(v)) total += Math.abs(v);
        }
        return total;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        IPieDataSet set = mData.getDataSet();
        float total = total(set);
        boolean labelsOutside = mDrawEntryLabels && set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        mTextPaint.setTextSize(mEntryLabelTextSize);
        float widestLabel = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            if (label != null) widestLabel = Math.max(widestLabel, mTextPaint.measureText(label));
        }
        mCenterX = content.centerX();
        mCenterY = content.centerY();
        float half = Math.min(content.width(), content.height()) / 2f;
        // Outside labels need room: the two line parts, counted in quarters of the radius, and the
        // widest label beside them.
        mRadius = half * 0.9f;
        if (labelsOutside) {
            float lineFactor = set.getValueLinePart1OffsetPercentage() / 100f
                    + (set.getValueLinePart1Length() + set.getValueLinePart2Length()) / 4f;
            float byWidth = (content.width() / 2f - widestLabel - Utils.convertDpToPixel(4f)) / lineFactor;
            float byHeight = content.height() / 2f / (set.getValueLinePart1OffsetPercentage() / 100f + set.getValueLinePart1Length() / 4f)
                    - mEntryLabelTextSize;
            mRadius = Math.max(Utils.convertDpToPixel(20f), Math.min(mRadius, Math.min(byWidth, byHeight)));
        }
        if (total <= 0f) return;

        float shift = Utils.convertDpToPixel(6f);
        float angle = mRotationAngle;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float value = Float.isNaN(e.getValue()) ? 0f : Math.abs(e.getValue());
            float sweep = value / total * 360f;
            float r = isHighlighted(0, i) ? mRadius + shift : mRadius;
            float gap = set.getSliceSpace() > 0f ? (float) Math.toDegrees(set.getSliceSpace() / r) : 0f;
            if (sweep > gap) {
                mPaint.setColor(set.getColor(i));
                RectF oval = new RectF(mCenterX - r, mCenterY - r, mCenterX + r, mCenterY + r);
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, mPaint);
            }
            angle += sweep;
        }

        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(mCenterX, mCenterY, mRadius * mTransparentCircleRadiusPercent / 100f, mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(mCenterX, mCenterY, mRadius * mHoleRadiusPercent / 100f, mPaint);
        }

        angle = mRotationAngle;
        DecimalFormat format = new DecimalFormat("0.0");
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float value = Float.isNaN(e.getValue()) ? 0f : Math.abs(e.getValue());
            float sweep = value / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
            if (set.getValueTextSize() > 0f) {
                String text = mUsePercentValues ? format.format(value / total * 100f) + " %" : format.format(e.getValue());
                float r = mDrawHole ? mRadius * (1f + mHoleRadiusPercent / 100f) / 2f : mRadius * 0.7f;
                mTextPaint.setTextSize(set.getValueTextSize());
                mTextPaint.setColor(Color.WHITE);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, mCenterX + r * cos, mCenterY + r * sin, mTextPaint);
            }
            if (mDrawEntryLabels && e.getLabel() != null) {
                mTextPaint.setTextSize(mEntryLabelTextSize);
                mTextPaint.setColor(mEntryLabelColor);
                if (labelsOutside) {
                    float r0 = mRadius * set.getValueLinePart1OffsetPercentage() / 100f;
                    float r1 = r0 + mRadius * set.getValueLinePart1Length() / 4f;
                    float x1 = mCenterX + r1 * cos, y1 = mCenterY + r1 * sin;
                    float x2 = x1 + (cos >= 0 ? 1 : -1) * mRadius * set.getValueLinePart2Length() / 4f;
                    Path line = new Path();
                    line.moveTo(mCenterX + r0 * cos, mCenterY + r0 * sin);
                    line.lineTo(x1, y1);
                    line.lineTo(x2, y1);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
                    mPaint.setColor(set.getValueLineColor());
                    canvas.drawPath(line, mPaint);
                    mPaint.setStyle(Paint.Style.FILL);
                    mTextPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    float pad = (cos >= 0 ? 1 : -1) * Utils.convertDpToPixel(2f);
                    canvas.drawText(e.getLabel(), x2 + pad, y1 + mEntryLabelTextSize / 3f, mTextPaint);
                } else {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(e.getLabel(), mCenterX + mRadius * 0.6f * cos, mCenterY + mRadius * 0.6f * sin, mTextPaint);
                }
            }
            angle += sweep;
        }
    }

    /** Angle of a touch point, in degrees clockwise from 3 o'clock. */
    private float angleOf(float x, float y) {
        double a = Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX));
        return (float) ((a + 360d) % 360d);
    }

    /** Index of the slice under the given angle, or -1. */
    private int sliceAt(float touchAngle) {
        IPieDataSet set = mData.getDataSet();
        float total = total(set);
        if (total <= 0f) return -1;
        float rel = ((touchAngle - mRotationAngle) % 360f + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float v = set.getEntryForIndex(i).getValue();
            start += (Float.isNaN(v) ? 0f : Math.abs(v)) / total * 360f;
            if (rel < start) return i;
        }
        return -1;
    }

    private final Runnable mDecelerate = new Runnable() {
        @Override
        public void run() {
            mAngularVelocity *= mDragDecelerationFrictionCoef;
            if (Math.abs(mAngularVelocity) < 1f) return;
            setRotationAngle(mRotationAngle + mAngularVelocity / 60f);
            invalidate();
            postOnAnimation(this);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mDecelerate);
                mTouchStartAngle = angleOf(x, y) - mRotationAngle;
                mLastTouchAngle = angleOf(x, y);
                mLastTouchTime = event.getEventTime();
                mAngularVelocity = 0f;
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mRotationEnabled) {
                    float a = angleOf(x, y);
                    long dt = Math.max(1, event.getEventTime() - mLastTouchTime);
                    float delta = ((a - mLastTouchAngle + 540f) % 360f) - 180f;
                    if (Math.abs(delta) > 1f) mMoved = true;
                    mAngularVelocity = delta * 1000f / dt;
                    mLastTouchAngle = a;
                    mLastTouchTime = event.getEventTime();
                    setRotationAngle(a - mTouchStartAngle);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mMoved) {
                    if (mDragDecelerationFrictionCoef > 0f) postOnAnimation(mDecelerate);
                } else if (mHighlightPerTapEnabled) {
                    float dist = (float) Math.hypot(x - mCenterX, y - mCenterY);
                    int index = dist <= mRadius ? sliceAt(angleOf(x, y)) : -1;
                    Highlight h = index >= 0 && !isHighlighted(0, index) ? new Highlight(0, index) : null;
                    setLastHighlighted(h);
                    highlightValues(h == null ? null : new Highlight[]{h});
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected int[] legendColors() {
        IPieDataSet set = mData.getDataSet();
        int[] colors = new int[set.getEntryCount()];
        for (int i = 0; i < colors.length; i++) colors[i] = set.getColor(i);
        return colors;
    }

    @Override
    protected String[] legendLabels() {
        IPieDataSet set = mData.getDataSet();
        String[] labels = new String[set.getEntryCount()];
        for (int i = 0; i < labels.length; i++) labels[i] = set.getEntryForIndex(i).getLabel();
        return labels;
    }
}
