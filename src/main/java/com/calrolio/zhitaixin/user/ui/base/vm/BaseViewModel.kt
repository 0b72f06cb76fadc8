/*
 * Gives each view model one coroutine exception handler whose fallback calls the overridable
 * handleException, and launches work in viewModelScope through it.
 */
package com.calrolio.zhitaixin.user.ui.base.vm

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {
    // 统一的异常处理，为操作UI做准备，即刻切换线程
    open fun handleException(it: Throwable) {
        Log.e("BaseViewModel Exception", it.stackTrace())
    }

    val exceptionContext: BaseCoroutinesException = BaseCoroutinesException({ handleException(it) })

    fun immediateLaunch(exception: BaseCoroutinesException = exceptionContext,
                        block: suspend CoroutineScope.() -> Unit) =
        viewModelScope.launch(exception, block = block)

    /**
     * Waits delayTime milliseconds, 3000 by default, then runs task; clearing the view model
     * cancels viewModelScope, so a pending task is skipped.
     */
    fun delayLaunch(delayTime: Long = 3000, task: () -> Unit = {}) =
        viewModelScope.launch(exceptionContext) {
            delay(delayTime)
            task()
        }
}
