/*
 * Handles a tap on a coin row. It moves the highlight to the tapped row, rebinds the old and new
 * rows, passes the product to the adapter and logs two analytics events.
 */
package adapter

import app.recharge.RechargeReport
import com.white.light.valvora.iap.paywall.PaywallProductInfo

class ProductClickAction(
    val owner: ProductListAdapter,
    val holder: ProductListAdapter.CoinViewHolder,
    val offset: Int
) : Function1<PaywallProductInfo, Unit> {
    override fun invoke(p1: PaywallProductInfo): Unit {
        val oldIndex = owner.highlightPosition
        owner.highlightPosition = holder.bindingAdapterPosition
        // If the highlight moves from 2 to 5, rows 2 and 5 are rebound; tapping the row that is
        // already highlighted rebinds it twice.
        oldIndex?.let(owner::notifyItemChanged)
        owner.notifyItemChanged(holder.bindingAdapterPosition)
        owner.onProductClick(p1, holder.bindingAdapterPosition)
        RechargeReport
            .reportRechargePopupClick(
                entrance = owner.entrance,
                info = p1,
                clickedContent = "recharge_option",
                adStatus = owner.retryAction?.invoke()
            )
        // Logs the live position minus offset, so counting starts after the first offset rows.
        RechargeReport
            .reportClickOption(
                reportEntrance = owner.entrance,
                orderFrom = owner.resolveOrderSource(p1),
                productInfo = p1,
                position = holder.bindingAdapterPosition - offset
            )
    }
}
