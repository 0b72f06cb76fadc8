/*
 * Holds the shared thread pool and main-thread executor used by Tasks, built in the static
 * instance from ExecutorSettings.DEFAULT.
 */
package app.tasks;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.tasks.internal.ExecutorSettings;

/**
 * 管理{@link app.tasks.internal.TaskImpl}回调执行线程池
 */
public final class TaskExecutors {

    /** Background executor used for running callables. */
    public final ThreadPoolExecutor backgroundExecutor;

    /** Main thread executor used for dispatching task listeners. */
    public final ExecutorSettings.MainThreadExecutor mainThreadExecutor;

    /** Singleton executors instance. */
    public static final TaskExecutors instance = new TaskExecutors();

    public TaskExecutors() {
        // Idle threads exit after one second. Because the queue is unbounded, extra work waits in
        // the queue instead of starting threads beyond the core size.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                ExecutorSettings.DEFAULT.corePoolSize,
                ExecutorSettings.DEFAULT.maxPoolSize,
                1L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets even core threads time out, so an idle pool can shrink to zero threads.
        executor.allowCoreThreadTimeOut(true);
        this.backgroundExecutor = executor;
        this.mainThreadExecutor = ExecutorSettings.DEFAULT.mainThreadExecutor;
    }

}
