/*
 * Generic callback giving a result, or an error code and message.
 */
package player.video

interface ResultCallback<T> {
    fun onResult(result: T)
    fun onError(code: Int, message: String?)
}
