/*
 * Success callback for a store-product fetch that passes the first returned product to the
 * purchase-flow action. When no product came back, it reports a failure to the listener instead.
 */
package app.billing

import app.log.Logger3
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.models.StoreProduct

internal class FetchProductHandler(
    private val context: String,
    private val failureCallback: OrderResultListener,
    private val successCallback: PurchaseFlowAction
) : (List<StoreProduct>) -> Unit {
    override fun invoke(storeProducts: List<StoreProduct>) {
        // Only the first product is used; an empty list is turned into a StoreProblemError so it
        // takes the same failure path as a real fetch error.
        val storeProduct = storeProducts.firstOrNull()
        if (storeProduct == null) {
            val message = "fetchStoreProduct storeProduct is null, $context"
            Logger3.logError("PaymentFlowManager", message)
            val error = PurchasesError(PurchasesErrorCode.StoreProblemError, message)
            failureCallback.invoke(error, message)
        } else {
            successCallback.invoke(storeProduct)
        }
    }
}
