package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stands in for the old design library's AppBarLayout, which SmartRefreshLayout's kernel looks for
 * inside a CoordinatorLayout content (the app has none).
 */
public class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context) {
        super(context);
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }
}
