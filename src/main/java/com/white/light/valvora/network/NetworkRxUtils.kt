/*
 * Wraps RxJava Singles for network calls and delivers their outcome as an ApiResult. toSafeSingle
 * and toSafeSingleAlt run the Single on the io scheduler with a 35-second timeout, turning its
 * value into a success result and any failure into ApiResult.Error through toHttpError.
 * subscribeResult and observeResult then hand that result to callbacks on the Android main thread,
 * and observeResult also disposes itself when its AutoDispose scope ends. awaitSingle suspends a
 * coroutine on a Single, and NetworkRxUtils exposes the same entry points as static methods, plus
 * unwrapped, which turns an ApiResponse envelope into its own ApiResult.
 */
package com.white.light.valvora.network

import autodispose2.AutoDispose
import autodispose2.ScopeProvider
import com.white.light.valvora.network.ApiResult.Error as ApiResultError
import com.white.light.valvora.network.ApiResult.Success as ApiResultSuccess
import com.white.light.valvora.network.ApiResult.SuccessWithNullData as ApiResultSuccessWithNullData
import com.white.light.valvora.network.ApiResult.UnAuthenticated as ApiResultUnAuthenticated
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.HttpException
import kotlinx.coroutines.suspendCancellableCoroutine
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Suspends until the Single emits, then resumes with its value or throws its error; cancelling the
 * coroutine disposes the observer, which stops the upstream subscription.
 */
suspend fun <T : Any> Single<T>.awaitSingle(): T {
    return suspendCancellableCoroutine { continuation ->
        var disposable: ConsumerSingleObserver<T>? = null
        val observer = ConsumerSingleObserver<T>(
            { value -> continuation.resume(value) },
            { error -> continuation.resumeWithException(error) }
        )
        subscribe(observer)
        disposable = observer
        continuation.invokeOnCancellation { disposable?.dispose() }
    }
}

/**
 * Only an HttpException keeps a status code. The listed network exceptions are rewrapped with a
 * message naming the kind of failure and a null code. Any other throwable is returned as is, with
 * a null code.
 */
