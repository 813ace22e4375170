/*
 * Tells the paywall grid how many spans each item takes, based on the item's view type from the
 * view's adapter. When the view has no adapter, every position takes one span.
 */
package app.paywall.handlers

import androidx.recyclerview.widget.GridLayoutManager
import com.white.light.valvora.paywall.ui.PaywallView

class PaywallSpanSizeLookup(val view: PaywallView) : GridLayoutManager.SpanSizeLookup() {
    public override fun getSpanSize(position: Int): Int {
        val adapter = view.adapter ?: return 1
        // For example, view type 3 returns 2, while types 0, 1 or 6 return 1.
        val type = adapter.getItemViewType(position)
        // view types 2 to 5 take two spans, all others one
        return if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type != 5) {
                            1
                        } else {
                            2
                        }
                    } else {
                        2
                    }
                } else {
                    2
                }
            } else {
                2
            }
        } else {
            1
        }
    }
}
