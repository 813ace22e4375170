/*
 * Interprets the server reply to a confirm-order retry and advances the retry count. PAID
 * completes the payment, PENDING schedules the next retry, and FAILED hides loading and may report
 * failure. A null or unknown status matches no branch and only logs. The uid snapshot is passed
 * along unchanged.
 */
package app.payment

import app.log.Logger3
import com.white.light.valvora.iap.net.ClientPaymentResult
import com.white.light.valvora.iap.net.OrderConfirmResponse
import com.white.light.valvora.login.model.UserPreferencesRepository

internal class RetryConfirmSuccessHandler(
    private val retryCount: Int,
    private val clientResult: ClientPaymentResult,
    private val callback: PaymentCallback,
    private val loadingCallback: OrderManager.PaymentLoadingListener?,
    private val orderId: String,
    private val uid: String
) : (OrderConfirmResponse) -> Unit {
    override fun invoke(confirmResponse: OrderConfirmResponse) {
        val clientStatus: String? = clientResult.status
        val uidNow: String? = UserPreferencesRepository.HOLDER.getInstance().getUserId()
        val appUserId = OrderManager.currentAppUserId()
        val message =
            "retryConfirmOrder Success，clientResult.status=" + clientStatus + "," + confirmResponse + ",uid=" + uidNow + ",appUserId=" + appUserId +
                ",orderId=" + orderId
        Logger3.log("PaymentFlowManager", 12, message, false)
        val serverStatus: String? = confirmResponse.status
        if (serverStatus == "PAID") {
            OrderManager.hideLoading(loadingCallback)
            callback.onPaymentSuccess(orderId, true)
        } else if (serverStatus == "PENDING") {
            // A PENDING reply on retry 3 with retryAfterSec 4 schedules retry 4 with a wait of 4.
            // If retryAfterSec is null, the wait is 2.
            val nextRetry = retryCount + 1
            val retryAfterSec = confirmResponse.retryAfterSec ?: 2
            OrderManager.scheduleRetry(
                orderId,
                callback,
                loadingCallback,
                nextRetry,
                clientResult,
                retryAfterSec,
                uid
            )
        } else if (serverStatus == "FAILED") {
            // Unlike the first-confirm handler, this hides loading for every FAILED reply, even
            // when no failure callback follows.
            OrderManager.hideLoading(loadingCallback)
            if (clientResult.errorCode == 1003 ||
                PaymentResults.isSuccess(clientResult) ||
                PaymentResults.isPendingOrApproved(clientResult)
            ) {
                // shouldReport is true only for a client-side success. Unlike the first-confirm
                // path, no separate error report is sent here.
                callback.onPaymentFailed(
                    PaymentError.PurchaseError,
                    MessageFormatter.format("ConfirmOrder failed,", confirmResponse.reasonCode),
                    shouldReport = PaymentResults.isSuccess(clientResult)
                )
            }
        }
    }
}
