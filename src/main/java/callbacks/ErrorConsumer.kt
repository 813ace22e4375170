/*
 * Passes every error through unchanged, whatever the kind, and adds no handling of its own.
 */
package callbacks

/** An error callback by kind; every kind hands the error on to [callback]. */
class ErrorConsumer(private val callback: (Throwable) -> Unit, private val kind: Int) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        callback(error)
    }
}
