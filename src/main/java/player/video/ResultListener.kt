/*
 * Completion listener that reports only success or failure, with no data.
 */
package player.video

interface ResultListener {
    fun onSuccess()
    fun onError()
}
