/*
 * Wraps a server envelope of code, message and data, where code 0 means success, and converts it
 * into an ApiResult. The converters differ in how null data and the unauthenticated code are
 * treated.
 */
package com.white.light.valvora.network

import kotlinx.coroutines.withTimeout

data class ApiResponse<T>(
    val code: Int,
    val message: String,
    val data: T?,
) {

    val isSuccess: Boolean
        get() = code == 0

    val isUnAuthenticated: Boolean
        get() = code == 930002

    suspend fun handleResponse(): ApiResult<T> {
        val timeout = 35_000L
        return withTimeout(timeout) {
            toApiResultNonNull()
        }
    }

    /**
     * 接口约定：请求成功且 data 必须非空。
     */
    fun toApiResultNonNull(): ApiResult<T> {
        return if (isSuccess && data != null) {
            ApiResult.Success(data)
        } else {
            // An empty message falls back to text carrying the code, so code 5 with message ""
            // gives "请求失败，code=5".
            val msg = if (message.isNotEmpty()) message else "请求失败，code=$code"
            ApiResult.Error(RuntimeException(msg), code)
        }
    }

    fun toApiResult(): ApiResult<T> {
        when {
            isSuccess && data != null -> return ApiResult.Success(data)
            // A success code with null data is reported as Error carrying that same code, not as
            // Success.
            isSuccess && data == null -> return ApiResult.Error(
                exception = IllegalStateException("接口约定返回非空，但 data 为 null，code=$code"),
                code = code
            )
            // Only this converter maps code 930002 to UnAuthenticated; the other two report it as
            // a plain Error.
            isUnAuthenticated -> return ApiResult.UnAuthenticated(RuntimeException("登录失效"))
            else -> {
                val msg = if (message.isNotEmpty()) message else "请求失败，code=$code"
                return ApiResult.Error(RuntimeException(msg), code)
            }
        }
    }

    fun toApiResultIsNull(): ApiResult<T> {
        return if (isSuccess) {
            // Any success code yields SuccessWithNullData, whether or not data is present.
            ApiResult.SuccessWithNullData(data)
        } else {
            val msg = if (message.isNotEmpty()) message else "请求失败，code=$code"
            ApiResult.Error(RuntimeException(msg), code)
        }
    }
}
