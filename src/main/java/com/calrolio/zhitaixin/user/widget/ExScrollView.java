package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that reports each scroll position change to its listener. */
public class ExScrollView extends ScrollView {

    private ScrollListener scrollViewListener;

    public ExScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollListener {
        void onScrollChanged(ExScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
