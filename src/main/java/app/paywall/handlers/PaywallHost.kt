/*
 * A screen implements this contract to host the paywall purchase flow. It exposes context, view
 * model, drama id, report entrance and auto-unlock flag, and builds the order origin for each
 * product. It also receives success, cancel, failure and retry hooks. Cancel, failure and retry
 * default to no-ops, so a host overrides only those it needs.
 */
package app.paywall.handlers

import android.content.Context
import app.payment.OrderFrom
import app.payment.PaymentError
import app.payment.PaymentMethod
import app.payment.ReportEntrance
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import paywall.PaywallViewModel

interface PaywallHost {
    /**
     * The context is nullable, so callers must handle a host with no context.
     */
    val paywallContext: Context?
    val paywallViewModel: PaywallViewModel
    val dramaId: String?
    val reportEntrance: ReportEntrance
    /**
     * This nullable Boolean makes null a third state beside true and false.
     */
    val isAutoUnlock: Boolean?
    fun getOrderFrom(product: PaywallProductInfo): OrderFrom
    fun runOnUiThread(action: () -> Unit)
    fun shouldShowSuccessToast(): Boolean
    fun shouldRefreshProductsOnSuccess(): Boolean
    fun onPaymentSuccessExtra(product: PaywallProductInfo, callbackSuc: Boolean, attemptNo: Int)
    fun onPaymentCancelExtra() {}
    fun onPaymentFailExtra(
        error: PaymentError,
        errorMsg: String,
        paymentMethod: PaymentMethod,
        product: PaywallProductInfo,
    ) {
    }
    /**
     * The default returns 0 for PurchaseInProgressError and 1 for every other error.
     */
    fun getPaymentFailurePrompt(
        product: PaywallProductInfo, paymentMethod: PaymentMethod, error: PaymentError,
    ): Int = if (error == PaymentError.PurchaseInProgressError) 0 else 1

    fun onRetryPayment(product: PaywallProductInfo, attemptNo: Int) {}
}
