/*
 * Tears down a placement's slot and does nothing for an unknown placement. It unregisters the
 * slot, cancels any posted retry, detaches the ad's listeners and resets the retry count; a LOADED
 * slot keeps its state, and any other slot becomes IDLE.
 */
package ad.rewarded

internal class SlotCleanupAction(
    private val placementId: String
) : () -> Unit {

    override fun invoke() {
        val slot = AdManager.slots[placementId] ?: return
        AdManager.unregister(slot)
        slot.retryTask?.let { AdManager.handler.removeCallbacks(it) }
        slot.retryTask = null
        slot.rewardedAd?.fullScreenContentCallback = null
        slot.rewardedAd?.onPaidEventListener = null
        if (slot.state != AdManager.SlotState.LOADED) {
            slot.state = AdManager.SlotState.IDLE
        }
        slot.retryCount = 0
    }
}
