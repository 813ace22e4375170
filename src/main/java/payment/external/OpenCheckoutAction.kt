/*
 * Handles a successful order creation by opening the returned checkout URL outside the app. A null
 * or blank URL fails the purchase. Otherwise, under the executor's lock, a new ActiveCheckout
 * replaces any previous one, whose callbacks are released first. The URL then opens through an
 * ACTION_VIEW intent. If opening throws, the checkout is cleared and the purchase fails; if it
 * succeeds, the executor's return monitor is restarted.
 */
package payment.external

import android.content.Intent
import android.net.Uri
import app.log.Logger3
import app.payment.OrderResult
import app.payment.PaymentError
import app.payment.OrderManager.PaymentLoadingListener
import payment.external.ExternalH5PurchaseExecutor.ActiveCheckout
import com.white.light.valvora.login.model.UserPreferencesRepository

internal class OpenCheckoutAction(
    private val state: ExternalH5PurchaseRequest,
    private val manager: ExternalH5PurchaseExecutor,
    private val callback: PaymentLoadingListener
) : (OrderResult.SuccessResult) -> Unit {
    override fun invoke(orderResult: OrderResult.SuccessResult) {
        val state = state
        val manager = manager
        val callback = callback
        // A blank URL is treated the same as a missing one.
        val checkoutUrl = orderResult.storePayload?.getCheckoutUrl()?.takeIf { it.isNotBlank() }
        if (checkoutUrl == null) {
            val message = "purchaseExternalH5 unavailable,checkoutUrl is null, " +
                    "orderId=${orderResult.orderId},paymentMethod=${state.paymentMethod.key}"
            Logger3.error(
                "PaymentFlowManager",
                message
            )
            manager.host.onError(message)
            manager.host.hideLoading(callback)
            state.callback.onPaymentFailed(
                PaymentError.PurchaseError,
                "External H5 checkoutUrl is null",
                true
            )
            return
        }

        // Replacing the session under the lock means the lifecycle observer and delayed tasks see
        // either the old checkout or the new one. The uid falls back to an empty string when no
        // user id is stored.
        synchronized(manager.lock) {
            manager.activeCheckout?.let(manager::releaseCheckoutCallbacks)
            manager.activeCheckout = ActiveCheckout(
                orderId = orderResult.orderId,
                storeOrderId = orderResult.storeOrderId,
                paymentMethodKey = state.paymentMethod.key,
                delegateCallback = state.callback,
                loadingCallback = state.loadingCallback,
                uid = UserPreferencesRepository.getInstance().getUserId().orEmpty()
            )
        }
        // runCatching turns any exception from startActivity, such as no app able to handle the
        // URL, into a failed result instead of a crash.
        val openResult = runCatching {
            state.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(checkoutUrl)))
        }
        val openFailed = openResult.isFailure
        // Loading is hidden whether or not the page opened.
        manager.host.hideLoading(callback)
        if (openFailed) {
            // The session is cleared before the failure is reported, so tasks or observers still
            // holding this order find no matching checkout.
            manager.clearActiveCheckout(null)
            val message = "purchaseExternalH5 open checkoutUrl failed," +
                    "orderId=${orderResult.orderId},paymentMethod=${state.paymentMethod.key}"
            Logger3.error("PaymentFlowManager", message)
            manager.host.onError(message)
            // Unlike the earlier failure paths, this one passes false as the last argument.
            state.callback.onPaymentFailed(
                PaymentError.PurchaseError,
                "Open external H5 url failed",
                false
            )
            return
        }

        Logger3.info(
            "PaymentFlowManager",
            "purchaseExternalH5 opened external page,orderId=${orderResult.orderId}," +
                    "paymentMethod=${state.paymentMethod.key},checkoutUrl=$checkoutUrl"
        )
        // The monitor restarts only after the external page has actually opened.
        manager.restartReturnMonitor()
    }
}
