/*
 * Sits between the SDK-facing listeners, such as PaidEventForwarder and RewardEarnedForwarder, and
 * the caller's listener. Most callbacks are skipped when the delegate is null, but show success
 * and show failure require a non-null delegate.
 */
package ad.rewarded

import android.app.Activity
import java.lang.ref.WeakReference

/** Forwards rewarded ad callbacks to the delegate and releases the activity reference on show or failure. */
internal class ForwardingAdCallback(
    private val delegate: RewardedAdListener?,
    private val activityRef: WeakReference<Activity>?
) : RewardedAdListener {

    override fun onAdImpression() {
        delegate?.onAdImpression()
    }

    override fun onAdClicked() {
        delegate?.onAdClicked()
    }

    override fun onEarned(type: String?, amount: Int) {
        delegate?.onEarned(type, amount)
    }

    override fun onAdShowedFull() {
        // The activity reference is handed to AdManager before the delegate runs, so this step
        // happens even if the delegate call throws.
        AdManager.releaseActivity(activityRef)
        delegate!!.onAdShowedFull()
    }

    override fun onAdDismissed() {
        delegate?.onAdDismissed()
    }

    override fun onAdFailedToShow(code: Int, msg: String) {
        AdManager.releaseActivity(activityRef)
        delegate!!.onAdFailedToShow(code, msg)
    }

    override fun onAdPaid(valueMicros: Long, currencyCode: String, precisionType: Int) {
        delegate?.onAdPaid(valueMicros, currencyCode, precisionType)
    }

}
