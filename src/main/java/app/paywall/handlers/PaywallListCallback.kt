/*
 * Dispatches a result by type. Type 0 passes a list of ad codes to the PaywallView's adapter and
 * skips this when there is no adapter. Other types pass a Throwable to
 * DiscoverFragment.onLoadError.
 */
package app.paywall.handlers

import com.white.light.valvora.discover.DiscoverFragment
import com.white.light.valvora.paywall.ui.PaywallView

class PaywallListCallback(
    private val owner: Any,
    private val type: Int
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        when (type) {

            0 -> {
                val adCodes = result as List<String?>?
                val adapter = (owner as PaywallView).adapter
                if (adapter != null) {
                    // Once an adapter exists, the list must be non-null.
                    adapter.setItems(adCodes!!)
                }
                return Unit
            }

            else -> {
                return DiscoverFragment.onLoadError(owner as DiscoverFragment, result as Throwable)
            }
        }
    }
}
