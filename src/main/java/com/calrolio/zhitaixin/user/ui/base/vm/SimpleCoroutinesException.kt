/*
 * Coroutine exception handler element. When it is put in a launch context, it receives that
 * coroutine's uncaught exceptions instead of the thread's default handler.
 */
package com.calrolio.zhitaixin.user.ui.base.vm

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SimpleCoroutinesException :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.stackTrace()
    }
}
