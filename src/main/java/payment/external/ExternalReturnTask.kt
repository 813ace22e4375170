package payment.external

import app.log.Logger3
import crashguard.ErrorGuard
import eventsync.EventForwarder
import tracking.TrackedEvent

/**
 * Kind 0 expects target as ExternalH5PurchaseExecutor and payload as ActiveCheckout; any other
 * kind expects a String application id and a TrackedEvent. Wrong types throw ClassCastException.
 */
internal class ExternalReturnTask(
    private val kind: Int,
    private val target: Any?,
    private val payload: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            // Return from the external page without a result: start the pending confirmation
            0 -> {
                val manager = target as ExternalH5PurchaseExecutor
                val session = payload as ActiveCheckout
                // Re-checked on the main thread, because the session may have changed during the
                // delay.
                val currentSession = synchronized(manager.lock) { manager.activeCheckout } ?: return
                val orderId = currentSession.orderId
                val storeOrderId = currentSession.storeOrderId
                if (currentSession.orderId != session.orderId) {
                    return
                }
                if (currentSession.confirmInFlight) {
                    return
                }
                if (currentSession.hasDispatchedReturnConfirm) {
                    return
                }

                Logger3.info(
                    "PaymentFlowManager",
                    "purchaseExternalH5 returned from external page," +
                            "orderId=$orderId,storeOrderId=$storeOrderId"
                )
                // Set before confirming so a later ON_START does not schedule another return
                // confirmation.
                currentSession.hasTriggeredPendingConfirmAfterReturn = true
                manager.confirmPayment(
                    session = currentSession,
                    args = ConfirmArgs(
                        orderId = orderId,
                        storeOrderId = storeOrderId,
                        paymentMethodKey = currentSession.paymentMethodKey
                    ),
                    status = "pending",
                    reason = "external_h5_returned_without_result",
                    reasonCode = "purchaseExternalH5 start pending confirm"
                )
            }

            else -> {
                val applicationId = target as String
                val portalEvent = payload as TrackedEvent
                // Forwarding is skipped while ErrorGuard has EventForwarder disabled; throws are
                // reported, not rethrown.
                if (!ErrorGuard.isDisabled(EventForwarder::class.java)) {
                    try {
                        EventForwarder.forward(applicationId, portalEvent)
                    } catch (th: Throwable) {
                        ErrorGuard.report(EventForwarder::class.java, th)
                    }
                }
            }
        }
    }
}
