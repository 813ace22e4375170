/*
 * Acts as a completion action that looks up the cached ad unit id for a placement and starts an ad
 * load through AdManager, or logs an error when no id is cached.
 */
package ad.rewarded

import ad.api.AdConfigLoader
import android.content.Context

internal class LoadStarter(
    val placementId: String,
    val context: Context
) : () -> Unit {

    override fun invoke() {
        val adUnitId = AdConfigLoader.getCachedPlacement(placementId)
        if (adUnitId != null) {
            AdManager.loadAd(context, placementId, adUnitId)
        } else {
            AdManager.logError(placementId, "api success but failed to get the ad unit id")
        }

    }
}
