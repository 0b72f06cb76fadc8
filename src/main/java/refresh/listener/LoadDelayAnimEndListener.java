/*
 * Finishes a delayed load when the animator chosen by LoadDelayTask ends, or is called at once
 * with null when there is none. It reads the layout through the task's owner and sets I0 to false.
 * It calls a(true) when autoLoad is set and moves a LoadFinish state to None. A zero-duration
 * animation is ignored.
 */
package refresh.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import ha.b_2;

public final class LoadDelayAnimEndListener extends AnimatorListenerAdapter {

    public final LoadDelayTask task;

    public LoadDelayAnimEndListener(LoadDelayTask task) {
        this.task = task;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (animation != null && animation.getDuration() == 0) {
            return;
        }
        LoadStateRunnable taskOwner = task.owner;
        SmartRefreshLayout layout = taskOwner.layout;
        layout.I0 = false;
        if (taskOwner.autoLoad) {
            layout.a(true);
        }
        if (layout.D0 == b_2.LoadFinish) {
            layout.C(b_2.None);
        }
    }
}
