/*
 * Receives payment outcomes for one product and payment method and routes them to the paywall
 * host. The host is held weakly, so every callback does nothing once the host is gone. UI work is
 * posted to the UI thread as action objects, while reports are sent straight from the callback. A
 * failure leaves its dialog in dialogRef so that the success path can close it.
 */
package app.paywall.handlers

import app.payment.PaymentCallback
import app.payment.PaymentError
import app.payment.PaymentMethod
import app.recharge.RechargeReport
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.paywall.ui.PaymentFailedDialogFragment
import java.lang.ref.WeakReference
import paywall.UserInfoCallback

class PaymentResultListener(val handlerRef: WeakReference<PaywallHost>, @JvmField val product: PaywallProductInfo, @JvmField val index: Int, val paymentMethod: PaymentMethod) : PaymentCallback {
    var dialogRef: WeakReference<PaymentFailedDialogFragment>? = null
    override fun onPaymentCancelled(errorMsg: String) {
        val handler = handlerRef.get() ?: return
        handler.runOnUiThread(PaywallDispatchAction(handler, 0))
        RechargeReport.reportRechargeResult(handler.reportEntrance, handler.getOrderFrom(product), product, "fail", paymentMethod, errorMsg, null)
    }
    override fun onPaymentFailed(error: PaymentError, errorMessage: String?, shouldReport: Boolean) {
        val handler = handlerRef.get() ?: return
        // Both the UI and the report for a failure are left to PaymentFailureAction, which reports
        // only when shouldReport is true.
        handler.runOnUiThread(PaymentFailureAction(handler, error, errorMessage, this, shouldReport))
    }
    override fun onPaymentSuccess(orderId: String, success: Boolean) {
        val handler = handlerRef.get() ?: return
        // Unlocking runs only when the host has an auto-unlock parameter and the view model's lazy
        // handler is set.
        handler.isAutoUnlock?.let { unlockParam ->
            val viewModel = handler.paywallViewModel
            viewModel.lazyHandler.value?.unlock(unlockParam, UserInfoCallback(viewModel, unlockParam))
        }
        handler.paywallViewModel.loadWalletBalance()
        // Paywall and products are reloaded only for a confirmed success that the host wants
        // refreshed; the wallet balance above is reloaded either way.
        if (success && handler.shouldRefreshProductsOnSuccess()) {
            handler.paywallViewModel.loadPaywall(handler.reportEntrance)
            handler.paywallViewModel.queryProducts(handler.dramaId)
        }
        handler.runOnUiThread(PaymentSuccessAction(handler, success, this))
        // A success that is not confirmed is reported as "fail".
        RechargeReport.reportRechargeResult(handler.reportEntrance, handler.getOrderFrom(product), product, if (success) "success" else "fail", paymentMethod, null, null)
    }
}
