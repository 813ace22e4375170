/*
 * Logs the result of a fire-and-forget request, tagged with the request kind given at
 * construction.
 */
package consumers

import app.log.Logger3

/** Success handler of a request whose answer nobody waits for: logs it. */
class ResultConsumer(private val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        Logger3.log("ResultConsumer", "request $kind done: $result")
    }
}
