/*
 * Caps the layout's measured height at maxHeight while leaving smaller limits alone. A positive
 * maxHeight rewrites the parent's height spec before LinearLayout measures, and setMaxHeight
 * re-measures at once.
 */
package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical layout whose height never exceeds the cap set by setMaxHeight (0 = no cap).
 */
public class MaxHeightLayout extends LinearLayout {
    private int maxHeight;

    public MaxHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // An unbounded spec, or any limit above the cap, becomes "at most maxHeight". For
            // example, with a cap of 300, EXACTLY 500 becomes AT_MOST 300, while AT_MOST 200
            // passes through unchanged.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
