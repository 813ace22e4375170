/*
 * Handles a tap on a detailed VIP row. It highlights the row, rebinds the whole list, passes the
 * product to the adapter and logs two events, with the ad status when a retry action exists.
 */
package adapter

import app.recharge.RechargeReport
import com.white.light.valvora.iap.paywall.PaywallProductInfo

class VipOptionPaymentClick(
    val holder: ProductListAdapter.DetailedViewHolder,
    val owner: ProductListAdapter,
    val position: Int
) : Function1<PaywallProductInfo, Unit> {
    override fun invoke(p1: PaywallProductInfo): Unit {
        val currentPosition: Int = holder.bindingAdapterPosition
        // -1 means the holder has no adapter position, so the tap ends before the highlight or the
        // adapter changes.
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
                clickedContent = "recharge_vip_option",
                adStatus = owner.retryAction?.invoke()
            )
        // Logs the position fixed at construction, not the live position checked above.
        RechargeReport
            .reportClickOption(
                reportEntrance = owner.entrance,
                orderFrom = owner.resolveOrderSource(p1),
                productInfo = p1,
                position = position
            )
    }
}
