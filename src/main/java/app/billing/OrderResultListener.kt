/*
 * Handles the error path of a product lookup. It hides the loading indicator first, then passes
 * the error, the created order's id, both product ids, the payment callback and the loading
 * listener to the executor's reportPurchaseError.
 */
package app.billing

import app.payment.OrderResult.SuccessResult
import app.payment.PaymentCallback
import app.payment.OrderManager.PaymentLoadingListener
import com.revenuecat.purchases.PurchasesError

/**
 * ❗该方法只支持谷歌
 */
internal class OrderResultListener(
    private val paymentManager: PurchaseExecutor,
    private val loadingCallback: PaymentLoadingListener,
    private val orderSuccess: SuccessResult,
    private val thirdProductId: String,
    private val productId: String,
    private val callback: PaymentCallback
) : (PurchasesError, String) -> Unit {

    override fun invoke(error: PurchasesError, message: String) {
        paymentManager.host.hideLoading(loadingCallback)
        paymentManager.reportPurchaseError(
            error,
            orderSuccess.orderId,
            productId,
            thirdProductId,
            callback,
            loadingCallback,
        )
    }
}
