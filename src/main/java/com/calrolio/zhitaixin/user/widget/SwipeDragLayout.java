package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row whose last child (the content, drawn on top) can be dragged to the left to show the
 * child beneath it (a menu at the end, such as a delete button). Past half the menu's width it
 * stays open, otherwise it closes. setSwipeEnable(false) closes it and stops the drag.
 */
public class SwipeDragLayout extends FrameLayout {

    private boolean swipeEnable = true;
    private final int touchSlop;
    private float downX;
    private float startTranslation;
    private boolean dragging;

    public SwipeDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean enable) {
        swipeEnable = enable;
        if (!enable && getChildCount() > 1) {
            content().setTranslationX(0);
        }
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    private int menuWidth() {
        return getChildAt(0).getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable || getChildCount() < 2) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            startTranslation = content().getTranslationX();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable || getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = content().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = startTranslation + ev.getX() - downX;
                content().setTranslationX(Math.max(-menuWidth(), Math.min(0, x)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean open = -content().getTranslationX() > menuWidth() / 2f;
                content().animate().translationX(open ? -menuWidth() : 0).setDuration(150).start();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
