/*
 * Contract the payment-failed dialog's retry and cancel paths call on their host.
 */
package handlers

/** What the payment-failed dialog's buttons ask of its host. */
interface PaymentFailedListener {
    fun onRetry()
    fun onCancel()
}
