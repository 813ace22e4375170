/*
 * Handles the outcome of one rewarded ad load for a slot. On success it stores the ad, marks the
 * slot LOADED, resets retries, reports the result and serves any pending show request. On failure
 * it retries with delays from AdManager.retryDelays, and only when retries run out does it clear
 * the slot, fail the pending show and report the failure.
 */
package ad.rewarded

import android.content.Context
import app.log.Logger3
import app.report.ReportUtil
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class RewardLoadCallback(
    private val context: Context,
    private val adUnitId: String,
    private val placementId: String,
    private val slot: AdManager.AdSlot
) : RewardedAdLoadCallback() {

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        Logger3.debug("admob_pk", message = "onAdLoaded: ${rewardedAd.responseInfo}")

        // Clear the pending retry reference since the load succeeded
        slot.retryTask = null

        slot.rewardedAd = rewardedAd
        slot.state = AdManager.SlotState.LOADED
        // The count is reset so that a later failure starts again from the first delay.
        slot.retryCount = 0

        val status = "success"
        val eventAttributes = mapOf(
            "ad_placement" to placementId,
            "ad_type" to "rewarded_video",
            "result" to status
        )

        ReportUtil.report(
            "ad_load_result",
            eventAttributes
        )

        val currentSlot = AdManager.getSlot(placementId)
        val data = currentSlot.pendingShow
        if (data != null) {
            AdManager.unregister(currentSlot)

            val activity = data.activityRef.get()
            // The show is tried only while the activity still exists and is not finishing;
            // otherwise the request is dropped with an error log, and its callback is never
            // notified.
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                Logger3.debug("admob_pk", message = "Consuming pending show request")
                AdManager.showAd(activity, data.placementId, data.extras, data.callback)
            } else {
                Logger3.error(
                    "admob_pk",
                    "Pending show request dropped: Activity no longer available"
                )
            }

        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        Logger3.error("admob_pk", "onAdFailedToLoad: $adError")

        // Schedule a retry while attempts remain
        val currentRetry = slot.retryCount
        // A retryCount of 0, 1 or 2 schedules a retry using retryDelays at that index and
        // increments the count, while a count of 3 gives up, so retryDelays needs at least three
        // entries.
        if (currentRetry < 3) {
            val delay = AdManager.retryDelays[currentRetry]
            slot.retryCount = currentRetry + 1
            val retryMessage = "Retrying load in ${delay}ms (attempt ${slot.retryCount}/3)"
            Logger3.debug("admob_pk", message = retryMessage)

            val retryTask = RetryLoadTask(context, placementId, adUnitId, slot)
            // Stored on the slot so that SlotCleanupAction can cancel the posted task with
            // removeCallbacks.
            slot.retryTask = retryTask
            AdManager.handler.postDelayed(retryTask, delay)
            return
        }

        // All retries exhausted
        slot.retryTask = null
        slot.state = AdManager.SlotState.IDLE
        slot.rewardedAd = null

        // If something is waiting to show, notify failure
        val data = slot.pendingShow
        if (data != null) {
            AdManager.unregister(slot)
            // The pending show fails with the load error's code, so show failures caused by
            // loading carry SDK load error codes.
            data.callback.onAdFailedToShow(
                adError.code,
                "Ad load failed: ${adError.message}"
            )
        }
        val status = "fail"
        val eventAttributes = mapOf(
            "ad_placement" to placementId,
            "ad_type" to "rewarded_video",
            "result" to status,
            "error_msg" to adError.message
        )

        ReportUtil.report(
            "ad_load_result",
            eventAttributes
        )

    }
}
