// Stands in for RevenueCat's PurchaseParams (not served): which product or option to buy.
package com.revenuecat.purchases

import android.app.Activity
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.SubscriptionOption

class PurchaseParams private constructor(val activity: Activity, val productId: String) {
    class Builder private constructor(private val activity: Activity, private val productId: String) {
        constructor(activity: Activity, storeProduct: StoreProduct) : this(activity, storeProduct.id)
        /**
         * Only the option's product id is kept here.
         */
        constructor(activity: Activity, option: SubscriptionOption) : this(activity, option.productId)
        fun build() = PurchaseParams(activity, productId)
    }
}
