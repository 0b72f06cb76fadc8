/*
 * Second stage of a load's end, posted by LoadStateRunnable with the offset it computed. It either
 * gets an animator from C0.a with target 0 or -o0, or cancels M0 and resets through C0.b and C0.d.
 * It attaches LoadDelayAnimEndListener to the animator, or calls the listener at once with null.
 */
package refresh.listener;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import ha.b_2;

public final class LoadDelayTask implements Runnable {

    public final int offset;
    public final LoadStateRunnable owner;

    public LoadDelayTask(LoadStateRunnable owner, int offset) {
        this.owner = owner;
        this.offset = offset;
    }

    @Override
    public final void run() {
        ma.a_2 ouotListener = null;
        SmartRefreshLayout layout = owner.layout;
        // The listener from z0.e is fetched only when N is set and offset is negative; it gets one
        // update from a 0-to-0 animator, and when b is not above 0 a non-null result sends run
        // into the last branch.
        if (layout.N && offset < 0) {
            ouotListener = layout.z0.e(layout.b);
            if (ouotListener != null) {
                ouotListener.onAnimationUpdate(ValueAnimator.ofInt(0, 0));
            }
        }
        LoadDelayAnimEndListener listener = new LoadDelayAnimEndListener(this);
        Animator animator = null;
        if (layout.b > 0) {
            animator = layout.C0.a(0);
        } else if (ouotListener == null && layout.b != 0) {
            if (!owner.autoLoad || !layout.H) {
                animator = layout.C0.a(0);
            } else {
                // Example: with o0 = 100 and b = -150, b is below -100 so C0.a(-100) is requested;
                // with b = -80 the state goes straight to None.
                int bottomHeight = -layout.o0;
                if (layout.b < bottomHeight) {
                    animator = layout.C0.a(bottomHeight);
                } else {
                    layout.C(b_2.None);
                }
            }
        } else {
            ValueAnimator animator2 = layout.M0;
            if (animator2 != null) {
                animator2.setDuration(0L);
                layout.M0.cancel();
                layout.M0 = null;
            }
            layout.C0.b(0, false);
            layout.C0.d(b_2.None);
        }
        if (animator != null) {
            animator.addListener(listener);
        } else {
            listener.onAnimationEnd(null);
        }
    }
}
