package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The outer scroll view of long pages; callers scroll it with scrollTo.
 */
public class FlickScrollView extends ScrollView {

    public FlickScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
