/*
 * Forwards each animation frame by passing the animator's current value to C0.b with false. The
 * cast means the animator must produce Integer values, as one built with ValueAnimator.ofInt does.
 */
package refresh.listener;

import android.animation.ValueAnimator;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class RefreshAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final SmartRefreshLayout layout;

    public RefreshAnimUpdateListener(SmartRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        layout.C0.b((Integer) animation.getAnimatedValue(), false);
    }
}
