/*
 * Handles a failed first confirm-order request: it logs the error with both user ids, then
 * schedules a confirm retry only when the client payment result shows the money may have moved.
 */
package app.payment

import app.log.Logger3
import com.white.light.valvora.iap.net.ClientPaymentResult
import com.white.light.valvora.login.model.UserPreferencesRepository

internal class ConfirmOrderErrorHandler(
    private val clientResult: ClientPaymentResult,
    private val callback: PaymentCallback,
    private val loadingCallback: OrderManager.PaymentLoadingListener?,
    private val orderId: String
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        val uid = UserPreferencesRepository.HOLDER.getInstance().getUserId()
        val appUserId = OrderManager.currentAppUserId()
        val message =
            "confirmOrderWithResult onError,orderId=" + orderId + "," + throwable + ",uid=" + uid + ",appUserId=" + appUserId
        Logger3.logError("PaymentFlowManager", message)
        // Retries only for a successful, pending/approved or errorCode 1003 client result; for any
        // other result, nothing follows the log and no callback fires.
        if (PaymentResults.isSuccess(clientResult) ||
            PaymentResults.isPendingOrApproved(clientResult) ||
            clientResult.errorCode == 1003
        ) {
            // The user id snapshot is empty when null, and ConfirmOrderRetry drops the retry if
            // the id has changed by then.
            val uid = UserPreferencesRepository.HOLDER.getInstance().getUserId() ?: ""
            OrderManager.scheduleRetry(orderId, callback, loadingCallback, 1, clientResult, 2, uid)
        }
    }
}
