/*
 * Handles a failed confirm-order retry. After logging with the current user ids, it schedules the
 * next attempt with retryCount + 1 when the client result is success, pending/approved or
 * errorCode 1003. Otherwise it stops with no callback.
 */
package app.payment

import app.log.Logger3
import com.white.light.valvora.iap.net.ClientPaymentResult
import com.white.light.valvora.login.model.UserPreferencesRepository

internal class RetryConfirmErrorHandler(
    private val retryCount: Int,
    private val clientResult: ClientPaymentResult,
    private val callback: PaymentCallback,
    private val loadingCallback: OrderManager.PaymentLoadingListener?,
    private val orderId: String,
    private val uid: String
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        val uidNow = UserPreferencesRepository.HOLDER.getInstance().getUserId()
        val appUserId = OrderManager.currentAppUserId()
        val message =
            "retryConfirmOrder onError，orderId=" + orderId + "," + throwable + ",uid=" + uidNow + ",appUserId=" + appUserId
        Logger3.logError("PaymentFlowManager", message)
        if (PaymentResults.isSuccess(clientResult) ||
            PaymentResults.isPendingOrApproved(clientResult)
            || clientResult.errorCode == 1003
        ) {
            // Passes the original uid snapshot, not the current id, so the next ConfirmOrderRetry
            // still drops the attempt after a user switch. Nothing here caps retryCount.
            OrderManager.scheduleRetry(
                orderId,
                callback,
                loadingCallback,
                retryCount + 1,
                clientResult,
                2,
                uid
            )
        }
    }
}
