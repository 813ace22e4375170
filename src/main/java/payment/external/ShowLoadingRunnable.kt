/*
 * A delayed runnable that shows loading with a close button when the original session is still the
 * active checkout and its confirmation is still in flight.
 */
package payment.external

import app.log.Logger3
import payment.external.ExternalH5PurchaseExecutor.ActiveCheckout

internal class ShowLoadingRunnable(
    private val manager: ExternalH5PurchaseExecutor,
    private val session: ActiveCheckout
) : Runnable {
    override fun run() {
        val currentSession = synchronized(manager.lock) { manager.activeCheckout } ?: return
        if (currentSession.orderId != session.orderId) {
            return
        }
        // If the confirmation finished before this ran, the close button is not shown.
        if (!currentSession.confirmInFlight) {
            return
        }

        val orderId = currentSession.orderId
        val storeOrderId = currentSession.storeOrderId
        Logger3.info(
            "PaymentFlowManager",
            "purchaseExternalH5 show loading close button,orderId=$orderId,storeOrderId=$storeOrderId"
        )
        currentSession.loadingCallback?.showLoading(show = true, closeIsShow = true)
    }
}
