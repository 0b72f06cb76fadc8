/*
 * Helpers that move work onto the Android main thread. Code already there runs inline; other
 * threads post to one shared main-looper Handler, or launch on lifecycleScope for fragments and
 * activities.
 */
package com.calrolio.zhitaixin.user.ui.base.vm

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Created on first use. Runnables posted to it run on the main thread in queue order.
 */
val HANDLER: Handler by lazy {
    Handler(Looper.getMainLooper())
}

fun Thread.isMainThread(): Boolean {
    return this == Looper.getMainLooper().thread
}

fun runOnUiThread(runnable: Runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        runnable.run()
    } else {
        HANDLER.post(runnable)
    }
}

/**
 * Always posts, even from the main thread, so the runnable waits at least delayed milliseconds.
 */
fun runOnUiThreadDelayed(delayed: Long, runnable: Runnable) {
    HANDLER.postDelayed(runnable, delayed)
}

/**
 * runCatching swallows exceptions from obj on both paths, and the posted path has no lifecycle
 * binding.
 */
fun toAppMain(obj: () -> Unit) {
    if (isMainThread().not()) {
        HANDLER.post {
            runCatching {
                obj()
            }
        }
    } else {
        runCatching {
            obj()
        }
    }
}

fun isMainThread() = Looper.getMainLooper() == Looper.myLooper()

fun Fragment.toAppMain(obj: () -> Unit) {
    // lifecycleScope runs obj on the main thread but cancels when the lifecycle is destroyed, so
    // obj may never run.
    if (isMainThread().not()) {
        /**
         * 返回主线程
         * 并绑定生命周期
         */
        lifecycleScope.launch(SimpleCoroutinesException()) {
            obj()
        }
    } else {
        runCatching {
            obj()
        }
    }
}

fun ComponentActivity.toAppMain(obj: () -> Unit) {
    if (isMainThread().not()) {
        /**
         * 返回主线程
         * 并绑定生命周期
         */
        lifecycleScope.launch(SimpleCoroutinesException()) {
            obj()
        }
    } else {
        runCatching {
            obj()
        }
    }
}
