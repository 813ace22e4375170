/*
 * Implements the rewarded-ad loader on top of AdManager. init and preload forward to it, and
 * showAd uses the placement's slot state to show now, fail at once, or queue the request behind a
 * load. Every caller listener is wrapped in ForwardingAdCallback with a weak reference to the
 * activity before any branch uses it.
 */
package com.white.light.valvora.ad

import android.app.Activity
import android.content.Context
import app.log.Logger3
import ad.rewarded.AdManager
import ad.rewarded.ForwardingAdCallback
import ad.rewarded.RewardedAdLoader2 as IAdLoader
import ad.rewarded.RewardedAdListener
import ad.rewarded.SlotCleanupAction
import ad.rewarded.AdManager.SlotState
import com.white.light.valvora.skeleton.BasicActivity
import java.lang.ref.WeakReference

/**
 * 应用广告服务实现。
 */
class AdService : IAdLoader {

    override fun init(context: Context) {
        // No completion callback is passed here, unlike the startup task.
        AdManager.initialize(context, null)
    }

    override fun preload(placementId: String) {
        // The slot is cleaned up first, then a load starts unless an ad is loading or loaded.
        AdManager.enqueueCleanup(SlotCleanupAction(placementId))
        AdManager.loadAd(placementId)
    }

    override fun showAd(
        activity: Activity,
        placementId: String,
        extras: Map<String, Any?>?,
        listener: RewardedAdListener?,
    ) {
        // A WeakReference means the wrapper does not keep the activity alive while the ad is
        // pending.
        val wrappedListener = ForwardingAdCallback(listener, WeakReference(activity))
        val slot = AdManager.getSlot(placementId)
        when (slot.state) {
            SlotState.LOADED -> AdManager.showAd(activity, placementId, extras, wrappedListener)

            // This is the only branch that fails right away, with code -1 sent to the wrapped
            // listener.
            SlotState.SHOWING -> {
                val message = "Another ad is currently showing"
                Logger3.logError("admob_pk", message)
                wrappedListener.onAdFailedToShow(-1, message)
            }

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
                // Nothing is loading in this state, so the show is queued first and then a load is
                // started for it.
                AdManager.queueShow(slot, activity, placementId, extras, wrappedListener)
                AdManager.loadAd(placementId)
            }
        }
    }
}
