/*
 * Ends a refresh in two passes posted on B0, in the same way LoadStateRunnable handles a load. The
 * first pass, with retryCount 0, clears a leftover Refreshing in E0 or cancels M0 and changes
 * state. If D0 is Refreshing and x0 and z0 exist, it instead reposts itself after delayMillis and
 * switches to RefreshFinish. The second pass gets a bound from x0.d, replays synthetic touch
 * events if n or i0 is set, and then calls w with target 0 or resets through C0.
 */
package refresh.listener;

import android.animation.ValueAnimator;
import android.view.MotionEvent;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import ha.b_2;

public final class RefreshStateRunnable implements Runnable {

    public final int delayMillis;
    /**
     * A nullable Boolean: TRUE leads to a(true) on every first pass, FALSE to a(false) only when
     * the RefreshFinish branch runs, and null to neither.
     */
    public final Boolean success;
    public final boolean checkFlag;
    /**
     * Set to 1 by the first pass just before it reposts, which sends the next run into the else
     * branch.
     */
    public int retryCount;
    public final SmartRefreshLayout layout;

    public RefreshStateRunnable(SmartRefreshLayout layout, int delayMillis, Boolean success, boolean checkFlag) {
        this.layout = layout;
        this.delayMillis = delayMillis;
        this.success = success;
        this.checkFlag = checkFlag;
        this.retryCount = 0;
    }

    // The first run finishes the refresh and reschedules itself; the second run resets touch state and the spinner.
    @Override
    public final void run() {
        if (retryCount == 0) {
            if (layout.D0 == b_2.None && layout.E0 == b_2.Refreshing) {
                layout.E0 = b_2.None;
            } else {
                ValueAnimator animator = layout.M0;
                b_2 state = layout.D0;
                if (animator != null && state.a && (state.d || state == b_2.RefreshReleased)) {
                    animator.setDuration(0L);
                    layout.M0.cancel();
                    layout.M0 = null;
                    if (layout.C0.a(0) == null) {
                        layout.C(b_2.None);
                    } else {
                        layout.C(b_2.PullDownCanceled);
                    }
                } else if (state == b_2.Refreshing && layout.x0 != null && layout.z0 != null) {
                    retryCount++;
                    layout.B0.postDelayed(this, delayMillis);
                    layout.C(b_2.RefreshFinish);
                    if (success == Boolean.FALSE) {
                        layout.a(false);
                    }
                }
            }
            if (success == Boolean.TRUE) {
                layout.a(true);
            }
        } else {
            // This value both gates the second pass, since Integer.MAX_VALUE stops it, and is
            // passed to w as its second argument.
            int scrollMax = layout.x0.d(layout, checkFlag);
            if (scrollMax < Integer.MAX_VALUE) {
                if (layout.n || layout.i0) {
                    long time = System.currentTimeMillis();
                    if (layout.n) {
                        float scaleY = (layout.i = layout.k);
                        layout.d = 0;
                        layout.n = false;
                        // The down event sits 2 times a before the move event on the y axis, and
                        // both are shifted by b from the last y value k.
                        SmartRefreshLayout.q(layout, MotionEvent.obtain(time, time, 0, layout.j, scaleY + layout.b - layout.a * 2, 0));
                        SmartRefreshLayout.r(layout, MotionEvent.obtain(time, time, 2, layout.j, layout.k + layout.b, 0));
                    }
                    if (layout.i0) {
                        layout.h0 = 0;
                        SmartRefreshLayout.s(layout, MotionEvent.obtain(time, time, 1, layout.j, layout.k, 0));
                        layout.i0 = false;
                        layout.d = 0;
                    }
                }
                int b = layout.b;
                int i = layout.f;
                la.b_2 interpolator = layout.z;
                // The z0.e update listener is attached only when b is positive and O is set; a
                // negative b calls w without it, and a b of 0 skips w and resets C0 to 0 and None.
                if (b > 0) {
                    ValueAnimator animator = layout.w(0, scrollMax, i, interpolator);
                    ma.a_2 updateListener = null;
                    if (layout.O) {
                        updateListener = layout.z0.e(layout.b);
                    }
                    if (animator != null && updateListener != null) {
                        animator.addUpdateListener(updateListener);
                    }
                } else if (b < 0) {
                    layout.w(0, scrollMax, i, interpolator);
                } else {
                    SmartRefreshLayout.g_2 kernel = layout.C0;
                    kernel.b(0, false);
                    kernel.d(b_2.None);
                }
            }
        }
    }
}
