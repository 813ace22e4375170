/*
 * Dispatches on kind. With kind 0, target is an UnlockTask and arg an AdEligibility, and any quota
 * is copied into the owner's adStatus before releaseDependencies. Any other kind treats target as
 * a nullable LoginCallback and reports the Throwable as error code -1.
 */
package paywall2

import adquota.QuotaPayload
import app.callback.LoginCallback
import app.paywall.ads.AdEligibility
import app.service.AdStatus

internal class CallbackAdapter(private val target: Any?, private val kind: Int) : (Any) -> Unit {
    override fun invoke(arg: Any) {
        when (kind) {
            0 -> {
                val task = target as UnlockTask
                val result = arg as AdEligibility
                // A quota exists only for Eligible or AdEnabledButNoQuota carrying a QuotaPayload.
                // Missing totals become 0. releaseDependencies runs either way.
                val quota = when (result) {
                    is AdEligibility.Eligible -> (result.payload as? QuotaPayload)?.entity
                    is AdEligibility.AdEnabledButNoQuota -> (result.payload as? QuotaPayload)?.entity
                    else -> null
                }
                quota?.let {
                    task.getProcessContext().owner.adStatus = AdStatus(
                        bannerCount = (it.total ?: 0),
                        finishedCount = (it.usedQuota ?: 0),
                    )
                }
                task.releaseDependencies()
            }
            else -> {
                val callback = target as LoginCallback<*>?
                val throwable = arg as Throwable
                callback?.onError(
                    code = -1,
                    message   = throwable.message,
                )
            }
        }
    }
}
