package com.calrolio.zhitaixin.user.ui.base.vm

import android.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import retrofit2.HttpException

/**
 * Coroutine exception handler that sends failures to callbacks on the main thread. Exceptions of
 * type HttpException go to httpError when it is set; all others go to handler.
 */
class BaseCoroutinesException(private val handler: (Throwable) -> Unit = {},
                              private var httpError: ((Throwable) -> Unit)? = null)
    : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler{
    private fun netError(e: Throwable) {
        // If httpError is null, only the trace text is built and no callback runs.
        httpError?.invoke(e) ?: e.stackTrace()
    }
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Handlers always run on the main thread
        if (!isMainThread()) {
            HANDLER.post {
                // runCatching stops a throwing callback from crashing the main looper.
                runCatching {
                    if (exception is HttpException) netError(exception) else handler(exception)
                }
            }
        } else {
            runCatching {
                if (exception is HttpException) netError(exception) else handler(exception)
            }
        }
        exception.stackTrace()
    }

    companion object{
        val exceptionContext: BaseCoroutinesException =
            BaseCoroutinesException({ handleException(it) })

        private fun handleException(e: Throwable) {
            Log.e("BaseCor Exception", e.stackTrace())
        }
    }
}
