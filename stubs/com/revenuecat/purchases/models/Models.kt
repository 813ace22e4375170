// Stands in for RevenueCat's product models (not served): a store product with its price and
// subscription options, a price, a pricing phase, a period and a store transaction.
@file:JvmName("StoreProductKt")
package com.revenuecat.purchases.models

import com.revenuecat.purchases.ProductType

class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)

class Period(val value: Int, val unit: Unit, val iso8601: String) {
    enum class Unit { DAY, WEEK, MONTH, YEAR, UNKNOWN }
}

class PricingPhase(val billingPeriod: Period, val price: Price, val billingCycleCount: Int?)

interface SubscriptionOption {
    val productId: String
    val isBasePlan: Boolean
    val pricingPhases: List<PricingPhase>
}

class GoogleSubscriptionOption(
    override val productId: String,
    val basePlanId: String,
    val offerId: String?,
    override val pricingPhases: List<PricingPhase>,
) : SubscriptionOption {
    override val isBasePlan: Boolean get() = offerId == null
}

class SubscriptionOptions(options: List<SubscriptionOption>) : List<SubscriptionOption> by options {
    val basePlan: SubscriptionOption? get() = firstOrNull { it.isBasePlan }
}

class GoogleStoreProduct(val productId: String)

class StoreProduct(
    val id: String,
    val type: ProductType,
    val price: Price,
    val subscriptionOptions: SubscriptionOptions? = null,
)

/**
 * Never null here; RevenueCat gives null for a product of another store. The part of the id before
 * ':' becomes the product id, so "premium:monthly" gives "premium".
 */
val StoreProduct.googleProduct: GoogleStoreProduct? get() = GoogleStoreProduct(id.substringBefore(':'))

class StoreTransaction(val orderId: String?, val productId: String)
