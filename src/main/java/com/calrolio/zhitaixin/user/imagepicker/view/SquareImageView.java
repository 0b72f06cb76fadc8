/*
 * Image view that is always square, because it passes its width spec as the height spec too.
 */
package com.calrolio.zhitaixin.user.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 设置为宽高相等的正方形
 */
public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows the width: a 300px-wide cell becomes 300px tall, whatever the height
        // spec.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
