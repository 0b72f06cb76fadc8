/*
 * Base task with a name, a cancelable flag, a queue and a next-run time, which starts at -1L.
 */
package app.taskrunner

abstract class Task(
        val name: String,
        val cancelable: Boolean
) {

    var queue: TaskQueue? = null

    var nextExecuteNs: Long = -1L

    abstract fun runOnce(): Long

    final override fun toString(): String = name
}
