/*
 * Finds the VIP subscription wall's views after inflating its layout into a parent: the dimmed
 * root, then the panel that holds the subscription list.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.white.light.valvora.R

/** The views of layout view_vip_subscription_wall that VipSubscriptionWallView binds: the dimmed root and its panel. */
class RootBinding(
    @JvmField val root: View,
    @JvmField val vipSubscriptionContent: ContentBinding,
) {
    companion object {
        /**
         * Views are looked up under parent rather than from the inflate result, so they are found
         * only when the layout was attached there.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean): RootBinding {
            inflater.inflate(R.layout.view_vip_subscription_wall, parent, attach)
            val root = parent.findViewById<View>(R.id.vipSubscriptionRoot)
            val content = root.findViewById<View>(R.id.vipSubscriptionContent)
            return RootBinding(root, ContentBinding(content, content.findViewById(R.id.recycler)))
        }
    }
}

/** The VIP wall's panel: the one-column subscription list. */
class ContentBinding(@JvmField val root: View, @JvmField val recycler: RecyclerView)
