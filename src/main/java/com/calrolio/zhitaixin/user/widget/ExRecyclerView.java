/*
 * RecyclerView that takes over gestures moving more vertically than horizontally, comparing each
 * move with the previous event's position kept in lastTouchX and lastTouchY.
 */
package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 纵向滑动时拦截触摸事件
 */
public class ExRecyclerView extends RecyclerView {
    public float lastTouchX;
    public float lastTouchY;

    public ExRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        lastTouchX = 0;
        lastTouchY = 0;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        boolean intercepted = false;
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Down goes to super so RecyclerView starts tracking the touch, but its result is
                // dropped and down is never intercepted.
                super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float distanceX = x - lastTouchX;
                float distanceY = y - lastTouchY;
                // A step of 3 across and 8 down is intercepted; equal distances are not.
                intercepted = Math.abs(distanceX) < Math.abs(distanceY);
                break;
            case MotionEvent.ACTION_UP:
                intercepted = false;
                break;
            default:
                break;
        }
        // Stored for every action so the first move is measured from the press point.
        lastTouchX = x;
        lastTouchY = y;
        return intercepted;
    }
}
