package android.support.design.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stands in for the old design library's CoordinatorLayout, which SmartRefreshLayout's kernel
 * checks its content against (the app has none, so the check is always false).
 */
public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
