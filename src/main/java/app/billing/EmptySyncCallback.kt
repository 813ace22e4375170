/*
 * Sync callback that ignores both outcomes: errors and returned offerings are dropped, so callers
 * using it get no result notification.
 */
package app.billing

import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.SyncAttributesAndOfferingsCallback

internal class EmptySyncCallback : SyncAttributesAndOfferingsCallback {
    override fun onError(error: PurchasesError) = Unit
    override fun onSuccess(offerings: Offerings) = Unit
}
