/*
 * Error callback for a store-product fetch that logs the error with the captured context string,
 * then forwards the same error and message to the failure listener.
 */
package app.billing

import app.log.Logger3
import com.revenuecat.purchases.PurchasesError

internal class FetchProductErrorHandler(
    private val context: String,
    private val failureCallback: OrderResultListener
) : (PurchasesError) -> Unit {
    override fun invoke(error: PurchasesError) {
        val message = "fetchStoreProduct error: $error, $context"
        Logger3.logError("PaymentFlowManager", message)
        failureCallback.invoke(error, message)
    }
}
