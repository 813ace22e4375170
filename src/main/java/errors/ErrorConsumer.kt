/*
 * Logs the message of a fire-and-forget request's failure, tagged with its kind.
 */
package errors

import app.log.Logger3

/** Error handler of a request whose answer nobody waits for: logs it. */
class ErrorConsumer(private val kind: Int) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger3.log("ErrorConsumer", "request $kind failed: ${error.message}")
    }
}
