package app.paywall.handlers

import com.alivc.player.playerkits.shortvideolist.skeleton.AUIVideoListViewHolder
import com.white.light.valvora.paywall.ui.VipSubscriptionWallView

class ViewDeferredRunnable(
    private val target: Any,
    private val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                val targetRef = target as VipSubscriptionWallView
                // Forces the item decorations to be recomputed after layout changes.
                targetRef.binding.recyclerView.invalidateItemDecorations()
            }

            else -> {
                val viewHolder = target as AUIVideoListViewHolder
                AUIVideoListViewHolder.c(viewHolder)
            }
        }
    }
}
