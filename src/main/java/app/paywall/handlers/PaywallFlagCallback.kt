/*
 * Dispatches a result by type. Type 0 stores a Boolean as the product adapter's autoRenew and
 * refreshes only its last item. Any other type hands an ImageInfo to
 * DiscoverFragment.onBannerClick and returns that result. The casts throw when owner or result
 * does not match the type.
 */
package app.paywall.handlers

import adapter.ProductListAdapter
import com.white.light.valvora.discover.DiscoverFragment
import com.white.light.valvora.service.ImageInfo

class PaywallFlagCallback(
    private val owner: Any,
    private val type: Int
) : (Any?) -> Any? {

    override fun invoke(result: Any?): Any? {
        when (type) {
            0 -> {
                val adapter = owner as ProductListAdapter
                val visible = result as Boolean

                adapter.autoRenew = visible
                adapter.notifyItemChanged(adapter.itemCount - 1)
                return Unit
            }

            else -> {
                val imageInfo = result as ImageInfo
                return DiscoverFragment.onBannerClick(owner as DiscoverFragment, imageInfo)
            }
        }
    }
}
