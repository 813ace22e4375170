/*
 * Outcome of an API call: success with data, success allowing null data, an error with optional
 * code, or an unauthenticated failure.
 */
package com.white.light.valvora.network

sealed class ApiResult<out T> {

    data class Success<T> (val data: T) : ApiResult<T>()

    data class SuccessWithNullData<T> (val data: T?) : ApiResult<T>()

    data class Error (
        val exception: Throwable,
        val code: Int?
    ) : ApiResult<Nothing>()

    data class UnAuthenticated (
        val exception: RuntimeException
    ) : ApiResult<Nothing>()
}
