/*
 * Handles a tap on the first offer row. It moves the adapter's highlight to this row, passes the
 * product to the adapter, then logs two analytics events.
 */
package adapter

import app.recharge.RechargeReport
import com.white.light.valvora.iap.paywall.PaywallProductInfo

class FirstOptionClick(
    val owner: ProductListAdapter,
    val position: Int,
    val holder: ProductListAdapter.OfferViewHolder,
    val offset: Int
) : Function1<PaywallProductInfo, Unit> {
    override fun invoke(p1: PaywallProductInfo): Unit {
        val previousIndex = owner.highlightPosition
        owner.highlightPosition = position
        // Only the row that was highlighted before is rebound here, and only if there was one.
        previousIndex?.let(owner::notifyItemChanged)
        owner.onProductClick(p1, holder.bindingAdapterPosition)
        RechargeReport
            .reportRechargePopupClick(
                entrance = owner.entrance,
                info = p1,
                clickedContent = "recharge_option_first",
                adStatus = owner.retryAction?.invoke()
            )
        // The logged position is the live adapter position minus offset, so row 3 with offset 1
        // logs 2.
        RechargeReport
            .reportClickOption(
                reportEntrance = owner.entrance,
                orderFrom = owner.resolveOrderSource(p1),
                productInfo = p1,
                position = holder.bindingAdapterPosition - offset
            )
    }
}
