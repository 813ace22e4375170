/*
 * Puts a full-size PlayerStickyRetentionView into the given parent for an ad eligibility result.
 * Any PlayerStickyRetentionView already among the parent's direct children is removed first, so
 * repeated calls leave one. All unlock, exit, dismiss and result callbacks are passed straight to
 * the new view.
 */
package com.white.light.valvora.unlock.impl.adincentive

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.paywall.ads.AdEligibility
import app.paywall.ads.AdViewFactory
import app.paywall.handlers.PaywallConfig as ExitHandler
import app.paywall.tasks.AdUnlockAction as PlayerStateChangedListener
import app.paywall.tasks.UnlockExtra as StickyResultListener
import app.paywall.tasks.VipUnlockAction
import app.log.Logger3
import com.white.light.popkon.unlock.impl.adincentive.ui.PlayerStickyRetentionView

class PlayerStickyRetentionEntryServiceImpl : AdViewFactory {

    override fun showAdView(
        activity: FragmentActivity,
        parentView: ViewGroup,
        resolveResult: AdEligibility,
        onAdUnlockSuccess: PlayerStateChangedListener,
        onVipUnlockSuccess: VipUnlockAction,
        onExit: ExitHandler,
        onDismiss: (() -> Unit)?,
        onResult: StickyResultListener?
    ) {
        // The loop walks backwards because each removal shifts later children down. With two
        // sticky views at 0 and 1, a forward loop would remove index 0, move the second view to 0,
        // then stop at i=1 and miss it.
        for (i in parentView.childCount - 1 downTo 0) {
            val child = parentView.getChildAt(i)
            if (child is PlayerStickyRetentionView) {
                parentView.removeView(child)
            }
        }
        val view = PlayerStickyRetentionView(
            activity,
            activity = activity,
            onExit = onExit,
            resolveResult = resolveResult,
            onAdUnlockSuccess = onAdUnlockSuccess,
            onVipUnlockSuccess = onVipUnlockSuccess,
            onDismiss = onDismiss,
            onResult = onResult,
        )
        // MATCH_PARENT on both axes makes the view cover the whole parent.
        parentView.addView(view, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        Logger3.d(
            "PlayerStickyRetentionEntryServiceImpl",
            12,
            "PlayerStickyRetentionView added to paywallHostView parent, result=${resolveResult::class.simpleName}",
            false
        )
    }
}
