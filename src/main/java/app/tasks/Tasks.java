/*
 * Offers await, which blocks a worker thread until a Task finishes, and callAsync, which runs a
 * Callable on the shared background pool and returns its task. await checks for a finished task
 * first; otherwise it registers success and failure listeners that share one latch and waits on
 * it. callAsync returns a TaskCompletionSource-backed task to the caller immediately.
 */
package app.tasks;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import app.tasks.internal.AwaitHelper;
import app.tasks.internal.CallableRunnable;
import app.tasks.internal.FailureListener;
import app.tasks.internal.SuccessListener;
import app.tasks.internal.TaskImpl;

public final class Tasks {

    static {
        new AwaitHelper();
    }

    /**
     * 阻塞式等待任务完成
     *
     * @param task 需要等待完成的任务
     * @return 一个结果
     * @throws ExecutionException   任务失败
     * @throws InterruptedException 中断异常
     */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        // Blocking here would freeze the UI thread, so await refuses with IllegalStateException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("await must not be called on the UI thread");
        }
        if (task.isComplete()) {// 任务完成了
            if (!task.isSuccessful()) { // 失败
                // A failed task's exception becomes the cause of the ExecutionException.
                throw new ExecutionException(task.getException());
            }
            // 成功，返回结果
            return task.getResult();
        } else {// 任务还在运行
            // 当前线程阻塞式等待任务结束
            // 默认准备一个CompletionLatch
            AwaitHelper.CompletionLatch<TResult> completionLatch = new AwaitHelper.CompletionLatch<>();
            // 注册监听
            final TaskImpl<TResult> taskImpl = (TaskImpl<TResult>) task;
            TaskExecutors instance = TaskExecutors.instance;
            // Both listeners share the latch this thread then waits on. The cast above fails with
            // ClassCastException for any Task that is not a TaskImpl.
            taskImpl.addListener(new SuccessListener<>(instance.mainThreadExecutor, completionLatch));
            taskImpl.addListener(new FailureListener<>(instance.mainThreadExecutor, completionLatch));
            // 阻塞等待completionLatch
            completionLatch.latch.await();

            // Task state is read again once the wait ends.
            if (!task.isSuccessful()) {// 任务失败？
                throw new ExecutionException(task.getException());
            }
            return task.getResult();// 任务成功
        }
    }

    /**
     * 异步提交任务到{@link TaskExecutors#backgroundExecutor}并返回Task来监听异步任务执行情况
     *
     * @param callable 异步任务
     * @param <T>      任务结果类型
     * @return 便于监听任务执行情况
     */
    public static <T> TaskImpl<T> callAsync(Callable<T> callable) {
        ThreadPoolExecutor backgroundExecutor = TaskExecutors.instance.backgroundExecutor;
        final TaskCompletionSource<T> taskSource = new TaskCompletionSource<>();
        try {
            backgroundExecutor.execute(new CallableRunnable<>(taskSource, callable));
        } catch (Exception e) {
            // If the pool refuses the runnable, the returned task is already failed with that
            // exception instead of the exception reaching the caller.
            taskSource.trySetException(e);
        }
        return taskSource.task;
    }
}
