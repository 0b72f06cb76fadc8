/*
 * Callback run once a Task finishes, receiving that Task to inspect.
 */
package app.tasks;

/**
 * 定义Task结束需要执行的后续操作
 */
public interface OnCompleteCallback<TResult> {
    void onComplete(Task<TResult> task);
}
