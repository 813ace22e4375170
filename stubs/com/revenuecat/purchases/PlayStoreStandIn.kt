// Part of the RevenueCat stand-in: the Play store behind it. It starts with no product and no
// purchase; only a test's own call (addProduct, setPurchase) changes that. Nothing in the app
// calls it.
package com.revenuecat.purchases

import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.util.concurrent.atomic.AtomicInteger

object PlayStoreStandIn {
    private val catalogue = LinkedHashMap<String, StoreProduct>()
    private val purchases = mutableSetOf<String>()
    private val serial = AtomicInteger()

    /** Test call: the store now offers [product]. */
    @Synchronized
    fun addProduct(product: StoreProduct) {
        catalogue[product.id] = product
    }

    /** Test call: the next purchase of [productId] is paid (once). */
    @Synchronized
    fun setPurchase(productId: String) {
        purchases += productId
    }

    /** Test call: back to a store with nothing. */
    @Synchronized
    fun reset() {
        catalogue.clear()
        purchases.clear()
    }

    /** The known products among [ids] (of [type] when given); null while the store knows none. */
    @Synchronized
    internal fun products(ids: List<String>, type: ProductType?): List<StoreProduct>? {
        if (catalogue.isEmpty()) return null
        return ids.mapNotNull { catalogue[it] }.filter { type == null || it.type == type }
    }

    @Synchronized
    internal fun buy(productId: String): StoreTransaction? {
        if (!purchases.remove(productId)) return null
        return StoreTransaction("GPA.0000-${serial.incrementAndGet()}", productId)
    }

    internal fun billingUnavailable() = PurchasesError(
        PurchasesErrorCode.PurchaseNotAllowedError,
        "DebugMessage: Billing Unavailable. ErrorCode: BILLING_UNAVAILABLE. SubResponseCode: NO_APPLICABLE_SUB_RESPONSE_CODE",
    )
}
