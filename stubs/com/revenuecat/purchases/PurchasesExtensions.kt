// Stands in for RevenueCat's coroutine-free helpers getProductsWith and purchaseWith
// (com.revenuecat.purchases:purchases, not served). Answers come from PlayStoreStandIn: no
// products and no purchase unless a test put them there.
@file:JvmName("PurchasesExtensions")
package com.revenuecat.purchases

import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction

fun Purchases.getProductsWith(
    productIds: List<String>,
    type: ProductType,
    onError: (PurchasesError) -> Unit,
    onGetStoreProducts: (List<StoreProduct>) -> Unit,
) {
    val products = PlayStoreStandIn.products(productIds, type) ?: return onError(PlayStoreStandIn.billingUnavailable())
    onGetStoreProducts(products)
}

fun Purchases.getProductsWith(
    productIds: List<String>,
    onError: (PurchasesError) -> Unit,
    onGetStoreProducts: (List<StoreProduct>) -> Unit,
) {
    val products = PlayStoreStandIn.products(productIds, null) ?: return onError(PlayStoreStandIn.billingUnavailable())
    onGetStoreProducts(products)
}

fun Purchases.purchaseWith(
    purchaseParams: PurchaseParams,
    onError: (error: PurchasesError, userCancelled: Boolean) -> Unit,
    onSuccess: (purchase: StoreTransaction?, customerInfo: CustomerInfo) -> Unit,
) {
    val transaction = PlayStoreStandIn.buy(purchaseParams.productId)
    if (transaction == null) {
        // Any purchase not set up by PlayStoreStandIn.setPurchase ends here as a user
        // cancellation.
        onError(PurchasesError(PurchasesErrorCode.PurchaseCancelledError, "Purchase was cancelled."), true)
    } else {
        onSuccess(transaction, CustomerInfo(appUserID))
    }
}
