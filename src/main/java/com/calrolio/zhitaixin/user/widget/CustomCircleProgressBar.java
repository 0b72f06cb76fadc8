/*
 * Draws a ring progress indicator: a full circle in insideColor and, over it, an arc in
 * outsideColor starting at the top and sweeping clockwise in proportion to progress over
 * maxProgress. Colors, sizes and values come from XML attributes with defaults, the ring fills the
 * view's width, and the view measures itself from outsideRadius and progressWidth unless given an
 * exact size. setProgress clamps and redraws; the other setters only store.
 */
package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

public class CustomCircleProgressBar extends View {

    // 画笔
    public final Paint paint;

    // 圆环颜色
    public int insideColor;

    // 圆环进度颜色
    public int outsideColor;

    // 圆半径
    public float outsideRadius;

    // 当前进度
    public float progress;

    // 最大进度
    public int maxProgress;

    // 字体大小
    public float progressTextSize;

    // 字体颜色
    public int progressTextColor;

    // 圆环宽度
    public float progressWidth;

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Defaults are radius 60dp, text 14dp, ring width 10dp and progress 50 of 100.
        TypedArray mTypedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.CustomCircleProgressBar, 0, 0);

        // 获取自定义属性的值
        // 圆环进度颜色
        outsideColor = mTypedArray.getColor(
                R.styleable.CustomCircleProgressBar_cpbOutsideColor,
                getResources().getColor(R.color.colorPrimary));

        // 圆半径
        outsideRadius = mTypedArray.getDimension(R.styleable.CustomCircleProgressBar_cpbOutsideRadius,
                CommonUtils.dp2px(getContext(), 60));

        // 圆环颜色
        insideColor = mTypedArray.getColor(
                R.styleable.CustomCircleProgressBar_cpbInsideColor,
                getResources().getColor(R.color.colorPrimary));

        // 字体颜色
        progressTextColor = mTypedArray
                .getColor(R.styleable.CustomCircleProgressBar_cpbProgressTextColor,
                          getResources().getColor(R.color.colorPrimary));

        // 字体大小
        progressTextSize = mTypedArray.getDimension(R.styleable.CustomCircleProgressBar_cpbProgressTextSize,
                CommonUtils.dp2px(getContext(), 14));

        // 圆环宽度
        progressWidth = mTypedArray.getDimension(R.styleable.CustomCircleProgressBar_cpbCircleWidth,
                CommonUtils.dp2px(getContext(), 10));

        // 设置进度
        progress = mTypedArray.getFloat(R.styleable.CustomCircleProgressBar_cpbProgress, 50);

        // 设置最大进度
        maxProgress = mTypedArray.getInt(R.styleable.CustomCircleProgressBar_cpbMaxProgress, 100);

        mTypedArray.getInt(R.styleable.CustomCircleProgressBar_cpbDirection, 3);
        // Recycle only after every attribute has been read; the array must not be used afterwards.
        mTypedArray.recycle();

        paint = new Paint();
    }

    private String getProgressText() {
        // Whole percent, truncated: 33 of 200 gives 16.5, shown as 16%.
        return (int) (progress / maxProgress * 100) + "%";
    }

    public int getInsideColor() {
        return insideColor;
    }

    /**
     * Getters and setters for progress and maxProgress share the view's lock.
     */
    public synchronized int getMaxProgress() {
        return maxProgress;
    }

    public int getOutsideColor() {
        return outsideColor;
    }

    public float getOutsideRadius() {
        return outsideRadius;
    }

    public synchronized float getProgress() {
        return progress;
    }

    public int getProgressTextColor() {
        return progressTextColor;
    }

    public float getProgressTextSize() {
        return progressTextSize;
    }

    public float getProgressWidth() {
        return progressWidth;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画最内层的大圆环
        // 圆心的x坐标
        int centre = (int) (getWidth() * 0.5f);
        // 圆环的半径
        int radius = (int) (centre - progressWidth / 2);
        // 设置圆环的颜色
        paint.setColor(insideColor);
        // 设置空心
        paint.setStyle(Paint.Style.STROKE);
        // 设置圆环宽度
        paint.setStrokeWidth(progressWidth);
        // 消除锯齿
        paint.setAntiAlias(true);
        // Both centre coordinates come from the width, and the radius is pulled in by half the
        // stroke so the ring's outer edge touches the width: width 260 and stroke 20 give centre
        // 130 and radius 120.
        canvas.drawCircle(centre, centre, radius, paint);

        // 画圆弧 ，画圆环的进度
        float percentage = progress * 100.0f / maxProgress;
        // The sweep uses a truncated integer percent: progress 37.5 of 100 gives 37, then 360 * 37
        // / 100 = 133 degrees by integer division.
        int progressPercentage = (int) (percentage);
        // At 0 only the base ring is drawn.
        if (progress > 0) {
            // The paint keeps the stroke style and width set for the base ring; only the color
            // changes.
            paint.setColor(outsideColor);
            // 用于定义的圆弧的形状和大小的界限
            RectF oval = new RectF(centre - radius, centre - radius, centre + radius,
                    centre + radius);
            // 根据进度画圆弧
            canvas.drawArc(oval, 270, 360 * progressPercentage / 100, false, paint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        // 非精确模式时按半径和圆环宽度计算
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            // Any mode other than EXACTLY, including AT_MOST, uses the diameter plus one ring
            // width, 60dp * 2 + 10dp = 130dp with the defaults, whatever size the spec gives.
            int size = (int) (outsideRadius * 2 + progressWidth);
            width = size;
        }

        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            int size = (int) (outsideRadius * 2 + progressWidth);
            height = size;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * 设置内圆环颜色
     */
    public void setInsideColor(int insideColor) {
        this.insideColor = insideColor;
    }

    /**
     * 同步设置最大进度值
     */
    public synchronized void setMaxProgress(int maxProgress) {
        // Negative maximums become 0; the current progress is not reclamped and nothing is
        // redrawn.
        if (maxProgress < 0) {
            maxProgress = 0;
        }
        this.maxProgress = maxProgress;
    }

    /**
     * 设置圆环进度颜色
     */
    public void setOutsideColor(int outsideColor) {
        this.outsideColor = outsideColor;
    }

    /**
     * 设置圆半径
     */
    public void setOutsideRadius(float outsideRadius) {
        // Only onMeasure reads the radius, and no new layout is requested here.
        this.outsideRadius = outsideRadius;
    }

    /**
     * 同步设置当前进度值
     */
    public synchronized void setProgress(int progress) {
        // Negative values throw; values above maxProgress are cut to it, so 150 with a maximum of
        // 100 stores 100.
        if (progress < 0) {
            throw new IllegalArgumentException(
                    "progress should not be less than 0");
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        this.progress = progress;
        // 刷新UI界面
        invalidate();
    }

    /**
     * 设置进度文字颜色
     */
    public void setProgressTextColor(int progressTextColor) {
        this.progressTextColor = progressTextColor;
    }

    /**
     * 设置进度文字大小
     */
    public void setProgressTextSize(float progressTextSize) {
        this.progressTextSize = progressTextSize;
    }

    /**
     * 设置进度宽度
     */
    public void setProgressWidth(float progressWidth) {
        // Stored without a redraw; onDraw reads it for the stroke and the radius the next time the
        // view is drawn.
        this.progressWidth = progressWidth;
    }
}
