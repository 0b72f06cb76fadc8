/*
 * Horizontal ruler where dragging or flinging changes an integer tick count, currentValue, which
 * stays between 0 and maxValue. Touch moves and Scroller fling frames both add pixel deltas to
 * scrollOffset. applyScrollOffset turns each whole tickSpacing into one step of currentValue and
 * keeps the remainder, and settleScroll rounds the leftover to the nearest tick when a drag or
 * fling ends. onDraw lays ticks out from the view's centre, shifted by scrollOffset, then draws
 * the fixed centre index line. Value changes reach the listener as a float chosen by precision.
 */
package com.calrolio.zhitaixin.user.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

/**
 * 可左右滑动选值的刻度尺
 */

public class RulerView extends View {

    /**
     * Pixel drag not yet turned into whole ticks; after applyScrollOffset it stays strictly
     * between -tickSpacing and tickSpacing, and a positive offset means the finger moved left,
     * toward higher values.
     */
    public int scrollOffset = 0;
    public int currentValue = 50;
    /**
     * Last x seen, in touch coordinates during a drag and in Scroller coordinates during a fling;
     * settleScroll zeroes it because each fling starts at x 0.
     */
    public int lastTouchX;
    public OnValueChangeListener valueChangeListener; // 值改变监听
    /**
     * maxValue: 最大刻度数
     * precision 2: 每个刻度表示0.5，标签为整数
     * precision 10: 每个刻度表示scale，标签保留一位小数
     */
    public int maxValue = 100;
    public int precision = 2;

    /**
     * 比例因子，getValue()返回currentValue * scale
     * currentValue始终是整数刻度数
     */
    public float scale = 1;
    /**
     * Recorded in onLayout and read by onDraw for centring and the index line, so both are 0
     * before the first layout.
     */
    public int viewWidth, viewHeight;
    /**
     * Field initializers run after View's constructor has stored the context, so getContext()
     * already works here.
     */
    public final Scroller scroller = new Scroller(getContext());
    public VelocityTracker velocityTracker; // 速度测量跟踪器，用于惯性滑动
    public final int minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
    public final int longTickLength = CommonUtils.dp2px(getContext(), 27); // 有文字的大刻度线长度
    public final int shortTickLength = CommonUtils.dp2px(getContext(), 17); // 小刻度线长度
    public final int longTickOffset = CommonUtils.dp2px(getContext(), 8.5f);
    public final int shortTickOffset = CommonUtils.dp2px(getContext(), 13.5f);
    public final int tickSpacing = CommonUtils.dp2px(getContext(), 7.5f); // 两个刻度线距离
    public final float strokeWidth = CommonUtils.dp2px(getContext(), 1); // 刻度线宽度
    /**
     * 13sp converted to pixels, with 0.5 added for rounding.
     */
    public final float textSize = 13 * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f;
    public final int textBottomMargin = CommonUtils.dp2px(getContext(), 10);


    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 改变值
     * scrollOffset累积到某个刻度后，改变刻度绘制，但不执行滚动
     */
    public final void applyScrollOffset() {
        // Integer division truncates toward zero: with tickSpacing 15 px, an offset of 40 gives 2
        // ticks and leaves 10, and -40 gives -2 and leaves -10.
        int ticks = scrollOffset / tickSpacing;
        if (Math.abs(ticks) > 0) {
            currentValue += ticks;
            scrollOffset -= ticks * tickSpacing;
            // 超出范围时重置scrollOffset
            if (currentValue <= 0 || currentValue > maxValue) {
                // Reaching exactly 0 also counts as the edge: the value pins to 0 or maxValue, the
                // leftover offset is dropped and any running fling stops so it cannot keep pushing
                // past the end.
                currentValue = (currentValue <= 0) ? 0 : maxValue;
                scrollOffset = 0;
                scroller.forceFinished(true);
            }
            notifyValueChange();
        }
        // Redraws even when no whole tick has passed, so the sub-tick offset still slides the
        // ticks smoothly.
        postInvalidate();
    }


    public final void settleScroll() {
        // Math.round rounds half up: with tickSpacing 15, a leftover of 10 adds 1 tick, 7 adds 0,
        // and -10 adds -1.
        int rounded = Math.round(scrollOffset / (float) tickSpacing);
        currentValue += rounded;
        currentValue = currentValue > 0 ? currentValue : 0;
        currentValue = currentValue > maxValue ? maxValue : currentValue;
        lastTouchX = 0;
        scrollOffset = 0;
        // Notifies on every settle, including a zero step, so the listener can receive the same
        // value more than once.
        notifyValueChange();
        postInvalidate();
    }


