/*
 * Data that is not an ApiResponse holding a list leaves nothing to store, and list elements of
 * other types are skipped; callback runs in every case, after any storing.
 */
package callbacks

import ad.rewarded.StringResultHandler
import com.white.light.valvora.ad.net.AdLoadListItem
import com.white.light.valvora.network.ApiResponse

/**
 * A success callback by kind. Kind 2 (the ad placement list): each placement's ad unit is stored
 * before [callback] runs.
 */
class OnPositiveListener(private val callback: () -> Unit, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        if (kind == 2) {
            ((data as? ApiResponse<*>)?.data as? List<*>)?.filterIsInstance<AdLoadListItem>()?.forEach {
                StringResultHandler(it.placementId).invoke(it.adUnitId)
            }
        }
        callback()
    }
}
