/*
 * Installs a global RxJava error handler that logs and drops network failures RxJava could not
 * deliver, and forwards every other error to the current thread's uncaught-exception handler.
 * accept unwraps the wrapper exception. isNetworkUndeliverable then tries a message marker, a
 * cause-chain walk for socket-level exceptions and a walk for an OkHttp cancellation, in that
 * order.
 */
package com.white.light.valvora.rx

import io.reactivex.rxjava3.exceptions.UndeliverableException as HighlightedNetworkException
import android.content.Context
import io.reactivex.rxjava3.functions.Consumer
import logging.ErrorLogger
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import startup.InitTask

/**
 * 设置全局错误处理：忽略无法投递的网络错误，其余交给当前线程的未捕获异常处理器
 */
class RxInitTask: InitTask {
    override fun dependencies(): List<Class<out InitTask>> {
        return emptyList()
    }

    override fun run(context: Context) {
        RxJavaPlugins.setErrorHandler(object : Consumer<Throwable> {

            override fun accept(throwable: Throwable) {
                val actual =
                    if (throwable is HighlightedNetworkException
                        && throwable.cause != null
                    ) {
                        // Re-read with a fallback because cause can't be smart-cast; the null
                        // check above makes this the cause itself.
                        throwable.cause ?: throwable
                    } else {
                        throwable
                    }
                // Only wrapped errors are dropped: a bare SocketException reaching the handler is
                // still forwarded, though it matches the network checks.
                val swallow =
                    throwable is HighlightedNetworkException
                            && isNetworkUndeliverable(actual)
                if (swallow) {
                    ErrorLogger.log(
                        "Ignore undeliverable network error: ",
                        actual.message,
                        "RxUndeliverableGuard"
                    )
                    return
                }
                val thread = Thread.currentThread()
                val handler = thread.uncaughtExceptionHandler
                // With no handler installed, the error is rethrown from this callback wrapped in a
                // RuntimeException.
                if (handler == null) throw RuntimeException(actual)
                handler.uncaughtException(thread, actual)
            }
        })
    }

    private fun isNetworkUndeliverable(throwable: Throwable): Boolean {
        val message = throwable.message.orEmpty()
        val looksLikeWrappedNetwork =
            "NetworkFailure[EXCEPTION]" in message
        if (looksLikeWrappedNetwork) return true
        return hasStrongNetworkCause(throwable)
                || isOkHttpCanceled(throwable)
    }

    /**
     * Walks from the given throwable down its cause chain. ConnectException is a SocketException
     * and SocketTimeoutException is an InterruptedIOException, so the last two types cover the
     * first three.
     */
    private fun hasStrongNetworkCause(throwable: Throwable?): Boolean {
        var current = throwable
        while (current != null) {
            if (current is java.net.ConnectException
                || current is java.net.SocketTimeoutException
                || current is java.net.UnknownHostException
                || current is java.net.SocketException
                || current is java.io.InterruptedIOException
            ) {
                return true
            }
            current = current.cause
        }
        return false
    }

    /**
     * Matches a link whose message is "Canceled" in any case and that comes from OkHttp.
     * IOException("canceled") thrown inside an okhttp3 class matches; the same message from app
     * code does not.
     */
    private fun isOkHttpCanceled(throwable: Throwable?): Boolean {
        var current = throwable
        while (current != null) {
            val msg = current.message.orEmpty()
            if (msg.equals("Canceled", ignoreCase = true)
                && isOkHttpRelated(current)
            ) {
                return true
            }
            current = current.cause
        }
        return false
    }

    /**
     * True when the class, or any frame of its stack trace, lies in the okhttp3 package.
     */
    private fun isOkHttpRelated(t: Throwable): Boolean {
        if (t.javaClass.name.startsWith("okhttp3.")) return true
        val frames = t.stackTrace
        return frames.any { it.className.startsWith("okhttp3.") }
    }

    override fun waitOnMainThread() = false

    override fun runOnUIThread() = false

    override fun timeout() = 5000L
}
