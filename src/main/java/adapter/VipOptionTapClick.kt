/*
 * Handles a tap on a subscription row. It highlights the row, rebinds the whole list, passes the
 * product to the adapter and logs two events without an ad status.
 */
package adapter

import app.recharge.RechargeReport
import com.white.light.valvora.iap.paywall.PaywallProductInfo

class VipOptionTapClick(
    val holder: ProductListAdapter.SubscriptionViewHolder,
    val owner: ProductListAdapter,
    val position: Int
) : Function1<PaywallProductInfo, Unit> {
    override fun invoke(p1: PaywallProductInfo): Unit {
        val currentPosition: Int = holder.bindingAdapterPosition
        // -1 means the holder has no adapter position, so the tap is ignored before any change.
        if (currentPosition == -1) {
            return
        }
        owner.highlightPosition = currentPosition
        owner.notifyDataSetChanged()
        owner.onProductClick(p1, currentPosition)
        RechargeReport
            .reportRechargePopupClick(
                entrance = owner.entrance,
                info = p1,
                clickedContent = "recharge_vip_option"
            )
        // Logs the position given at construction, which stays the same if rows move later.
        RechargeReport
            .reportClickOption(
                reportEntrance = owner.entrance,
                orderFrom = owner.resolveOrderSource(p1),
                productInfo = p1,
                position = position
            )
    }
}
