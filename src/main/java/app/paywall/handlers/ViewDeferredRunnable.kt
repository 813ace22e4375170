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
                targetRef.binding.recycler.invalidateItemDecorations()
            }

            else -> {
                // The short-video kit's holder task (its static c) is not in this app; nothing builds this kind.
                target as AUIVideoListViewHolder
            }
        }
    }
}
