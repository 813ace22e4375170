/*
 * Runs the delayed work for a return from the external checkout page. It dispatches a "pending"
 * confirmation only while the session it was built for is still active and no confirmation is
 * running or already dispatched.
 */
package payment.external

import app.log.Logger3
import payment.external.ExternalH5PurchaseExecutor.ActiveCheckout
import payment.external.ExternalH5PurchaseExecutor.ConfirmArgs

/**
 * Kind 0 expects target as ExternalH5PurchaseExecutor and payload as ActiveCheckout; other kinds
 * (an SDK's event forwarding merged in here) do nothing. Wrong types throw ClassCastException.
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
                // The task runs after a delay, so the active checkout is re-read under the lock;
                // it may have been cleared or replaced since it was posted.
                val currentSession = synchronized(manager.lock) { manager.activeCheckout } ?: return
                val orderId = currentSession.orderId
                val storeOrderId = currentSession.storeOrderId
                if (currentSession.orderId != session.orderId) {
                    return
                }
                // These two checks stop a second confirmation when one is already running or has
                // been dispatched for this session.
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
                // The flag is set before dispatching, so the lifecycle observer will not schedule
                // another return task for this session.
                currentSession.hasTriggeredPendingConfirmAfterReturn = true
                // The store key is the session's payment method key; status and message mark the
                // result as still unknown.
                manager.dispatchConfirm(
                    checkout = currentSession,
                    args = ConfirmArgs(
                        orderId = orderId,
                        storeOrderId = storeOrderId,
                        storeKey = currentSession.paymentMethodKey
                    ),
                    status = "pending",
                    message = "external_h5_returned_without_result",
                    source = "purchaseExternalH5 start pending confirm"
                )
            }

            else -> {}
        }
    }
}
