/*
 * Splits an ApiResult into one of two callbacks for subscribeResult. Data goes to onSuccess, and
 * every failure kind, unauthenticated included, goes to onError without a code.
 */
package com.white.light.valvora.network

import com.white.light.valvora.network.ApiResult.Error as ApiResultError
import com.white.light.valvora.network.ApiResult.Success as ApiResultSuccess
import com.white.light.valvora.network.ApiResult.SuccessWithNullData as ApiResultSuccessWithNullData
import com.white.light.valvora.network.ApiResult.UnAuthenticated as ApiResultUnAuthenticated
import io.reactivex.rxjava3.functions.Consumer

class ResultConsumer<T>(
    val onSuccess: (T?) -> Unit,
    val onError: (Throwable) -> Unit
) : Consumer<ApiResult<T>> {
    override fun accept(result: ApiResult<T>) {
        when (result) {
            is ApiResultSuccess<T> -> {
                // A Success with null data becomes an IllegalStateException, so onSuccess only
                // receives null through SuccessWithNullData.
                val d = result.data ?: run {
                    // success with null data is unexpected here; use dedicated error
                    onError(IllegalStateException("Success result with null data"))
                    return
                }
                onSuccess(d)
            }
            is ApiResultUnAuthenticated -> {
                // Unauthenticated is not told apart from other errors here; observeResult gives it
                // its own callback.
                onError(result.exception)
            }
            is ApiResultError -> {
                onError(result.exception)
            }
            is ApiResultSuccessWithNullData -> {
                @Suppress("UNCHECKED_CAST")
                onSuccess(result.data as T)
            }
        }
    }

}
