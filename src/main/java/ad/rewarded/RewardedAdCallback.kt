/*
 * Receives the full-screen events of one rewarded ad and passes each to the ForwardingAdCallback,
 * while keeping the owning AdSlot's ad and state in step. On show it records the slot's current
 * ad, sets the slot to IDLE and calls reload for the same unit id. Dismissal, impression and click
 * then report events tagged with that recorded ad's source and unit id, plus any extras.
 */
package ad.rewarded

import ad.rewarded.AdManager.AdSlot
import ad.rewarded.AdManager.SlotState
import ad.rewarded.AdManager.reload
import app.log.Logger3
import app.report.ReportUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd

internal class RewardedAdCallback(
    private val owner: AdSlot,
    private val extras: Map<String, Any?>?,
    private val callback: ForwardingAdCallback,
    private val unitId: String
) : FullScreenContentCallback() {

    // The ad shown; the reload that its show starts may load another ad before it closes.
    private var shownAd: RewardedAd? = null

    override fun onAdShowedFullScreenContent() {
        callback.onAdShowedFull()
        // Captured before reload runs, so later events describe this ad and not one that the
        // reload may put into the slot.
        shownAd = owner.rewardedAd
        owner.state = SlotState.IDLE
        Logger3.d("admob_pk", "Auto-reloading ad after show")
        reload(unitId)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        callback.onAdFailedToShow(adError.code, adError.message)
        // A failed show clears the slot's ad but does not call reload, unlike a successful show.
        owner.rewardedAd = null
        owner.state = SlotState.IDLE
    }

    override fun onAdDismissedFullScreenContent() {
        // Taken from the shown ad when it was shown; if none was loaded then, both fields are empty
        // strings.
        val adUnitId = shownAd?.adUnitId ?: ""
        val adSource = shownAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: ""
        // Extras are added after the fixed keys, so an extras key named ad_source_name, ad_type or
        // ad_id overrides the built-in value.
        val params = mutableMapOf<String, Any?>(
            "ad_source_name" to adSource,
            "ad_type" to "rewarded_video",
            "ad_id" to adUnitId
        ).also { customParams ->
            extras?.let { customParams.putAll(it) }
        }
        ReportUtil.report("ad_close", params)
        callback.onAdDismissed()
        // Identity check: the slot is cleared only if it still holds the ad that was shown, so an
        // ad already stored there by the reload is kept.
        if (owner.rewardedAd === shownAd) {
            owner.rewardedAd = null
            owner.state = SlotState.IDLE
        }
    }

    override fun onAdImpression() {
        val adUnitId = shownAd?.adUnitId ?: ""
        val adSource = shownAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: ""
        val params = mutableMapOf<String, Any?>(
            "ad_source_name" to adSource,
            "ad_type" to "rewarded_video",
            "ad_id" to adUnitId
        ).also { customParams ->
            extras?.let { customParams.putAll(it) }
        }
        ReportUtil.report("ad_impression", params)
        callback.onAdImpression()
    }

    override fun onAdClicked() {
        val adUnitId = shownAd?.adUnitId ?: ""
        val adSource = shownAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: ""
        val params = mutableMapOf<String, Any?>(
            "ad_source_name" to adSource,
            "ad_type" to "rewarded_video",
            "ad_id" to adUnitId
        ).also { customParams ->
            extras?.let { customParams.putAll(it) }
        }
        ReportUtil.report("ad_click", params)
        callback.onAdClicked()
    }
}
