// Stands in for RevenueCat's listener interfaces (not served).
package com.revenuecat.purchases.interfaces

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.PurchasesError

interface LogInCallback {
    fun onReceived(customerInfo: CustomerInfo, created: Boolean)
    fun onError(error: PurchasesError)
}

interface SyncAttributesAndOfferingsCallback {
    fun onSuccess(offerings: Offerings)
    fun onError(error: PurchasesError)
}
