/*
 * Wraps a lambda as a cancelable task that runs it and returns -1L.
 */
package app.taskrunner

class FunctionTask(name: String, val block: () -> Unit) : Task(name, true) {
    // 重写 runOnce 方法
    override fun runOnce(): Long {
        block()
        return -1L
    }
}
