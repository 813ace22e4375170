/*
 * A fun interface, so Kotlin callers can pass a lambda.
 */
package app.availability

import app.billing.AvailabilityResult

/** Receives the billing availability result, on the main thread. */
fun interface AvailabilityCallback {
    fun onResult(result: AvailabilityResult)
}
