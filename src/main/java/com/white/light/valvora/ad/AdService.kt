package com.white.light.valvora.ad

import android.app.Activity
import android.content.Context
import app.log.Logger3
import admob.AdManager
import ad.rewarded.ForwardingAdCallback
import admob.IAdLoader
import ad.rewarded.RewardedAdListener
import ad.rewarded.SlotCleanupAction
import admob.SlotState
import com.white.light.valvora.skeleton.BasicActivity
import java.lang.ref.WeakReference

/**
 * 应用广告服务实现。
 */
class AdService : IAdLoader {

    override fun init(context: Context) {
        AdManager.initialize(context, null)
    }

    override fun preload(placementId: String) {
        // Preloading here enqueues a cleanup action for the slot instead of starting a load.
        AdManager.enqueueCleanup(SlotCleanupAction(placementId))
    }

    override fun showAd(
        activity: Activity,
        placementId: String,
        extras: Map<String, Any>?,
        listener: RewardedAdListener?,
    ) {
        // The activity is held weakly so a queued show does not keep it alive after it finishes.
        val wrappedListener = ForwardingAdCallback(listener, WeakReference(activity))
        val slot = AdManager.getSlot(placementId)
        when (slot.state) {
            SlotState.LOADED -> AdManager.showLoaded(activity, placementId, extras, wrappedListener)

            // Only one ad may show at a time; the caller gets failure code -1 with this message.
            SlotState.SHOWING -> {
                val message = "Another ad is currently showing"
                Logger3.logError("admob_pk", message)
                wrappedListener.onAdFailedToShow(-1, message)
            }

            // A load is already in flight, so the show is queued without starting a second load.
            SlotState.LOADING -> {
                (activity as? BasicActivity)?.showLoading()
                Logger3.log("admob_pk", 12, "Ad is loading, queuing show request", false)
                AdManager.queueShow(slot, activity, placementId, extras, wrappedListener)
            }

            SlotState.IDLE -> {
                (activity as? BasicActivity)?.showLoading()
                Logger3.log(
                    "admob_pk",
                    12,
                    "No ad loaded, triggering load and queuing show request",
                    false,
                )
                // The show is queued before loadAd so the request is already registered when the
                // load completes.
                AdManager.queueShow(slot, activity, placementId, extras, wrappedListener)
                AdManager.loadAd(placementId)
            }
        }
    }
}
