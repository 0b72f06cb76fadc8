/*
 * Runs when a spinner animation ends with a non-zero duration and clears M0. If b is 0 and D0 is
 * neither None nor marked by e or d, it sets the state to None and stops. Otherwise it copies D0
 * into the vice state whenever E0 differs.
 */
package refresh.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import ha.b_2;

public final class RefreshAnimEndListener extends AnimatorListenerAdapter {

    public final SmartRefreshLayout layout;

    public RefreshAnimEndListener(SmartRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (animation != null && animation.getDuration() == 0) {
            return;
        }
        layout.M0 = null;
        if (layout.b == 0) {
            b_2 state = layout.D0;
            if (state != b_2.None && !state.e && !state.d) {
                layout.C(b_2.None);
                return;
            }
        }
        b_2 state = layout.D0;
        if (state != layout.E0) {
            layout.setViceState(state);
        }
    }
}
