/*
 * One click listener serves two screens, chosen by kind. Kind 0 treats the target as a
 * first-recharge pendant view: it notifies the pendant's callbacks that its product was dismissed,
 * then reports a close-button click. Any other kind treats the target as the login screen and
 * swaps the other-option text for the featured-others group.
 */
package app.paywall.handlers

import android.view.View
import app.report.ReportUtil
import app.text.EventTracker
import utils.ViewVisibilityUtils
import com.white.light.popkon.login.LoginOrSignupActivity
import com.white.light.valvora.paywall.ui.FirstRechargePendantView

internal class CloseOrLoginClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // If kind and the target's type do not match, this cast throws ClassCastException.
                val self = target as FirstRechargePendantView
                val product = self.product
                // With no product set, the click does nothing: no callback and no report.
                if (product == null) return

                val callbacks = self.callbacks
                // The callbacks run before the report, and are skipped when none are set.
                callbacks?.onDismissed(product)

                ReportUtil.report(
                    "widget_retention_click",
                    mapOf(
                        Pair("widget_id", "0000001"),
                        Pair("tab_name", EventTracker.tabName),
                        Pair("trigger_scene", EventTracker.triggerScene),
                        Pair("clicked_content", "close_button"),
                    ),
                    4
                )
            }
            else -> {
                val self = target as LoginOrSignupActivity
                ViewVisibilityUtils.hide(self.mTvOther)
                ViewVisibilityUtils.show(self.mGroupFeaturedOthers)
            }
        }
    }

}
