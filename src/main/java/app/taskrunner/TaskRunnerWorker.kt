/*
 * Loops, pulling tasks from the runner under its lock and running them until nextTask returns
 * null, and logs start, finish and failure times at FINE level. When a task fails, the worker
 * hands itself back to the backend before rethrowing, so the runner keeps a worker.
 */
package app.taskrunner

import util.PasswordEncoder
import java.util.logging.Level

class TaskRunnerWorker(val runner: TaskRunner) : Runnable {
    override fun run() {
        while (true) {
            // 获取任务
            val task = synchronized(runner) { runner.nextTask() } ?: break // 如果没有任务则退出循环

            // Tasks handed out by nextTask must belong to a queue; a null queue throws here.
            val queue = task.queue!!
            val loggingEnabled = TaskRunner.logger.isLoggable(Level.FINE)
            val startNs = if (loggingEnabled) queue.runner.backend.nanoTime() else -1L

            if (loggingEnabled) {
                PasswordEncoder.log(task, queue, "starting") // 记录任务开始日志
            }

            try {
                TaskRunner.runTask(runner, task) // 执行任务
            } catch (e: Throwable) {
                try {
                    // 任务失败时重新调度本 worker，然后抛出异常
                    runner.backend.execute(this)
                    throw e
                } catch (failure: Throwable) {
                    if (loggingEnabled) {
                        val duration = queue.runner.backend.nanoTime() - startNs
                        PasswordEncoder.log(task, queue, "failed a run in ${PasswordEncoder.formatDuration(duration)}") // 记录任务失败日志
                    }
                    throw failure
                }
            }

            if (loggingEnabled) {
                val duration = queue.runner.backend.nanoTime() - startNs
                PasswordEncoder.log(task, queue, "finished run in ${PasswordEncoder.formatDuration(duration)}") // 记录任务完成日志
            }
        }
    }
}
