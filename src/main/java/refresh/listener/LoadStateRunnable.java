/*
 * Ends a load in two passes posted on B0. With retryCount 0 it settles the state: it clears a
 * leftover Loading in E0, or cancels M0 and changes state. If D0 is Loading and both y0 and z0
 * exist, it instead reposts itself after delayMillis and switches to LoadFinish. The second pass
 * gets a delay from y0.d, replays synthetic touch events when n or i0 is set, and posts a
 * LoadDelayTask with the computed offset.
 */
package refresh.listener;

import android.animation.ValueAnimator;
import android.view.MotionEvent;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import ha.b_2;

public final class LoadStateRunnable implements Runnable {

    public final boolean autoLoad;
    public final int delayMillis;
    public final boolean reversed;
    /**
     * Pass counter: 0 before the first run and 1 once the runnable has reposted itself, since only
     * the first pass increments it.
     */
    public int retryCount;
    public final SmartRefreshLayout layout;

    public LoadStateRunnable(SmartRefreshLayout layout, int delayMillis, boolean autoLoad, boolean reversed) {
        this.layout = layout;
        this.delayMillis = delayMillis;
        this.autoLoad = autoLoad;
        this.reversed = reversed;
        this.retryCount = 0;
    }

    // The first run finishes loading and reschedules itself; the second run resets touch state and posts the spinner reset.
    @Override
    public final void run() {
        if (retryCount == 0) {
            if (layout.D0 == b_2.None && layout.E0 == b_2.Loading) {
                layout.E0 = b_2.None;
            } else {
                ValueAnimator animator = layout.M0;
                b_2 state = layout.D0;
                if (animator != null && (state.d || state == b_2.LoadReleased) && state.b) {
                    animator.setDuration(0L);
                    layout.M0.cancel();
                    layout.M0 = null;
                    if (layout.C0.a(0) == null) {
                        layout.C(b_2.None);
                    } else {
                        layout.C(b_2.PullUpCanceled);
                    }
                } else {
                    // When the state is not Loading, or y0 or z0 is null, no second pass is
                    // scheduled and the run ends after the optional a(true).
                    if (state != b_2.Loading || layout.y0 == null || layout.z0 == null) {
                        if (autoLoad) {
                            layout.a(true);
                        }
                        return;
                    }
                    retryCount++;
                    layout.B0.postDelayed(this, delayMillis);
                    layout.C(b_2.LoadFinish);
                    return;
                }
            }
            if (autoLoad) {
                layout.a(true);
                return;
            }
            return;
        }
        int scrollMax = layout.y0.d(layout, reversed);
        // A y0.d result of Integer.MAX_VALUE stops the second pass, and no LoadDelayTask is
        // posted.
        if (scrollMax < Integer.MAX_VALUE) {
            // Example: with autoLoad and H true, b = -150, o0 = 100 and z0.a() true, offsetY =
            // -150 - max(-150, -100) = -50; in every other case offsetY equals b.
            int offsetY = (!autoLoad || !layout.H || layout.b >= 0 || !layout.z0.a()) ? layout.b : layout.b - Math.max(layout.b, -layout.o0);
            if (layout.n || layout.i0) {
                long currentTimeMillis = System.currentTimeMillis();
                if (layout.n) {
                    float scaleY = (layout.i = layout.k);
                    layout.d = layout.b - offsetY;
                    layout.n = false;
                    float touchOffset = layout.G ? offsetY : 0;
                    SmartRefreshLayout.t(layout, MotionEvent.obtain(currentTimeMillis, currentTimeMillis, 0, layout.j, scaleY + touchOffset + layout.a * 2, 0));
                    SmartRefreshLayout.u(layout, MotionEvent.obtain(currentTimeMillis, currentTimeMillis, 2, layout.j, layout.k + touchOffset, 0));
                }
                if (layout.i0) {
                    layout.h0 = 0;
                    SmartRefreshLayout.v(layout, MotionEvent.obtain(currentTimeMillis, currentTimeMillis, 1, layout.j, layout.k, 0));
                    layout.i0 = false;
                    layout.d = 0;
                }
            }
            // The task waits scrollMax milliseconds only while b is negative; otherwise it is
            // posted with no delay.
            layout.B0.postDelayed(new LoadDelayTask(this, offsetY), layout.b < 0 ? scrollMax : 0);
        }
    }
}
