/*
 * Retries a failed rewarded-ad load with a new AdRequest and the same placement, ad unit and slot,
 * so the loader keeps updating that slot's state.
 */
package ad.rewarded

import android.content.Context
import com.google.android.gms.ads.AdRequest

/** Runs a failed load again for the same placement, unit and slot. */
internal class RetryLoadTask(
    private val context: Context,
    private val placementId: String,
    private val adUnitId: String,
    private val slot: AdManager.AdSlot
) : Runnable {
    override fun run() {
        RewardedAdLoader(context, adUnitId, AdRequest.Builder().build(), slot, placementId).invoke()
    }
}
