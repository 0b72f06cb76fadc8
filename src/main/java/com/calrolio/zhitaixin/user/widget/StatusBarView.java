/*
 * Blank view whose width comes from its parent and whose height matches the system status bar
 * height, read once from the platform dimension resource.
 */
package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {

    public final int statusBarHeight;

    /**
     * 用于填充状态栏
     */
    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, which gives a zero-height view.
        statusBarHeight = resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, so a layout_height set in XML has no effect.
        setMeasuredDimension(width, statusBarHeight);
    }
}
