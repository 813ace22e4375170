package ad.rewarded

/**
 * Only the first four callbacks are required; the rest default to no-ops.
 */
interface RewardedAdListener {
    fun onEarned(rewardType: String?, amount: Int)
    fun onAdDismissed()
    fun onAdShowedFull()
    fun onAdFailedToShow(code: Int, message: String)

    /** Called when ad impression is recorded */
    fun onAdImpression() {}

    /** Called when user clicks the ad */
    fun onAdClicked() {}

    /** Called when ad revenue is reported (paid ad event) */
    fun onAdPaid(value: Long, currencyCode: String, precision: Int) {}
}
