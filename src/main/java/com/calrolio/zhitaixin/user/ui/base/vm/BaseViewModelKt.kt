/*
 * Reflection and coroutine helpers: findVMKClass finds the BaseViewModel type given as a generic
 * argument in a class hierarchy, immediateLaunch starts coroutines with the shared handler, and
 * stackTrace formats throwables for logs.
 */
@file:JvmName("BaseViewModelKt")

package com.calrolio.zhitaixin.user.ui.base.vm

import java.lang.reflect.GenericSignatureFormatError
import java.lang.reflect.MalformedParameterizedTypeException
import java.lang.reflect.ParameterizedType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun <T> findVMKClass(javaClass: Class<*>): Class<T> {
    var tempClass: Class<*>? = null
    var clazz: Class<*>? = javaClass
    // Climbs superclasses until one's generic superclass names a BaseViewModel type; for example,
    // a class extending Base<LoginVM> yields LoginVM on the first step.
    while (tempClass == null && clazz != null) {
        tempClass = getInstancedGenericKClass(clazz)
        clazz = clazz.superclass
    }
    return tempClass as Class<T>
}

private fun getInstancedGenericKClass(clazz: Class<*>): Class<*>? {
    try {
        val type = clazz.genericSuperclass
        if (type is ParameterizedType) {
            val types = type.actualTypeArguments
            for (temp in types) {
                if (temp is Class<*>) {
                    if (BaseViewModel::class.java.isAssignableFrom(temp)) {
                        return temp
                    }
                } else if (temp is ParameterizedType) {
                    val rawType = temp.rawType
                    if (rawType is Class<*> && BaseViewModel::class.java.isAssignableFrom(rawType)) {
                        return rawType
                    }
                }
            }
        }
    } catch (e: GenericSignatureFormatError) {
        e.printStackTrace()
    } catch (e: TypeNotPresentException) {
        e.printStackTrace()
    } catch (e: MalformedParameterizedTypeException) {
        e.printStackTrace()
    }
    return null
}

fun CoroutineScope.immediateLaunch(exception: BaseCoroutinesException = BaseCoroutinesException.exceptionContext,
                                   block: suspend CoroutineScope.() -> Unit) =
        launch(exception,
               block = block)

/**
 * Builds the message line, then one line per frame as Class#method line; trimMargin strips the
 * indent and bar.
 */
fun Throwable.stackTrace(): String =
    ("\n    | $message" +
        "\n    | ${stackTrace.joinTo(StringBuilder(), "\n")
        {"${it.className}#${it.methodName} ${it.lineNumber}"}}" +
        "    \n").trimMargin()
