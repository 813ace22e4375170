/*
 * Decides whether a player-exit ad retention offer applies, and shows its dialog. showPaywall
 * fetches the ad quota on the IO dispatcher under a timeout. It maps the response to an
 * AdEligibility and hands it to onResult on the main thread, or hands over Failed on any
 * exception. showPaywallForPlacement takes the Eligible result that showPaywall produces and opens
 * a RetentionDialog with watched-ad and close actions. If the dialog cannot be shown, it falls
 * back to the sticky retention entry.
 */
package com.white.light.valvora.unlock.impl.adincentive

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.log.Logger3 as AppLogger
import app.paywall.ads.AdEligibility
import app.paywall.ads.PaywallLauncher
import app.paywall.handlers.PaywallConfig as ExitHandler
import app.paywall.tasks.UnlockAction
import app.paywall.tasks.UnlockSupplier
import com.white.light.valvora.network.ApiResponse
import com.white.light.popkon.unlock.impl.adincentive.entity.AdQuotaEntity
import com.white.light.popkon.unlock.impl.adincentive.entity.AdQuotaOverViewEntity
import adquota.QuotaPayload as AdQuotaResult
import retention.popup.RetentionDialog
import com.white.light.valvora.unlock.impl.adincentive.api.AdIncentiveApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class PlayerAdRetentionServiceImpl : PaywallLauncher {

    companion object {
        private const val TAG = "PlayerAdRetention"
        /**
         * Bounds the quota request. On expiry withTimeout throws, and the catch block turns that
         * into AdEligibility.Failed.
         */
        private const val TIMEOUT_MILLIS = 5000L
    }

    override fun showPaywall(
        activity: FragmentActivity,
        dramaId: String?,
        sourceId: String?,
        episodeId: String?,
        extras: Map<String, Any?>?,
        onResult: (AdEligibility) -> Unit
    ) {
        // Tied to the activity's lifecycleScope, so the request is cancelled if the activity is
        // destroyed first.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = withTimeout(TIMEOUT_MILLIS) {
                    AdIncentiveApiClient.service.getAdQuota(1)
                } as ApiResponse<AdQuotaEntity?>

                // Null when the response has no data or the data has no overview entity.
                val remainingDto = response.data?.adOverViewEntity
                // The empty AdQuotaOverViewEntity only fills the constructor. When remainingDto is
                // null, the first branch below returns NotEligible, so this payload is never
                // delivered.
                val resolveResult = AdQuotaResult(
                    remainingDto ?: AdQuotaOverViewEntity(null, null),
                    sourceId,
                    dramaId,
                    episodeId,
                    extras
                )

                // Branches are checked in order: a failed response or missing overview, then
                // remaining quota, then a positive total with no quota left, then anything else.
                // When hasRemainingQuota is true, hasPositiveTotal is never consulted.
                val eligibility: AdEligibility = when {
                    !response.isSuccess || remainingDto == null -> {
                        AppLogger.d(
                            TAG,
                            12,
                            "resolveForPlayerExitOverlay: NotEligible, total=${remainingDto?.total}, dramaId=$dramaId",
                            false
                        )
                        AdEligibility.NotEligible
                    }

                    remainingDto.hasRemainingQuota -> {
                        AppLogger.d(
                            TAG,
                            12,
                            "resolveForPlayerExitOverlay: Eligible, total=${remainingDto.total}, used=${remainingDto.usedQuota}, dramaId=$dramaId",
                            false
                        )
                        AdEligibility.Eligible(resolveResult)
                    }

                    remainingDto.hasPositiveTotal -> {
                        AppLogger.d(
                            TAG,
                            12,
                            "resolveForPlayerExitOverlay: AdEnabledButNoQuota (cooldown), total=${remainingDto.total}, used=${remainingDto.usedQuota}, dramaId=$dramaId",
                            false
                        )
                        // Ads are enabled but the quota is used up. The payload is still attached
                        // so the caller can show the offer in its no-quota state.
                        AdEligibility.AdEnabledButNoQuota(resolveResult)
                    }

                    else -> {
                        AppLogger.d(
                            TAG,
                            12,
                            "resolveForPlayerExitOverlay: NotEligible, total=${remainingDto.total}, dramaId=$dramaId",
                            false
                        )
                        AdEligibility.NotEligible
                    }
                }

                // The result is switched to the main thread so the callback can touch views.
                withContext(Dispatchers.Main) { onResult(eligibility) }
            } catch (e: Exception) {
                // This path covers the timeout and any error from the request or mapping. It
                // reports Failed, which callers can tell apart from NotEligible.
                AppLogger.e(TAG, "resolveForPlayerExitOverlay failed: ${e.message}, dramaId=$dramaId")
                withContext(Dispatchers.Main) { onResult(AdEligibility.Failed) }
            }
        }
    }

    override fun showPaywallForPlacement(
        activity: FragmentActivity,
        dramaId: String?,
        resolveResult: AdEligibility.Eligible,
        onContinue: ExitHandler,
        onAdUnlockSuccess: UnlockSupplier,
        onShowStickyRetentionEntry: UnlockAction,
    ) {
        // A payload of another type becomes null through the safe cast instead of throwing here.
        val dialog = RetentionDialog(
            activity,
            resolveResult.payload as? AdQuotaResult,
            AdWatchedAction(
                dramaId, onAdUnlockSuccess, onShowStickyRetentionEntry, 0
            ),
            CloseAction(dramaId, onShowStickyRetentionEntry)
        )
        try {
            dialog.show()
            AppLogger.d("PlayerAdRetention", 12, "PlayerAdRetentionDialog shown, dramaId=$dramaId", false)
        } catch (e: Exception) {
            AppLogger.e("PlayerAdRetention", "show PlayerAdRetentionDialog failed: ${e.message}")
            // If showing the dialog throws, the sticky retention entry is shown instead, so the
            // user still gets an entry point.
            onShowStickyRetentionEntry.invoke()
        }
    }
}
