/*
 * Error consumer for the push status report; it only logs, and it does not retry or rethrow.
 */
package pushapi

import app.log.Logger3

/** The push status report failed: logs the status that was not sent. */
class PushStatusError(private val enabled: Int) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger3.info("PushService", "report push status $enabled failed: ${error.message}")
    }
}
