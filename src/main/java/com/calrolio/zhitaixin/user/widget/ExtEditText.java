package com.calrolio.zhitaixin.user.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that reports taps on its compound drawables: 0 left, 1 top, 2 right, 3 bottom (the
 * order of getCompoundDrawables).
 */
public class ExtEditText extends AppCompatEditText {
    private OnDrawableClickListener onDrawableClickListener;

    public ExtEditText(Context context) {
        super(context);
    }

    public ExtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawableClickListener(OnDrawableClickListener listener) {
        this.onDrawableClickListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onDrawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            float x = event.getX(), y = event.getY();
            int pos = -1;
            if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
                pos = 0;
            } else if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                pos = 2;
            } else if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height()) {
                pos = 1;
            } else if (drawables[3] != null && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
                pos = 3;
            }
            if (pos != -1) {
                onDrawableClickListener.onClick(pos);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnDrawableClickListener {
        void onClick(int pos);
    }
}
