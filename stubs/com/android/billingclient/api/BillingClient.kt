// Stands in for Google Play Billing's BillingClient (com.android.billingclient:billing, not served
// by the registry). There is no Play store on this device: a connection always finishes with
// BILLING_UNAVAILABLE, and no feature is supported.
package com.android.billingclient.api

import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    @Volatile
    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device."))
    }

    fun endConnection() {
        isReady = false
    }

    fun isFeatureSupported(feature: String): BillingResult =
        BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not connected.")

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases(params: PendingPurchasesParams) = apply { }
        // Builds without checking for a listener or for enablePendingPurchases, where Play
        // Billing's build() throws IllegalArgumentException when either is missing.
        fun build() = BillingClient(listener)
    }

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val FEATURE_NOT_SUPPORTED = -2
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val NETWORK_ERROR = 12
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
        const val PRODUCT_DETAILS = "fff"
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}
