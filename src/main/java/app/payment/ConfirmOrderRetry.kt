/*
 * Runs one scheduled confirm-order retry. It checks that the signed-in user has not changed, sends
 * the confirm request, and routes the reply to RetryConfirmSuccessHandler or
 * RetryConfirmErrorHandler. Both handlers get the same retry count, client result and uid
 * snapshot, so they can schedule the next attempt with the same data.
 */
package app.payment

import app.log.Logger3
import com.white.light.valvora.iap.net.ClientPaymentResult
import com.white.light.valvora.iap.net.OrderConfirmRequest
import com.white.light.valvora.iap.net.OrderConfirmResponse
import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.NetworkRxUtils

internal class ConfirmOrderRetry(
    private val retryCount: Int,
    private val clientResult: ClientPaymentResult,
    private val callback: PaymentCallback,
    private val loadingCallback: OrderManager.PaymentLoadingListener?,
    private val orderId: String,
    private val uid: String
) : Runnable {
    override fun run() {
        val currentUid: String =
            UserPreferencesRepository.HOLDER.getInstance().getUserId() ?: ""
        // A user switch since scheduling abandons the retry: loading is hidden and no payment
        // callback fires. An empty snapshot matches only an empty or null current id, since a null
        // id is read as "".
        if (currentUid != uid) {
            val message =
                "retryConfirmOrder skipped,uid changed,orderId=" + orderId +
                    ",retryCount=" + retryCount +
                    ",uidSnapshot=" + uid +
                    ",currentUid=" + currentUid
            Logger3.log("PaymentFlowManager", 12, message, false)
            OrderManager.hideLoading(loadingCallback)
            return
        }
        Logger3.log(
            "PaymentFlowManager",
            12,
            "retryConfirmOrder retryCount: $retryCount",
            false
        )
        // The paywall view count is read when the request is sent, not when the retry was
        // scheduled.
        val paywallViewCount: Long = PaywallRepository.paywallViewCount
        val orderConfirmRequest = OrderConfirmRequest(orderId, clientResult, paywallViewCount)
        val doFinally =
            NetworkRxUtils.unwrapped(OrderManager.getCommerceApi().confirmOrder(orderConfirmRequest))
        val onSuccess: (OrderConfirmResponse) -> Unit =
            RetryConfirmSuccessHandler(
                retryCount,
                clientResult,
                callback,
                loadingCallback,
                orderId,
                uid
            )
        val onError: (Throwable) -> Unit = RetryConfirmErrorHandler(
            retryCount,
            clientResult,
            callback,
            loadingCallback,
            orderId,
            uid
        )
        NetworkRxUtils.subscribeResult(
            doFinally,
            { onSuccess(it!!) },
            onError
        )
    }
}
