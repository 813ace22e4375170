/*
 * Contract for rewarded ads: init with a Context, preload by unit id, then show on an Activity.
 */
package ad.rewarded

import android.app.Activity
import android.content.Context

interface RewardedAdLoader2 {

    fun init(context: Context)

    fun preload(adUnitId: String)

    fun showAd(
        activity: Activity,
        triggerEvent: String,
        extras: Map<String, Any?>?,
        listener: RewardedAdListener?
    )

}
