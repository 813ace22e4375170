/*
 * Refreshes the store's product list on each change of the observed pair, pulling coin and
 * subscription products from the activity's view model and passing both to the adapter.
 */
package app.paywall.handlers

import androidx.lifecycle.Observer
import app.recharge.RechargeReport
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity

class ProductListUpdater(val activity: ValvoraStoreActivity) : Observer<Pair<Boolean, Any?>> {
    override fun onChanged(coins: Pair<Boolean, Any?>) {
        val storeActivity = activity
        val coinProducts = storeActivity.viewModel.getCoinProducts()
        val subscriptionProducts = storeActivity.viewModel.getSubscriptionProducts()
        // When the flag is false, the recharge popup is reported with the first coin product, or
        // null if there are none, and the adapter's reported keys are replaced by an empty list.
        if (!coins.first) {
            val entrance = storeActivity.reportEntrance
            val firstProduct = coinProducts.firstOrNull()
            RechargeReport.reportShowRechargePopup(entrance, firstProduct, null)
            val adapter = storeActivity.adapter
            adapter.reportedKeys?.clear()
            adapter.reportedKeys = ArrayList()
        }
        storeActivity.adapter.updateProducts(coinProducts, subscriptionProducts)
    }
}
