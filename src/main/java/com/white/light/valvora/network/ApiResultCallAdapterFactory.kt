/*
 * Lets Retrofit service methods return Call<ApiResult<X>>. The factory matches that return type,
 * has Retrofit parse the body as ApiResponse<X>, and wraps each call so every outcome arrives as
 * an ApiResult. On enqueue, the real callback races a 35-second timer, and an AtomicBoolean lets
 * only the first of them deliver a callback. HTTP errors, transport failures and timeouts are
 * converted by NetworkRxUtils.toHttpError and delivered through onResponse; in enqueue, only
 * cancellation reaches onFailure. A Nullable annotation on the method accepts success codes with
 * null data.
 */
package com.white.light.valvora.network

import app.network.Nullable
import eventbus.EventScopes
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

class ApiResultCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null lets Retrofit try other factories; only Call<ApiResult<X>> with concrete
        // type arguments is claimed here.
        if (getRawType(returnType) != Call::class.java) return null
        if (returnType !is ParameterizedType) return null

        // For Call<ApiResult<User>>, resultType is ApiResult<User> and successBodyType below
        // becomes User.
        val resultType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(resultType) != ApiResult::class.java) return null
        if (resultType !is ParameterizedType) return null

        val successBodyType = getParameterUpperBound(0, resultType as ParameterizedType)
        // Retrofit's converter then parses the body as ApiResponse<successBodyType>.
        val apiResponseType = ApiResultParameterizedType(successBodyType)

        // When Nullable is present among the method annotations, a success code with null data is
        // accepted instead of failing.
        val nullableBody = annotations.any { it is Nullable }

        return ApiResultCallAdapter<Any?>(
            successBodyType,
            apiResponseType,
            nullableBody,
        )
    }

    /**
     * Minimal ParameterizedType describing ApiResponse<successType> with no owner type, handed to
     * Retrofit as the response type.
     */
    private class ApiResultParameterizedType(private val successType: Type) : ParameterizedType {
        override fun getActualTypeArguments(): Array<Type> = arrayOf(successType)
        override fun getOwnerType(): Type? = null
        override fun getRawType(): Type = ApiResponse::class.java
    }

    private inner class ApiResultCallAdapter<T>(
        private val successBodyType: Type,
        private val apiResponseType: ApiResultParameterizedType,
        private val nullableBody: Boolean
    ) : CallAdapter<ApiResponse<T>, Call<ApiResult<T>>> {

        override fun responseType(): Type = apiResponseType

        override fun adapt(
            call: Call<ApiResponse<T>>
        ): Call<ApiResult<T>> =
            ApiResultCall<T>(call, successBodyType, nullableBody)
    }

    /**
     * 1. enqueue 增加 35s 超时保护（确保超时自动结束）
     * 2. 保证 value 与 error 永远互斥
     * 3. 错误收敛
     */
    private inner class ApiResultCall<T>(
        private val delegate: Call<ApiResponse<T>>,
        private val successBodyType: Type,
        private val nullableBody: Boolean
    ) : Call<ApiResult<T>> {

        override fun enqueue(callback: Callback<ApiResult<T>>) {

            /**
             * 用于避免同一时刻 onFailure/onResponse 重复回调
             * 进一步不要求顺序依赖，可多线程
             */
            val ab = AtomicBoolean(false)

            /**
             * 35s 内仍未回调时，以超时错误结束并取消请求
             */
            val timeoutJob = EventScopes.ioScope.launch {
                delay(35_000L)
                // Winning the flag here means no response has arrived yet; losing means a real
                // callback was already delivered.
                if (ab.compareAndSet(false, true)) {
                    val error = NetworkRxUtils.toHttpError(
                        TimeoutException("suspend api timeout 35s")
                    )
                    // The timeout is delivered as a successful Response whose body is the error
                    // result, so callers handle it like any other failure.
                    callback.onResponse(this@ApiResultCall, Response.success(error))
                    // Cancelling after the flag is set means the delegate's later onFailure
                    // returns at the flag check, so no second callback follows.
                    delegate.cancel()
                }
            }

            delegate.enqueue(object : Callback<ApiResponse<T>> {
                override fun onResponse(
                    call: Call<ApiResponse<T>>,
                    response: Response<ApiResponse<T>>
                ) {

                    // The timer is stopped first; if it has already fired, the flag check below
                    // drops this response.
                    timeoutJob.cancel()

                    if (!ab.compareAndSet(false, true)) return

                    val result = when {
                        !response.isSuccessful -> {
                            // Non-2xx statuses become an error built from the HttpException,
                            // without inspecting the body.
                            NetworkRxUtils.toHttpError(HttpException(response))
                        }

                        else -> {
                            val body = response.body()
                            when {
                                // A 2xx with no body yields Error with a null code.
                                body == null -> ApiResult.Error(
                                    exception = IllegalStateException("Response body is null"),
                                    code = null
                                )

                                // Unit endpoints check only the success code and ignore data, so
                                // null data still counts as success.
                                successBodyType == Unit::class.java -> {
                                    if (body.isSuccess) {
                                        @Suppress("UNCHECKED_CAST")
                                        ApiResult.Success(Unit as T)
                                    } else {
                                        val msg = body.message.ifEmpty {
                                            "请求失败，code=${body.code}"
                                        }
                                        ApiResult.Error(
                                            exception = RuntimeException(msg),
                                            code = body.code
                                        )
                                    }
                                }

                                // Here code 930002 becomes an ordinary Error, since toApiResult is
                                // never used on this path.
                                nullableBody -> body.toApiResultIsNull()

                                else -> body.toApiResultNonNull()
                            }
                        }
                    }

                    // Every response, success or error, reaches the caller as a success-wrapped
                    // ApiResult.
                    callback.onResponse(this@ApiResultCall, Response.success(result))
                }

                override fun onFailure(call: Call<ApiResponse<T>>, t: Throwable) {

                    timeoutJob.cancel()

                    if (!ab.compareAndSet(false, true)) return

                    // Kotlin's coroutine CancellationException is this same JVM class, so
                    // coroutine cancellation is caught here too.
                    val isCancelled = call.isCanceled || t is CancellationException

                    if (isCancelled) {
                        // Cancellation is passed on as a real failure, so callers can tell it
                        // apart from network errors.
                        callback.onFailure(this@ApiResultCall, t)
                    } else {
                        // Other failures, such as IO errors, are converted to an error result and
                        // delivered as a response.
                        callback.onResponse(
                            this@ApiResultCall,
                            Response.success(NetworkRxUtils.toHttpError(t))
                        )
                    }
                }
            })
        }

        override fun isExecuted(): Boolean = delegate.isExecuted

        /**
         * The synchronous path maps bodies the same way as enqueue but has no 35-second guard, and
         * exceptions thrown by delegate.execute reach the caller.
         */
        override fun execute(): Response<ApiResult<T>> {
            val response = delegate.execute()
            return if (response.isSuccessful) {
                val body = response.body()
                when {
                    body == null -> Response.success(
                        ApiResult.Error(
                            exception = IllegalStateException("Response body is null"),
                            code = null
                        )
                    )
                    successBodyType == Unit::class.java -> {
                        if (body.isSuccess) {
                            @Suppress("UNCHECKED_CAST")
                            Response.success(ApiResult.Success(Unit as T))
                        } else {
                            val msg = body.message.ifEmpty {
                                "请求失败，code=${body.code}"
                            }
                            Response.success(
                                ApiResult.Error(
                                    exception = RuntimeException(msg),
                                    code = body.code
                                )
                            )
                        }
                    }
                    nullableBody -> Response.success(body.toApiResultIsNull())
                    else -> Response.success(body.toApiResultNonNull())
                }
            } else {
                Response.success(NetworkRxUtils.toHttpError(HttpException(response)))
            }
        }

        override fun cancel() = delegate.cancel()

        override fun isCanceled(): Boolean = delegate.isCanceled

        /**
         * Wraps a clone of the delegate with the same settings, giving a fresh call that can run
         * again with its own timer.
         */
        override fun clone(): Call<ApiResult<T>> =
            ApiResultCall(delegate.clone(), successBodyType, nullableBody)

        override fun request(): Request = delegate.request()

        /**
         * Reports the delegate's timeout, not the 35-second timer used by enqueue.
         */
        override fun timeout(): Timeout = delegate.timeout()

        override fun toString(): String = "ApiResultCall($delegate)"
    }
}