fun Throwable.toHttpError(): ApiResultError {
    return when (this) {
        is HttpException -> {
            val code = this.code()
            // Reading the error body can throw; runCatching turns that into null, and the message
            // then carries only the code.
            val errorBody = runCatching { this.response()?.errorBody()?.string() }.getOrNull()
            // Bodies over 4096 characters are cut, so a 10000-character error page becomes its
            // first 4096 characters plus the truncation marker.
            val bodySnippet = (errorBody ?: "").let { raw ->
                if (raw.length > 4096) raw.take(4096) + "...(truncated)" else raw
            }
            val msg = if (bodySnippet.isNotBlank()) {
                "HTTP错误: $code body=$bodySnippet"
            } else {
                "HTTP错误: $code"
            }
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
 * Failures reach subscribers as a value, not as an Rx error. A timeout after RX_TIMEOUT_SECONDS
 * raises TimeoutException, which toHttpError maps to its own message.
 */
fun <T : Any> Single<T>.toSafeSingle(): Single<ApiResult<T>> {
    // subscribe on the io scheduler, time out on the computation scheduler
    val timed = subscribeOn(Schedulers.io()).timeout(RX_TIMEOUT_SECONDS, TimeUnit.SECONDS, Schedulers.computation())
    val mapped: Single<ApiResult<T>> = timed.map { data: T -> ApiResultSuccess(data) }
    return mapped.onErrorReturn { throwable: Throwable -> throwable.toHttpError() }
}

/**
 * Same chain as toSafeSingle, but the value is wrapped as SuccessWithNullData, which consumers
 * pass to onSuccess without the null check that Success gets.
 */
fun <T : Any> Single<T>.toSafeSingleAlt(): Single<ApiResult<T>> {
    // subscribe on the io scheduler, time out on the computation scheduler
    val timed = subscribeOn(Schedulers.io()).timeout(RX_TIMEOUT_SECONDS, TimeUnit.SECONDS, Schedulers.computation())
    val mapped: Single<ApiResult<T>> = timed.map { data: T -> ApiResultSuccessWithNullData(data) }
    return mapped.onErrorReturn { throwable: Throwable -> throwable.toHttpError() }
}

/**
 * ResultConsumer splits the result on the main thread, and an error signalled by the Single itself
 * also goes to onError. The returned observer is the caller's handle for disposing.
 */
fun <T> Single<ApiResult<T>>.subscribeResult(onSuccess: (T?) -> Unit, onError: (Throwable) -> Unit): ConsumerSingleObserver<ApiResult<T>> {
    val observed = observeOn(AndroidSchedulers.mainThread())
    val observer = ConsumerSingleObserver<ApiResult<T>>(
        ResultConsumer(onSuccess, onError),
        Consumer<Throwable> { throwable -> onError(throwable) }
    )
    observed.subscribe(observer)
    return observer
}

fun <T> Single<ApiResult<T>>.observeResult(scope: ScopeProvider, onSuccess: (data: T?) -> Unit, onError: (error: Throwable, code: Int?) -> Unit, onUnAuthenticated: (error: Throwable) -> Unit) {
    val observed = observeOn(AndroidSchedulers.mainThread())
    // disposed automatically when the scope ends
    val scopeCompletable = Completable.defer { scope.requestScope() }
    observed.to(AutoDispose.autoDisposable<ApiResult<T>>(scopeCompletable))
        .subscribe(ConsumerSingleObserver<ApiResult<T>>(Consumer<ApiResult<T>> { result ->
            when (result) {
                is ApiResultSuccess<T> -> {
                    // A Success whose data is null is reported with code 0, which sets it apart
                    // from HTTP codes and from the null code of stream errors.
                    val d = result.data ?: run {
                        // success with null data is unexpected here; use dedicated error
                        onError(IllegalStateException("Success result with null data"), 0)
                        return@Consumer
                    }
                    onSuccess(d)
                }
                is ApiResultUnAuthenticated -> {
                    onUnAuthenticated(result.exception)
                }
                is ApiResultError -> {
                    onError(result.exception, result.code)
                }
                is ApiResultSuccessWithNullData -> {
                    // SuccessWithNullData is passed on even when its data is null, so onSuccess
                    // may receive null here.
                    @Suppress("UNCHECKED_CAST")
                    onSuccess(result.data as T)
                }
            }
        }, Consumer<Throwable> { throwable ->
            onError(throwable, null)
        }))
}

/** The wait toSafeSingle allows, the same 35 s that ApiResultCallAdapterFactory allows a call. */
private const val RX_TIMEOUT_SECONDS = 35L

/**
 * The same functions for callers that name the object, as NetworkRxUtils.toSafeSingle(single).
 */
object NetworkRxUtils {
    /**
     * Each JvmStatic member only forwards to the extension of the same name, so any change in
     * behaviour belongs in the extension.
     */
    @JvmStatic fun <T : Any> toSafeSingle(single: Single<T>) = single.toSafeSingle()
    @JvmStatic fun <T : Any> toSafeSingleAlt(single: Single<T>) = single.toSafeSingleAlt()
    @JvmStatic fun <T> subscribeResult(single: Single<ApiResult<T>>, onSuccess: (T?) -> Unit, onError: (Throwable) -> Unit) =
        single.subscribeResult(onSuccess, onError)
    @JvmStatic fun <T> observeResult(single: Single<ApiResult<T>>, scope: ScopeProvider, onSuccess: (T?) -> Unit, onError: (Throwable, Int?) -> Unit, onUnAuthenticated: (Throwable) -> Unit) =
        single.observeResult(scope, onSuccess, onError, onUnAuthenticated)
    @JvmStatic suspend fun <T : Any> awaitSingle(single: Single<T>) = single.awaitSingle()
    @JvmStatic fun toHttpError(throwable: Throwable) = throwable.toHttpError()
    /** An API service of [T] on the app's client, for a `lazy { }`. */
    inline fun <reified T> lazyCreate(): T = app.network.ClientRegistry.getClient(app.network.ApiClients.apiClient).create(T::class.java)

    /**
     * toSafeSingle for a call that answers the server's envelope: the result is the envelope's
     * own (its data, its error code, or unauthenticated for code 930002).
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> unwrapped(single: Single<ApiResponse<T>>): Single<ApiResult<T>> =
        single.toSafeSingle().map { r -> if (r is ApiResultSuccess) r.data.toApiResult() else r as ApiResult<T> }

    /** observeResult for callers that give a non-null success and name the unauthenticated case onFinal. */
    @Suppress("UNCHECKED_CAST")
    fun <T> Single<ApiResult<T>>.safeObserve(onSuccess: (T) -> Unit, onError: (Throwable, Int?) -> Unit, onFinal: (Throwable) -> Unit, scope: ScopeProvider) =
        observeResult(scope, { onSuccess(it as T) }, onError, onFinal)
}
