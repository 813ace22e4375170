/*
 * Sends one analytics event per close, with the product id as its only parameter.
 */
package app.analytics

import app.report.ReportUtil
import com.white.light.valvora.iap.paywall.PaywallProductInfo

/** Reports that the user closed a first-recharge popup without buying. */
object PopupTracker {
    fun onPopupClosed(product: PaywallProductInfo) {
        ReportUtil.report("first_recharge_popup_close", mapOf("product_id" to product.productId))
    }
}
