/*
 * Relative layout that is always square, because it measures its height with its width spec.
 */
package com.calrolio.zhitaixin.user.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 设置为宽高相等的正方形
 */
public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The real height spec is ignored, so the children are laid out in a square as wide as the
        // parent allows.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
