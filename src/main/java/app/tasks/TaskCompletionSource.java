/*
 * Completes its TaskImpl at most once. Whichever of trySetResult or trySetException runs first
 * under the task's lock wins, and later calls are ignored.
 */
package app.tasks;

import app.tasks.internal.TaskImpl;

/**
 * 管理任务的完成情况（成功或失败）
 */
public final class TaskCompletionSource<TResult> {
    /**
     * Created with the source and returned to callers, as Tasks.callAsync does.
     */
    public final TaskImpl<TResult> task = new TaskImpl<>();

    /** Sets the result of the task */
    public final void trySetResult(TResult result) {
        TaskImpl<TResult> task = this.task;
        synchronized (task.lock) {
            if (!task.completed) {
                task.completed = true;
                task.result = result;
                // Wakes every thread waiting on the lock, then calls notifyCompletion while the
                // lock is still held.
                task.lock.notifyAll();
                task.notifyCompletion();
            }
        }
    }

    /** Sets the error of the task */
    public final void trySetException(Exception exception) {
        TaskImpl<TResult> task = this.task;
        synchronized (task.lock) {
            if (!task.completed) {
                task.completed = true;
                task.exception = exception;
                task.lock.notifyAll();
                task.notifyCompletion();
            }
        }
    }
}
