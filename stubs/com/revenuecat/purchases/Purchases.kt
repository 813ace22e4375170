// Stands in for RevenueCat's Purchases (com.revenuecat.purchases:purchases, not served by the
// registry). There is no Play store here: the store knows no product and buys nothing, so product
// queries answer "billing unavailable" and purchases answer "cancelled by the user". Only a test's
// own call on PlayStoreStandIn can give the store products or let one purchase go through.
package com.revenuecat.purchases

import com.revenuecat.purchases.interfaces.LogInCallback
import com.revenuecat.purchases.interfaces.SyncAttributesAndOfferingsCallback

class Purchases private constructor(configuration: PurchasesConfiguration) {
    var appUserID: String = configuration.appUserID ?: "\$RCAnonymousID:" + java.util.UUID.randomUUID().toString().replace("-", "")
        private set

    /** The subscriber attributes set so far. */
    val attributes = LinkedHashMap<String, String?>()

    fun logIn(newAppUserID: String, callback: LogInCallback) {
        // Computed locally: true whenever the id changes, where RevenueCat asks its backend
        // whether the user is new.
        val created = newAppUserID != appUserID
        appUserID = newAppUserID
        callback.onReceived(CustomerInfo(appUserID), created)
    }

    fun setAttributes(attributes: Map<String, String?>) {
        this.attributes.putAll(attributes)
    }

    fun syncAttributesAndOfferingsIfNeeded(callback: SyncAttributesAndOfferingsCallback) {
        // Always succeeds at once with empty offerings here.
        callback.onSuccess(Offerings())
    }

    companion object {
        @Volatile
        private var instance: Purchases? = null

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException(
                "There is no singleton instance. Make sure you configure Purchases before trying to get the default instance."
            )

        @JvmStatic
        val isConfigured: Boolean get() = instance != null

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { instance = it }
    }
}
