/*
 * When a reward is earned, reports an ad_rewarded analytics event that describes the shown ad,
 * merged with the caller's extras. It then forwards the reward type and amount to the callback.
 */
package ad.rewarded

import app.report.ReportUtil
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

internal class RewardEarnedForwarder(
    private val slot: AdManager.AdSlot,
    private val extras: Map<String, Any?>?,
    private val callback: ForwardingAdCallback
) : OnUserEarnedRewardListener {

    // The ad shown; the reload that its show starts may load another ad before the reward.
    private val shownAd = slot.rewardedAd

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        // If there is no ad, both the ad id and the source name are reported as empty strings.
        val adUnitId = shownAd?.adUnitId.orEmpty()
        val adSourceName = shownAd
            ?.responseInfo
            ?.loadedAdapterResponseInfo
            ?.adSourceName.orEmpty()

        ReportUtil.report(
            eventName = "ad_rewarded",
            params = mutableMapOf<String, Any?>(
                "ad_source_name" to adSourceName,
                "ad_type" to "rewarded_video",
                "ad_id" to adUnitId
            ).apply {
                // Extras are added last, so a key in them such as ad_id overrides the built-in
                // value.
                extras?.let { putAll(it) }
            }
        )
        callback.onEarned(rewardItem.type, rewardItem.amount)
    }

}
