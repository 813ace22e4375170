/*
 * Logs Play Billing purchase updates with their result and purchase count, and acts on none of
 * them.
 */
package listener

import app.log.Logger3
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * The availability check's client buys nothing (RevenueCat does the purchases), so updates are
 * only logged.
 */
class BillingUpdatesListener : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase?>?) {
        // The count prints as null when the purchase list is null.
        Logger3.d("GooglePlayBillingDiagnostics", "onPurchasesUpdated $billingResult, purchases=${purchases?.size}")
    }
}
