/*
 * Each retry tap builds a fresh RetryPaymentAction from the same host and listener. A cancel only
 * runs the host's onPaymentCancelExtra.
 */
package app.paywall.handlers

import handlers.PaymentFailedListener

/** The payment-failed dialog's answers for a purchase: retry it, or end it as cancelled. */
class PaymentFailedDialogListener(
    private val host: PaywallHost,
    private val listener: PaymentResultListener,
) : PaymentFailedListener {
    override fun onRetry() {
        RetryPaymentAction(host, listener).invoke()
    }

    override fun onCancel() = host.onPaymentCancelExtra()
}
