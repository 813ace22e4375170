/*
 * Interprets the server reply to the first confirm-order request. PAID finishes the payment,
 * PENDING schedules retry 1 through OrderManager, and FAILED reports failure when the client
 * result suggests money may have moved. Any other status, including null, matches no branch, and
 * nothing happens after the log.
 */
package app.payment

import app.log.Logger3
import com.white.light.valvora.iap.net.ClientPaymentResult
import com.white.light.valvora.iap.net.OrderConfirmResponse
import com.white.light.valvora.login.model.UserPreferencesRepository

internal class ConfirmOrderSuccessHandler(
    private val clientResult: ClientPaymentResult,
    private val callback: PaymentCallback,
    private val loadingCallback: OrderManager.PaymentLoadingListener?,
    private val orderId: String
) : (OrderConfirmResponse) -> Unit {
    override fun invoke(confirmResponse: OrderConfirmResponse) {
        val clientStatus = clientResult.status
        val userId = UserPreferencesRepository.HOLDER.getInstance().getUserId()
        val appUserId = OrderManager.currentAppUserId()
        val message =
            "confirmOrderWithResult Success，clientResult.status=" + clientStatus + "," + confirmResponse + ",uid=" + userId + ",appUserId=" + appUserId +
                ",orderId=" + orderId
        Logger3.log("PaymentFlowManager", 12, message, false)
        // Status matching is exact and case-sensitive, so "paid" matches no branch.
        when (confirmResponse.status) {
            "PAID" -> {
                OrderManager.hideLoading(loadingCallback)
                callback.onPaymentSuccess(orderId, true)
            }

            "PENDING" -> {
                // When the server omits retryAfterSec, 2 is used: a reply with retryAfterSec=5
                // schedules retry 1 with 5 as the wait, and one without it uses 2.
                val retryAfterSec = confirmResponse.retryAfterSec ?: 2
                val uid = UserPreferencesRepository.HOLDER.getInstance().getUserId() ?: ""
                OrderManager.scheduleRetry(
                    orderId,
                    callback,
                    loadingCallback,
                    1,
                    clientResult,
                    retryAfterSec,
                    uid
                )
            }

            "FAILED" -> {
                // For any other client result, a FAILED reply produces no callback and loading is
                // not hidden here.
                if (clientResult.errorCode == 1003 ||
                    PaymentResults.isSuccess(clientResult) || PaymentResults.isPendingOrApproved(
                        clientResult
                    )
                ) {
                    OrderManager.hideLoading(loadingCallback)
                    callback.onPaymentFailed(
                        PaymentError.PurchaseError,
                        MessageFormatter.format("ConfirmOrder failed,", confirmResponse.reasonCode),
                        shouldReport = PaymentResults.isSuccess(clientResult)
                    )
                    if (PaymentResults.isSuccess(clientResult)) {
                        OrderManager.reportError("payment Success,confirmOrder FAILED")
                    }
                }
            }
        }
    }
}
