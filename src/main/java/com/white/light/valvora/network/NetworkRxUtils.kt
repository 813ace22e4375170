package com.white.light.valvora.network

import com.white.light.valvora.network.ApiResult.ApiResultError
import com.white.light.valvora.network.ApiResult.ApiResultSuccess
import com.white.light.valvora.network.ApiResult.ApiResultSuccessWithNullData
import com.white.light.valvora.network.ApiResult.ApiResultUnAuthenticated
import ia.d_2
import ia.e_2
import ia.f_2
import ia.g_2
import ia.h_2
import X9.j_2
import tb.p_2
import kotlinx.coroutines.suspendCancellableCoroutine
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Suspends until the single emits, then resumes with its value or throws its error; cancelling the
 * coroutine disposes the subscription.
 */
suspend fun <T> f_2<T>.awaitSingle(): T {
    return suspendCancellableCoroutine { continuation ->
        var disposable: ea.a_2<T>? = null
        val observer = ea.a_2<T>(
            { value -> continuation.resume(value) },
            { error -> continuation.resumeWithException(error) }
        )
        // Subscribes before cancellation handling is registered, so a synchronous emission can
        // resume the continuation inside this call.
        a(observer)
        disposable = observer
        continuation.invokeOnCancellation { disposable?.dispose() }
    }
}

fun Throwable.toHttpError(): ApiResultError {
    return when (this) {
        is p_2 -> {
            val code = this.a
            // Reading the error body can itself throw; any failure leaves the body null rather
            // than replacing the HTTP error.
            val errorBody = runCatching { this.b?.c?.string() }.getOrNull()
            // Caps the body at 4096 characters so a large error page cannot flood the message; a
            // longer body keeps its first 4096 plus a marker.
            val bodySnippet = (errorBody ?: "").let { raw ->
                if (raw.length > 4096) raw.take(4096) + "...(truncated)" else raw
            }
            val msg = if (bodySnippet.isNotBlank()) {
                "HTTP错误: $code body=$bodySnippet"
            } else {
                "HTTP错误: $code"
            }
            // Keeps the original exception as the cause and passes the HTTP status code through;
            // the other branches carry a null code.
            ApiResultError(RuntimeException(msg, this), code)
        }
        is SocketTimeoutException -> ApiResultError(RuntimeException("连接超时:${message}"), null)
        is TimeoutException -> ApiResultError(RuntimeException("RX等待超时:${message}"), null)
        is ConnectException -> ApiResultError(RuntimeException("网络连接失败：${message}"), null)
        is UnknownHostException -> ApiResultError(RuntimeException("无法解析主机:${message}"), null)
        else -> ApiResultError(this, null)
    }
}

/**
 * Never signals an error downstream: success becomes ApiResultSuccess and every throwable becomes
 * an ApiResultError via toHttpError.
 */
fun <T : Any> j_2<T>.toSafeSingle(): f_2<ApiResult<T>> {
    // subscribe on the io scheduler, time out on the computation scheduler
    val timed = h_2(g_2(this, ra.a_2.b), ra.a_2.a)
    val mapped: j_2<ApiResult<T>> = d_2(timed) { data: T -> ApiResultSuccess(data) }
    return f_2(mapped) { throwable: Throwable -> throwable.toHttpError() }
}

fun <T : Any> j_2<T>.toSafeSingleAlt(): f_2<ApiResult<T>> {
    // subscribe on the io scheduler, time out on the computation scheduler
    val timed = h_2(g_2(this, ra.a_2.b), ra.a_2.a)
    // Same pipeline as toSafeSingle, but success is wrapped as ApiResultSuccessWithNullData so
    // observers accept it without the non-null data check.
    val mapped: j_2<ApiResult<T>> = d_2(timed) { data: T -> ApiResultSuccessWithNullData(data) }
    return f_2(mapped) { throwable: Throwable -> throwable.toHttpError() }
}

/**
 * The returned observer is the handle the caller must dispose; onSuccess may receive null only for
 * ApiResultSuccessWithNullData.
 */
fun <T> j_2<ApiResult<T>>.subscribeResult(onSuccess: (T?) -> Unit, onError: (Throwable) -> Unit): ea.a_2<ApiResult<T>> {
    val observed = e_2(this, W9.a_2.a())
    val observer = ea.a_2<ApiResult<T>>(
        ResultConsumer(onSuccess, onError),
        aa.a_2<Throwable> { throwable -> onError(throwable) }
    )
    observed.a(observer)
    return observer
}

/**
 * Unauthenticated results go to their own callback here, unlike subscribeResult, which routes them
 * to onError.
 */
fun <T> j_2<ApiResult<T>>.observeResult(scope: T1.e_2, onSuccess: (data: T?) -> Unit, onError: (error: Throwable, code: Int?) -> Unit, onUnAuthenticated: (error: Throwable) -> Unit) {
    val observed = e_2(this, W9.a_2.a())
    // disposed automatically when the scope ends
    val scopeCompletable = fa.a_2(T1.f_2(scope))
    // Binding to the scope disposes the subscription when the scope ends, so callbacks do not fire
    // after it.
    T1.b_2(observed, scopeCompletable)
        .a(ea.a_2<ApiResult<T>>(aa.a_2<ApiResult<T>> { result ->
            when (result) {
                is ApiResultSuccess<T> -> {
                    val d = result.data ?: run {
                        // success with null data is unexpected here; use dedicated error
                        onError(IllegalStateException("Success result with null data"), 0)
                        return@a_2
                    }
                    onSuccess(d)
                }
                is ApiResultUnAuthenticated -> {
                    onUnAuthenticated(result.error)
                }
                is ApiResultError -> {
                    onError(result.error, result.code)
                }
                is ApiResultSuccessWithNullData -> {
                    @Suppress("UNCHECKED_CAST")
                    onSuccess(result.data as T)
                }
            }
        }, aa.a_2<Throwable> { throwable ->
            onError(throwable, null)
        }))
}
