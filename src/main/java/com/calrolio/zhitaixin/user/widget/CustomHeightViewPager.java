/*
 * ViewPager whose height follows one chosen child view: setCurView stores the view and sets the
 * layout height to its measured height, and onMeasure measures that view with unlimited height and
 * forces the pager to exactly that height, or 0 when none is set.
 */
package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * 自定义动态高度Viewpager
 */

public class CustomHeightViewPager extends ViewPager {
    public View currentView;

    public CustomHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        if (currentView != null) {
            currentView.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = currentView.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setCurView(View view) {
        currentView = view;
        // A 0 spec means size 0 with mode UNSPECIFIED, so both dimensions are measured without
        // limits.
        view.measure(0, 0);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = view.getMeasuredHeight();
        setLayoutParams(params);
    }
}
