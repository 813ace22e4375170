/*
 * Finds the paywall's views after inflating view_paywall into a given parent: first the dimmed
 * root, then the content panel inside it. The panel's top bar, product list, price texts and
 * balance texts are grouped into nested binding objects.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.white.light.valvora.R

/** The views of layout view_paywall that PaywallView binds: the dimmed root and its content panel. */
class PaywallRootBinding(
    @JvmField val root: View,
    @JvmField val paywallContent: PaywallBinding,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean): PaywallRootBinding {
            // The inflate result is not used. Every view is looked up under parent, so they are
            // found only when the layout has been attached to it.
            inflater.inflate(R.layout.view_paywall, parent, attach)
            val root = parent.findViewById<View>(R.id.paywallRoot)
            val content = root.findViewById<View>(R.id.paywallContent)
            return PaywallRootBinding(
                root,
                PaywallBinding(
                    content, content.findViewById(R.id.viewTopBar), content.findViewById(R.id.recyclerView),
                    content.findViewById(R.id.tvPrice), content.findViewById(R.id.tvPriceUnit),
                    PaywallBinding.BalanceBinding(content.findViewById(R.id.tvCoinBalance), content.findViewById(R.id.tvVoucherBalance)),
                ),
            )
        }
    }
}

/** The paywall's content panel: price of the episode, wallet balance and the product grid. */
class PaywallBinding(
    @JvmField val root: View,
    @JvmField val viewTopBar: View,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val tvPrice: TextView,
    @JvmField val tvPriceUnit: TextView,
    @JvmField val layoutBalance: BalanceBinding,
) {
    /**
     * Groups the panel's coin and voucher balance texts.
     */
    class BalanceBinding(@JvmField val tvCoinBalance: TextView, @JvmField val tvVoucherBalance: TextView)
}
