/*
 * Generic over the result type, so each request's caller implements it for its own data.
 */
package app.callback

/**
 * Result callback of the account and profile requests: onResult with the request's data (null
 * when the answer carries none), onError with a code and the message.
 */
interface LoginCallback<T> {
    fun onResult(result: T?)

    fun onError(code: Int, message: String?)
}