    /**
     * 精度不能更改
     */
    public final void notifyValueChange() {
        // precision 10 reports currentValue * scale and precision 2 reports half the tick count,
        // so 37 ticks becomes 18.5; any other precision reports nothing.
        if (valueChangeListener != null) {
            if (precision == 10)
                valueChangeListener.onValueChange(currentValue * scale);
            if (precision == 2)
                valueChangeListener.onValueChange((float) currentValue / 2);
        }
    }



    @SuppressLint("DrawAllocation")
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // 距中心的刻度数
        int index = 0;

        // 刻度
        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);

        // 文本
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.white_trans_90));
        textPaint.setTextSize(textSize);

        // Each loop step draws the tick index places right and left of centre; drawCount grows by
        // two spacings per step against a bound of four widths, so about 2 * viewWidth /
        // tickSpacing + 1 steps run, which is more than enough to reach both edges.
        int tickWidth = tickSpacing * 2;
        int tickOffset = viewWidth / 2;
        // Shadows the field with four times the width; only the loop bound uses it, and the edge
        // checks below read this.viewWidth.
        final int viewWidth = this.viewWidth * 4;
        int drawCount = 0;
        float textWidth_ = Layout.getDesiredWidth("0", textPaint);
        // 从中心向两侧逐个绘制刻度
        while (drawCount <= viewWidth) {
            String text = String.valueOf(currentValue + index);
            int numberWidth = text.length();
            // x of the centre tick; a positive scrollOffset shifts every tick left.
            int offsetRight = tickOffset - scrollOffset;

            // 右侧绘制
            if (offsetRight + index * tickSpacing + getPaddingRight() < this.viewWidth) {
                int v = currentValue + index;

                // 长刻度
                if (v % precision == 0 || v % precision == 5) {
                    // Ticks past maxValue are skipped, so the ruler visibly ends at the top value.
                    if (v <= maxValue) {
                        paint.setColor(getResources().getColor(R.color.white));
                        canvas.drawLine(offsetRight + index * tickSpacing, getPaddingTop() + longTickOffset,
                                offsetRight + index * tickSpacing, longTickOffset + longTickLength, paint);


                        // 文字
                        if (precision == 2) {
                            // Two ticks make one labelled unit, so tick 38 is labelled 19.
                            String value = String.valueOf((currentValue + index) / 2);
                            float textWidth = textWidth_;
                            textWidth = currentValue + index < 20 ? textWidth * 1 : textWidth * 2; // 一位数按一个字符宽度居中，否则按两个
                            // The baseline sits one "0" width above the bottom edge.
                            canvas.drawText(value, offsetRight + index * tickSpacing - textWidth / 2,
                                    getHeight() - textWidth_, textPaint);
                        } else if (precision == 10) {
                            if ((currentValue + index) % precision != 5) {
                                // The label is the scaled value rounded to one decimal, centred by
                                // the digit count of the raw tick number, not of the label text.
                                String value = String.valueOf(CommonUtils.round((currentValue + index) * scale, 1));
                                canvas.drawText(value, offsetRight + index * tickSpacing - textWidth_ * numberWidth / 2,
                                        getHeight() - textBottomMargin, textPaint);
                            }
                        }
                    }
                }

                // 小刻度
                else {
                    if (v <= maxValue) {
                        paint.setColor(getResources().getColor(R.color.white_trans_60));
                        canvas.drawLine(offsetRight + index * tickSpacing, getPaddingTop() + shortTickOffset,
                                offsetRight + index * tickSpacing, shortTickOffset + shortTickLength, paint);
                    }
                }
            }

            // 左侧绘制
            if (tickOffset - scrollOffset - index * tickSpacing > getPaddingLeft()) {
                int v = currentValue - index;

                // 长刻度
                if (v % precision == 0 || v % precision == 5) {
                    // Both branches check v >= 0 because a negative v can land in either one: -2 %
                    // 2 is 0, while -1 % 2 is -1.
                    if (v >= 0) {
                        paint.setColor(getResources().getColor(R.color.white));
                        canvas.drawLine(offsetRight - index * tickSpacing, getPaddingTop() + longTickOffset,
                                offsetRight - index * tickSpacing, longTickOffset + longTickLength, paint);

                        // 文字
                        if (precision == 10) {
                            if ((currentValue - index) % precision != 5) {
                                String value = String.valueOf(CommonUtils.round((currentValue - index) * scale, 1));
                                canvas.drawText(value, offsetRight - index * tickSpacing - textWidth_ * String.valueOf(currentValue - index).length() / 2,
                                        getHeight() - textBottomMargin, textPaint);
                            }
                        } else if (precision == 2) {
                            String value = String.valueOf((currentValue - index) / 2);
                            float textWidth = textWidth_;
                            textWidth = currentValue - index < 20 ? textWidth * 1 : textWidth * 2; // 一位数按一个字符宽度居中，否则按两个
                            canvas.drawText(value, offsetRight - index * tickSpacing - textWidth / 2,
                                    getHeight() - textWidth_, textPaint);
                        }
                    }
                }

                // 小刻度
                else {
                    if (v >= 0) {
                        paint.setColor(getResources().getColor(R.color.white_trans_60));
                        canvas.drawLine(offsetRight - index * tickSpacing, getPaddingTop() + shortTickOffset,
                                offsetRight - index * tickSpacing, shortTickOffset + shortTickLength, paint);
                    }
                }
            }
            drawCount += tickWidth;
            index++;
        }
        canvas.restore();


        // The index line is drawn after the ticks so it sits on top, at the fixed centre and over
        // the full view height.
        int indexStrokeWidth = CommonUtils.dp2px(getContext(), 1.5f);
        canvas.save();
        Paint indexPaint = new Paint();
        indexPaint.setStrokeWidth(indexStrokeWidth);
        indexPaint.setColor(getResources().getColor(R.color.ruler_index_color));
        canvas.drawLine(this.viewWidth / 2, 0, this.viewWidth / 2, viewHeight, indexPaint);
        canvas.restore();
    }


    /**
     * 记录控件尺寸
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The sizes are captured on each layout pass so that onDraw always centres against the
        // current bounds.
        viewWidth = getWidth();
        viewHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }



    /**
     * 惯性滚动：滚动结束时对齐刻度，否则按滚动距离更新偏移
     */
    @Override
    public final void computeScroll() {
        super.computeScroll();
        // True while a fling runs; each invalidate triggered below calls computeScroll again for
        // the next frame.
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() == scroller.getFinalX()) {
                settleScroll();
            } else {
                int currentX = scroller.getCurrX();
                // Same sign rule as a drag: a rising Scroller x, from a rightward fling, makes the
                // offset negative and lowers the value.
                scrollOffset += lastTouchX - currentX;
                applyScrollOffset();
                lastTouchX = currentX;
            }
        }
    }


    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Applies to every event reaching this view, so a scrolling parent never takes over a
        // gesture that starts on the ruler.
        getParent().requestDisallowInterceptTouchEvent(true); // 禁止父View拦截
        boolean result = super.dispatchTouchEvent(ev);
        return result;
    }


    public float getValue() {
        return currentValue * scale;
    }


    /**
     * 处理手势
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so secondary-pointer events carry index bits and fall into the
        // default case.
        final int action = event.getAction(); // 触摸操作动作
        final int currX = (int) event.getX(); // 第一个触摸点的X坐标值

        // The tracker is created lazily and recycled on up or cancel, so each gesture gets a fresh
        // one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling and discards the leftover offset.
                scroller.forceFinished(true);
                lastTouchX = currX;
                scrollOffset = 0;
                lastTouchX = currX;
                return true;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true); // 拦截惯性滑动中的滑动事件
                // Example: moving the finger from x 200 to 170 adds 30 px, which is two ticks when
                // tickSpacing is 15.
                scrollOffset += lastTouchX - currX;
                applyScrollOffset();
                lastTouchX = currX;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settling runs before the fling starts, so the fling begins from a tick-aligned
                // value with scrollOffset and lastTouchX at 0.
                settleScroll();

                // 计算速度
                velocityTracker.computeCurrentVelocity(1000);
                float x = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;

                // 开始惯性滑动
                if (Math.abs(x) > minFlingVelocity) { // 允许惯性滑动
                    // The fling starts at x 0 with no x bounds; computeScroll turns its progress
                    // into offset, and the ruler ends stop it through applyScrollOffset.
                    scroller.fling(0, 0, (int) x, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                }

                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            default:
                lastTouchX = currX;
                return true;
        }
    }


    // 设置缩放比例
    public void setScale(float scale) {
        // The scale is only stored; labels and reported values change at the next draw or notify.
        this.scale = scale;
    }


    public void setValue(int value) {
        // Stores the tick count as given, without the 0..maxValue clamp that dragging applies.
        this.currentValue = value;
        notifyValueChange();
        postInvalidate();
    }


    public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }


    /**
     * 设置值，调用监听修改
     * 用于加减绘制
     */
    public void setValueToChange(int value) {
        // The step applies only if the result stays within 0..maxValue; with maxValue 100, a value
        // of 99 plus 2 is dropped entirely, not clamped.
        if (currentValue + value >= 0 && currentValue + value <= maxValue) {
            currentValue += value;
            notifyValueChange();
            postInvalidate();
        }
    }


    public interface OnValueChangeListener {
        void onValueChange(float value);
    }
}
