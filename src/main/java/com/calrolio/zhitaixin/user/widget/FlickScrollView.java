package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * The scroll container of a post's detail and of the followed-posts page. A nested scroller, so a
 * pull-to-refresh layout around it sees its flings and over-scrolls.
 */
public class FlickScrollView extends NestedScrollView {
    public FlickScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
