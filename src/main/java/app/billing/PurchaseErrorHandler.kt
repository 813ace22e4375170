/*
 * Handles a failed SDK purchase and picks one of two paths by the user-cancelled flag. A
 * cancellation is logged, reported to the host as a CANCELLED result carrying the SDK error code
 * and name, and then passed to the payment callback with the code description. Any other failure
 * is delegated to PurchaseExecutor.reportPurchaseError.
 */
package app.billing

import app.log.Logger3
import app.payment.OrderManager
import app.payment.PaymentCallback
import app.payment.PaymentResults
import app.payment.PaymentStatus
import com.revenuecat.purchases.PurchasesError

internal class PurchaseErrorHandler(
    private val orderId: String,
    private val productId: String,
    private val thirdProductId: String,
    private val executor: PurchaseExecutor,
    private val paymentCallback: PaymentCallback,
    private val listener: OrderManager.PaymentLoadingListener
) : (PurchasesError, Boolean) -> Unit {
    override fun invoke(error: PurchasesError, userCancelled: Boolean) {
        if (userCancelled) {
            Logger3.log(
                "PaymentFlowManager",
                12,
                "purchaseGooglePlay purchaseWithSdk userCancelled,orderId=$orderId,productId=$productId,thirdProductId=$thirdProductId,$error",
                false
            )
            // The host gets the result before onPaymentCancelled runs, so it sees the cancellation
            // first.
            executor.host.onResult(
                PaymentResults.createResult(
                    PaymentStatus.CANCELLED,
                    error.code.code,
                    message = error.code.name
                ),
                paymentCallback,
                listener,
                orderId
            )
            paymentCallback.onPaymentCancelled(error.code.description)
        } else {
            executor.reportPurchaseError(
                error,
                orderId,
                productId,
                thirdProductId,
                paymentCallback,
                listener
            )
        }
        // Runs after either branch, so loading is hidden whether the user cancelled or the
        // purchase failed.
        executor.host.hideLoading(listener)
    }
}
